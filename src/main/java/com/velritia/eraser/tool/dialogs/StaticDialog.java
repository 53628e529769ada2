/*
 * A dialog without a title bar and without the swipe feature, using its own layout with a title, a
 * message and OK and cancel buttons. Subclasses provide only the texts.
 */
package com.velritia.eraser.tool.dialogs;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.velritia.eraser.tool.R;

public abstract class StaticDialog extends QuasatroDialog {

    public StaticDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.dialog_static_title);
        messageView = findViewById(R.id.dialog_static_message);
        buttonCancelView = findViewById(R.id.dialog_static_button_cancel);
        buttonOkView = findViewById(R.id.dialog_static_button_ok);
    }

    @Override
    protected void setRequestWindowFeature() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void setSpecificContentView() {
        setContentView(R.layout.dialog_static);
    }

}
