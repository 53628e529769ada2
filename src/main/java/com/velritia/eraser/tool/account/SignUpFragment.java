/*
 * Runs the account sign-up screen. Four validated text fields gate the sign-up button. The
 * social-login buttons, the skip action and the legal links all share the same click handler. Each
 * focus change re-checks all four fields, and only when every one is valid does it hide the
 * overlay view and attach the click listener to the sign-up button. Submitting, by the button or
 * by the keyboard "done" action, calls the application's API client. On success a confirmation
 * fragment is added above this one, and on failure the returned message is shown in a dialog. A
 * successful social login pops this fragment and refreshes the drawer menu.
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
import com.velritia.eraser.tool.utils.Exporter;
import com.velritia.eraser.tool.utils.ValidatedEditText;

public class SignUpFragment extends BaseFragment implements View.OnClickListener, ValidatedEditText.OnValidatedEditTextFocusChangeListener {

    private ProgressBar progressBar;
    private ValidatedEditText name;
    private ValidatedEditText email;
    private ValidatedEditText password;
    private ValidatedEditText confirmPassword;
    private RelativeLayout signUpButton;
    private View inActiveLayer;
    /**
     * Holds the last result of onFocusChange. The keyboard "done" handler reads it, so it submits
     * only under the same condition that enables the button.
     */
    private boolean fieldsValid = false;


    /**
     * Shows the progress bar and sends all four field texts, including the confirmation. The
     * callback does nothing while the fragment is not visible. A false result with a null message
     * hides the progress bar and shows nothing else.
     */
    private void signUp()
    {
        progressBar.setVisibility(View.VISIBLE);
        QuasatroApplication.get().getApiClient().signUp(name.getText(), email.getText(), password.getText(), confirmPassword.getText(), new APIClient.SignUpListener() {
            @Override
            public void onSuccess(boolean result, String message) {
                if (isVisible()) {
                    progressBar.setVisibility(View.GONE);
                    if (result) {
                        SignUpSuccessFragment frag = new SignUpSuccessFragment();
                        // The success screen slides in from above and leaves upward. ADD keeps
                        // this fragment underneath instead of replacing it.
                        frag.setEnterTopDown();
                        frag.setExitTopUp();
                        communicator.createTransition(frag, TransitionMode.ADD, null);
                    } else if (message != null) {
                        communicator.showDialog(new ResponseErrorDialog(getActivity(), message));
                    }
                }
            }
        });
    }

    /**
     * Runs after a successful social login. It pops this fragment and refreshes the drawer, and
     * does nothing when the fragment is detached and communicator is null.
     */
    private void update(){
        if(communicator != null){
            communicator.createTransition(null, TransitionMode.POP, null);
            communicator.updateDrawerMenu();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_sign_up_;
    }

    @Override
    public void onClick(View v) {
        // Every click first dismisses the soft keyboard, which BaseFragment does after a short
        // delay.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.sign_up_skip:
                communicator.createTransition(null, TransitionMode.POP, null);
                break;
            case R.id.sign_up_with_fb:
                // On success, update() itself tolerates a detached fragment. The error dialog is
                // shown only while a communicator is attached.
                QuasatroApplication.get().getApiClient().loginWith(getActivity(), "facebook", new APIClient.SignUpListener() {
                    @Override
                    public void onSuccess(boolean result, String message) {
                        if (result) {
                            update();
                        } else if (message != null && communicator != null) {
                            communicator.showDialog(new ResponseErrorDialog(getActivity(), message));
                        }
                    }
                });
                break;
            case R.id.sign_up_with_google:
                // This branch shows the progress bar and hides it in the callback whatever the
                // result.
                progressBar.setVisibility(View.VISIBLE);
                QuasatroApplication.get().getApiClient().loginWith(getActivity(), "google", new APIClient.SignUpListener() {
                    @Override
                    public void onSuccess(boolean result, String message) {
                        progressBar.setVisibility(View.GONE);
                        if (result) {
                            update();
                        } else if (message != null && communicator != null) {
                            communicator.showDialog(new ResponseErrorDialog(getActivity(), message));
                        }
                    }
                });
                break;
            // Reachable only after onFocusChange has attached this listener to the button, that
            // is, when all four fields were valid.
            case R.id.sign_up_btn:
                signUp();
                break;
            case R.id.sign_up_privacy_policy:
                Exporter.goToPrivacyPolicy();
                break;
            case R.id.sign_up_terms_of_use:
                Exporter.goToTermsOfUse();
                break;
        }
    }

    /**
     * Ignores which view fired and in which direction; any focus change re-evaluates the whole
     * form. The button is disabled by removing its listener, with the overlay view shown over it.
     */
    @Override
    public void onFocusChange(ValidatedEditText view, boolean hasFocus) {
        if (name.isValid() && email.isValid() && password.isValid() && confirmPassword.isValid()) {
            fieldsValid = true;
            inActiveLayer.setVisibility(View.GONE);
            signUpButton.setOnClickListener(this);
        } else {
            fieldsValid = false;
            inActiveLayer.setVisibility(View.VISIBLE);
            signUpButton.setOnClickListener(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.sign_up_progress_bar);
        RelativeLayout signUpWithFb = view.findViewById(R.id.sign_up_with_fb);
        RelativeLayout signUpWithGoogle = view.findViewById(R.id.sign_up_with_google);
        TextView signUpSkip = view.findViewById(R.id.sign_up_skip);
        signUpButton = view.findViewById(R.id.sign_up_btn);
        inActiveLayer = view.findViewById(R.id.success_btn);
        name = view.findViewById(R.id.sign_up_name);
        email = view.findViewById(R.id.sign_up_email);
        password = view.findViewById(R.id.sign_up_password);
        confirmPassword = view.findViewById(R.id.sign_up_confirm_password);
        TextView terms = view.findViewById(R.id.sign_up_terms_of_use);
        TextView privacy = view.findViewById(R.id.sign_up_privacy_policy);

        // All four fields share one focus listener, so a change in any of them re-checks the whole
        // form.
        name.setOnFocusChangeListener(this);
        email.setOnFocusChangeListener(this);
        password.setOnFocusChangeListener(this);
        confirmPassword.setOnFocusChangeListener(this);
        confirmPassword.putPasswordItem(password);

        // The sign-up button is not registered here; it gets this listener only once onFocusChange
        // finds all the fields valid.
        signUpWithFb.setOnClickListener(this);
        signUpWithGoogle.setOnClickListener(this);
        signUpSkip.setOnClickListener(this);
        terms.setOnClickListener(this);
        privacy.setOnClickListener(this);

        // The confirm field is the last one, so its keyboard action is "done", which the key
        // listener below treats as a submit.
        confirmPassword.setActionType(EditorInfo.IME_ACTION_DONE);
        confirmPassword.setOnKeyChangeListener(new ValidatedEditText.OnKeyChangeListener() {
            @Override
            public void onKey(View view, int key, KeyEvent event) {
                // fieldsValid stays false until the first focus change, so "done" does nothing
                // before any field has lost or gained focus.
                if(key == EditorInfo.IME_ACTION_DONE && fieldsValid){
                    signUp();
                }
            }
        });
    }
}
