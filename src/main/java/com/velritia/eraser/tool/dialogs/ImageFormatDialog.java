package com.velritia.eraser.tool.dialogs;

import android.content.Context;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.settings.SettingsAdapter;
import com.velritia.eraser.tool.utils.PrefWrapper;
import com.velritia.eraser.tool.utils.StatisticsManager;

import java.util.ArrayList;

/**
 * Settings dialog choosing the export format stored under "key_export_image_format": 0 PNG, 1 JPEG
 * high quality, 2 JPEG low quality.
 */
public class ImageFormatDialog extends SettingsDialog {

    public ImageFormatDialog(Context context) {
        super(context);
    }

    @Override
    protected void initAdapter() {
        ArrayList<SettingsAdapter.SettingsItem> list = new ArrayList<>();
        int current = PrefWrapper.get("key_export_image_format", 0);

        list.add(new SettingsAdapter.SettingsItem(current == 0, context.getString(R.string.png), 0));
        list.add(new SettingsAdapter.SettingsItem(current == 1, context.getString(R.string.JPEG_High_Quality), 1));
        list.add(new SettingsAdapter.SettingsItem(current == 2, context.getString(R.string.JPEG_Low_Quality), 2));

        adapter = new SettingsAdapter(list, new SettingsAdapter.OnSettingsAdapterListener() {
            @Override
            public void onClickListener(SettingsAdapter.SettingsItem item, int position) {
                if (PrefWrapper.get("key_export_image_format", 0) != item.getValue()) {
                    StatisticsManager.addSettingsEvent(position, "imageFormat");
                }
                PrefWrapper.set("key_export_image_format", item.getValue());
                if (dialogResult != null) {
                    dialogResult.finish(0);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.Export_image_format);
    }

}
