/*
 * Builds three rows for the export format setting and checks the row equal to the stored value,
 * which is PNG when nothing is stored. A click logs a change, stores the value, reports 0 to the
 * result callback and closes. The rows are added in the order of their values, so row position and
 * stored value agree.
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
        // The PNG default has to match the one in the click handler. Otherwise, with nothing
        // stored, the checked row and the "unchanged" test would disagree.
        int current = PrefWrapper.get("key_export_image_format", QuasatroConstants.IMAGE_FORMAT_PNG);

        list.add(new SettingsAdapter.SettingsItem(current == QuasatroConstants.IMAGE_FORMAT_PNG, context.getString(R.string.png), QuasatroConstants.IMAGE_FORMAT_PNG));
        list.add(new SettingsAdapter.SettingsItem(current == QuasatroConstants.IMAGE_FORMAT_JPEG_HQ, context.getString(R.string.JPEG_High_Quality), QuasatroConstants.IMAGE_FORMAT_JPEG_HQ));
        list.add(new SettingsAdapter.SettingsItem(current == QuasatroConstants.IMAGE_FORMAT_JPEG_LQ, context.getString(R.string.JPEG_Low_Quality), QuasatroConstants.IMAGE_FORMAT_JPEG_LQ));

        adapter = new SettingsAdapter(list, new SettingsAdapter.OnSettingsAdapterListener() {
            @Override
            public void onClickListener(SettingsAdapter.SettingsItem item, int position) {
                // Compared before the write, so choosing the row that is already checked logs
                // nothing but still stores the value again.
                if (PrefWrapper.get("key_export_image_format", QuasatroConstants.IMAGE_FORMAT_PNG) != item.getValue()) {
                    // Logs the row position, 0 to 2, under a literal key rather than a
                    // StatisticsManager constant.
                    StatisticsManager.addSettingsEvent(position, "imageFormat");
                }
                PrefWrapper.set("key_export_image_format", item.getValue());
                if (dialogResult != null) {
                    // 0 only signals that a choice was made. The format itself is read back from
                    // preferences.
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
