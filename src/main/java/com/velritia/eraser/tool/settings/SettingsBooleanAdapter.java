/*
 * Shows a list of named on/off settings with one switch per row. Each row takes its name and
 * checked flag from its item. A tap on a row only passes the item and its position to the
 * listener, so changing the flag and refreshing the list are left to the listener.
 */
package com.velritia.eraser.tool.settings;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velritia.eraser.tool.R;

import java.util.ArrayList;

public class SettingsBooleanAdapter extends RecyclerView.Adapter<SettingsBooleanAdapter.SettingsBooleanAdapterViewHolder> {

    /**
     * Data for one row: the label text and whether its switch is on.
     */
    public static class SettingsItem {
        private String name;
        private boolean checked;

        public SettingsItem(boolean checked, String name) {
            this.checked = checked;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean getChecked() {
            return checked;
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

    public class SettingsBooleanAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public SwitchCompat s_switch;

        public SettingsBooleanAdapterViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.title);
            s_switch = itemView.findViewById(R.id.s_switch);
        }

        /**
         * Only the row root gets the click handler, and neither the item nor the switch is changed
         * here. The item and position are captured at bind time and replaced on each rebind.
         */
        public void bind(final SettingsItem item, final OnSettingsAdapterListener listener, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickListener(item, position);
                }
            });
        }
    }

    private OnSettingsAdapterListener listener;
    private ArrayList<SettingsItem> items;

    public SettingsBooleanAdapter(ArrayList<SettingsItem> items, OnSettingsAdapterListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public SettingsBooleanAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = inflater.inflate(R.layout.item_settings_boolean, parent, false);

        return new SettingsBooleanAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SettingsBooleanAdapterViewHolder holder, int position) {
        holder.label.setText(items.get(position).getName());

        // The switch is set in both directions because recycled rows would otherwise keep the
        // previous item's state.
        if (items.get(position).checked) {
            holder.s_switch.setChecked(true);
        }
        else {
            holder.s_switch.setChecked(false);
        }

        holder.bind(items.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void unCheck() {
        for (SettingsItem item : items) {
            item.setChecked(false);
        }

        notifyDataSetChanged();
    }
}
