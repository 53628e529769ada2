/*
 * Hosts an image-source picker in which an ImagePickerToolbar switches a child container between
 * the sessions, photos, stock and cuts fragments, and ImagePickerProvider callbacks bring back a
 * chosen session, a picked URI or a selection count. A picked URI or a camera capture goes through
 * addLayer to the inherited communicator, while a clicked session is loaded and made active; on
 * success both paths pop this fragment and replace it with an EditorFragment showing HomeFragment.
 * In reset mode it also wires the navigation drawer: each tap only records a view or item id in
 * activeMenuItem and closes the drawer, and the matching action runs later in onDrawerClosed. The
 * camera button depends on a stored camera package preference and a CAMERA authorization before
 * requestCameraImage starts the capture.
 */
package com.velritia.eraser.tool.picker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.account.AccountFragment;
import com.velritia.eraser.tool.account.LogInFragment;
import com.velritia.eraser.tool.base.AuthorizationListener;
import com.velritia.eraser.tool.base.AuthorizationType;
import com.velritia.eraser.tool.base.BaseFragment;
import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.billing.BecomePro;
import com.velritia.eraser.tool.dialogs.LogOutDialog;
import com.velritia.eraser.tool.dialogs.QuasatroDialog;
import com.velritia.eraser.tool.general.APIClient;
import com.velritia.eraser.tool.general.HomeFragment;
import com.velritia.eraser.tool.general.MainActivity;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.help.HelpMenu;
import com.velritia.eraser.tool.overlays.ProgressOverlay;
import com.velritia.eraser.tool.picker.cuts.CutsFragment;
import com.velritia.eraser.tool.picker.gallery.PhotosFragment;
import com.velritia.eraser.tool.picker.sessions.SessionsFragment;
import com.velritia.eraser.tool.picker.view.stock.StockFragment;
import com.velritia.eraser.tool.settings.SettingsActivity;
import com.velritia.eraser.tool.toolbars.ImagePickerToolbar;
import com.velritia.eraser.tool.toolbars.QuasatroToolbar;
import com.velritia.eraser.tool.toolbars.QuasatroToolbarItem;
import com.velritia.eraser.tool.toolbars.RegularToolbarItem;
import com.velritia.eraser.tool.utils.Exporter;
import com.velritia.eraser.tool.utils.ImageUtils;
import com.velritia.eraser.tool.utils.PrefWrapper;
import com.velritia.eraser.tool.utils.StatisticsManager;
import com.velritia.eraser.tool.utils.TopToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Serializer;
import us.quasatro.canvas.Session;
import us.quasatro.utils.L;

