/*
 * A two-stage rating prompt that rewrites its own texts and result handler in place instead of
 * opening a new dialog. The first answer switches to either a review request (yes) or a feedback
 * request (not really) and swaps in a handler for that stage. The second answer then opens the
 * store listing after marking the user as a reviewer, or starts a mail, and in every case closes
 * the dialog. The dialog stays open between stages because its button listeners are replaced so
 * that they only report results.
 */
package com.velritia.eraser.tool.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.utils.Exporter;

public class RateQuasatroDialog extends StandartSwipingDialog {

    /**
     * Stage ids for changeStrings; they are separate from the result codes 0 and 1.
     */
    private final int DIALOG_RATE_LIKE = 1;
    private final int DIALOG_RATE_DISLIKE = 2;

    public RateQuasatroDialog(Context context) {
        super(context);
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.rate_quasatro);
        messageTxt = context.getString(R.string.enjoying_quasatro);
        buttonCancelTxt = context.getString(R.string.not_really);
        buttonOkTxt = context.getString(R.string.yes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so it overwrites the base listeners, which would close the
        // dialog on the first click.
        setNewClickListeners();
        setNewDialogResult();
    }

    /**
     * Rewrites the visible views directly, since the base class copies its text fields onto the
     * views only once, in onCreate.
     */
    private void changeStrings(int dialogId) {
        switch (dialogId) {
            case DIALOG_RATE_LIKE:
                titleView.setText(context.getString(R.string.Leave_a_review));
                messageView.setText(context.getString(R.string.rate_our_app));
                buttonCancelView.setText(context.getString(R.string.no_thanks));
                buttonOkView.setText(context.getString(R.string.ok_sure_1862ccbc7696370967d10d81d609bf3e));
                break;
            case DIALOG_RATE_DISLIKE:
                titleView.setText(context.getString(R.string.send_us_email));
                messageView.setText(context.getString(R.string.please_send_us_feedback));
                buttonCancelView.setText(context.getString(R.string.no_thanks));
                buttonOkView.setText(context.getString(R.string.ok_sure_1862ccbc7696370967d10d81d609bf3e));
                break;
        }
    }

    /**
     * Unlike the base listeners, these do not close the dialog; closing is left to the
     * second-stage handlers.
     */
    private void setNewClickListeners() {
        buttonCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogResult != null) {
                    dialogResult.finish(0);
                }
            }
        });

        buttonOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogResult != null) {
                    dialogResult.finish(1);
                }
            }
        });
    }

    /**
     * Each first-stage branch replaces dialogResult, so the next click goes to the stage-two
     * handler; a result other than 0 or 1 changes nothing.
     */
    private void setNewDialogResult() {
        setDialogResult(new OnDialogResult() {
            @Override
            public void finish(int result) {
                if (result == 1) {
                    changeStrings(DIALOG_RATE_LIKE);
                    setDialogResult(new OnDialogResult() {
                        @Override
                        public void finish(int result) {
                            if (result == 1) {
                                Exporter.makeUserReviewer();
                                Exporter.launchMarket();
                                // Closing happens after the store launch, so the dialog does not
                                // remain behind it.
                                forceClose();
                            } else {
                                forceClose();
                            }
                        }
                    });
                } else if (result == 0) {
                    changeStrings(DIALOG_RATE_DISLIKE);
                    setDialogResult(new OnDialogResult() {
                        @Override
                        public void finish(int result) {
                            if (result == 1) {
                                Exporter.sendMail(context);
                                forceClose();
                            } else {
                                forceClose();
                            }
                        }
                    });
                }
            }
        });
    }

}
