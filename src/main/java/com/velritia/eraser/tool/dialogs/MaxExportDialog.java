/*
 * A base dialog that fixes the order of setup steps and lets subclasses supply the window feature,
 * layout, views and texts. onCreate requests the window feature before the superclass onCreate,
 * installs the layout, then runs completeDialog: find the views, fill the text fields, copy the
 * non-null texts onto the views, and wire the buttons. Subclasses share the protected text and
 * view fields, which stay null unless a subclass sets them. The OK and cancel buttons close the
 * dialog and then report 1 or 0 to the registered OnDialogResult.
 */
package com.velritia.eraser.tool.dialogs;

import android.content.Context;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.settings.SettingsAdapter;
import com.velritia.eraser.tool.utils.PrefWrapper;
import com.velritia.eraser.tool.utils.StatisticsManager;

import java.util.ArrayList;

/**
 * Lets the user pick the maximum export image size from four fixed sizes read from integer
 * resources, storing the choice under key_max_export_size.
 */
public class MaxExportDialog extends SettingsDialog {

    public MaxExportDialog(Context context) {
        super(context);
    }

    @Override
    protected void initAdapter() {
        ArrayList<SettingsAdapter.SettingsItem> list = new ArrayList<>();

        int def = QuasatroApplication.get().getResources().getInteger(R.integer.export_image_size_default);

        int sizeFirst = QuasatroApplication.get().getResources().getInteger(R.integer.export_image_size_1);
        int sizeSecond = QuasatroApplication.get().getResources().getInteger(R.integer.export_image_size_2);
        int sizeThird = QuasatroApplication.get().getResources().getInteger(R.integer.export_image_size_3);
        int sizeMax = QuasatroApplication.get().getResources().getInteger(R.integer.export_image_size_max);

        // The default resource is used when nothing is stored yet; an item is checked only if its
        // value equals the stored one, so a stored value outside the four sizes leaves none
        // checked.
        int current = PrefWrapper.get("key_max_export_size", def);

        // The label repeats the side length, so a size of 1024 reads "1024 x 1024".
        list.add(new SettingsAdapter.SettingsItem(current == sizeFirst, sizeFirst + " x " + sizeFirst, sizeFirst));
        list.add(new SettingsAdapter.SettingsItem(current == sizeSecond, sizeSecond + " x " + sizeSecond, sizeSecond));
        list.add(new SettingsAdapter.SettingsItem(current == sizeThird, sizeThird + " x " + sizeThird, sizeThird));
        list.add(new SettingsAdapter.SettingsItem(current == sizeMax, sizeMax + " x " + sizeMax, sizeMax));

        adapter = new SettingsAdapter(list, new SettingsAdapter.OnSettingsAdapterListener() {
            @Override
            public void onClickListener(SettingsAdapter.SettingsItem item, int position) {
                // A statistics event is sent only when the chosen value differs from the stored
                // one; reselecting the current size records nothing.
                if (PrefWrapper.get("key_max_export_size", QuasatroApplication.get().getResources()
                        .getInteger(R.integer.export_image_size_default)) != item.getValue()) {
                    // The position is the list index, from 0 for the first size to 3 for the
                    // largest.
                    StatisticsManager.addSettingsEvent(position, "exportSize");
                }
                PrefWrapper.set("key_max_export_size", item.getValue());
                item.setChecked(true);
                adapter.notifyDataSetChanged();
                if (dialogResult != null) {
                    // The listener gets 0 on every pick; the chosen size is read from preferences
                    // rather than from the result code.
                    dialogResult.finish(0);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.max_image_size);
    }

}
