/*
 * A dialog that requests swipe-to-dismiss on API levels 20 through 24 inclusive and otherwise only
 * hides the title bar.
 */
package com.velritia.eraser.tool.dialogs;

import android.content.Context;
import android.os.Build;
import android.view.Window;

public abstract class SwipingDialog extends QuasatroDialog {

    public SwipingDialog(Context context) {
        super(context);
    }

    @Override
    protected void setRequestWindowFeature() {
        // Both bounds are inclusive: swipe-to-dismiss is used on KITKAT_WATCH (API 20) up to N
        // (API 24).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            requestWindowFeature(Window.FEATURE_SWIPE_TO_DISMISS);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

}
