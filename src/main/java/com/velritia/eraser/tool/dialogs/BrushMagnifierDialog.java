/*
 * Builds three rows for the magnifier setting and checks the row equal to the stored value, which
 * is left when nothing is stored. A click logs a change, stores the value, reports 0 to the result
 * callback and closes. initAdapter and initStrings fill the adapter and titleTxt fields held by
 * the SettingsDialog base.
 */
package com.velritia.eraser.tool.dialogs;

import android.content.Context;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.QuasatroConstants;
import com.velritia.eraser.tool.settings.SettingsAdapter;
import com.velritia.eraser.tool.utils.PrefWrapper;
import com.velritia.eraser.tool.utils.StatisticsManager;

import java.util.ArrayList;

/**
 * Settings dialog choosing the magnifier position stored under "magnifier": 0 none, 1 left, 2 right.
 */
public class BrushMagnifierDialog extends SettingsDialog {

    public BrushMagnifierDialog(Context context) {
        super(context);
    }

    @Override
    protected void initAdapter() {
        ArrayList<SettingsAdapter.SettingsItem> list = new ArrayList<>();
        // This default has to match the one in the click handler. Otherwise, with nothing stored,
        // one row would show as checked while a different one counts as unchanged.
        int current = PrefWrapper.get("magnifier", QuasatroConstants.MAGNIFIER_LEFT);

        list.add(new SettingsAdapter.SettingsItem(current == QuasatroConstants.MAGNIFIER_NONE, context.getString(R.string.None), QuasatroConstants.MAGNIFIER_NONE));
        list.add(new SettingsAdapter.SettingsItem(current == QuasatroConstants.MAGNIFIER_LEFT, context.getString(R.string.Left), QuasatroConstants.MAGNIFIER_LEFT));
        list.add(new SettingsAdapter.SettingsItem(current == QuasatroConstants.MAGNIFIER_RIGHT, context.getString(R.string.Right), QuasatroConstants.MAGNIFIER_RIGHT));

        adapter = new SettingsAdapter(list, new SettingsAdapter.OnSettingsAdapterListener() {
            @Override
            public void onClickListener(SettingsAdapter.SettingsItem item, int position) {
                // Read before the write, so only a real change is logged. Picking the row that is
                // already checked stores the same value and logs nothing.
                if (PrefWrapper.get("magnifier", QuasatroConstants.MAGNIFIER_LEFT) != item.getValue()) {
                    StatisticsManager.addSettingsEvent(position, StatisticsManager.PARAM_MAGNIFIER_STATE);
                }
                PrefWrapper.set("magnifier", item.getValue());
                if (dialogResult != null) {
                    // 0 carries no choice. The chosen value exists only in preferences.
                    dialogResult.finish(0);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.brush_magnifier_position);
    }

}
