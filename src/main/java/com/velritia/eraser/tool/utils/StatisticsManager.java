/*
 * Builds analytics events as Android Bundles of key/value pairs and sends each one under a
 * category name to the application's logger and then to Firebase Analytics, after passing it to
 * L.s. Public methods fill the bundle from their arguments, turning flags into 0/1 ints in most
 * cases. Tool and tutorial names are resolved by private helpers that map a fragment's runtime
 * type or a tutorial resource id to a fixed display string. Several categories reuse the same keys
 * (sessionType, count, userId) for different kinds of value, so the key alone does not say what a
 * field holds.
 */
package com.velritia.eraser.tool.utils;

import android.os.Bundle;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.BaseFragment;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.help.HelpAdjust;
import com.velritia.eraser.tool.help.HelpBaseFragment;
import com.velritia.eraser.tool.help.HelpBlur;
import com.velritia.eraser.tool.help.HelpCutCorrect;
import com.velritia.eraser.tool.help.HelpCutSelect;
import com.velritia.eraser.tool.help.HelpGray;
import com.velritia.eraser.tool.help.HelpShadow;
import com.velritia.eraser.tool.tools.AdjustFragment;
import com.velritia.eraser.tool.tools.BlendFragment;
import com.velritia.eraser.tool.tools.BlurFragment;
import com.velritia.eraser.tool.tools.CropFragment;
import com.velritia.eraser.tool.tools.DoubleExposureFragment;
import com.velritia.eraser.tool.tools.FiltersDuoFragment;
import com.velritia.eraser.tool.tools.FiltersEffectFragment;
import com.velritia.eraser.tool.tools.FiltersFragment;
import com.velritia.eraser.tool.tools.FiltersGrayFragment;
import com.velritia.eraser.tool.tools.GrayFragment;
import com.velritia.eraser.tool.tools.PerspectiveFragment;
import com.velritia.eraser.tool.tools.RefineFragment;
import com.velritia.eraser.tool.tools.ShadowFragment;
import com.velritia.eraser.tool.tools.TextFragment;

import us.quasatro.eagle.Image;
import us.quasatro.utils.L;

public class StatisticsManager {

    /**
     * Category strings become the event name passed to both logEvent calls, while the EVENT_
     * strings are the keys inside the bundle.
     */
    private static final String CATEGORY_IMAGE_SETTINGS = "settings";
    private static final String CATEGORY_TOOL = "tool";

    private static final String EVENT_STATE = "state";
    private static final String EVENT_SIZE = "size";
    private static final String EVENT_NAME = "name";
    private static final String EVENT_VALUE = "value";
    private static final String EVENT_TOOL = "tool";
    private static final String EVENT_TYPE = "type";

    private static final String CATEGORY_IMAGE_PICKER = "imagePicker";

    private static final String EVENT_SOURCE = "source";
    private static final String EVENT_IS_CUTOUT = "isCutout";

    /**
     * None of the public constants are read inside this class, so what each one means is set by
     * the calling code that passes it in as an argument.
     */
    public static final String PARAM_SOURCE_CAMERA = "camera";
    public static final String PARAM_SOURCE_STOCK = "stock";
    public static final String PARAM_SOURCE_CUTOUT = "cutout";
    public static final String PARAM_SOURCE_PHOTOS = "photos";

    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_IMAGE_SIZE = "imageSize";
    public static final String PARAM_EXPORT_SIZE = "exportSize";
    public static final String PARAM_SYNC_GOOGLE_PHOTOS = "syncGooglePhotos";
    public static final String PARAM_LOAD_SESSIONS = "loadSessionsWiFi";
    public static final String PARAM_SAVE_CAMERA_PHOTOS = "saveCameraPhotos";
    public static final String PARAM_MAGNIFIER_STATE = "magnifierState";
    public static final String PARAM_ASK_FOR_SESSION = "askForResetSession";
    public static final String PARAM_BRUSH_CIRCLE = "brushCircle";
    private static final String EVENT_COUNT = "count";
    private static final String EVENT_FORMAT = "format";
    public static final String PARAM_SAVE_CUT = "saveCut";
	public static final String PARAM_SAVE_IMAGE = "saveImage";
    public static final String PARAM_MORE = "more";

