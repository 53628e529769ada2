/*
 * Sign-in screen offering email and password login, Facebook and Google login, and links to
 * sign-up, forgot-password and skip. A focus change on either field recomputes fieldsValid, then
 * enables or disables the login button by attaching or removing its click listener and toggling an
 * overlay. The Done key on the password field also logs in, but only while fieldsValid holds.
 * Every login path reports through an APIClient.SignUpListener and calls update on success, which
 * pops this screen and refreshes the drawer menu; email login also starts a session sync. A
 * failure that carries a message shows a ResponseErrorDialog, provided communicator is set.
 */
package com.velritia.eraser.tool.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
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

public class LogInFragment extends BaseFragment implements View.OnClickListener, ValidatedEditText.OnValidatedEditTextFocusChangeListener {

    private RelativeLayout loginButton;
    private ProgressBar progressBar;
    private ValidatedEditText email, password;
    private View inActiveLayer;
    /**
     * Holds the last result of onFocusChange. It is false until the first focus change, so Done
     * does nothing before either field has gained or lost focus.
     */
    private boolean fieldsValid = false;

    @Override
    protected int getLayout() {
        return R.layout.fragment_log_in;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.login_progress_bar);
        email = view.findViewById(R.id.login_email);
        password = view.findViewById(R.id.login_password);
        inActiveLayer = view.findViewById(R.id.login_btn_in_active_layer);
        TextView signUp = view.findViewById(R.id.login_sign_up);
        TextView skip = view.findViewById(R.id.login_skip);
        LinearLayout forgetPassword = view.findViewById(R.id.login_forget_password);
        RelativeLayout loginWithFb = view.findViewById(R.id.login_with_fb);
        RelativeLayout loginWithGoogle = view.findViewById(R.id.login_with_google);
        loginButton = view.findViewById(R.id.login_btn);

        // Both fields share one listener because the button depends on both being valid.
        // loginButton itself gets its click listener only from onFocusChange.
        email.setOnFocusChangeListener(this);
        password.setOnFocusChangeListener(this);
        signUp.setOnClickListener(this);
        skip.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        loginWithFb.setOnClickListener(this);
        loginWithGoogle.setOnClickListener(this);


        password.setActionType(EditorInfo.IME_ACTION_DONE);
        password.setOnKeyChangeListener(new ValidatedEditText.OnKeyChangeListener() {
            @Override
            public void onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    // fieldsValid is only refreshed on focus changes, so it can lag behind text
                    // typed since the last one.
                    if (fieldsValid){
                        login();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, including the social logins.
        hideKeyboard();
        switch (v.getId()){
            case R.id.login_btn:
                login();
                break;
            // The forgot-password and sign-up screens are both added with the same top-down enter
            // and top-up exit animations.
            case R.id.login_forget_password:
                ForgotPasswordFragment fragment = new ForgotPasswordFragment();
                fragment.setEnterTopDown();
                fragment.setExitTopUp();
                communicator.createTransition(fragment, TransitionMode.ADD, null);
                break;
            case R.id.login_skip:
                communicator.createTransition(null, TransitionMode.POP, null);
                break;
            case R.id.login_sign_up:
                SignUpFragment signUpFragment = new SignUpFragment();
                signUpFragment.setEnterTopDown();
                signUpFragment.setExitTopUp();
                communicator.createTransition(signUpFragment, TransitionMode.ADD, null);
                break;
            // The Facebook path shows no progress bar, unlike the Google path. Its callback checks
            // communicator for null before showing an error.
            case R.id.login_with_fb:
                QuasatroApplication.get().getApiClient().loginWith(getActivity(), "facebook", new APIClient.SignUpListener() {
                    @Override
                    public void onSuccess(boolean isSuccess, String errorMessage) {
                        if (isSuccess){
                            update();
                        } else {
                            if (errorMessage != null){
                                if (communicator != null) {
                                    communicator.showDialog(new ResponseErrorDialog(getActivity(), errorMessage));
                                }
                            }
                        }
                    }
                });
                break;
            case R.id.login_with_google:
                // The bar is shown before the Google request and hidden first thing in the
                // callback, whether or not the login worked.
                progressBar.setVisibility(View.VISIBLE);
                QuasatroApplication.get().getApiClient().loginWith(getActivity(), "google", new APIClient.SignUpListener() {
                    @Override
                    public void onSuccess(boolean isSuccess, String errorMessage) {
                        progressBar.setVisibility(View.GONE);
                        if (isSuccess){
                            update();
                        } else {
                            if (errorMessage != null){
                                if (communicator != null) {
                                    communicator.showDialog(new ResponseErrorDialog(getActivity(), errorMessage));
                                }
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Checks both fields whichever one changed and in whichever direction. For example, leaving a
     * valid email while the password is still invalid keeps the button disabled and the overlay
     * shown.
     */
    @Override
    public void onFocusChange(ValidatedEditText view, boolean focus) {
        if (email.isValid() && password.isValid()) {
            fieldsValid = true;
            inActiveLayer.setVisibility(View.GONE);
            loginButton.setOnClickListener(this);
        } else {
            fieldsValid = false;
            inActiveLayer.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(null);
        }
    }

    /**
     * Sends without checking fieldsValid, because the button listener and the Done key gate the
     * call instead. The callback checks only communicator, not isVisible.
     */
    private void login(){
        progressBar.setVisibility(View.VISIBLE);
        QuasatroApplication.get().getApiClient().localLogin(email.getText(), password.getText(), new APIClient.SignUpListener() {
            @Override
            public void onSuccess(boolean isSuccess, String errorMessage) {
                progressBar.setVisibility(View.GONE);
                if (isSuccess){
                    update();
                    // The session sync starts only after a successful email login, once update has
                    // run; the social login paths never call it.
                    QuasatroApplication.get().sessionsSync();
                } else {
                    if (errorMessage != null){
                        if (communicator != null) {
                            communicator.showDialog(new ResponseErrorDialog(getActivity(), errorMessage));
                        }
                    }
                }
            }
        });
    }

    /**
     * The pop comes before the drawer refresh, and both are skipped when communicator is null.
     */
    private void update(){
        if (communicator != null) {
            communicator.createTransition(null, TransitionMode.POP, null);
            communicator.updateDrawerMenu();
        }
    }
}
