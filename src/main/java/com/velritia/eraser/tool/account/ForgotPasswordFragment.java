/*
 * Requests a password reset for an entered email address. The send button works only while the
 * email field is valid: each focus change on the field either hides an overlay and attaches the
 * click listener, or shows the overlay and removes it. The keyboard's Done action can also start
 * forgotRequest, but only when the email is valid. On success, if the fragment is still visible,
 * the success screen is added with top-down animations; on failure, the server's error message is
 * shown in a dialog.
 */
package com.velritia.eraser.tool.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.BaseFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.dialogs.ResponseErrorDialog;
import com.velritia.eraser.tool.general.APIClient;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.utils.ValidatedEditText;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener, ValidatedEditText.OnValidatedEditTextFocusChangeListener {

    private RelativeLayout sendButton;
    private View inActiveLayer;
    private ValidatedEditText email;
    private ProgressBar progressBar;

    @Override
    protected int getLayout() {
        return R.layout.fragment_forgot_password;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.forgot_progress_bar);
        inActiveLayer = view.findViewById(R.id.forgot_btn_in_active_layer);
        email = view.findViewById(R.id.forgot_email);
        // Validity is rechecked only on focus changes, so the send button reflects the email as it
        // was at the last focus change.
        email.setOnFocusChangeListener(this);
        TextView skip = view.findViewById(R.id.forgot_skip);
        sendButton = view.findViewById(R.id.forgot_sent);

        skip.setOnClickListener(this);

        email.setActionType(EditorInfo.IME_ACTION_DONE);
        email.setOnKeyChangeListener(new ValidatedEditText.OnKeyChangeListener() {
            @Override
            public void onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    if (email.isValid()){
                        forgotRequest();
                    }
                }
            }
        });
    }

    /**
     * Both handled ids hide the keyboard first. forgot_sent can only reach this method while
     * onFocusChange has attached this listener to the send button.
     */
    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()){
            case R.id.forgot_skip:
                communicator.createTransition(null, TransitionMode.POP, null);
                break;
            case R.id.forgot_sent:
                forgotRequest();
                break;
        }
    }

    /**
     * The send button gets no click listener in onViewCreated, so it stays inert until this method
     * runs with a valid email.
     */
    @Override
    public void onFocusChange(ValidatedEditText view, boolean focus) {
        if (view.isValid()){
            inActiveLayer.setVisibility(View.GONE);
            sendButton.setOnClickListener(this);
        } else {
            inActiveLayer.setVisibility(View.VISIBLE);
            sendButton.setOnClickListener(null);
        }
    }

    /**
     * Does no validation of its own. Callers check the email first: the key listener checks
     * directly, and the button can only be clicked while the email was valid.
     */
    private void forgotRequest(){
        progressBar.setVisibility(View.VISIBLE);
        QuasatroApplication.get().getApiClient().forgotPassword(email.getText(), new APIClient.SignUpListener() {
            @Override
            public void onSuccess(boolean isSuccess, String errorMessage) {
                if (isVisible()){
                    progressBar.setVisibility(View.GONE);
                    if (isSuccess){
                        // A new success screen is created each time, with its top-down enter and
                        // top-up exit animations set before the ADD transition.
                        ResetPasswordSuccessFragment fragment = new ResetPasswordSuccessFragment();
                        fragment.setEnterTopDown();
                        fragment.setExitTopUp();
                        communicator.createTransition(fragment, TransitionMode.ADD, null);
                    } else {
                        if (errorMessage != null){
                            communicator.showDialog(new ResponseErrorDialog(getActivity(), errorMessage));
                        }
                    }
                }
            }
        });
    }
}
