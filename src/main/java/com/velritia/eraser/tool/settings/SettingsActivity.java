/*
 * Builds the settings screen from two lists: on/off options stored as PrefWrapper values, and rows
 * that each open a settings dialog. updateParams rebuilds both lists from preferences in place,
 * then notifies their adapters. A tap on an option flips its preference and rebuilds the options
 * list. When a dialog closes, both lists are rebuilt, and a change of language makes the activity
 * return RESULT_OK and finish. The position constants tie the order of items added in
 * updateBooleanAdapter and updateDialogAdapter to the switch cases in setBoolItemChecked and
 * getDialog, so reordering one means reordering the other.
 */
package com.velritia.eraser.tool.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.base.SwipingActivity;
import com.velritia.eraser.tool.dialogs.BrushMagnifierDialog;
import com.velritia.eraser.tool.dialogs.ImageFormatDialog;
import com.velritia.eraser.tool.dialogs.LanguagesDialog;
import com.velritia.eraser.tool.dialogs.MaxExportDialog;
import com.velritia.eraser.tool.dialogs.SettingsDialog;
import com.velritia.eraser.tool.general.AccountHelper;
import com.velritia.eraser.tool.utils.LanguageWrapper;
import com.velritia.eraser.tool.utils.PrefWrapper;
import com.velritia.eraser.tool.utils.StatisticsManager;

import java.util.ArrayList;

import us.quasatro.utils.L;

public class SettingsActivity extends SwipingActivity {

    private ArrayList<SettingsBooleanAdapter.SettingsItem> booleanItems;
    private ArrayList<SettingsChooseAdapter.SettingsItem> dialogsItems;
    private SettingsBooleanAdapter booleanAdapter;
    private SettingsChooseAdapter dialogsAdapter;
    private RecyclerView booleanView, dialogsView;

