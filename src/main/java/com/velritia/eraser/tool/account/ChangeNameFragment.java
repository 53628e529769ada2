/*
 * Lets the user edit their display name. The field is prefilled from the cached profile. Either
 * the toolbar save item or the keyboard Done action calls changeName, which sends the name to the
 * API. On success it updates the cached profile, refreshes the drawer and pops this screen; a
 * failure that carries an error text shows that text in a dialog.
 */
package com.velritia.eraser.tool.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.BaseFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.dialogs.ResponseErrorDialog;
import com.velritia.eraser.tool.general.APIClient;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.utils.TopToolbar;

public class ChangeNameFragment extends BaseFragment {

    private EditText name;
    private ImageView clearText;
    private ProgressBar progressBar;

    @Override
    protected int getLayout() {
        return R.layout.fragment_change_name;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        name = view.findViewById(R.id.change_name_edittext);
        clearText = view.findViewById(R.id.change_name_clear_text);
        progressBar = view.findViewById(R.id.change_name_progress_bar);

        TopToolbar toolbar = view.findViewById(R.id.change_name_top_toolbar);

        // The text is set before the watcher below is attached, so the clear button's starting
        // visibility comes from the layout, not from this text.
        name.setText(QuasatroApplication.get().getUserProfile().getName());

        toolbar.setListener(new TopToolbar.TopToolbarListener() {
            @Override
            public void onNavigationClicked() {
                communicator.createTransition(null,TransitionMode.POP,null);
            }

            @Override
            public void onToolbarMenuClicked(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.tool_save:
                        changeName();
                        break;
                }
            }

            @Override
            public void onTutorialClicked(int tutorialId) {

            }
        });
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    changeName();
                }
                // Returning false leaves the action unconsumed, so the default handling of Done
                // still runs after the save starts.
                return false;
            }
        });

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is hidden while the field is empty and shown otherwise;
                // INVISIBLE keeps its space in the layout.
                clearText.setVisibility(s.length()==0 ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name.setText("");
            }
        });
    }

    private void changeName(){
        progressBar.setVisibility(View.VISIBLE);
        // The name is sent as typed, with no trimming or empty check here.
        final String newName = name.getText().toString();
        QuasatroApplication.get().getApiClient().changeName(newName, new APIClient.SignUpListener() {
            @Override
            public void onSuccess(boolean success, String error) {
                // The spinner is hidden before the result is checked, so it goes away on both
                // success and failure.
                progressBar.setVisibility(View.GONE);
                if(success){
                    // The cached profile changes only after the server accepts the name, and
                    // AccountFragment reads it again in onFragmentResume.
                    QuasatroApplication.get().getUserProfile().setName(newName);
                    // With no communicator the name is still stored in the profile, but the drawer
                    // is not refreshed and the screen stays open.
                    if(communicator!=null) {
                        communicator.updateDrawerMenu();
                        communicator.createTransition(null, TransitionMode.POP, null);
                    }
                }else{
                    if(error!=null && communicator!=null){
                        ResponseErrorDialog responseErrorDialog = new ResponseErrorDialog(getActivity(), error);
                        communicator.showDialog(responseErrorDialog);
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard whenever the screen pauses, including when it is popped after a
        // save.
        hideKeyboard();
    }

}
