/*
 * Holds the app-wide state behind a process singleton: the active editing session and its undo
 * history, billing inventory, API client, session sync, analytics loggers, display metrics and a
 * list of picked Google photos. onCreate builds these objects in order, creates the sessions and
 * cut-outs folders under internal storage, logs signing-key hashes, looks up the system camera and
 * starts analytics. Session sync runs from setUserProfile through sessionsSync and syncRequest to
 * SessionsSync, and a registered UpdateView is told when it ends or is skipped. The active
 * session's ID is kept in preferences: setActiveSession and a successful saveSession write it, and
 * closeSession clears it.
 */
package com.velritia.eraser.tool.general;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.account.UserProfile;
import com.velritia.eraser.tool.base.UpdateView;
import com.velritia.eraser.tool.billing.Inventory;
import com.velritia.eraser.tool.picker.PhotosAdapter;
import com.velritia.eraser.tool.picker.sessions.SessionsManager;
import com.velritia.eraser.tool.picker.sessions.SessionsSync;
import com.velritia.eraser.tool.utils.InfoWrapper;
import com.velritia.eraser.tool.utils.PrefWrapper;

import java.io.File;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.History;
import us.quasatro.canvas.Serializer;
import us.quasatro.canvas.Session;
import us.quasatro.canvas.StateBase;
import us.quasatro.utils.AssetsHelper;
import us.quasatro.utils.L;

public class QuasatroApplication extends MultiDexApplication {

    /**
     * Set in the constructor, so get() returns this object once the framework creates it, even
     * before onCreate, and null before that.
     */
    private static QuasatroApplication _instance;

    private FirebaseAnalytics firebaseAnalytics;
    private AppEventsLogger logger;
    private UserProfile userProfile;
    /**
     * Guards against a second SessionsSync run starting while one is still in flight; only the
     * sync callback clears it.
     */
    private boolean isSessionsSyncing = false;
    private UpdateView updateView;
    private Session activeSession;
    private History history;
    private Inventory inventory;
    private APIClient apiClient;
    private SessionsSync sessionsSync;
    private DisplayMetrics displayMetrics;
    /**
     * Created empty in onCreate; clearGooglePhotos needs it non-null, so a null passed to
     * setGooglePhotos makes a later clear throw.
     */
    private ArrayList<PhotosAdapter.PhotosItem> googlePhotos;
    // trace app start time
    private long appStartTime;

    public QuasatroApplication()
    {
        _instance = this;
    }

    public static synchronized QuasatroApplication get() {
        return _instance;
    }

