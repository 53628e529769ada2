/*
 * Supplies only the texts for StandartSwipingDialog, with a generic yes label on the ok button and
 * cancel beside it.
 */
package com.velritia.eraser.tool.dialogs;

import android.content.Context;

import com.velritia.eraser.tool.R;

/**
 * Asks to confirm starting a new session; ok reports 1.
 */
public class SessionDialog extends StandartSwipingDialog {

    public SessionDialog(Context context) {
        super(context);
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.dialog_session_title);
        messageTxt = context.getString(R.string.dialog_session_message);
        buttonCancelTxt = context.getString(R.string.cancel);
        buttonOkTxt = context.getString(R.string.yes);
    }

}
