package com.velritia.eraser.tool.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public abstract class QuasatroDialog extends Dialog {

    protected String titleTxt;
    protected String messageTxt;

    protected String buttonOkTxt;
    protected String buttonCancelTxt;

    protected OnDialogResult dialogResult;

    protected TextView titleView;
    protected TextView messageView;
    protected TextView buttonOkView;
    protected TextView buttonCancelView;

    protected Context context;

    /**
     * Receives the button outcome: 1 for OK and 0 for cancel in this class, though subclasses may
     * pass their own codes.
     */
    public interface OnDialogResult {
        public abstract void finish(int result);
    }

    public QuasatroDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android only accepts window features before content is set, so this runs before
        // setSpecificContentView.
        setRequestWindowFeature();

        super.onCreate(savedInstanceState);

        // The layout must exist before completeDialog, because initViews looks the views up inside
        // it.
        setSpecificContentView();
        completeDialog();
    }

    protected abstract void setRequestWindowFeature();

    protected abstract void setSpecificContentView();

    protected abstract void initViews();
    protected abstract void initStrings();

    /**
     * initViews must run before mergeParams and setClickListeners, which work on the view fields
     * it fills.
     */
    private void completeDialog() {
        initViews();
        initStrings();
        mergeParams();
        setClickListeners();
    }

    /**
     * A text is applied only when it is non-null, so a subclass keeps the layout's text by leaving
     * a field unset; the message view may also be absent.
     */
    private void mergeParams() {
        if (titleTxt != null) {
            titleView.setText(titleTxt);
        }
        if (messageView != null && messageTxt != null) {
            messageView.setText(messageTxt);
        }
        if (buttonOkTxt != null) {
            buttonOkView.setText(buttonOkTxt);
        }
        if (buttonCancelTxt != null) {
            buttonCancelView.setText(buttonCancelTxt);
        }
    }

    /**
     * A button left null by initViews gets no listener, and the dialog is closed before the result
     * is reported.
     */
    private void setClickListeners() {
        if (buttonCancelView != null) {
            buttonCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    forceClose();
                    if (dialogResult != null) {
                        dialogResult.finish(0);
                    }
                }
            });
        }

        if (buttonOkView != null) {
            buttonOkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    forceClose();
                    if (dialogResult != null) {
                        dialogResult.finish(1);
                    }
                }
            });
        }
    }

    /**
     * Dismisses only while showing, so repeated calls are harmless.
     */
    public void forceClose() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void setDialogResult(OnDialogResult dialogResult) {
        this.dialogResult = dialogResult;
    }

}