public class ImagePickerFragment extends BaseFragment
        implements QuasatroToolbar.QuasatroToolbarListener, QuasatroToolbar.QuasatroToolbarDisableListener, ImagePickerProvider {

    /**
     * These ids are compared with toolbar positions in loadFragment and onViewCreated, and
     * getToolbarItems adds the items in this same order, 0 to 3.
     */
    private static final int PICKER_ID_SESSIONS = 0;
    private static final int PICKER_ID_PHOTOS = 1;
    private static final int PICKER_ID_STOCK = 2;
    private static final int PICKER_ID_CUTS = 3;

    /**
     * Second toolbar whose title shows the selection count from optionsToolBarListener and whose
     * navigation and menu actions are forwarded to the CutsFragment child.
     */
    private TopToolbar optionsToolbar;
    private FloatingActionButton cameraFab;
    /**
     * Target file of the latest requestCameraImage call; onActivityResult reads it back when the
     * camera returns. It is not cleared after use.
     */
    private File cameraFile;

    /**
     * Drawer item or header view id chosen but not yet acted on; the tap listeners set it, and
     * onDrawerClosed runs the matching action and resets it to 0.
     */
    private int activeMenuItem;

    /**
     * Passed to communicator.addLayer for every layer added from this picker.
     */
    private boolean isForeground;

    /**
     * Sets top-down enter and top-up exit animations plus the foreground and reset flags on the
     * new fragment before it is attached.
     */
    public static ImagePickerFragment newInstance(boolean isForeground, boolean resetMode) {

        ImagePickerFragment fragment = new ImagePickerFragment();
        fragment.setEnterTopDown();
        fragment.setExitTopUp();
        fragment.setForeground(isForeground);
        fragment.setResetMode(resetMode);

        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_image_picker;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_CODE_CAMERA_IMAGE is the request code used by requestCameraImage. Only a capture
        // the camera confirmed reaches addLayer with the prepared file.
        if (QuasatroConstants.REQUEST_CODE_CAMERA_IMAGE == requestCode) {
            if (cameraFile != null && resultCode == Activity.RESULT_OK) {
                addLayer(cameraFile.toURI().toString(), "camera");
            }
            // The click handler hid the camera button before launching, so it is shown again
            // whether the capture succeeded or was cancelled.
            cameraFab.setVisibility(View.VISIBLE);

        } else if (QuasatroConstants.REQUEST_CODE_SETTINGS == requestCode) {
            // Only a RESULT_OK from the settings screen finishes the main activity; other results
            // are ignored.
            if (resultCode == Activity.RESULT_OK) {
                if (communicator != null) {
                    communicator.finishMainActivity();
                }
            }
        }
    }

    /**
     * When this fragment leaves while the application's canvas is not valid, the hosting activity
     * is finished; the animator still comes from the base class in every case.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        if (!enter && !QuasatroApplication.get().getCanvas().isValid()) {
            getActivity().finish();
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        communicator.updateDrawerMenu();
    }

    @Override
    public void onNavigationClicked() {
        drawerMenu.openDrawer(GravityCompat.START);
        super.onNavigationClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
        communicator.updateDrawerMenu();
    }

    @Override
    public void onSessionClick(final String sessionId) {

        // Input is blocked behind a circular progress overlay while the session loads
        // asynchronously.
        disableUserInteraction(true, ProgressOverlay.ProgressLoaderType.CIRCULAR);
        QuasatroApplication.get().loadSession(sessionId, new Serializer.SessionLoadListener() {

            @Override
            public void onFinished(boolean result, Session session) {

                // The loaded session is made active whatever the result flag says; only
                // isActiveSessionValid decides whether to move on to the editor.
                QuasatroApplication.get().setActiveSession(session);
                if (QuasatroApplication.get().isActiveSessionValid()) {
                    // everything's fine
                    setExitTopUp();
                    if (communicator != null) {
                        communicator.createTransition(null, TransitionMode.POP_OFF, null);
                        communicator.createTransition(EditorFragment.newInstance(HomeFragment.class), TransitionMode.REPLACE, null);
                    }
                }
                // Input is re-enabled in both outcomes, so an invalid session just leaves the user
                // on the picker.
                disableUserInteraction(false, ProgressOverlay.ProgressLoaderType.NONE);
            }
        });
    }

    @Override
    public void onStop() {
        // The child currently in the container, put there by loadFragment; its view is snapshotted
        // so the container keeps a still image once the child stops drawing.
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.image_picker_container);
        View view = currentFragment.getView();
        // A view with zero width or height is skipped, since Bitmap.createBitmap rejects
        // non-positive sizes.
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            // RGB_565 uses 2 bytes per pixel and has no alpha, so a 1080 by 1920 view gives about
            // 4 MB instead of about 8 MB with ARGB_8888.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Lays the view out at the origin with its current size so draw paints it from the
            // canvas's top-left corner.
            view.layout(0, 0, view.getWidth(), view.getHeight());
            view.draw(canvas);
            BitmapDrawable bg = new BitmapDrawable(getResources(), bitmap);

            FragmentActivity activity = getActivity();
            View activityView = activity.findViewById(R.id.image_picker_container);
            // The snapshot becomes the background of the same container id, looked up through the
            // activity.
            activityView.setBackground(bg);
        }

        super.onStop();
    }

    @Override
    public void onToolbarItemDisable(QuasatroToolbarItem item, int position) {
        communicator.showMessage(getActivity().getResources().getString(R.string.unavailable_during_active_session));
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int previousPosition) {
        // Tapping the already selected tab keeps the existing child instead of recreating it.
        if (previousPosition != position) {
            loadFragment(position);
        }
    }

    @Override
    public void onUriResult(String uri, String key) {
        // A URI chosen by a child goes straight to addLayer with the child's key.
        addLayer(uri, key);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        final TopToolbar topToolbar = view.findViewById(R.id.image_picker_top_toolbar);
        // Navigation clicks on the main toolbar come back to onNavigationClicked, which opens the
        // drawer.
        topToolbar.setListener(this);

        optionsToolbar = view.findViewById(R.id.image_picker_top_toolbar_options);
        optionsToolbar.setTitleTextColor(R.color.black);
        optionsToolbar.setListener(new TopToolbar.TopToolbarListener() {

            @Override
            public void onNavigationClicked() {
                // The options toolbar acts only on the cuts picker. Actions reach it through
                // onActivityResult with REQUEST_CODE_CUTS_FRAGMENT as the request code:
                // REQUEST_CODE_NAVIGATION_CLICKED for navigation, or the menu item id as the result
                // code.
                CutsFragment fragment = (CutsFragment) getChildFragmentManager().findFragmentByTag(CutsFragment.class.getName());
                if (fragment != null) {
                    // Returns popper to the same state optionsToolBarListener uses for a zero
                    // selection count before the cuts child handles navigation.
                    popper.show(0, 0, null);
                    fragment.onActivityResult(QuasatroConstants.REQUEST_CODE_CUTS_FRAGMENT, QuasatroConstants.REQUEST_CODE_NAVIGATION_CLICKED, null);
                }
            }

            @Override
            public void onTutorialClicked(int resourceId) {}

            @Override
            public void onToolbarMenuClicked(MenuItem item) {
                CutsFragment fragment = (CutsFragment) getChildFragmentManager().findFragmentByTag(CutsFragment.class.getName());
                if (fragment != null) {
                    // Only the delete action resets popper to the zero-count state; other menu
                    // items are forwarded unchanged.
                    if (item.getItemId() == R.id.delete_images) {
                        popper.show(0, 0, null);
                    }
                    fragment.onActivityResult(QuasatroConstants.REQUEST_CODE_CUTS_FRAGMENT, item.getItemId(), null);
                }
            }
        });
        // Registers both toolbars by id with popper; the second array is empty.
        popper.initViews(new int[] { R.id.image_picker_top_toolbar, R.id.image_picker_top_toolbar_options }, new int[0]);

        cameraFab = view.findViewById(R.id.fab_camera1);
        // An empty camera package means the button is hidden and no click listener is attached.
        String cameraPackage = PrefWrapper.get("key_camera_package", "");
        if (cameraPackage.isEmpty()) {
            cameraFab.setVisibility(View.GONE);
        } else {
            cameraFab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // INVISIBLE keeps the button's layout space; it becomes visible again on
                    // denied authorization or in onActivityResult.
                    cameraFab.setVisibility(View.INVISIBLE);
                    communicator.authorize(AuthorizationType.CAMERA, new AuthorizationListener() {

                        @Override
                        public void onAuthorizeFinished(boolean result) {

                            if (result) {
                                requestCameraImage();
                            } else {
                                cameraFab.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }

        final ImagePickerToolbar pickerToolbar = view.findViewById(R.id.image_picker_toolbar);
        // When the layout has no picker toolbar, no child fragment is loaded here.
        if (pickerToolbar != null) {

            // -1 leaves the choice to the toolbar. With a valid active session, a remembered
            // sessions tab is moved to the photos tab, and the sessions tab is passed as disabled
            // (see getToolbarItems).
            int initialPosition = -1;
            boolean sessionActive = false;
            if (QuasatroApplication.get().isActiveSessionValid()) {
                // Example: if the toolbar last remembered the sessions tab (0) and a session is
                // valid, the picker opens on photos (1) instead, since sessions is disabled then.
                if (pickerToolbar.getLastSelected(getClass().getSimpleName()) == PICKER_ID_SESSIONS) {
                    initialPosition = PICKER_ID_PHOTOS;
                }
                sessionActive = true;
            }

            // The class's simple name is the key under which the toolbar remembers its last
            // selection, the same key read by getLastSelected above.
            pickerToolbar.init(getToolbarItems(getActivity(), sessionActive), initialPosition, getClass().getSimpleName(), false);
            pickerToolbar.setClickListener(this);
            pickerToolbar.setDisableListener(this);

            // initialize inner fragment according to the initially selected item
            loadFragment(pickerToolbar.getSelectedItem());
        }

        // Only in reset mode does the picker act as the root screen, with a menu icon, a drawer
        // toggle and drawer listeners.
        if (resetMode) {
            topToolbar.getToolbar().setNavigationIcon(getActivity().getResources().getDrawable(R.mipmap.icn_menu));

            // Actions run in onDrawerClosed rather than on the tap, so each one starts after the
            // drawer has finished closing.
            final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    getActivity(), drawerMenu, topToolbar.getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    // Header view ids (profile photo, profile name, login layout, logout button)
                    // share this switch with the menu item ids.
                    switch (activeMenuItem) {

                        case R.id.nav_contact_us:
                            Exporter.sendMail(getActivity());
                            break;

                        case R.id.nav_facebook:
                            Exporter.goToFacebook();
                            break;

                        case R.id.nav_go_premium:
                            BecomePro becomePro = new BecomePro();
                            becomePro.setEnterRightIn();
                            becomePro.setExitRightOut();

                            communicator.createTransition(becomePro, TransitionMode.ADD, null);
                            break;

                        case R.id.nav_help:
                            StatisticsManager.addHelpStartedEvent(getResources().getInteger(R.integer.tutorial_cut_select), false);
                            Intent intent = new Intent(getActivity(), HelpMenu.class);
                            startActivity(intent);
                            break;

                        case R.id.nav_instagram:
                            Exporter.goToInsta();
                            break;

                        case R.id.nav_login_layout:
                            LogInFragment fragment = new LogInFragment();
                            fragment.setEnterRightIn();
                            fragment.setExitRightOut();

                            communicator.createTransition(fragment, TransitionMode.ADD, null);
                            break;

                        case R.id.nav_logout_btn:
                            LogOutDialog logOutDialog = new LogOutDialog(getActivity());
                            logOutDialog.setDialogResult(new QuasatroDialog.OnDialogResult() {

                                @Override
                                public void finish(int result) {

                                    // A dialog result of 1 confirms; logout uses the current user
                                    // profile's type.
                                    if (result == 1) {
                                        QuasatroApplication.get().getApiClient().logout(QuasatroApplication.get().getUserProfile().getType(), new APIClient.SignUpListener() {

                                            @Override
                                            public void onSuccess(boolean result, String message) {

                                                // The drawer is refreshed only when logout reports
                                                // success.
                                                if(result) {
                                                    if (communicator != null) {
                                                        communicator.updateDrawerMenu();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            communicator.showDialog(logOutDialog);
                            break;

                        case R.id.nav_profile_name:
                            goAccountFragment();
                            break;

                        case R.id.nav_profile_photo:
                            goAccountFragment();
                            break;

                        case R.id.nav_rate_quasatro:
                            Exporter.launchMarket();
                            break;

                        case R.id.nav_settings:
                            Intent intentSet = new Intent(getActivity(), SettingsActivity.class);
                            // The settings request code is handled in onActivityResult.
                            startActivityForResult(intentSet, QuasatroConstants.REQUEST_CODE_SETTINGS);
                            break;

                        case R.id.nav_twitter:
                            Exporter.goToTwitter();
                            break;
                    }

                    // 0 matches none of the cases, so a later close without a new tap, such as a
                    // swipe, does nothing.
                    activeMenuItem = 0;
                }

            };
            drawerMenu.addDrawerListener(toggle);
            toggle.syncState();

            // The navigation view lives in the activity layout, not in this fragment's view.
            NavigationView navigationView = getActivity().findViewById(R.id.nav_view_albums);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // Handle navigation view item clicks here.
                    activeMenuItem = item.getItemId();

                    L.w("onNavigationItemSelected, item: " + item + ", id: " + activeMenuItem);

                    drawerMenu.closeDrawer(GravityCompat.START);
                    // Returning false keeps NavigationView from marking the tapped item as
                    // selected.
                    return false;
                }
            });

            View headerLayout = navigationView.getHeaderView(0);

            ImageView photo = headerLayout.findViewById(R.id.nav_profile_photo);
            photo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Photo and name taps act only when a user profile exists; the login and
                    // logout views act unconditionally.
                    if(QuasatroApplication.get().getUserProfile() != null) {
                        activeMenuItem = v.getId();

                        L.w("onNavigationItemSelected, item: " + v.getId() + ", id: " + activeMenuItem);

                        drawerMenu.closeDrawer(GravityCompat.START);
                    }
                }

            });

            TextView profileName = headerLayout.findViewById(R.id.nav_profile_name);
            profileName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if(QuasatroApplication.get().getUserProfile() != null) {
                        activeMenuItem = v.getId();

                        L.w("onNavigationItemSelected, item: " + v.getId() + ", id: " + activeMenuItem);

                        drawerMenu.closeDrawer(GravityCompat.START);
                    }
                }

            });

            RelativeLayout logInName = headerLayout.findViewById(R.id.nav_login_layout);
            logInName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    activeMenuItem = v.getId();

                    L.w("onNavigationItemSelected, item: " + v.getId() + ", id: " + activeMenuItem);

                    drawerMenu.closeDrawer(GravityCompat.START);
                }

            });

            ImageView button = headerLayout.findViewById(R.id.nav_logout_btn);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    activeMenuItem = v.getId();

                    L.w("onNavigationItemSelected, item: " + v.getId() + ", id: " + activeMenuItem);

                    drawerMenu.closeDrawer(GravityCompat.START);
                }

            });
        }

        // When launched with KEY_FINISH_SPLASH_SCREEN, the splash screen is finished only after
        // this fragment's enter animation ends.
        if (argumentsBundle.getBoolean(QuasatroConstants.KEY_FINISH_SPLASH_SCREEN)) {
            super.getEnterAnimator().addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {

                    super.onAnimationEnd(animation);

                    if (communicator != null) {
                        communicator.finishSplashScreen();
                    }
                }
            });
        }
    }

    @Override
    public void optionsToolBarListener(int count) {
        // Example: a count of 3 gives the title "3 " followed by the items_selected string.
        optionsToolbar.setTitle(count + " " + getString(R.string.items_selected));
        // popper moves to state 1 while any items are selected and back to 0 when none are.
        popper.show(count != 0 ? 1 : 0, 0, null);
    }

    /**
     * Requesting image using the native camera app
     */
    public void requestCameraImage() {
        // Nothing happens when no activity handles image capture or no export file is created; any
        // exception is only logged.
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (intent.resolveActivity(QuasatroApplication.get().getPackageManager()) != null) {

                int format = PrefWrapper.get("key_export_image_format", QuasatroConstants.IMAGE_FORMAT_PNG);
                // The capture goes straight into a new export file in the format stored under
                // key_export_image_format, defaulting to PNG.
                cameraFile = ImageUtils.generateExportFile(format);
                if (cameraFile != null) {
                    L.i("Requesting camera picture: " + this + ", file: " + cameraFile);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android N Specific Code
                        Uri fileUri = FileProvider.getUriForFile(QuasatroApplication.get(), QuasatroApplication.get().getFileProviderAuthority(), cameraFile);
                        L.w("Android N camera URI: " + fileUri);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                    }

                    // When a camera package is stored, the intent goes only to that app.
                    String cameraPackage = PrefWrapper.get("key_camera_package", "");
                    if (!cameraPackage.isEmpty()) {
                        intent.setPackage(cameraPackage);
                    }
                    startActivityForResult(intent, QuasatroConstants.REQUEST_CODE_CAMERA_IMAGE);
                }
            }
        } catch (Exception ex) {
            L.e("Native camera: " + ex.getMessage());
        }
    }

    public void setForeground(boolean isForeground) {
        this.isForeground = isForeground;
    }

    /**
     * Shared by the camera result and onUriResult: on success it pops this picker and opens the
     * editor as onSessionClick does, otherwise it shows an error; input is re-enabled either way.
     */
    private void addLayer(String uri, String key) {
        disableUserInteraction(true, ProgressOverlay.ProgressLoaderType.CIRCULAR);
        communicator.addLayer(uri, isForeground, key, new MainActivity.AddLayerResultListener() {

            @Override
            public void onSuccess(boolean result) {
                if (result) {
                    setExitTopUp();
                    if (communicator != null) {
                        communicator.createTransition(null, TransitionMode.POP_OFF, null);
                        communicator.createTransition(EditorFragment.newInstance(HomeFragment.class), TransitionMode.REPLACE, null);
                    }
                } else {
                    communicator.showMessage(getString(R.string.error));
                }
                disableUserInteraction(false, ProgressOverlay.ProgressLoaderType.NONE);
            }
        });
    }

    /**
     * The child is tagged with its class name, which lets the options toolbar find CutsFragment
     * through findFragmentByTag. commit runs asynchronously, not immediately.
     */
    private void createTransaction(final BaseFragment fragment) {

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.image_picker_container, fragment, fragment.getClass().getName());
        transaction.commit();
    }

    /**
     * Builds the four picker items in id order; only the sessions item's mode depends on
     * isSessionActive.
     */
    private List<QuasatroToolbarItem> getToolbarItems(Context context, boolean isSessionActive) {

        List<QuasatroToolbarItem> menuItems = new ArrayList<>();

        int sessionsMode = QuasatroToolbar.MODE_SELECTABLE;
        if (isSessionActive) {
            // The sessions item is disabled while a session is active; a tap on it then goes to
            // onToolbarItemDisable.
            sessionsMode = QuasatroToolbar.MODE_DISABLED;
        }
        menuItems.add(new RegularToolbarItem(
                R.mipmap.ic_sessions,
                context.getString(R.string.Sessions),
                sessionsMode, PICKER_ID_SESSIONS));
        menuItems.add(new RegularToolbarItem(R.mipmap.ic_photos, context.getString(R.string.Photos), QuasatroToolbar.MODE_SELECTABLE, PICKER_ID_PHOTOS));
        menuItems.add(new RegularToolbarItem(R.mipmap.ic_stock, context.getString(R.string.Stock), QuasatroToolbar.MODE_SELECTABLE, PICKER_ID_STOCK));
        menuItems.add(new RegularToolbarItem(R.mipmap.ic_cuts, context.getString(R.string.Cuts), QuasatroToolbar.MODE_SELECTABLE, PICKER_ID_CUTS));

        return menuItems;
    }

    /**
     * Opens the account screen over this fragment with right-in and right-out animations; both the
     * profile photo and the profile name lead here.
     */
    private void goAccountFragment() {

        AccountFragment fragment = new AccountFragment();
        fragment.setEnterRightIn();
        fragment.setExitRightOut();

        communicator.createTransition(fragment, TransitionMode.ADD, null);
    }

    /**
     * Resets popper to the zero-selection state, sets the camera button for the tab and replaces
     * the child; an unknown position changes only popper.
     */
    private void loadFragment(int position) {

        popper.show(0, 0, null);
        switch (position) {

            case PICKER_ID_SESSIONS:
                cameraFab.setVisibility(View.GONE);
                createTransaction(new SessionsFragment());
                break;

            case PICKER_ID_PHOTOS:
                // The camera button is shown only on the photos tab, and only when a camera package
                // is set.
                cameraFab.setVisibility(PrefWrapper.get("key_camera_package", "").isEmpty() ? View.GONE : View.VISIBLE);
                createTransaction(new PhotosFragment());
                break;

            case PICKER_ID_STOCK:
                cameraFab.setVisibility(View.GONE);
                createTransaction(new StockFragment());
                break;

            case PICKER_ID_CUTS:
                cameraFab.setVisibility(View.GONE);
                createTransaction(new CutsFragment());
                break;

            default:
                break;
        }
    }
}
