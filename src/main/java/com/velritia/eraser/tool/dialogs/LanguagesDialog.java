/*
 * Lists the languages that LanguageWrapper offers, checking the stored one. A click logs a real
 * change, stores the pick by its row index, reports 0 to the result callback and closes.
 */
package com.velritia.eraser.tool.dialogs;

import android.content.Context;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.settings.SettingsAdapter;
import com.velritia.eraser.tool.utils.LanguageWrapper;
import com.velritia.eraser.tool.utils.StatisticsManager;

import java.util.ArrayList;

/**
 * Settings dialog choosing the app language; LanguageWrapper stores it under "key_language".
 */
public class LanguagesDialog extends SettingsDialog {

    public LanguagesDialog(Context context) {
        super(context);
    }

    @Override
    protected void initAdapter() {
        ArrayList<SettingsAdapter.SettingsItem> list = new ArrayList<>();
        // The stored locale code. Only the row whose code equals it is checked.
        String current = LanguageWrapper.getPrefLocale();

        // One row per code, in getLocalCodes order. That order is what makes the row position
        // usable as the setPrefLocale id.
        for (String code : LanguageWrapper.getLocalCodes()) {
            list.add(new SettingsAdapter.SettingsItem(code.equals(current), LanguageWrapper.getLanguageName(code), code));
        }

        adapter = new SettingsAdapter(list, new SettingsAdapter.OnSettingsAdapterListener() {
            @Override
            public void onClickListener(SettingsAdapter.SettingsItem item, int position) {
                // Codes are compared, so picking the current language logs nothing, though the
                // locale is still written.
                if (!item.getValueStr().equals(LanguageWrapper.getPrefLocale())) {
                    StatisticsManager.addSettingsEvent(position, StatisticsManager.PARAM_LANGUAGE);
                }
                // Ids of setPrefLocale start at 1 in the order of getLocalCodes.
                LanguageWrapper.setPrefLocale(position + 1);
                if (dialogResult != null) {
                    dialogResult.finish(0);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.Language);
    }

}
