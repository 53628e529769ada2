/*
 * An error dialog with a fixed title, the given message and a single close button that dismisses
 * it.
 */
package com.velritia.eraser.tool.dialogs;

import android.content.Context;

import com.velritia.eraser.tool.R;

public class ResponseErrorDialog extends StandartSwipingDialog {

    private String message;

    public ResponseErrorDialog(Context context, String message) {
        super(context);
        // A space is prepended; a null message becomes the text " null".
        this.message = " " + message;
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.error);
        messageTxt = message;
        buttonOkTxt = context.getString(R.string.close);
    }

}