    private AccountHelper accountHelper;
    /**
     * These indexes must match the order in which updateBooleanAdapter adds the on/off options.
     */
    private final int INDEX_BRUSH_CIRCLE = 0;
    private final int INDEX_RESET_SESSION = 1;
    private final int INDEX_SAVE_CAMERA_PHOTOS = 2;
    private final int INDEX_LOAD_SESSIONS = 3;
    private final int INDEX_SYNC_GOOGLE_PHOTOS = 4;
    /**
     * These indexes must match the order in which updateDialogAdapter adds the dialog rows.
     */
    private final int BRUSH_INDEX = 0;
    private final int MAX_EXPORT_INDEX = 1;
    private final int IMAGE_FORMAT_INDEX = 2;
    private final int LANGUAGES_INDEX = 3;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the stored language, so getString here returns text in the
        // chosen locale.
        super.attachBaseContext(LanguageWrapper.onAttach(newBase));
    }

    /**
     * Maps the stored export format: the two JPEG qualities by name, and any other value,
     * including the default IMAGE_FORMAT_PNG, is PNG.
     */
    private String detectFormat(int exportImageFormatType) {
        switch (exportImageFormatType) {
            case QuasatroConstants.IMAGE_FORMAT_JPEG_HQ: return getString(R.string.JPEG_High_Quality);
            case QuasatroConstants.IMAGE_FORMAT_JPEG_LQ: return getString(R.string.JPEG_Low_Quality);
            default: return getString(R.string.png);
        }
    }

    private String getMagnifierPosition() {
        // The magnifier preference defaults to MAGNIFIER_LEFT. Any value other than none and left
        // means right.
        switch (PrefWrapper.get("magnifier", QuasatroConstants.MAGNIFIER_LEFT)) {
            case QuasatroConstants.MAGNIFIER_NONE: return getString(R.string.None);
            case QuasatroConstants.MAGNIFIER_LEFT: return getString(R.string.Left);
            default: return getString(R.string.Right);
        }
    }

    /**
     * updateParams runs before the adapters exist, so the null checks in initBooleanArray and
     * initDialogAdapter skip notification on this first fill. The adapters then get these same
     * list objects, so later in-place rebuilds appear once they are notified.
     */
    private void initAdapters() {
        booleanItems = new ArrayList<>();
        dialogsItems = new ArrayList<>();

        updateParams();

        booleanAdapter = new SettingsBooleanAdapter(booleanItems, new SettingsBooleanAdapter.OnSettingsAdapterListener() {
            @Override
            public void onClickListener(SettingsBooleanAdapter.SettingsItem settingsItem, int position) {
                // Flips the stored value first, then rebuilds the list from preferences, so the
                // checkbox shows what was actually saved.
                setBoolItemChecked(position);
                initBooleanArray();
            }

        });

        dialogsAdapter = new SettingsChooseAdapter(dialogsItems, new SettingsChooseAdapter.OnSettingsAdapterListener() {
            @Override
            public void onClickListener(final SettingsChooseAdapter.SettingsItem settingsItem, final int position) {
                final SettingsDialog settingsDialog = getDialog(position);
                // Everything after the dialog happens on dismiss: both lists are reread from
                // preferences, because the dialog may have changed a stored value.
                settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        updateParams();

                        // When the dismissed dialog is the language dialog and the clicked row's
                        // name differs from the stored locale name, the activity returns RESULT_OK
                        // with its launch intent and closes.
                        if (settingsDialog instanceof LanguagesDialog
                                && !settingsItem.getName().equals(LanguageWrapper.getPrefLocaleName())) {
                            setResult(Activity.RESULT_OK, getIntent());
                            finish();
                        }
                    }
                });
                showDialog(settingsDialog);
            }
        });

        booleanView.setAdapter(booleanAdapter);
        dialogsView.setAdapter(dialogsAdapter);

        booleanAdapter.notifyDataSetChanged();
        dialogsAdapter.notifyDataSetChanged();
    }

    private void initBooleanArray() {
        updateBooleanAdapter(booleanItems);

        if (booleanAdapter != null) {
            booleanAdapter.notifyDataSetChanged();
        }
    }

    private void initDialogAdapter() {
        updateDialogAdapter(dialogsItems);

        if (dialogsAdapter != null) {
            dialogsAdapter.notifyDataSetChanged();
        }
    }

    private void initRecyclerViews() {
        booleanView = findViewById(R.id.recycler_settings_boolean);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        booleanView.setLayoutManager(manager);

        dialogsView = findViewById(R.id.recycler_settings_dialogs);
        LinearLayoutManager dialogsManager = new LinearLayoutManager(this);
        dialogsView.setLayoutManager(dialogsManager);
    }

    private void setBoolItemChecked(int position) {
        boolean checked;

        switch (position) {
            case INDEX_BRUSH_CIRCLE:
                // Each plain option reads its current value with a default of true, logs that old
                // value, and stores its opposite. For example, an unset brush_circle reads true,
                // so false is stored.
                checked = PrefWrapper.get("brush_circle", true);

                StatisticsManager.addSettingsBoolEvent(checked, "brushCircle");
                PrefWrapper.set("brush_circle", !checked);
                break;

            case INDEX_RESET_SESSION:
                checked = PrefWrapper.get("ask_on_reset_session", true);

                StatisticsManager.addSettingsBoolEvent(checked, "askForResetSession");
                PrefWrapper.set("ask_on_reset_session", !checked);
                break;

            case INDEX_SAVE_CAMERA_PHOTOS:
                checked = PrefWrapper.get("save_photos_taken_by_camera", true);

                StatisticsManager.addSettingsBoolEvent(checked, "saveCameraPhotos");
                PrefWrapper.set("save_photos_taken_by_camera", !checked);
                break;

            case INDEX_LOAD_SESSIONS:
                checked = PrefWrapper.get("load_sessions", true);

                StatisticsManager.addSettingsBoolEvent(checked, "loadSessionsWiFi");
                PrefWrapper.set("load_sessions", !checked);
                break;

            case INDEX_SYNC_GOOGLE_PHOTOS:
                // The sync option is on whenever an account name is stored.
                String account = PrefWrapper.get("android_account", null);
                checked = account != null;

                StatisticsManager.addSettingsBoolEvent(checked, "syncGooglePhotos");

                // With no account, AccountHelper starts account picking, and the list changes only
                // once onAccountPicked rebuilds it. With an account, the account and token are
                // cleared and a flag is set to mark the account change.
                if (account == null) {
                    accountHelper.request(SettingsActivity.this);
                } else {
                    PrefWrapper.set("android_account", null);
                    PrefWrapper.set("pref_google_photos_token", null);
                    PrefWrapper.set("pref_change_google_photos_account", true);
                }
                break;
        }
    }

    private void setToolbar() {
        Drawable upArrow = ContextCompat.getDrawable(this, R.mipmap.icn_back);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.Settings));
            getSupportActionBar().setBackgroundDrawable(getDrawable(R.drawable.background_color));
        }

        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Clears and refills the same list object, so the adapter holding it sees the new entries
     * after notification.
     */
    private void updateBooleanAdapter(ArrayList<SettingsBooleanAdapter.SettingsItem> booleanItems) {
        booleanItems.clear();

        booleanItems.add(new SettingsBooleanAdapter.SettingsItem(PrefWrapper.get("brush_circle", true),
                getString(R.string.show_brush_circle)));

        booleanItems.add(new SettingsBooleanAdapter.SettingsItem(PrefWrapper.get("ask_on_reset_session", true),
                getString(R.string.ask_on_reset_session)));

        booleanItems.add(new SettingsBooleanAdapter.SettingsItem(PrefWrapper.get("save_photos_taken_by_camera", true),
                getString(R.string.save_camera_photos)));

        booleanItems.add(new SettingsBooleanAdapter.SettingsItem(PrefWrapper.get("load_sessions", true),
                getString(R.string.load_sessions_over_wifi_only)));

        booleanItems.add(new SettingsBooleanAdapter.SettingsItem(PrefWrapper.get("android_account", null) != null,
                getString(R.string.sync_google_Photos)));
    }

    private void updateParams() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.Settings));
        }

        initBooleanArray();
        initDialogAdapter();
    }

    public SettingsDialog getDialog(int position) {
        switch (position) {
            case BRUSH_INDEX: return new BrushMagnifierDialog(this);
            case MAX_EXPORT_INDEX: return new MaxExportDialog(this);
            case IMAGE_FORMAT_INDEX: return new ImageFormatDialog(this);
            case LANGUAGES_INDEX: return new LanguagesDialog(this);
        }
        // Any position outside the four indexes falls back to the brush magnifier dialog.
        return new BrushMagnifierDialog(this);
    }

    @Override
    protected ArrayList<View> getSwappingViews() {
        LinearLayout mainLay = findViewById(R.id.settings_activity_view);
        ArrayList<View> views = new ArrayList<>();
        views.add(mainLay);
        return views;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to AccountHelper, which completes the account request
        // started by the sync option.
        accountHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor();

        setContentView(R.layout.activity_settings);
        setToolbar();
        initRecyclerViews();
        initAdapters();

        // AccountHelper is created after the adapters, so no option can be tapped before it
        // exists. Its callback rebuilds the option list so the sync option shows as on.
        accountHelper = new AccountHelper(new AccountHelper.AccountHelperListener() {
            @Override
            public void onAccountPicked() {
                initBooleanArray();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow closes the screen; the superclass still gets the event.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateDialogAdapter(ArrayList<SettingsChooseAdapter.SettingsItem> dialogsItems) {
        dialogsItems.clear();
        // Uses the stored maximum export size or the resource default, shown as a square. For
        // example, 2048 is shown as "2048 x 2048".
        int size = PrefWrapper.get("key_max_export_size", getResources().getInteger(R.integer.export_image_size_default));

        L.d("brush: " + getString(R.string.brush_magnifier_position));
        dialogsItems.add(new SettingsChooseAdapter.SettingsItem(getString(R.string.brush_magnifier_position), getMagnifierPosition()));
        dialogsItems.add(new SettingsChooseAdapter.SettingsItem(getString(R.string.max_image_size), size + " x " + size));
        dialogsItems.add(new SettingsChooseAdapter.SettingsItem(getString(R.string.Export_image_format), detectFormat(PrefWrapper.get("key_export_image_format", QuasatroConstants.IMAGE_FORMAT_PNG))));
        dialogsItems.add(new SettingsChooseAdapter.SettingsItem(getString(R.string.Language), LanguageWrapper.getPrefLocaleName()));
    }
}
