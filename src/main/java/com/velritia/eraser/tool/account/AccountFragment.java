/*
 * Shows the signed-in user's account screen and handles its actions. Renaming and password change
 * open child fragments; deletion asks for confirmation in a dialog and then calls the API;
 * changing the photo picks a gallery image and uploads it. onViewCreated finds the views and wires
 * clicks, onFragmentResume fills name, id and avatar from the cached profile, and onActivityResult
 * receives the picked image. Each API callback first checks isVisible, so a result that arrives
 * after the screen is hidden leaves the views alone.
 */
package com.velritia.eraser.tool.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.BaseFragment;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.dialogs.DeleteAccountDialog;
import com.velritia.eraser.tool.dialogs.QuasatroDialog;
import com.velritia.eraser.tool.dialogs.ResponseErrorDialog;
import com.velritia.eraser.tool.general.APIClient;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.utils.TopToolbar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

import us.quasatro.utils.L;

public class AccountFragment extends BaseFragment implements View.OnClickListener{

    private TextView profileName;
    private ProgressBar progressBar;
    private ImageView profileImage;
    private TextView profileId;


    @Override
    protected int getLayout() {
        return R.layout.fragment_account;
    }

    @Override
    public void onClick(final View v) {
        // This fragment is the click listener for several layouts wired in onViewCreated, so the
        // view id picks the action.
        switch (v.getId()){
            case R.id.account_delete:
                //show dialog for deletion
                final DeleteAccountDialog deleteAccountDialog = new DeleteAccountDialog(getActivity());
                deleteAccountDialog.setDialogResult(new QuasatroDialog.OnDialogResult() {
                    @Override
                    public void finish(int result) {
                        // Only a result of 1 starts the deletion; any other dialog result does
                        // nothing.
                        if(result == 1){
                            progressBar.setVisibility(View.VISIBLE);
                            QuasatroApplication.get().getApiClient().deleteAccount(new APIClient.SignUpListener() {
                                @Override
                                public void onSuccess(boolean success, String error) {
                                    if(!isVisible()) return;
                                    progressBar.setVisibility(View.GONE);
                                    if(success){
                                        // After a successful deletion the account screen is popped
                                        // and the drawer menu refreshed; a failed one only hides
                                        // the progress bar.
                                        communicator.createTransition(null, TransitionMode.POP_OFF,null);
                                        communicator.updateDrawerMenu();
                                    }
                                }
                            });
                        }
                    }
                });
                communicator.showDialog(deleteAccountDialog);
                break;
            case R.id.account_change_password:
                ChangePasswordFragment fragment = new ChangePasswordFragment();
                // Enter and exit animations are set on the fragment before the transition is
                // created.
                fragment.setEnterTopDown();
                fragment.setExitTopUp();
                communicator.createTransition(fragment, TransitionMode.ADD,null);
                break;
            case R.id.account_change_photo:
                try {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    );
                    // Limits the picker to images.
                    intent.setType("image/*");
                    // The request code must match the check in onActivityResult.
                    startActivityForResult(intent, QuasatroConstants.REQUEST_CODE_GALLERY_SELECT_IMAGE);
                } catch (Exception e) {
                    // If the picker cannot be started, the exception is only logged.
                    L.e(e.getMessage());
                }
                break;
            case R.id.account_name_layout:
                ChangeNameFragment changeNameFragment = new ChangeNameFragment();
                changeNameFragment.setEnterTopDown();
                changeNameFragment.setExitTopUp();
                communicator.createTransition(changeNameFragment, TransitionMode.ADD,null);

                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QuasatroConstants.REQUEST_CODE_GALLERY_SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            Uri selectedFile = data.getData();
            InputStream inputStream = null;
            // Only URIs with an authority, such as content URIs, are read; other picks are
            // ignored.
            if (selectedFile.getAuthority() != null) {
                try {
                    inputStream = getActivity().getContentResolver().openInputStream(selectedFile);
                    // The image is first copied to a fixed file named avatar in app-private
                    // storage, overwriting any earlier pick, then read back into memory for
                    // upload.
                    File outputFile = new File(getActivity().getFilesDir(), "avatar");
                    FileUtils.copyInputStreamToFile(inputStream, outputFile);
                    final byte[] bytes = FileUtils.readFileToByteArray(outputFile);
                    // The spinner appears only after the copy succeeds; an IOException above skips
                    // the upload and is just logged.
                    progressBar.setVisibility(View.VISIBLE);
                    QuasatroApplication.get().getApiClient().changeAvatar(bytes, new APIClient.SignUpListener() {
                        @Override
                        public void onSuccess(boolean success, String error) {
                            if (!isVisible()) return;
                            progressBar.setVisibility(View.GONE);
                            if (success) {
                                // On success the uploaded bytes are shown directly, cropped to a
                                // circle, with no new fetch of the avatar.
                                Glide.with(getActivity())
                                        .load(bytes)
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(profileImage);
                                communicator.updateDrawerMenu();
                            } else {
                                // A failure with no error text shows no dialog, only the hidden
                                // spinner.
                                if (error != null) {
                                    ResponseErrorDialog responseErrorDialog = new ResponseErrorDialog(getActivity(), error);
                                    communicator.showDialog(responseErrorDialog);
                                }
                            }
                        }
                    });
                } catch (IOException e) {
                    L.e(e.getMessage());
                } finally {
                    // The stream is closed whether or not the copy failed, and a close failure is
                    // only logged.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        L.e(e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        UserProfile userProfile = QuasatroApplication.get().getUserProfile();
        if(userProfile != null) {
            Glide.with(getActivity())
                    .load(userProfile.getAvatarBinary())
                    .apply(RequestOptions.circleCropTransform())
                    .into(profileImage);
            profileName.setText(userProfile.getName());
            // Concatenating with an empty string turns the account id into a String for setText,
            // whatever type getAccountId returns.
            profileId.setText("" + userProfile.getAccountId());
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        LinearLayout changePhotoLayout = view.findViewById(R.id.account_change_photo);
        RelativeLayout nameLayout = view.findViewById(R.id.account_name_layout);
        LinearLayout settingsLayout = view.findViewById(R.id.account_settings_layout);
        RelativeLayout deleteLayout = view.findViewById(R.id.account_delete);
        RelativeLayout changePasswordLayout = view.findViewById(R.id.account_change_password);

        profileName = view.findViewById(R.id.account_name);
        progressBar = view.findViewById(R.id.account_progress_bar);
        profileImage = view.findViewById(R.id.account_profile_photo);
        profileId = view.findViewById(R.id.account_id);

        changePhotoLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);


        TopToolbar toolbar = view.findViewById(R.id.account_top_toolbar);

        // Photo change and the settings layout are shown only for profiles of type local; for any
        // other type both are hidden.
        if(QuasatroApplication.get().getUserProfile().getType().equals("local")){
            settingsLayout.setVisibility(View.VISIBLE);
            changePhotoLayout.setVisibility(View.VISIBLE);
        }else{
            settingsLayout.setVisibility(View.GONE);
            changePhotoLayout.setVisibility(View.GONE);
        }
        toolbar.setListener(new TopToolbar.TopToolbarListener() {
            @Override
            public void onNavigationClicked() {
                // The toolbar's navigation button pops this screen.
                communicator.createTransition(null,TransitionMode.POP,null);
            }

            @Override
            public void onTutorialClicked(int tutorialId) {

            }

            @Override
            public void onToolbarMenuClicked(MenuItem item) {

            }
        });
    }
}
