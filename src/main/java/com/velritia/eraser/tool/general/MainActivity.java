/*
 * Hosts the editor's single activity. It waits for the billing inventory to load before it builds
 * the fragment stack and opens a session, either from an image passed in the launching intent or
 * from the saved active session. The drawer stays hidden until the splash screen finishes.
 * Fragments reach the activity through the MainCommunicator methods: createTransition handles
 * screen changes, SurfaceHandler handles drawing, ExportHandler handles exports and authorize
 * handles permission checks. The back stack listener and createTransition share
 * lastActiveFragment, and onResume and onPause bind the drawing surface and save a valid session.
 */
package com.velritia.eraser.tool.general;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appsflyer.adx.custom.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.account.PasswordResetFragment;
import com.velritia.eraser.tool.account.UserProfile;
import com.velritia.eraser.tool.base.AuthorizationListener;
import com.velritia.eraser.tool.base.AuthorizationType;
import com.velritia.eraser.tool.base.BaseFragment;
import com.velritia.eraser.tool.base.EditorFragment;
import com.velritia.eraser.tool.base.QuasatroActivity;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.base.ToolFragment;
import com.velritia.eraser.tool.base.TransitionMode;
import com.velritia.eraser.tool.billing.BecomePro;
import com.velritia.eraser.tool.billing.BillingManager;
import com.velritia.eraser.tool.dialogs.GooglePlayServicesDialog;
import com.velritia.eraser.tool.dialogs.QuasatroDialog;
import com.velritia.eraser.tool.export.ExportHandler;
import com.velritia.eraser.tool.overlays.ProgressOverlay;
import com.velritia.eraser.tool.picker.ImagePickerFragment;
import com.velritia.eraser.tool.utils.Cashier;
import com.velritia.eraser.tool.utils.Exporter;
import com.velritia.eraser.tool.utils.ImageUtils;
import com.velritia.eraser.tool.utils.InfoWrapper;
import com.velritia.eraser.tool.utils.LanguageWrapper;
import com.velritia.eraser.tool.utils.StatisticsManager;

import io.fabric.sdk.android.Fabric;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.canvas.Serializer;
import us.quasatro.canvas.Session;
import us.quasatro.canvas.Window;
import us.quasatro.eagle.Image;
import us.quasatro.utils.L;

public class MainActivity extends QuasatroActivity implements BaseFragment.MainCommunicator, Window.WindowListener {

    /**
     * Minimum splash time in milliseconds, measured from the application's start time, applied
     * only when a saved session opens successfully.
     */
    private static final long MIN_SPLASH_DELAY = 1000;

    private RelativeLayout canvasWrapper;
    private SurfaceHandler surfaceHandler;
    private ExportHandler exportHandler;

    private BillingManager billingManager;
    /**
     * Fragment last seen in the container. createTransition and the back stack listener write it,
     * and the purchase callback reads it to decide whether to pop the upgrade screen.
     */
    private BaseFragment lastActiveFragment;
    private ProgressOverlay progressOverlay;
    private NavigationView navigationView;
    private View navigationViewHeader;

    /**
     * Callback of a pending authorize request; it is held across a runtime permission prompt and
     * answered in onRequestPermissionsResult.
     */
    private AuthorizationListener authorizeListener;

    /**
     * Toast shown most recently by showMessage, kept so the next message can cancel it rather than
     * queue behind it.
     */
    private Toast quasatroToast;

    /**
     * First path segments of an incoming deep link that requestFromIntent acts on; links with any
     * other first segment are ignored.
     */
    private final String REGISTER = "register";
    private final String RECOVER_PASSWORD = "recover_password";

    /**
     * Tells the caller of addLayer whether the layer was added to the canvas.
     */
    public interface AddLayerResultListener {
        void onSuccess(boolean result);
    }

