/*
 * Supplies the texts for StandartSwipingDialog and puts the session name given to the constructor
 * into the confirmation message.
 */
package com.velritia.eraser.tool.dialogs;

import android.content.Context;

import com.velritia.eraser.tool.R;

/**
 * Asks to confirm deleting the named session; ok reports 1.
 */
public class SessionsDeleteDialog extends StandartSwipingDialog {

    private String name;

    public SessionsDeleteDialog(Context context, String name) {
        super(context);
        this.name = name;
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.dialog_delete_session_title);
        // The name fills the format argument of the message resource.
        messageTxt = context.getString(R.string.dialog_delete_session_message, name);
        buttonCancelTxt = context.getString(R.string.cancel);
        buttonOkTxt = context.getString(R.string.dialog_delete_session_ok);
    }

}