    public String getCutsOutPath() {
        return getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.pix_dir_name);
    }

    public String getSessionPath() {
        return getFilesDir().getAbsolutePath() + "/sessions";
    }

    /**
     * displayMetrics is assigned near the end of onCreate, so both size getters need onCreate to
     * have run.
     */
    public int getDisplayWidth() {
        return displayMetrics.widthPixels;
    }

    public int getDisplayHeight() {
        return displayMetrics.heightPixels;
    }

    public ArrayList<PhotosAdapter.PhotosItem> getGooglePhotos() {
        return googlePhotos;
    }

    public void setGooglePhotos(ArrayList<PhotosAdapter.PhotosItem> googlePhotos) {
        this.googlePhotos = googlePhotos;
    }

    public void clearGooglePhotos() {
        googlePhotos.clear();
    }

    public int animationTime() {
        return getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    public int shortAnimationTime() {
        return getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public long getAppStartTime() {
        return appStartTime;
    }

    /**
     * get() is this same instance here, so both loggers are bound to the application context.
     */
    private void initStatisticsParams() {
        // Facebook analytics
        logger = AppEventsLogger.newLogger(get());

        firebaseAnalytics = FirebaseAnalytics.getInstance(get());
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    public AppEventsLogger getLogger() {
        return logger;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes from secondary dex files can be loaded by
        // anything the startup code touches.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appStartTime = System.currentTimeMillis();

        // The native library is loaded first, before assets and the canvas objects are set up.
        System.loadLibrary("quasatro-native");
        AssetsHelper.initAssets(getAssets());
        (new File(getSessionPath())).mkdirs();
        (new File(getCutsOutPath())).mkdirs();
        activeSession = new Session();

        history = new History();

        inventory = new Inventory();
        sessionsSync = new SessionsSync();
        apiClient = new APIClient(this);
        googlePhotos = new ArrayList<>();

        // log the hashes of the signing keys
        try {
            // For each signing certificate, a SHA digest of its bytes is Base64-encoded and
            // logged; any failure is only logged and startup goes on.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                L.d("KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception ex) { L.e("KeyHash: " + ex.getMessage()); }

        detectCameraPackage();
        AppEventsLogger.activateApp(this);
        initStatisticsParams();

        displayMetrics = getResources().getDisplayMetrics();

        L.w("Application object created: " + ByteOrder.nativeOrder()
                + ", in create elapsed: " + (System.currentTimeMillis() - appStartTime));
    }

    /**
     * Not an Application lifecycle callback; it runs only when other code calls it, and drops the
     * profile, listener and sync flag before emptying the cache.
     */
    public void onDestroy() {
        deleteUserProfile();
        setUpdateViewListener(null);
        isSessionsSyncing = false;
        // clear application cache directory
        clearCache(getCacheDir());
    }

    /**
     * Recurses into directories and deletes only files, so the folder tree stays: for
     * cache/a/b.png, b.png is removed while cache and a remain.
     */
    public void clearCache(File file) {
        if (file != null && file.isDirectory()) {
            for (String child : file.list())
                clearCache(new File(file, child));
        } else if (file != null && file.isFile()) {
            file.delete();
        }
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setAccountId(int accountId) {
        PrefWrapper.set("pref_user_id", accountId);
    }

    public int getAccountId() {
        // Returns 0 when no account ID has been stored.
        return PrefWrapper.get("pref_user_id", 0);
    }

    public APIClient getApiClient() { return apiClient; }

    /**
     * The profile must not be null, since its account ID is read first; every call ends by trying
     * a sync.
     */
    public void setUserProfile(UserProfile userProfile) {
        // The stored id names the account this device's sessions were last synced with. The same
        // account keeps it; another account resets it to 0, and its own id is stored by the next
        // sync.
        if (userProfile.getAccountId() != getAccountId()) {
            setAccountId(0);
        }
        this.userProfile = userProfile;
        sessionsSync();
    }

    public UserProfile getUserProfile() { return userProfile; }

    public void deleteUserProfile() {
        this.userProfile = null;
    }

    public void setUpdateViewListener(UpdateView updateView) {
        this.updateView = updateView;
    }

    /**
     * Offline, the view is only refreshed. Online with the "load_sessions" preference on (its
     * default), sync runs only over Wi-Fi, so on mobile data the view is just refreshed; with it
     * off, any connection syncs.
     */
    public void sessionsSync() {
        if (InfoWrapper.isConnectedToInternet()) {
            if (PrefWrapper.get("load_sessions", true)) {
                if (InfoWrapper.isConnectedWifi()) {
                    syncRequest();
                } else {
                    updateView();
                }
            } else {
                syncRequest();
            }
        } else {
            updateView();
        }
    }

    /**
     * Without a profile nothing syncs and the view is refreshed. A call made while a sync is
     * running returns silently; the running sync's callback clears the flag and refreshes the view
     * whatever its result.
     */
    private void syncRequest() {
        if (userProfile != null) {
            if (!isSessionsSyncing) {
                isSessionsSyncing = true;
                sessionsSync.sync(new SessionsSync.SessionsSyncListener() {
                    @Override
                    public void onFinished(boolean result) {
                        isSessionsSyncing = false;
                        updateView();
                    }
                });
            }
        } else {
            updateView();
        }
    }

    private void updateView() {
        if (updateView != null) {
            updateView.onUpdateView();
        }
    }

    /**
     * Scans only while the stored package is empty, which is also its default, so once a package
     * is found it is not searched for again; when none matches nothing is stored and the next call
     * scans again.
     */
    public void detectCameraPackage() {
        if (PrefWrapper.get("key_camera_package", "").equals("")) {
            final PackageManager pm = get().getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (int x = 0; x < packages.size(); x++) {
                // Only system apps count, and the first whose label equals the Camera string,
                // ignoring case, is stored.
                if ((packages.get(x).flags & ApplicationInfo.FLAG_SYSTEM) == (ApplicationInfo.FLAG_SYSTEM)) {
                    String label = packages.get(x).loadLabel(pm).toString();
                    if (label.equalsIgnoreCase(getResources().getString(R.string.Camera))) {
                        L.w("System camera package found: " + packages.get(x).packageName);
                        PrefWrapper.set("key_camera_package", packages.get(x).packageName);
                        return;
                    }
                }
            }
            L.e("System camera package not found");
        }
    }

    public Canvas getCanvas()
    {
        return activeSession.getCanvas();
    }

    public Session getActiveSession() {
        return activeSession;
    }

    /**
     * Reads the persisted ID, which may lag behind activeSession until setActiveSession or a
     * successful save writes it.
     */
    public String getActiveSessionID() {
        return PrefWrapper.get("pref_active_session_id", "");
    }

    public History getHistory() {
        return history;
    }

    public void setHistory(History h) {
        history = h;
    }

    public boolean isActiveSessionValid() {
        return activeSession.isValid();
    }

    public void setActiveSession(Session s) {
        setActiveSessionID(s.getID());
        activeSession = s;
    }

    public void setActiveSessionID(String id) {
        PrefWrapper.set("pref_active_session_id", id);
    }

    public void loadSession(String sessionID, Serializer.SessionLoadListener listener) {
        Serializer.loadSession(getSessionPath(), sessionID, listener);
    }

    /**
     * The wrapped listener records the session ID only on success and then always calls the
     * caller's listener, which therefore must not be null.
     */
    public void saveSession(boolean saveThumbnail, final Serializer.SessionSaveListener listener) {
        Serializer.saveSession(getSessionPath(), activeSession, saveThumbnail, new Serializer.SessionSaveListener() {
            @Override
            public void onFinished(boolean success) {
                if (success)
                    setActiveSessionID(activeSession.getID());
                // calling listener once the save has finished
                listener.onFinished(success);
            }
        });
    }

    /**
     * Deletes the temporary session, forgets the active ID, swaps in a fresh session and history,
     * and resets the picker's stored extension and album choice.
     */
    public void closeSession() {
        SessionsManager.deleteSession("temp_session");
        setActiveSessionID("");
        activeSession = new Session();
        setHistory(new History());

        // set default picker settings
        PrefWrapper.set("ImagePickerFragment_ext_selected", 0);
        PrefWrapper.set("key_last_picker_album_id", "");
        PrefWrapper.set("key_last_picker_album_name", "");

        L.w("Closing session: " + activeSession.getID());
    }

    public void commitToHistory(StateBase stateToSave) {
        history.commit(stateToSave);
    }

    public String getFileProviderAuthority() {
        return getApplicationContext().getPackageName() + ".fileprovider";
    }

    public int maxImageSize() {
        // Uses the stored export size when set, otherwise the size from resources.
        return PrefWrapper.get("key_max_export_size", getResources().getInteger(R.integer.export_image_size_default));
    }
}