    /**
     * The context returned by LanguageWrapper.onAttach replaces the base context before the
     * framework attaches it, so every resource this activity resolves comes through that wrapped
     * context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context newContext = LanguageWrapper.onAttach(newBase);
        super.attachBaseContext(newContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Null is passed instead of the saved bundle, so the framework restores no previously
        // saved fragments into the container.
        super.onCreate(null);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        AppUtils.showRate(this);

        canvasWrapper = findViewById(R.id.canvas_wrapper);
        surfaceHandler = new SurfaceHandler(this);
        exportHandler = new ExportHandler(this, findViewById(R.id.highlight_view));
        progressOverlay = findViewById(R.id.activity_overlay);

        navigationView = findViewById(R.id.nav_view_albums);
        navigationViewHeader = navigationView.getHeaderView(0);

        // The rest of startup depends on this check. Without play services only a dialog is shown,
        // and the fragment stack and session are never set up.
        if (InfoWrapper.arePlayServicesAvailable()) {
            billingManager = new BillingManager(new BillingManager.BillingManagerListener() {
                @Override
                public void onInventoryInitFinished() {

                    // The login request runs alongside session setup. Its callback swaps the
                    // header's progress bar for the profile layout without looking at the result,
                    // then refreshes the drawer menu.
                    QuasatroApplication.get().getApiClient().loginRequest(new APIClient.SignUpListener() {
                        @Override
                        public void onSuccess(boolean result, String errorMessage) {
                            navigationViewHeader.findViewById(R.id.nav_progress_bar).setVisibility(View.GONE);
                            navigationViewHeader.findViewById(R.id.nav_layout).setVisibility(View.VISIBLE);

                            updateDrawerMenu();
                        }
                    });

                    // The back stack listener and the first screen are set up only inside this
                    // callback, so the container stays empty until the inventory has finished
                    // loading.
                    initFragmentStack();
                    initSession();
                }

                @Override
                public void onPurchasesUpdated(Purchase purchase) {
                    StatisticsManager.addBillingEvent("success_subscribe", purchase.getSku());

                    // The purchase's original JSON goes to the API client, and its reply is not
                    // inspected.
                    QuasatroApplication.get().getApiClient().subscribe(purchase.getOriginalJson().toString(), new APIClient.SignUpListener() {
                        @Override
                        public void onSuccess(boolean result, String errorMessage) {

                        }
                    });

                    // When the upgrade screen is the tracked top fragment as the purchase
                    // completes, a POP transition removes it.
                    if (lastActiveFragment instanceof BecomePro) {
                        createTransition(null, TransitionMode.POP, null);
                    }

                    updateDrawerMenu();
                }
            });
            billingManager.initInventory(this);
        }
        else {
            // Cancelling this dialog closes the activity; confirming it opens the play services
            // page and then closes the activity.
            GooglePlayServicesDialog playServicesDialog = new GooglePlayServicesDialog(this);
            playServicesDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
            playServicesDialog.setDialogResult(new QuasatroDialog.OnDialogResult() {
                @Override
                public void finish(int result) {
                    Exporter.goPlayServicesPage();
                    MainActivity.this.finish();
                }
            });
            showDialog(playServicesDialog);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The application's own onDestroy runs every time this activity is destroyed, including
        // the restart done by finishMainActivity.
        QuasatroApplication.get().onDestroy();
    }

    /**
     * On every back stack change, the listener calls onFragmentPause on the tracked fragment and
     * onFragmentResume on the one now in the container, then tracks the new one. Transactions made
     * without addToBackStack, such as REPLACE, do not change the back stack and so do not fire it.
     */
    private void initFragmentStack() {
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (lastActiveFragment != null) {
                    lastActiveFragment.onFragmentPause();
                }
                lastActiveFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (lastActiveFragment != null) {
                    lastActiveFragment.onFragmentResume();
                }
            }
        });
    }

    /**
     * Chooses the first screen. An image URI in the launching intent opens straight in the editor.
     * Otherwise the saved active session loads: if it is valid the home editor opens, and if not
     * the image picker opens with a flag asking it to end the splash screen.
     */
    private void initSession() {

        String extraURI = uriFromIntent(getIntent());
        if (extraURI != null) {
            openWithUri(extraURI);
        }
        else {
            QuasatroApplication.get().loadSession(QuasatroApplication.get().getActiveSessionID(), new Serializer.SessionLoadListener() {
                @Override
                public void onFinished(boolean result, Session session) {
                    QuasatroApplication.get().setActiveSession(session);

                    if (QuasatroApplication.get().isActiveSessionValid()) {
                        createTransition(EditorFragment.newInstance(HomeFragment.class), TransitionMode.REPLACE, null);

                        long time = System.currentTimeMillis() - QuasatroApplication.get().getAppStartTime();
                        // The splash lasts at least MIN_SPLASH_DELAY from app start. If 300 ms
                        // have passed, the splash stays 700 ms longer; after 1500 ms the delay is
                        // 0 and it ends on the next handler turn.
                        long finishDelay = (MIN_SPLASH_DELAY > time ? MIN_SPLASH_DELAY - time : 0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishSplashScreen();
                            }
                        }, finishDelay);
                    }
                    else {
                        Bundle arguments = new Bundle();
                        arguments.putBoolean(QuasatroConstants.KEY_FINISH_SPLASH_SCREEN, true);
                        createTransition(ImagePickerFragment.newInstance(false, true), TransitionMode.REPLACE, arguments);
                    }
                }
            });
        }
    }

    /**
     * Hides the drawer while the image loads and closes the current session first, so the image
     * starts on a fresh canvas. The editor opens and the drawer returns even when loading yields
     * null, in which case no layer is added.
     */
    private void openWithUri(String extraURI) {

        findViewById(R.id.drawer_main).setVisibility(View.INVISIBLE);
        QuasatroApplication.get().closeSession();

        Cashier.load(extraURI, null, QuasatroApplication.get().maxImageSize(), new Cashier.CashierListener() {
            @Override
            public void onImageLoaded(Image image) {
                if (image != null) {
                    // create empty layer and set img
                    QuasatroApplication.get().getCanvas().setLayer(new Layer());
                    QuasatroApplication.get().getCanvas().setLayerImage(-1, image);
                }

                createTransition(EditorFragment.newInstance(HomeFragment.class), TransitionMode.REPLACE, null);
                findViewById(R.id.drawer_main).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Handles deep links. A URI is considered only when its scheme and host match the fixed link
     * base, ignoring case, and it has at least one path segment; the first segment then selects
     * the action.
     */
    private void requestFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        Uri linkBase = Uri.parse("https://links.editor.example/");
        if (uri != null
                && linkBase.getScheme().equalsIgnoreCase(uri.getScheme())
                && linkBase.getHost().equalsIgnoreCase(uri.getHost())
                && !uri.getPathSegments().isEmpty()) {

            if (uri.getPathSegments().get(0).equals(REGISTER)) {
                // The full link goes to confirmProfile, and the drawer is refreshed only when
                // confirmation succeeds.
                QuasatroApplication.get().getApiClient().confirmProfile(uri.toString(), new APIClient.SignUpListener() {
                    @Override
                    public void onSuccess(boolean result, String errorMessage) {
                        if (result) {
                            updateDrawerMenu();
                        }
                    }
                });
            }
            else if (uri.getPathSegments().get(0).equals(RECOVER_PASSWORD)) {

                // The reset screen is added on the back stack above the current screen, with the
                // full link in its arguments under KEY_RECOVER_PASSWORD.
                PasswordResetFragment passwordResetFragment = new PasswordResetFragment();
                passwordResetFragment.setEnterTopDown();
                passwordResetFragment.setExitTopUp();

                Bundle arguments = new Bundle();
                arguments.putString(QuasatroConstants.KEY_RECOVER_PASSWORD, uri.toString());
                createTransition(passwordResetFragment, TransitionMode.ADD, arguments);
            }
        }
    }

    /**
     * Returns the image URI carried by an intent whose normalized, lower-cased MIME type contains
     * "image": the data URI for ACTION_VIEW or the EXTRA_STREAM parcelable for ACTION_SEND. Any
     * other action, type or missing value gives null. For example, a SEND intent of type IMAGE/PNG
     * normalizes to image/png and yields its stream URI.
     */
    private String uriFromIntent(Intent intent) {
        if (intent != null) {
            if (intent.getType() != null && Intent.normalizeMimeType(intent.getType()).toLowerCase().contains("image")) {
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    return intent.getData() != null ? intent.getData().toString() : null;
                }
                else if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                    return intent.getParcelableExtra(Intent.EXTRA_STREAM).toString();
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QuasatroApplication.get().getApiClient().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * At launch, deep links wait for finishSplashScreen. A new intent handles its deep link at
     * once, and a shared image in it replaces the current session through openWithUri.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        // Handle deep links
        requestFromIntent(newIntent);
        // Open image link
        String extraURI = uriFromIntent(newIntent);
        L.d("Starting session with external uri: " + extraURI);
        if (extraURI != null) {
            openWithUri(extraURI);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (authorizeListener != null) {
            // The listener is answered for any request code, and only the first grant result
            // decides it. For the storage request that is the first permission listed. An empty
            // result array, as after an interrupted prompt, counts as denied.
            authorizeListener.onAuthorizeFinished(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The drawing surface exists only between onResume and onPause.
        surfaceHandler.initSurface();
    }

    @Override
    protected void onPause() {
        super.onPause();
        surfaceHandler.releaseSurface();

        // Only a valid active session is saved. The save callback only logs success, so a failed
        // save is not reported to the user.
        if (QuasatroApplication.get().isActiveSessionValid()) {
            QuasatroApplication.get().saveSession(false, new Serializer.SessionSaveListener() {
                @Override
                public void onFinished(boolean result) {
                    if (result) {
                        L.i("Session saved: " + QuasatroApplication.get().getActiveSession().getID());
                    }
                }
            });
        }
    }

    /**
     * Reads the fragment now in the container rather than lastActiveFragment, and passes it the
     * new canvas frame.
     */
    @Override
    public void onWindowUpdated(RectF frame) {
        BaseFragment current = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current != null) {
            current.onLayoutChanged(frame);
        }
    }

    @Override
    public void setCanvasBackground(Drawable background) {
        // A null background leaves the current background in place.
        if (background != null) {
            canvasWrapper.setBackground(background);
        }
    }

    /**
     * Applies one screen change. The return value is the back stack entry count minus one for POP,
     * and 0 for every other mode.
     */
    @Override
    public int createTransition(BaseFragment targetFragment, TransitionMode transitionMode, Bundle arguments) {

        int poppedEntryIndex = 0;

        try {
            lastActiveFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

            if (TransitionMode.POP == transitionMode) {
                int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
                poppedEntryIndex = backStackEntryCount;
                // on pop, the fragment below the top entry becomes the target
                if (backStackEntryCount > 1) {
                    FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(backStackEntryCount - 2);
                    String name = backStackEntry.getName();
                    targetFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(name);
                }
                poppedEntryIndex -= 1;
            }

            if (targetFragment != null) {
                // A target with no arguments given receives an empty bundle.
                targetFragment.setArgumentsBundle(arguments != null ? arguments : new Bundle());
            }

            if (TransitionMode.POP == transitionMode || TransitionMode.POP_OFF == transitionMode) {
                // With a null name, flag 0 pops only the top entry, while POP_BACK_STACK_INCLUSIVE
                // clears every entry.
                getSupportFragmentManager().popBackStack(null, (TransitionMode.POP_OFF == transitionMode) ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
            }
            else {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (TransitionMode.REPLACE == transitionMode) {
                    fragmentTransaction.replace(R.id.fragment_container, targetFragment);
                }
                else if (TransitionMode.ADD == transitionMode) {
                    // The simple class name serves as both tag and back stack name. POP and
                    // getParentCanvas rely on this to find the fragment below the top.
                    fragmentTransaction.add(R.id.fragment_container, targetFragment, targetFragment.getClass().getSimpleName());
                    fragmentTransaction.addToBackStack(targetFragment.getClass().getSimpleName());
                }
                fragmentTransaction.commit();
            }
        }
        catch (Exception e) {
            // Any failure, such as a null target for ADD, is logged and then ends the activity.
            L.e("createTransition: " + e.getMessage());
            finish();
        }

        return poppedEntryIndex;
    }

    @Override
    public void showProgressOverlay(boolean show, ProgressOverlay.ProgressLoaderType type) {
        // The loader type is passed on whether the overlay is being shown or hidden.
        progressOverlay.setVisibility(show? View.VISIBLE : View.INVISIBLE);
        progressOverlay.showProgressLoader(type);
    }

    @Override
    public RectF getCanvasFrame() {
        return surfaceHandler.canvasFrame();
    }

    @Override
    public boolean isTop(Fragment fragment) {
        // True only when the given fragment is the one currently in the container.
        return fragment.equals(getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Override
    public void drawCanvas(Canvas canvas) {
        surfaceHandler.drawCanvas(canvas);
    }

    @Override
    public void drawLayer(Layer layer, Image img, LayerDisplayMode mode) {
        surfaceHandler.drawLayer(layer, img, mode);
    }

    @Override
    public void showMessage(String message) {

        // Cancelling the previous toast lets a new message replace it at once instead of waiting
        // for it to time out.
        if (quasatroToast != null) {
            quasatroToast.cancel();
        }

        View toastView = getLayoutInflater().inflate(R.layout.view_toast_image_type, canvasWrapper, false);
        TextView text = toastView.findViewById(R.id.text);
        text.setText(message);

        quasatroToast = new Toast(this);
        // The toast sits at the top center, moved down by the canvas wrapper's current Y position
        // plus the toast_margin dimension.
        quasatroToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ((int) canvasWrapper.getY() + (int) getResources().getDimension(R.dimen.toast_margin)));
        quasatroToast.setDuration(Toast.LENGTH_SHORT);
        quasatroToast.setView(toastView);
        quasatroToast.show();
    }

    @Override
    public int getBackStackSize() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * Returns the work canvas of the ToolFragment one entry below the top of the back stack,
     * looked up by that entry's name as a tag. It returns null when there are fewer than two
     * entries. With entries A, B, C it reads B.
     */
    @Override
    public Canvas getParentCanvas() {
        Canvas parent = null;
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount > 1) {
            FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(backStackEntryCount - 2);
            ToolFragment parentFragment = (ToolFragment) getSupportFragmentManager().findFragmentByTag(backStackEntry.getName());

            parent = parentFragment.getWorkCanvas();
        }
        return parent;
    }

    @Override
    public void showDialog(QuasatroDialog dialog) {
        super.showDialog(dialog);
    }

    /**
     * Deep links in the launching intent are handled only here, after the drawer becomes visible.
     */
    @Override
    public void finishSplashScreen() {
        findViewById(R.id.drawer_main).setVisibility(View.VISIBLE);
        requestFromIntent(getIntent());
        setStatusBarColor();
    }

    /**
     * Restarts the activity by finishing it and launching it again with the same intent, which
     * runs onCreate and session setup anew.
     */
    @Override
    public void finishMainActivity() {
        finish();
        startActivity(getIntent());
    }

    /**
     * Answers at once when access is already available and then clears the stored listener.
     * Otherwise the listener is stored until onRequestPermissionsResult answers it. CAMERA fails
     * outright when storage is unavailable, and PACKS succeeds with no checks.
     */
    @Override
    public void authorize(AuthorizationType type, AuthorizationListener listener) {
        authorizeListener = listener;
        if (AuthorizationType.STORAGE == type) {
            if (InfoWrapper.isStorageAvailable()) {
                authorizeListener.onAuthorizeFinished(true);
                authorizeListener = null;
            }
            else {
                // The request codes are not compared on return, so all requests share the
                // stored listener.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, QuasatroConstants.REQUEST_CODE_STORAGE_ACCESS);
            }
        }
        else if (AuthorizationType.CAMERA == type) {
            if (!InfoWrapper.isStorageAvailable()) {
                authorizeListener.onAuthorizeFinished(false);
                authorizeListener = null;
            }
            else if (InfoWrapper.isCameraAvailable()) {
                authorizeListener.onAuthorizeFinished(true);
                authorizeListener = null;
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, QuasatroConstants.REQUEST_CODE_CAMERA_ACCESS);
            }
        }
        else if (AuthorizationType.PACKS == type) {
            authorizeListener.onAuthorizeFinished(true);
            authorizeListener = null;
        }
    }

    @Override
    public void updateDrawerMenu() {
        try {
            ImageView image = navigationViewHeader.findViewById(R.id.nav_profile_photo);
            // The premium menu item is hidden for pro users. The header badge below follows
            // isSubscribe, which is read separately from isPro.
            navigationView.getMenu().findItem(R.id.nav_go_premium).setVisible(!QuasatroApplication.get().getInventory().isPro());

            UserProfile userProfile = QuasatroApplication.get().getUserProfile();
            if (userProfile != null) {
                navigationViewHeader.findViewById(R.id.nav_profile_info_layout).setVisibility(View.VISIBLE);
                navigationView.findViewById(R.id.nav_login_layout).setVisibility(View.GONE);
                UserProfile profile = QuasatroApplication.get().getUserProfile();
                TextView name = navigationViewHeader.findViewById(R.id.nav_profile_name);
                image.setClickable(true);
                Glide.with(getApplicationContext()).load(profile.getAvatarBinary()).apply(RequestOptions.circleCropTransform()).into(image);

                // Names longer than 22 characters are cut to 22 and followed by an ellipsis, so a
                // 30-character name shows 25 characters in all.
                if (profile.getName().length() > 22) {
                    name.setText(profile.getName().substring(0, 22) + "...");
                }
                else {
                    name.setText(profile.getName());
                }

                navigationViewHeader.findViewById(R.id.nav_pro_image).setVisibility(QuasatroApplication.get().getInventory().isSubscribe() ? View.VISIBLE : View.GONE);
            } else {
                navigationView.findViewById(R.id.nav_login_layout).setVisibility(View.VISIBLE);
                navigationViewHeader.findViewById(R.id.nav_profile_info_layout).setVisibility(View.GONE);
                image.setClickable(false);
                image.setImageResource(R.mipmap.avatar);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public void exportCanvas() {
        // Exports the application's current canvas, not a fragment's work canvas.
        exportHandler.exportCanvas(QuasatroApplication.get().getCanvas());
    }

    @Override
    public void addLayer(String uri, boolean isForeground, String source, AddLayerResultListener layerResultListener) {
        // The current canvas frame from the surface handler is passed along with the URI, and the
        // caller's listener receives the result unchanged.
        ImageUtils.addLayerToCanvas(uri, isForeground, source, surfaceHandler.canvasFrame(), new ImageUtils.AddLayerListener() {
            @Override
            public void onLayerAdded(boolean result) {
                layerResultListener.onSuccess(result);
            }
        });
    }

    @Override
    public void buyPremium(String productId) {
        // Only the one-time product ID is bought as an in-app item; every other ID is bought as a
        // subscription.
        String itemType = productId.equals("com.velritia.eraser.tool.one_time") ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        billingManager.buyProduct(this, productId, itemType);
    }
}