    private static final String CATEGORY_SHARE = "share";

    private static final String CATEGORY_CUTS_OUT = "cuts_out";

    public static final String CUT_OUT_DELETE = "cut_out_delete";
    public static final String CUT_OUT_SAVE = "cut_out_save";

    private static final String EVENT_SESSION_TYPE = "sessionType";

    public static final String IMAGE_PICKER_ADD_FOREGROUND = "addForeground";
    public static final String IMAGE_PICKER_CHANGE_BACKGROUND = "changeBackground";

    /**
     * Same key as EVENT_SESSION_TYPE, so cut-out events and session events store their kind under
     * the same sessionType field.
     */
    private static final String EVENT_CUTS_OUT_TYPE = EVENT_SESSION_TYPE;

    private static final String CATEGORY_BILLING = "billing";

    private static final String EVENT_BILLING_TYPE = "billingType";

    public static final String BILLING_CLICK = "click";
    public static final String BILLING_SUBSCRIBE = "success_subscribe";

    private static final String CATEGORY_SESSIONS = "sessions";

    private static final String CATEGORY_HELP = "help";

    private static final String EVENT_EVENT = "event";
    private static final String EVENT_LOOP_COUNT = "loopCount";
    private static final String EVENT_IS_AUTO_POPUP = "isAutoPopup";
    /**
     * Both help events share the help category and are told apart only by the event field, which
     * holds started or finished.
     */
    private static final String PARAM_HELP_STARTED = "started";
    private static final String PARAM_HELP_FINISHED = "finished";

    public static final String SESSION_DELETE = "delete";
	public static final String SESSION_RENAME = "rename";
    public static final String SESSION_SAVE = "save";

    private static final String EVENT_SESSION_ID = "sessionID";
    private static final String EVENT_SAVE = "isSave";

    private static final String HELP_NAME_CUT_SELECT = "drawContour";

    /**
     * Category for both cut events; its string is hair, and the two events are separated by their
     * type field.
     */
    private static final String CATEGORY_CUT = "hair";

    private static final String HELP_NAME_CUT_CORRECT = "manualCorrections";
    /**
     * Reuses the help name, so the cut select event and the cut select tutorial both report
     * drawContour.
     */
    private static final String PARAM_CUT_DRAW_CONTOUR = HELP_NAME_CUT_SELECT;
    private static final String PARAM_CUT_MANUAL_CORRECTION = "manualCorrection";

    private static final String EVENT_CONTOUR_CLOSED = "contourClosed";
    private static final String EVENT_CUT_PREVIEW = "preview";
    private static final String EVENT_CUT_ERASE = "erase";
    private static final String EVENT_CUT_AUTOMATIC = "automatic";

    private static final String TOOL_CUT = "Cut";
    private static final String TOOL_CROP = "Crop";
    private static final String TOOL_TEXT = "Text";
    private static final String TOOL_BLUR = "Blur";
    private static final String TOOL_ADJUST = "Adjust Colors";
    private static final String TOOL_SHADOW = "Shadow";
    private static final String TOOL_FILTER_EFFECT = "Effect Filters";
    private static final String TOOL_FILTER_DOU = "Duo Filters";
    private static final String TOOL_FILTER_GRAY = "Gray Filters";
    /**
     * Returned by getToolName when no fragment type matches, null included; it is the text null,
     * not a Java null.
     */
    private static final String TOOL_NULL = "null";
    private static final String TOOL_PERSPECTIVE = "Perspective";
    private static final String TOOL_GRAY = "Gray";
    private static final String TOOL_OPACITY = "Opacity";
    private static final String TOOL_DOUBLE_EXP = "Double_exposure";
    private static final String TOOL_REFINE = "Refine";

    private static final String HELP_NAME_BLUR = "blur";
    private static final String HELP_NAME_ADJUST = "adjustColors";
    private static final String HELP_NAME_SHADOW = "shadow";
    private static final String HELP_NAME_GRAY = "gray";

