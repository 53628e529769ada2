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
        // 11 is the swipe-to-dismiss window feature
        if (Build.VERSION.SDK_INT >= 20 && Build.VERSION.SDK_INT <= 24) {
            requestWindowFeature(Window.FEATURE_SWIPE_TO_DISMISS);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

}
