/*
 * Two validated fields, a new password and its confirmation, control a submit button. Each focus
 * change on either field checks whether both are valid and toggles an overlay and a click listener
 * on signIn. resetRequest reads the recovery link from argumentsBundle and, when the link is
 * present, sends it with both passwords. On the response, if the fragment is still visible,
 * success refreshes the drawer menu and pops the screen, while failure shows the error in a
 * dialog. The privacy policy and terms links open through Exporter.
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
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.dialogs.ResponseErrorDialog;
import com.velritia.eraser.tool.general.APIClient;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.utils.Exporter;
import com.velritia.eraser.tool.utils.ValidatedEditText;

/**
 * Sets a new password using the recovery link passed in the arguments under "key_recover_password".
 */
public class PasswordResetFragment extends BaseFragment implements View.OnClickListener, ValidatedEditText.OnValidatedEditTextFocusChangeListener {

    private ProgressBar progressBar;
    private RelativeLayout signIn;
    private View inActiveLayer;
    private ValidatedEditText password,confirmPassword;

    @Override
    protected int getLayout() {
        return R.layout.fragment_password_reset;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.pass_reset_progress_bar);
        password = view.findViewById(R.id.pass_reset_password);
        confirmPassword = view.findViewById(R.id.pass_reset_confirm_password);
        confirmPassword.putPasswordItem(password);
        inActiveLayer = view.findViewById(R.id.pass_reset_btn_in_active_layer);
        signIn = view.findViewById(R.id.pass_reset_sign_in);
        TextView privacy = view.findViewById(R.id.pass_reset_privacy_policy);
        TextView terms = view.findViewById(R.id.pass_reset_terms_of_use);

        // Both fields share one listener because the submit button needs both valid. signIn gets
        // no click listener until this listener runs with both fields valid.
        password.setOnFocusChangeListener(this);
        confirmPassword.setOnFocusChangeListener(this);
        // The privacy and terms links work from the start, while signIn starts working only after
        // onFocusChange.
        privacy.setOnClickListener(this);
        terms.setOnClickListener(this);

        confirmPassword.setActionType(EditorInfo.IME_ACTION_DONE);
        confirmPassword.setOnKeyChangeListener(new ValidatedEditText.OnKeyChangeListener() {
            @Override
            public void onKey(View v, int keyCode, KeyEvent event) {
                // The Done path checks both fields itself, because it does not go through the
                // listener gate that protects signIn.
                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    if (password.isValid() && confirmPassword.isValid()){
                        resetRequest();
                    }
                }
            }
        });
    }

    /**
     * The pass_reset_sign_in case can only fire while onFocusChange has attached this listener.
     * Unlike the other account screens, no click here hides the keyboard.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pass_reset_privacy_policy:
                Exporter.goToPrivacyPolicy();
                break;
            case R.id.pass_reset_sign_in:
                resetRequest();
                break;
            case R.id.pass_reset_terms_of_use:
                Exporter.goToTermsOfUse();
                break;
        }
    }

    /**
     * Ignores which field changed and the focus flag. For example, leaving a valid password while
     * the confirmation is still invalid keeps signIn inert and the overlay shown.
     */
    @Override
    public void onFocusChange(ValidatedEditText view, boolean focus) {
        if (password.isValid() && confirmPassword.isValid()){
            inActiveLayer.setVisibility(View.GONE);
            signIn.setOnClickListener(this);
        } else {
            inActiveLayer.setVisibility(View.VISIBLE);
            signIn.setOnClickListener(null);
        }
    }

    /**
     * Both callers run this only after both fields report valid: the Done key checks directly, and
     * signIn has a listener only while both are valid.
     */
    private void resetRequest() {
        // The progress bar is shown before the link check, so a missing link leaves it spinning
        // with no request sent.
        progressBar.setVisibility(View.VISIBLE);
        // argumentsBundle must be set before this runs; a missing link sends nothing.
        String recoveryLink = argumentsBundle.getString(QuasatroConstants.KEY_RECOVER_PASSWORD);
        if (recoveryLink != null) {
            // Passes the recovery link, the new password and the confirmation, in that order.
            QuasatroApplication.get().getApiClient().recoverPassword(recoveryLink, password.getText(), confirmPassword.getText(), new APIClient.SignUpListener() {
                @Override
                public void onSuccess(boolean isSuccess, String errorMessage) {
                    if (isVisible()) {
                        progressBar.setVisibility(View.GONE);
                        if (isSuccess) {
                            // The drawer menu is refreshed before the pop, the reverse of the
                            // order in LogInFragment's update.
                            communicator.updateDrawerMenu();
                            communicator.createTransition(null, TransitionMode.POP, null);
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
}
