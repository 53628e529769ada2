/*
 * Adapts a list of title and value pairs to item_settings_choose rows. onCreateViewHolder inflates
 * a row and caches its two text views. onBindViewHolder writes the item's title and value into
 * them and attaches a click handler that gives the item and its position to the listener. The list
 * is held by reference, so changes to it show only after the RecyclerView is notified.
 */
package com.velritia.eraser.tool.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velritia.eraser.tool.R;

import java.util.ArrayList;

/**
 * Rows showing a setting's title and its current value; a click reports the row to the listener,
 * which opens the setting's dialog.
 */
public class SettingsChooseAdapter extends RecyclerView.Adapter<SettingsChooseAdapter.SettingsChooseAdapterViewHolder> {

    public static class SettingsItem {
        /**
         * The row label. onBindViewHolder reads it directly, as there is no getter.
         */
        private String title;
        private String name;

        public SettingsItem(String title, String name) {
            this.title = title;
            this.name = name;
        }

        /**
         * The shown value, e.g. the language name, not the row title.
         */
        public String getName() {
            return name;
        }
    }

    public interface OnSettingsAdapterListener {
        public void onClickListener(SettingsItem item, int position);
    }

    public class SettingsChooseAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView value;

        public SettingsChooseAdapterViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.settings_choose_title);
            value = itemView.findViewById(R.id.settings_choose_value);
        }

        /**
         * Each bind sets a new click listener over the old one, so a recycled row reports the item
         * it shows now.
         */
        public void bind(final SettingsItem item, final OnSettingsAdapterListener listener, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time, not the holder's current adapter
                    // position.
                    listener.onClickListener(item, position);
                }
            });
        }
    }

    private OnSettingsAdapterListener listener;
    private ArrayList<SettingsItem> items;

    public SettingsChooseAdapter(ArrayList<SettingsItem> items, OnSettingsAdapterListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public SettingsChooseAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_choose, parent, false);
        return new SettingsChooseAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SettingsChooseAdapterViewHolder holder, int position) {
        // Title and value go to separate views, so the row shows the setting's label next to its
        // current choice.
        holder.title.setText(items.get(position).title);
        holder.value.setText(items.get(position).name);
        holder.bind(items.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
