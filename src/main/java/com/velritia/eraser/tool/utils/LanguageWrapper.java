/*
 * Chooses, stores and applies the UI language. The stored code lives under the preference key
 * key_language. When it is unset, findDefLocale picks the device language if it is one of eleven
 * supported codes, and English otherwise. setPrefLocale maps a numeric menu id to a code, stores
 * it and applies it. updateLocale reapplies the stored code at startup and reports whether it
 * changed anything. Both go through setLocale, which picks the configuration API by SDK level.
 */
package com.velritia.eraser.tool.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import us.quasatro.utils.L;

public class LanguageWrapper {

    /**
     * Ids 1 to 11 follow the order of getLocalCodes, so id n is the code at index n-1 (3 gives
     * "de"). Any other id logs an error and returns an empty string.
     */
    private static String languageSwitcher(int id) {
        switch (id) {
            case 1:
                return "en";
            case 2:
                return "es";
            case 3:
                return "de";
            case 4:
                return "fr";
            case 5:
                return "it";
            case 6:
                return "ja";
            case 7:
                return "ko";
            case 8:
                return "pt";
            case 9:
                return "ru";
            case 10:
                return "tr";
            case 11:
                return "zh";
        }
        L.e("can't catch int id in  com.velritia.eraser.tool.Utils LanguageWrapper");
        return "";
    }

    /**
     * Only the codes listed here get their own name; "en" and any unknown code fall through to the
     * English label.
     */
    public static String getLanguageName(String shortLocale) {
        switch (shortLocale) {
            case "es":
                return QuasatroApplication.get().getString(R.string.es);
            case "de":
                return QuasatroApplication.get().getString(R.string.de);
            case "fr":
                return QuasatroApplication.get().getString(R.string.fr);
            case "it":
                return QuasatroApplication.get().getString(R.string.it);
            case "ja":
                return QuasatroApplication.get().getString(R.string.ja);
            case "ko":
                return QuasatroApplication.get().getString(R.string.ko);
            case "pt":
                return QuasatroApplication.get().getString(R.string.pt);
            case "ru":
                return QuasatroApplication.get().getString(R.string.ru);
            case "tr":
                return QuasatroApplication.get().getString(R.string.tr);
            case "zh":
                return QuasatroApplication.get().getString(R.string.zh_CN);
            case "zh-rTW":
                return QuasatroApplication.get().getString(R.string.zh_TW);
        }

        //default case
        return QuasatroApplication.get().getString(R.string.en);
    }

    /**
     * Returns a new mutable list on each call, so callers may change it freely.
     */
    public static ArrayList<String> getLocalCodes ()
    {
        return new ArrayList<String>(Arrays.asList("en" , "es" , "de" , "fr" , "it" , "ja" , "ko" , "pt" , "ru" , "tr" , "zh"));
    }

    /**
     * Yields only the language part, so a device set to Traditional Chinese still gives "zh".
     */
    private static String getLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getLocaleNew();
        } else {
            return getLocaleOld();
        }
    }

    /**
     * On N and later, the first entry of the locale list is the primary language.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static String getLocaleNew() {
        return QuasatroApplication.get().getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * Any failure while reading the legacy locale falls back to "en".
     */
    private static String getLocaleOld() {
        try {
            return QuasatroApplication.get().getResources().getConfiguration().locale.getLanguage();
        } catch (Exception e) {
            return "en";
        }
    }

    /**
     * findDefLocale runs even when a stored value exists, because it is passed as the default
     * argument.
     */
    public static String getPrefLocale() {
        return PrefWrapper.get("key_language", findDefLocale());
    }

    public static String getPrefLocaleName() {
        return getLanguageName(PrefWrapper.get("key_language", findDefLocale()));
    }

    /**
     * An out-of-range id leaves both the stored preference and the active locale unchanged.
     */
    public static void setPrefLocale(int id) {
        String loc = languageSwitcher(id);
        if(!loc.isEmpty()){
            PrefWrapper.set("key_language", loc);
            setLocale(QuasatroApplication.get(), loc);
        }
    }

    /**
     * Returns true when it applied a locale. On first run, with nothing stored, it stores the
     * device default and applies it. After that it applies the stored code only when it differs
     * from the current configuration language. For example, stored "de" with configuration "en"
     * applies "de" and returns true, while stored "en" with "en" returns false.
     */
    public static boolean updateLocale() {
        boolean applied = false;
        String defLoc = findDefLocale();
        String loc = PrefWrapper.get("key_language", "");

        if (loc.isEmpty()) {
            //if stayed default
            loc = defLoc;
            //fix as default
            PrefWrapper.set("key_language", loc);
            setLocale(QuasatroApplication.get(), loc);
            //inform
            L.d("Init of locale to: " + loc);

            applied = true; //we set so true
        } else {
            String deviceLocale = getLocale();
            if(!deviceLocale.equals(loc)) {
                L.d("Updating locale to: " + loc);
                setLocale(QuasatroApplication.get(), loc);
                applied = true;
            }
        }
        return applied;
    }

    //new Android 24
    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        // Also sets the JVM default Locale. On N and later the configuration change reaches only
        // the context returned by createConfigurationContext, not the one passed in.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);

        return context.createConfigurationContext(configuration);
    }

    //Old Android <24
    private static Context updateResourcesLegacy(Context context, String language) {
        // Before N the resources are updated in place, so the same context comes back already
        // reconfigured.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    private static Context setLocale(Context context, String language) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, language);
        } else {
            return updateResourcesLegacy(context, language);
        }
    }

    /**
     * Reads the stored code straight from the given context's default shared preferences, falling
     * back to findDefLocale. It returns the context that carries the locale; on N and later that
     * is a new context, so callers must use the returned one.
     */
    public static Context onAttach(Context context) {
        String loc = PreferenceManager.getDefaultSharedPreferences(context).getString("key_language", findDefLocale());
        return setLocale(context, loc);
    }

    /**
     * Compares the device language with the supported list; any other language, such as "pl",
     * yields "en". The list has no duplicates, so at most one entry matches.
     */
    public static String findDefLocale() {
        String def = "en";
        String loc = getLocale();
        L.d("Phone locale found: " + loc);

        // if from list return as is
        ArrayList<String> localId = new ArrayList<String>(Arrays.asList("en" , "es" , "de" , "fr" , "it" , "ja" , "ko" , "pt" , "ru" , "tr" , "zh"));
        for (String s : localId) {
            if (loc.equals(s)) {
                L.d("Phone locale fixed in supported list: " + loc);
                def = loc;
            }
        }
        return def;
    }
}
