package com.velritia.eraser.tool.dialogs;

import android.content.Context;

import com.velritia.eraser.tool.R;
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
        int current = PrefWrapper.get("magnifier", 1);

        list.add(new SettingsAdapter.SettingsItem(current == 0, context.getString(R.string.None), 0));
        list.add(new SettingsAdapter.SettingsItem(current == 1, context.getString(R.string.Left), 1));
        list.add(new SettingsAdapter.SettingsItem(current == 2, context.getString(R.string.Right), 2));

        adapter = new SettingsAdapter(list, new SettingsAdapter.OnSettingsAdapterListener() {
            @Override
            public void onClickListener(SettingsAdapter.SettingsItem item, int position) {
                if (PrefWrapper.get("magnifier", 1) != item.getValue()) {
                    StatisticsManager.addSettingsEvent(position, StatisticsManager.PARAM_MAGNIFIER_STATE);
                }
                PrefWrapper.set("magnifier", item.getValue());
                if (dialogResult != null) {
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
