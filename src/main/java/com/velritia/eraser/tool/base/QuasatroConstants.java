/*
 * Holds the app's shared constants in one place: string keys for bundle extras, saved preferences
 * and help flags, request codes for results, small int codes for option choices, and a few fixed
 * strings. Nothing here has behaviour; code elsewhere reads and writes with these values, so the
 * stored string or number is what matters, not the constant's name.
 */
package com.velritia.eraser.tool.base;

/**
 * Renaming a constant only changes source code, but editing a string value changes the key itself,
 * so anything already stored under the old string is no longer found and every writer and reader
 * must agree on the new one.
 */
public class QuasatroConstants {

    /**
     * Ends with a slash, so a path joined to it by plain concatenation should not begin with one,
     * or the result holds a double slash.
     */
    public static final String BASE_URL = "https://api.photo-editor.example/";

    /**
     * Float bound for brush strength; since it is above 1, a strength range built from it is not a
     * plain 0 to 1 fraction.
     */
    public static final float BRUSH_STRENGTH_MAX = 1.8f;

    public static final String BUCKET_ID_CUTOUTS = "bucket_id_cutouts";

    /**
     * The five ANNOTATION_STATE_ strings below all differ, so a plain equals check tells any two
     * apart; a new state needs a string not yet used.
     */
    public static final String KEY_ANNOTATION_STATE = "key_annotation_state";
    public static final String ANNOTATION_STATE_DONE = "annotation_state_done";
    public static final String ANNOTATION_STATE_CUT = "annotation_state_cut";
    public static final String ANNOTATION_STATE_FAB = "annotation_state_fab";
    public static final String ANNOTATION_STATE_PICKER = "annotation_state_picker";
    public static final String ANNOTATION_STATE_SMOOTH = "annotation_state_smooth";
    /**
     * The constant's prefix does not decide the stored text: this KEY_ constant maps to a string
     * without the key_ prefix, as KEY_IMAGE_URI and KEY_GO_BACK do, so search code by constant
     * name rather than by string pattern.
     */
    public static final String KEY_FROM_CUT_SECOND_SCREEN = "from_second_screen";

    public static final String KEY_RESULT_STATE = "key_result_state";
    public static final String KEY_IMAGE_URI = "image_uri";
    public static final String KEY_TRANSPARENT_BKG_URI = "transparent_bkg_uri";
    public static final String KEY_GO_BACK = "canGoBack";
    public static final String KEY_FINISH_SPLASH_SCREEN = "key_finish_splash_screen";

    public static final String KEY_LAST_PICKER_TAB = "key_last_picker_tab";
    public static final String KEY_LAST_PICKER_ALBUM_NAME = "key_last_picker_album_name";
    public static final String KEY_LAST_PICKER_ALBUM_ID = "key_last_picker_album_id";

    /**
     * KEY_RESET_SESSION and PREF_RESET_SESSION hold different strings, so a value stored under one
     * is not seen through the other.
     */
    public static final String KEY_RESET_SESSION = "reset_session";

    public static final String KEY_USER_DENIED_ACCOUNT_PERMISSION = "key_user_denied_account_permission";

    public static final String KEY_START_WITH_URI = "key_start_with_uri";
    public static final String KEY_LINE_RENDERER = "key_line_renderer";
    public static final String KEY_MINI_CANVAS = "key_mini_canvas";
    public static final String KEY_MAIN_ANNOTATION = "main_annotation";
    public static final String KEY_PICKER_ANNOTATION = "picker_annotation";
    public static final String KEY_ACTIVE_HELP = "active_help";
    public static final String KEY_HAIR_FORWARD = "key_hair_forward";
    public static final String KEY_CUT_FORWARD = "key_cut_forward";
    public static final String KEY_HAIR_ENGINE = "key_hair_engine";
    public static final String KEY_CUT_ENGINE = "key_cut_engine";
    public static final String KEY_CUT_BRUSH_SIZE_HELP = "key_cut_brush_size_help";
    public static final String KEY_CUT_BRUSH_OUTLINE_SIZE = "key_cut_brush_outline_size";
    public static final String KEY_CUT_BRUSH_CORRECT_SIZE = "key_cut_brush_correct_size";
    public static final String KEY_QUASATRO_URI_PARAM = "quasatro_uri_param";
    /**
     * Accepted values for KEY_QUASATRO_URI_PARAM.
     */
    public static final String VALUE_QUASATRO_URI_REFRESH = "refresh";
    public static final String VALUE_QUASATRO_URI_DELETE = "delete";
    public static final String KEY_RECOVER_PASSWORD = "key_recover_password";

    public static final String KEY_REFINE_BRUSH_SIZE = "key_refine_brush_size";
    public static final String KEY_REFINE_BRUSH_STRENGTH = "key_refine_brush_strength";

    public static final String KEY_TOOL_CANVAS = "key_tool_canvas";
    public static final String KEY_TOOL_CONST_CANVAS = "key_tool_const_canvas";
    public static final String KEY_CAMERA_PACKAGE = "key_camera_package";
    public static final String KEY_DEXPOSURE_CANVAS = "dexposure_canvas";

    public static final String KEY_TOOL_BUNDLE = "tool_bundle";

    /**
     * These PREF_ constants map to strings that start with key_, so the prefix in the name and the
     * prefix in the value need not match.
     */
    public static final String PREF_LANGUAGE = "key_language";
    public static final String PREF_MAX_EXPORT_SIZE = "key_max_export_size";
    public static final String PREF_EXPORT_IMAGE_FORMAT = "key_export_image_format";

