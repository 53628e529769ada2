/*
 * A swiping dialog that shows a title above a vertical RecyclerView list driven by a
 * SettingsAdapter. Subclasses build the adapter in initAdapter, which runs during layout setup so
 * that the adapter exists before initViews attaches it.
 */
package com.velritia.eraser.tool.dialogs;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.settings.SettingsAdapter;

public abstract class SettingsDialog extends SwipingDialog {

    protected SettingsAdapter adapter;

    public SettingsDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.dialog_settings_titile);
        buttonCancelView = findViewById(R.id.dialog_settings_titile);

        RecyclerView recycler = findViewById(R.id.dialog_settings_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void setSpecificContentView() {
        setContentView(R.layout.dialog_settings);
        // Called here because setSpecificContentView runs before initViews in the base onCreate,
        // and initViews needs a non-null adapter.
        initAdapter();
    }

    protected abstract void initAdapter();

}
