package com.velritia.eraser.tool.dialogs;

import android.content.Context;
import android.widget.TextView;

import com.velritia.eraser.tool.R;

/**
 * A swiping dialog that uses the shared layout with a title, a message and OK and cancel buttons.
 * Subclasses only supply the texts, and the base class copies them onto these views.
 */
public abstract class StandartSwipingDialog extends SwipingDialog {


    public StandartSwipingDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.dialog_swiping_title);
        messageView = findViewById(R.id.dialog_swiping_message);
        buttonCancelView = findViewById(R.id.dialog_swiping_button_cancel);
        buttonOkView = findViewById(R.id.dialog_swiping_button_ok);
    }

    @Override
    protected void setSpecificContentView() {
        setContentView(R.layout.dialog_swiping);
    }

}
