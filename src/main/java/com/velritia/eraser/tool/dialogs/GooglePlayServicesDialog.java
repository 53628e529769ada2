/*
 * Fills StaticDialog's texts and, after the base view setup, hides the cancel button so that ok is
 * the only button left.
 */
package com.velritia.eraser.tool.dialogs;

import android.content.Context;
import android.view.View;

import com.velritia.eraser.tool.R;

/**
 * Tells that Google Play services must be updated; its only button reports 1.
 */
public class GooglePlayServicesDialog extends StaticDialog {

    public GooglePlayServicesDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // Runs first so the base's view setup is done before the cancel button is hidden.
        super.initViews();
        buttonCancelView.setVisibility(View.GONE);
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.dialog_play_services_title);
        messageTxt = context.getString(R.string.dialog_play_services_message);
        buttonOkTxt = context.getString(R.string.dialog_play_services_ok);
    }

}
