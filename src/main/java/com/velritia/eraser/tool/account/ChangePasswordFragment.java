/*
 * Lets the user change the account password from three validated fields: old, new and a
 * confirmation. The toolbar's save item and the Done action on the confirmation field both call
 * changePassword. changePassword sends the request only when every field reports valid, and shows
 * a progress bar while it waits. The API client answers through a single callback: if the fragment
 * is still visible, it hides the bar and either pops this screen on success or shows the server's
 * error message in a dialog. The toolbar's back arrow pops the screen without sending anything.
 */
package com.velritia.eraser.tool.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.BaseFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.dialogs.ResponseErrorDialog;
import com.velritia.eraser.tool.general.APIClient;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.utils.TopToolbar;
import com.velritia.eraser.tool.utils.ValidatedEditText;

public class ChangePasswordFragment extends BaseFragment {

    private ValidatedEditText oldPass, newPass, newConfirmPass;
    private ProgressBar progressBar;

    @Override
    protected int getLayout() {
        return R.layout.fragment_change_password;
    }

    /**
     * Hides the soft keyboard each time the fragment pauses, for example when another screen
     * covers it.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        oldPass = view.findViewById(R.id.change_pass_old);
        newPass = view.findViewById(R.id.change_pass_new);
        newConfirmPass = view.findViewById(R.id.change_pass_confirm_new);

        progressBar = view.findViewById(R.id.change_pass_progress_bar);

        // The confirmation field receives the new-password field once, while the view is built and
        // before any listener is attached.
        newConfirmPass.putPasswordItem(newPass);

        TopToolbar topToolbar = view.findViewById(R.id.change_pass_top_toolbar);
        topToolbar.setListener(new TopToolbar.TopToolbarListener() {
            @Override
            public void onNavigationClicked() {
                communicator.createTransition(null, TransitionMode.POP, null);
            }

            @Override
            public void onTutorialClicked(int tutorialId) {

            }

            @Override
            public void onToolbarMenuClicked(MenuItem item) {
                if (item.getItemId() == R.id.tool_save) {
                    changePassword();
                }
            }
        });


        // The confirmation field is the last input, so its keyboard action is Done. Pressing Done
        // submits the same way the toolbar's save item does.
        newConfirmPass.setActionType(EditorInfo.IME_ACTION_DONE);
        newConfirmPass.setOnKeyChangeListener(new ValidatedEditText.OnKeyChangeListener() {
            @Override
            public void onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    changePassword();
                }
            }
        });
    }


    /**
     * Sends nothing unless all three fields report valid. The three texts go to the API client in
     * the order old, new, confirmation.
     */
    private void changePassword(){
        if (oldPass.isValid() && newPass.isValid() && newConfirmPass.isValid()){
            progressBar.setVisibility(View.VISIBLE);
            QuasatroApplication.get().getApiClient().changePassword(oldPass.getText(), newPass.getText(), newConfirmPass.getText(), new APIClient.SignUpListener() {
                @Override
                public void onSuccess(boolean isSuccess, String errorMessage) {
                    // If the fragment is no longer visible when the callback runs, all UI work is
                    // skipped and the progress bar is left as it is. On failure, a null
                    // errorMessage shows no dialog.
                    if (isVisible()){
                        progressBar.setVisibility(View.GONE);
                        if (isSuccess){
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