    public static final String SESSION_GO_PRO = "go_pro";
    public static final String KEY_IS_CUTOUT = "is_cutout";

    public static final String PREF_BRUSH_CIRCLE = "brush_circle";
    public static final String PREF_MAGNIFIER = "magnifier";
    /**
     * MAGNIFIER_ codes run 0 to 2 with 0 meaning none, so a stored int outside that range matches
     * none of them.
     */
    public static final int MAGNIFIER_NONE = 0;
    public static final int MAGNIFIER_LEFT = 1;
    public static final int MAGNIFIER_RIGHT = 2;

    public static final String PREF_RESET_SESSION = "ask_on_reset_session";
    public static final String PREF_SAVE_PHOTOS = "save_photos_taken_by_camera";
    public static final String PREF_LOAD_SESSIONS = "load_sessions";

    public static final String PREF_CUT_CORRECT_COUNT = "pref_cut_correct";

    public static final String PREF_CURRENT_PHOTOS_ALBUM = "current_photos_album";
    public static final String PREF_CURRENT_PHOTOS_ALBUM_ID = "current_current_packs_album_id";
    public static final String PREF_CURRENT_PHOTOS_PAGE = "current_photos_page";

    public static final String PREF_GOOGLE_PHOTOS_TOKEN = "pref_google_photos_token";
    public static final String PREF_CHANGE_GOOGLE_PHOTOS_ACCOUNT = "pref_change_google_photos_account";

    public static final String PREF_LOGIN_TOKEN = "pref_login_token";

    public static final String PREF_GOOGLE_ACCOUNT = "android_account";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_LOCAL = "local";
    public static final String LOGIN_TYPE_GOOGLE = "google";
    public static final String PREF_USER_ID = "pref_user_id";
    public static final String KEY_LAST_FACEBOOK_LOGIN_ATTEMPT = "last_facebook_login_attempt";

    public static final String KEY_LAST_ALBUM_NEED_CROP = "key_last_album_need_crop";

    public static final String FILE_URI_PREFIX = "file:";

    /**
     * Request codes run consecutively from 100 to 117 with no gaps or repeats; a new one should
     * take 118 to stay unique, and all of them fit within 16 bits.
     */
    public static final int REQUEST_CODE_FOREGROUND = 100;
    public static final int REQUEST_CODE_BACKGROUND = 101;
    public static final int REQUEST_CODE_APPLY_TOOL = 102;
    public static final int REQUEST_CODE_STORAGE_ACCESS = 103;
    public static final int REQUEST_CODE_FILE_IMAGE = 104;
    public static final int REQUEST_CODE_CAMERA_IMAGE = 105;
    public static final int REQUEST_CODE_CAMERA_ACCESS = 106;
    public static final int REQUEST_CODE_FILTER = 107;
    public static final int REQUEST_CODE_INTERNET_ACCESS = 108;
    public static final int REQUEST_CODE_CUT_RESULT = 109;
    public static final int REQUEST_CODE_IN_APP = 110;
    public static final int REQUEST_CODE_SETTINGS = 111;
    public static final int REQUEST_CODE_GOOGLE_PHOTOS_SYNC = 112;
    public static final int REQUEST_CODE_START_TEXT_ENTER = 113;
    public static final int REQUEST_CODE_CUTS_FRAGMENT = 114;
    public static final int REQUEST_CODE_NAVIGATION_CLICKED = 115;
    public static final int REQUEST_CODE_GOOGLE_ACCOUNT = 116;
    public static final int REQUEST_CODE_GALLERY_SELECT_IMAGE = 117;


    /**
     * Each HELP_ key ends in _first_run, and the strings are distinct, so entries stored under
     * them do not collide.
     */
    public static final String HELP_BLUR_FIRST_RUN = "blur_first_run";
    public static final String HELP_ADJUST_FIRST_RUN = "adjust_first_run";
    public static final String HELP_GRAY_FIRST_RUN = "gray_first_run";
    public static final String HELP_SHADOW_FIRST_RUN = "shadow_first_run";
    public static final String HELP_CUT_SELECT_FIRST_RUN = "cut_select_first_run";
    public static final String HELP_CUT_CORRECT_FIRST_RUN = "cut_correct_first_run";

    /**
     * IMAGE_FORMAT_ codes run 0 to 2 with PNG at 0; they are plain ints, so nothing here stops an
     * out-of-range value from being stored.
     */
    public static final int IMAGE_FORMAT_PNG = 0;
    public static final int IMAGE_FORMAT_JPEG_HQ = 1;
    public static final int IMAGE_FORMAT_JPEG_LQ = 2;

    public static final String KEY_CAMERA_PATH = "camera_path";

    public static final String SP_KEY_SHOWED_ADS_QUANTITY = "showed_ad_quantity";
    public static final String SP_KEY_CUT_USED_QUANTITY = "cut_used_quantity";
    public static final String SP_KEY_CUT_SELECTED_QUANTITY = "cut_selected_quantity";
    public static final String SP_KEY_FB_SHARED = "fb_shared";

    public static final String NOTIFICATION_INTENT = "notificationIntent";
    public static final String FIREBASE_SCHEME = "Firebase";

    public static final String PREF_ACTIVE_SESSION_ID = "pref_active_session_id";

    /**
     * A simple class name held as text: the compiler does not tie it to any class, so renaming
     * that class leaves this string unchanged.
     */
    public static final String IMAGE_PICKER_CLASS_NAME = "ImagePickerFragment";
}
