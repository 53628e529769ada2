/*
 * Shows a list of named options as radio-button rows and leaves only the tapped one checked. The
 * adapter holds the item list; onBindViewHolder copies each item's name and checked flag into a
 * row and gives it a click handler. On a tap, the handler clears every item, marks the tapped one,
 * refreshes all rows and then passes the item and its position to the listener.
 */
package com.velritia.eraser.tool.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velritia.eraser.tool.R;

import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsAdapterViewHolder> {

    /**
     * Data for one row: the name and checked flag drive the row, while value and valueStr are read
     * only through their getters, not by this adapter. The two-argument constructor sets value to
     * 0 and valueStr to an empty string.
     */
    public static class SettingsItem {
        private String name;
        private boolean checked;
        private int value;
        private String valueStr;

        public SettingsItem(boolean checked, String name) {
            this.checked = checked;
            this.name = name;
            value = 0;
            valueStr = "";
        }

        public SettingsItem(boolean checked, String name, int value) {
            this.checked = checked;
            this.name = name;
            this.value = value;
        }

        public SettingsItem(boolean checked, String name, String valueStr) {
            this.checked = checked;
            this.name = name;
            this.valueStr = valueStr;
        }

        public String getName() {
            return name;
        }

        public boolean getChecked() {
            return checked;
        }

        public int getValue() {
            return value;
        }

        public String getValueStr() {
            return valueStr;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setChecked(boolean check) {
            checked = check;
        }
    }

    public interface OnSettingsAdapterListener {
        public void onClickListener(SettingsItem item, int position);
    }

    public class SettingsAdapterViewHolder extends RecyclerView.ViewHolder {
        public RadioButton check;
        public TextView label;

        public SettingsAdapterViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.language);
            label = itemView.findViewById(R.id.language_name);
        }

        /**
         * Each bind replaces the row's click handler, so the item and position it captures are
         * always those of the latest bind.
         */
        public void bind(final SettingsItem item, final OnSettingsAdapterListener listener, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing has to come first, or it would also uncheck the tapped item.
                    // unCheck also calls notifyDataSetChanged, so every row is rebound from the
                    // items and the previously checked radio loses its mark.
                    unCheck();

                    // Checks the radio at once so the tap shows before the rebind runs; setting
                    // the item flag makes that rebind keep this row checked.
                    check.setChecked(true);
                    item.setChecked(true);

                    listener.onClickListener(item, position);
                }
            });
        }
    }

    private OnSettingsAdapterListener listener;
    private ArrayList<SettingsItem> items;

    public SettingsAdapter(ArrayList<SettingsItem> items, OnSettingsAdapterListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public SettingsAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = inflater.inflate(R.layout.item_settings, parent, false);

        return new SettingsAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SettingsAdapterViewHolder holder, int position) {
        holder.label.setText(items.get(position).getName());

        // Both branches are needed because rows are recycled, and a reused view would otherwise
        // keep the check of the item it showed before.
        if (items.get(position).checked) {
            holder.check.setChecked(true);
        }
        else {
            holder.check.setChecked(false);
        }

        holder.bind(items.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Resets the flag on every item and requests a full rebind; each row's click handler reaches
     * it through the enclosing adapter instance.
     */
    private void unCheck() {
        for (SettingsItem item : items) {
            item.setChecked(false);
        }

        notifyDataSetChanged();
    }
}