    private static final String EVENT_USER_ID = "userId";

    private static final String CATEGORY_API = "api";

    public static final String API_LOGIN = "login";
    public static final String API_SUBSCRIBE = "subscribe";
    public static final String API_RECOVER_PASSWORD = "forgot_password";
    public static final String API_CHANGE_PASSWORD = "change_password";
    public static final String API_LOGOUT = "logout";
    public static final String API_SYNC_UPDATE = "sync_update";
    public static final String API_SYNC_CHANGE = "sync_change";
    public static final String API_CHANGE_NAME = "change_name";
    public static final String API_CHANGE_AVATAR = "change_avatar";
    public static final String API_DELETE_ACCOUNT = "delete_account";
    public static final String API_FORGOT_PASSWORD = "forgot_password";
    public static final String API_SIGN_UP = "signUp";
    public static final String API_CONFIRM = "confirm";

    private static final String EVENT_REQUEST_TYPE = "requestType";
    private static final String EVENT_REQUEST_SUCCESS = "isSuccess";

    /**
     * Logs the outcome of a server request; the success flag goes in as a boolean rather than as 0
     * or 1, so readers of the api category see a different value type than other flags.
     */
    public static void addApiRequestEvent(String requestType, int userId, boolean success) {

        Bundle bundle = new Bundle();
        bundle.putString(EVENT_REQUEST_TYPE, requestType);
        bundle.putInt(EVENT_USER_ID, userId);
        bundle.putBoolean(EVENT_REQUEST_SUCCESS, success);

        L.s("addApiRequestEvent: " + bundle);
        // The logger call comes first and Firebase Analytics second, with the same category and
        // bundle; every public method here ends with this same pair of calls.
        QuasatroApplication.get().getLogger().logEvent(CATEGORY_API, bundle);
        QuasatroApplication.get().getFirebaseAnalytics().logEvent(CATEGORY_API, bundle);
    }

    public static void addSettingsBoolEvent(boolean checked, String nameEvent) {

        Bundle bundle = new Bundle();
        bundle.putString(EVENT_NAME, nameEvent);

        // the reported value is the inverse of the passed state
        int state = 0;
        if (!checked) {
            state = 1;
        }

        // For example, checked true sends value 0 and checked false sends value 1.
        bundle.putInt(EVENT_VALUE, state);


        L.s("addSettingsBoolEvent: " + bundle);
        QuasatroApplication.get().getLogger().logEvent(CATEGORY_IMAGE_SETTINGS, bundle);
        QuasatroApplication.get().getFirebaseAnalytics().logEvent(CATEGORY_IMAGE_SETTINGS, bundle);
    }

    /**
     * Numeric counterpart of addSettingsBoolEvent: the value is sent as given, under the same
     * category and the same name and value keys.
     */
    public static void addSettingsEvent(int value, String nameEvent) {

        Bundle bundle = new Bundle();
        bundle.putString(EVENT_NAME, nameEvent);
        bundle.putInt(EVENT_VALUE, value);

        L.s("addSettingsEvent: " + bundle);
        QuasatroApplication.get().getLogger().logEvent(CATEGORY_IMAGE_SETTINGS, bundle);
        QuasatroApplication.get().getFirebaseAnalytics().logEvent(CATEGORY_IMAGE_SETTINGS, bundle);
    }

    /**
     * Names the tool from the fragment's runtime type through getToolName, so a fragment outside
     * its list is logged with the text null.
     */
    public static void addToolNameEvent(BaseFragment baseFragment) {

        String nameStr = getToolName(baseFragment);

        Bundle bundle = new Bundle();
        bundle.putString(EVENT_NAME, nameStr);

        L.s("addToolNameEvent: " + bundle);
        QuasatroApplication.get().getLogger().logEvent(CATEGORY_TOOL, bundle);
        QuasatroApplication.get().getFirebaseAnalytics().logEvent(CATEGORY_TOOL, bundle);
    }

