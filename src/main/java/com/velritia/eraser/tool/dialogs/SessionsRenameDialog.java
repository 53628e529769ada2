/*
 * A dialog that asks for a new session name and passes non-empty input to the callback given at
 * construction. It declares its own callback interface and field, taking a String, and these hide
 * the integer-result ones in the base class.
 */
package com.velritia.eraser.tool.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velritia.eraser.tool.R;

public class SessionsRenameDialog extends SwipingDialog {

    /**
     * This hides the base field, so setDialogResult does not change this callback, and the base
     * cancel listener keeps using the base field.
     */
    private OnDialogResult dialogResult;

    private String name;

    public interface OnDialogResult {
        public abstract void finish(String name);
    }

    public SessionsRenameDialog(Context context, String name, OnDialogResult dialogResult) {
        super(context);
        this.dialogResult = dialogResult;
        this.name = " " + name;
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.rename_session);
        buttonCancelTxt = context.getString(R.string.cancel);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.dialog_rename_title);
        final EditText text = findViewById(R.id.dialog_rename_message);
        buttonCancelView = findViewById(R.id.dialog_rename_button_cancel);
        // The OK view is not stored in buttonOkView, so the base class neither sets its text nor
        // attaches a listener, and this listener stays the only one.
        TextView okView = findViewById(R.id.dialog_rename_button_ok);

        okView.setText(context.getString(R.string.ok));
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the exact empty string is rejected; input made only of spaces is still
                // passed on.
                if (text.getText().toString().equals("")) {
                    return;
                }
                forceClose();
                // The callback is called without a null check, so the constructor needs a non-null
                // listener.
                dialogResult.finish(text.getText().toString());
            }
        });
    }

    @Override
    protected void setSpecificContentView() {
        setContentView(R.layout.dialog_rename_session);
    }

    @Override
    public void forceClose() {
        if (isShowing()) {
            dismiss();
        }
    }

}
