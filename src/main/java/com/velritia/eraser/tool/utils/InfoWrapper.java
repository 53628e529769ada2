/*
 * Answers capability questions for the app: Play services status, runtime permissions for
 * accounts, camera and storage, whether the app's process is in the foreground, and the state of
 * the active network. Every check uses the application context, queries the system anew on each
 * call and keeps no state.
 */
package com.velritia.eraser.tool.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.util.List;

/**
 * Wrapper class for getting info about different services and hardware
 * using the whole Quasatro Application.
 */

public class InfoWrapper {

    public static boolean arePlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(QuasatroApplication.get());

        return result != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, and both network checks treat
     * that as offline.
     */
    private static NetworkInfo getNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager)QuasatroApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Below Lollipop this returns true without asking; from Lollipop on, it checks the
     * GET_ACCOUNTS grant.
     */
    public static boolean isAccountsPermissionAvailable() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || ContextCompat.checkSelfPermission(QuasatroApplication.get(), android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null process list counts as background. Only a process whose name equals the package name
     * can match, which is the app's default process.
     */
    public static boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) QuasatroApplication.get().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = QuasatroApplication.get().getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same version rule as isAccountsPermissionAvailable, applied to CAMERA.
     */
    public static boolean isCameraAvailable() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || ContextCompat.checkSelfPermission(QuasatroApplication.get(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isConnectedToInternet() {
        NetworkInfo networkInfo = getNetworkInfo();
        // A connection that is still being set up already counts.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static boolean isConnectedWifi() {
        NetworkInfo networkInfo = getNetworkInfo();
        // Stricter than isConnectedToInternet: the link must be fully connected and of Wi-Fi type.
        return networkInfo!= null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isStorageAvailable() {
        // Both read and write must be granted, with no version shortcut.
        return ContextCompat.checkSelfPermission(QuasatroApplication.get(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
               ContextCompat.checkSelfPermission(QuasatroApplication.get(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
