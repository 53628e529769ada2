/*
 * Supplies only the texts for StandartSwipingDialog: title, message and the cancel and ok labels,
 * all taken from string resources.
 */
package com.velritia.eraser.tool.dialogs;

import android.content.Context;

import com.velritia.eraser.tool.R;

/**
 * Asks to confirm logging out; ok reports 1.
 */
public class LogOutDialog extends StandartSwipingDialog {

    public LogOutDialog(Context context) {
        super(context);
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.dialog_log_out_title);
        messageTxt = context.getString(R.string.dialog_log_out_message);
        buttonCancelTxt = context.getString(R.string.cancel);
        buttonOkTxt = context.getString(R.string.dialog_log_out_ok);
    }

}
