/*
 * Supplies only the texts for StandartSwipingDialog: title, message and the cancel and ok labels,
 * all taken from string resources.
 */
package com.velritia.eraser.tool.dialogs;

import android.content.Context;

import com.velritia.eraser.tool.R;

/**
 * Asks to confirm deleting the account; ok reports 1.
 */
public class DeleteAccountDialog extends StandartSwipingDialog {

    public DeleteAccountDialog(Context context) {
        super(context);
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.dialog_delete_account_title);
        messageTxt = context.getString(R.string.dialog_delete_account_message);
        buttonCancelTxt = context.getString(R.string.cancel);
        buttonOkTxt = context.getString(R.string.dialog_delete_account_ok);
    }

}