    /**
     * Logs a share with the export format preference (IMAGE_FORMAT_PNG if it was never set), the
     * path and the pixel count.
     */
    public static void addImageShareEvent(String pathToImage, Image image) {

        int format = PrefWrapper.get("key_export_image_format", QuasatroConstants.IMAGE_FORMAT_PNG);

        // A pixel count, not a byte size: a 1920 by 1080 image gives 2073600, and a null image
        // gives 0.
        int size = 0;
        if (image != null) {
            size = image.width() * image.height();
        }


        // A null path is logged as a single dot so the name key is always filled.
        String nameImageInString = pathToImage;
        if (pathToImage == null) {
            nameImageInString = ".";
        }

        Bundle bundle = new Bundle();
        bundle.putInt(EVENT_FORMAT, format);
        bundle.putString(EVENT_NAME, nameImageInString);
        bundle.putInt(EVENT_SIZE, size);

        L.s("addImageShareEvent: " + bundle);
        QuasatroApplication.get().getLogger().logEvent(CATEGORY_SHARE, bundle);
        QuasatroApplication.get().getFirebaseAnalytics().logEvent(CATEGORY_SHARE, bundle);
    }

    public static void addImageSourceEvent(String path, String state, String source) {

        int isCutout = 0;
        // The image counts as a cutout when the path contains the app's pix_dir_name string
        // anywhere; with a null path the && stops before the resource is read and isCutout stays
        // 0.
        if (path != null && path.contains(QuasatroApplication.get().getResources().getString(R.string.pix_dir_name))) {
            isCutout = 1;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(EVENT_IS_CUTOUT, isCutout);
        bundle.putString(EVENT_STATE, state);
        bundle.putString(EVENT_SOURCE, source);

        L.s("addImageSourceEvent: " + bundle);
        QuasatroApplication.get().getLogger().logEvent(CATEGORY_IMAGE_PICKER, bundle);
        QuasatroApplication.get().getFirebaseAnalytics().logEvent(CATEGORY_IMAGE_PICKER, bundle);
    }

    /**
     * Logs the cut-out method under sessionType, the key session events also use, with the count
     * stored as an int.
     */
    public static void addCutOutEvent(String method, int count) {

        Bundle bundle = new Bundle();
        bundle.putString(EVENT_SESSION_TYPE, method);
        bundle.putInt(EVENT_COUNT, count);

        L.s("addCutOutEvent: " + bundle);
        QuasatroApplication.get().getLogger().logEvent(CATEGORY_CUTS_OUT, bundle);
        QuasatroApplication.get().getFirebaseAnalytics().logEvent(CATEGORY_CUTS_OUT, bundle);
    }

    /**
     * The product id is stored under the "count" key as a String, while addCutOutEvent uses that
     * key for an int. Anything reading "count" must expect both types.
     */
    public static void addBillingEvent(String event, String productId) {

        Bundle bundle = new Bundle();
        bundle.putString(EVENT_BILLING_TYPE, event);
        bundle.putString(EVENT_COUNT, productId);

        L.s("addBillingEvent: " + bundle);
        QuasatroApplication.get().getLogger().logEvent(CATEGORY_BILLING, bundle);
        QuasatroApplication.get().getFirebaseAnalytics().logEvent(CATEGORY_BILLING, bundle);
    }

    /**
     * The session id is sent under the "userId" key.
     */
    public static void addSessionEvent(String event, String sessionId) {

        Bundle bundle = new Bundle();
        bundle.putString(EVENT_SESSION_TYPE, event);
        bundle.putString(EVENT_USER_ID, sessionId);

        L.s("addSessionEvent: " + bundle);
        QuasatroApplication.get().getLogger().logEvent(CATEGORY_SESSIONS, bundle);
        QuasatroApplication.get().getFirebaseAnalytics().logEvent(CATEGORY_SESSIONS, bundle);
    }

    /**
     * Resolves the tutorial from its integer resource id through getHelpToolName, whereas
     * addHelpLoopEvent resolves it from the fragment type; both map to the same HELP_NAME strings,
     * so a started and a finished event for one tutorial carry the same tool value.
     */
    public static void addHelpStartedEvent(int resId, boolean auto) {

        String toolName = getHelpToolName(resId);

        Bundle bundle = new Bundle();
        bundle.putString(EVENT_TOOL, toolName);
        bundle.putString(EVENT_EVENT, PARAM_HELP_STARTED);
        int autoBool = 0;
        if (auto) {
            autoBool = 1;
        }
        bundle.putInt(EVENT_IS_AUTO_POPUP, autoBool);

        L.s("addHelpStartedEvent: " + bundle);
        QuasatroApplication.get().getLogger().logEvent(CATEGORY_HELP, bundle);
        QuasatroApplication.get().getFirebaseAnalytics().logEvent(CATEGORY_HELP, bundle);
    }

    /**
     * Marks the tutorial finished and stores count as loopCount; a fragment of an unlisted type is
     * reported as drawContour, whereas an unknown id in addHelpStartedEvent gives an empty string.
     */
    public static void addHelpLoopEvent(HelpBaseFragment baseFragment, int count) {


        String toolName = getTutorialName(baseFragment);

        Bundle bundle = new Bundle();
        bundle.putString(EVENT_TOOL, toolName);
        bundle.putInt(EVENT_LOOP_COUNT, count);
        bundle.putString(EVENT_EVENT, PARAM_HELP_FINISHED);

        L.s("addHelpLoopEvent: " + bundle);
        QuasatroApplication.get().getLogger().logEvent(CATEGORY_HELP, bundle);
        QuasatroApplication.get().getFirebaseAnalytics().logEvent(CATEGORY_HELP, bundle);
    }

    /**
     * Sends the session id under the "sessionID" key, together with whether the session was
     * saved.
     */
    public static void addSessionSaveEvent(String event, String sessionId, boolean state) {

        Bundle bundle = new Bundle();
        bundle.putString(EVENT_SESSION_TYPE, event);
        bundle.putBoolean(EVENT_SAVE, state);
        bundle.putString(EVENT_SESSION_ID, sessionId);

        L.s("addSessionSaveEvent: " + bundle);
        QuasatroApplication.get().getLogger().logEvent(CATEGORY_SESSIONS, bundle);
        QuasatroApplication.get().getFirebaseAnalytics().logEvent(CATEGORY_SESSIONS, bundle);
    }

    /**
     * Logs the draw contour step, with contourClosed set to 1 when state is true and 0 otherwise.
     */
    public static void addCutSelectParamEvent(boolean state) {


        Bundle bundle = new Bundle();
        bundle.putString(EVENT_TYPE, PARAM_CUT_DRAW_CONTOUR);
        bundle.putInt(EVENT_CONTOUR_CLOSED, state ? 1 : 0);

        L.s("addCutSelectParamEvent: " + bundle);
        QuasatroApplication.get().getLogger().logEvent(CATEGORY_CUT, bundle);
        QuasatroApplication.get().getFirebaseAnalytics().logEvent(CATEGORY_CUT, bundle);
    }

    /**
     * Each flag becomes 1 or 0 under its own key, so erase true, automatic false and preview true
     * send 1, 0 and 1.
     */
    public static void addCutCorrectEvent(boolean erase, boolean automatic, boolean preview) {

        Bundle bundle = new Bundle();
        bundle.putString(EVENT_TYPE, PARAM_CUT_MANUAL_CORRECTION);
        bundle.putInt(EVENT_CUT_ERASE, erase ? 1 : 0);
        bundle.putInt(EVENT_CUT_AUTOMATIC, automatic ? 1 : 0);
        bundle.putInt(EVENT_CUT_PREVIEW, preview ? 1 : 0);

        L.s("addCutCorrectEvent: " + bundle);
        QuasatroApplication.get().getLogger().logEvent(CATEGORY_CUT, bundle);
        QuasatroApplication.get().getFirebaseAnalytics().logEvent(CATEGORY_CUT, bundle);
    }

    /**
     * Compares the id against each tutorial integer resource in turn, reading the resource again
     * at every check, and returns the first match; if two resources held the same integer, the
     * earlier branch would win. An id that matches none returns the empty string.
     */
    private static String getHelpToolName(int tutorialId) {

        if (QuasatroApplication.get().getResources().getInteger(R.integer.tutorial_cut_select)
                == tutorialId) {

            return HELP_NAME_CUT_SELECT;
        } else

        if (QuasatroApplication.get().getResources().getInteger(R.integer.tutorial_cut_correct)
                == tutorialId) {

            return HELP_NAME_CUT_CORRECT;
        } else

        if (QuasatroApplication.get().getResources().getInteger(R.integer.tutorial_blur)
                == tutorialId) {

            return HELP_NAME_BLUR;
        } else

        if (QuasatroApplication.get().getResources().getInteger(R.integer.tutorial_gray)
                == tutorialId) {

            return HELP_NAME_GRAY;
        } else

        if (QuasatroApplication.get().getResources().getInteger(R.integer.tutorial_adjust)
                == tutorialId) {

            return HELP_NAME_ADJUST;
        } else

        if (QuasatroApplication.get().getResources().getInteger(R.integer.tutorial_shadow)
                == tutorialId) {

            return HELP_NAME_SHADOW;
        }

        return "";
    }

    /**
     * Matches by instanceof in a fixed order; any other HelpBaseFragment subclass, and null, fall
     * through to drawContour.
     */
    private static String getTutorialName(HelpBaseFragment baseFragment) {

        if (baseFragment instanceof HelpCutSelect) {

            return HELP_NAME_CUT_SELECT;
        } else

        if (baseFragment instanceof HelpCutCorrect) {

            return HELP_NAME_CUT_CORRECT;
        } else

        if (baseFragment instanceof HelpBlur) {

            return HELP_NAME_BLUR;
        } else

        if (baseFragment instanceof HelpGray) {

            return HELP_NAME_GRAY;
        } else

        if (baseFragment instanceof HelpAdjust) {

            return HELP_NAME_ADJUST;
        } else

        if (baseFragment instanceof HelpShadow) {

            return HELP_NAME_SHADOW;
        } else
            return HELP_NAME_CUT_SELECT;
    }

    /**
     * Checks the fragment against each tool class in order and returns the first match, so a
     * subclass listed after its parent would get the parent's name; a null or unlisted fragment
     * gives TOOL_NULL.
     */
    private static String getToolName(BaseFragment baseFragment) {

        if (baseFragment instanceof AdjustFragment) {

            return TOOL_ADJUST;
        } else

        if (baseFragment instanceof BlurFragment) {

            return TOOL_BLUR;
        } else

        if (baseFragment instanceof CropFragment) {

            return TOOL_CROP;
        } else

        if (baseFragment instanceof FiltersFragment) {

            // FiltersFragment and FiltersEffectFragment both report Effect Filters.
            return TOOL_FILTER_EFFECT;
        } else

        if (baseFragment instanceof FiltersEffectFragment) {

            return TOOL_FILTER_EFFECT;
        } else

        if (baseFragment instanceof FiltersDuoFragment) {

            return TOOL_FILTER_DOU;
        } else

        if (baseFragment instanceof FiltersGrayFragment) {

            return TOOL_FILTER_GRAY;
        } else

        if (baseFragment instanceof GrayFragment) {

            return TOOL_GRAY;
        } else

        if (baseFragment instanceof BlendFragment) {

            // BlendFragment is reported as Opacity.
            return TOOL_OPACITY;
        } else

        if (baseFragment instanceof PerspectiveFragment) {

            return TOOL_PERSPECTIVE;
        } else

        if (baseFragment instanceof ShadowFragment) {

            return TOOL_SHADOW;
        } else

        if (baseFragment instanceof TextFragment) {

            return TOOL_TEXT;
        }  else

        if (baseFragment instanceof DoubleExposureFragment) {

            return TOOL_DOUBLE_EXP;
        } else

        if (baseFragment instanceof RefineFragment) {

            return TOOL_REFINE;
        } else {

            return TOOL_NULL;
        }
    }
}
