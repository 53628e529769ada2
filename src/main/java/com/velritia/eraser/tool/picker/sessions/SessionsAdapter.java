/*
 * Shows each saved session as a grid cell with a rounded thumbnail, a name and a day/month/year
 * date, and routes taps back to the host. The fragment hands it a list through putImages. Tapping
 * the thumbnail reports the session id through the ItemClickListener. The settings button opens a
 * popup whose rename and delete choices go through dialogs shown by the MainCommunicator. A
 * confirmed change edits the files through SessionsManager, updates the in-memory list, redraws,
 * and asks the application to sync sessions.
 */
package com.velritia.eraser.tool.picker.sessions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.base.BaseFragment;
import com.velritia.eraser.tool.dialogs.QuasatroDialog;
import com.velritia.eraser.tool.dialogs.SessionsDeleteDialog;
import com.velritia.eraser.tool.dialogs.SessionsRenameDialog;
import com.velritia.eraser.tool.general.QuasatroApplication;
import com.velritia.eraser.tool.utils.StatisticsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Listeners created in onBindViewHolder capture the bound position and read data at that index
 * only when they fire, so they see whatever list data holds at click time.
 */
public class SessionsAdapter extends RecyclerView.Adapter<SessionsAdapter.RecyclerViewHolder> implements View.OnCreateContextMenuListener {

    private Context context;
    /**
     * Starts empty, so getItemCount is 0 until putImages supplies a list; putImages keeps the
     * caller's list object rather than a copy, so the adapter edits that same list on rename and
     * delete.
     */
    private List<SessionsItem> data = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private BaseFragment.MainCommunicator communicator;

    public SessionsAdapter(Context context, BaseFragment.MainCommunicator communicator) {
        this.context = context;
        this.communicator = communicator;
        // With stable ids on, RecyclerView uses getItemId to match existing views to items across
        // notifyDataSetChanged calls.
        this.setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index itself, so after a delete every item below the removed one takes
        // a new id.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, final int position) {

        // Each thumbnail is center-cropped into the square cell and rounded with a 10 px radius.
        // Both memory and disk caches are skipped, so a thumbnail rewritten on disk is read fresh
        // on each bind. A gray placeholder shows while loading, and the launcher icon shows if
        // loading fails.
        RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(10)).
                skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).
                placeholder(R.color.gray).error(R.mipmap.ic_launcher);

        StringBuilder sb = new StringBuilder();
        // The path is filesDir/sessions/<id>/thumbnail.png; for id abc it becomes
        // .../files/sessions/abc/thumbnail.png.
        sb.append(context.getFilesDir()).append("/sessions/");
        Glide.with(context).load(sb.append(data.get(position).getId()).append("/thumbnail.png").toString()).apply(requestOptions).into(holder.image);

        holder.name.setText(data.get(position).getName());

        // The stored date has the form yyyy-MM-dd'T'HH:mm:ss'Z', as written by SessionsManager.
        // The text before T is split on dashes and reversed, so yyyy-MM-dd is shown as dd/MM/yyyy.
        String[] date = data.get(position).getDate().split("T")[0].split("-");
        String formatted = date[2] + "/" + date[1] + "/" + date[0];
        holder.date.setText(formatted);

        holder.settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // A new popup is built on each click, anchored to the tapped settings view.
                PopupMenu popup = new PopupMenu(context, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.sessions_settings_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.sessions_rename:

                                // The dialog starts with the current name. Its callback renames on
                                // disk first, then mirrors the name in the list and redraws, and
                                // finally starts a sync that carries the changed structure.json.
                                SessionsRenameDialog sessionsRenameDialog = new SessionsRenameDialog(context, data.get(position).getName(), new SessionsRenameDialog.OnDialogResult() {
                                    @Override
                                    public void finish(String newName) {
                                        SessionsManager.renameSession(data.get(position).id, newName);
                                        data.get(position).setName(newName);
                                        notifyDataSetChanged();
                                        QuasatroApplication.get().sessionsSync();
                                    }
                                });

                                communicator.showDialog(sessionsRenameDialog);

                                // The rename event is recorded as soon as the dialog is shown,
                                // whether or not the user confirms.
                                StatisticsManager.addSessionEvent("rename", data.get(position).getId());


                                break;
                            case R.id.sessions_delete:
                                SessionsDeleteDialog sessionsDeleteDialog =

                                        new SessionsDeleteDialog(context, data.get(position).getName());
                                sessionsDeleteDialog.setDialogResult(new QuasatroDialog.OnDialogResult() {
                                    @Override
                                    public void finish(int result) {
                                        // Only a result of 1 deletes; any other result leaves the
                                        // files and the list as they are.
                                        if (result == 1) {

                                            // The folder is deleted before the list item is
                                            // removed because the id is read from data at this
                                            // position; removing the item first would make this
                                            // read the next session's id.
                                            SessionsManager.deleteSession(data.get(position).id);
                                            data.remove(position);
                                            notifyDataSetChanged();
                                            QuasatroApplication.get().sessionsSync();

                                        }
                                    }
                                });

                                communicator.showDialog(sessionsDeleteDialog);
                                // As with rename, the delete event is logged when the dialog
                                // opens, not on confirmation.
                                StatisticsManager.addSessionEvent("delete", data.get(position).getId());

                                break;
                            default:
                        }
                        // Returning false reports the click as not consumed; the chosen action has
                        // already run by then.
                        return false;
                    }
                });
                popup.show();

            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the session folder name as the id; the fragment forwards it to the
                // picker.
                itemClickListener.onItemClick(data.get(position).getId());
            }

        });

    }

    /**
     * Builds no entries; session actions come only from the popup menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sessions, parent, false);
        RecyclerViewHolder viewHolder = new RecyclerViewHolder(v);

        // The cell width is the display width divided by the integer resource i2, the same column
        // count the fragment's grid uses, with the remainder dropped. For example, a 1080 px
        // display and an i2 of 3 give 360 px cells.
        int cellWidth = QuasatroApplication.get().getDisplayWidth() / context.getResources().getInteger(R.integer.i2);

        viewHolder.image.getLayoutParams().width = cellWidth;
        // The height copies the width so thumbnails are square; this is set once per holder, not
        // on every bind.
        viewHolder.image.getLayoutParams().height = viewHolder.image.getLayoutParams().width;

        return viewHolder;
    }

    public void putImages(List<SessionsItem> items) {
        // ArrayList.equals compares element by element using SessionsItem.equals, so a reload that
        // finds the same ids, names and dates in the same order skips the redraw.
        if (!data.equals(items)) {
            data = items;
            notifyDataSetChanged();
        }
    }


    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * Holds one session folder's data. Equality over id, name and date lets putImages detect an
     * unchanged listing.
     */
    public static class SessionsItem {

        private String id;
        private String name;
        private String date;

        public SessionsItem(String id, String name, String date) {
            this.id = id;
            this.name = name;
            this.date = date;
        }

        public String getDate() {
            return date;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SessionsItem item = (SessionsItem) o;
            return (Objects.equals(id, item.id) &&
                    Objects.equals(name, item.name) && Objects.equals(date, item.date));
        }

        @Override
        public int hashCode() {
            // Hashes exactly the three fields that equals compares, which keeps the two
            // consistent.
            return Objects.hash(id, name, date);
        }

    }

    /**
     * Caches the four views of item_sessions, found once at creation, so binding does no view
     * lookups.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;
        TextView date;
        RelativeLayout settings;

        public RecyclerViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.sessions_image);
            name = view.findViewById(R.id.sessions_name);
            date = view.findViewById(R.id.sessions_date);
            settings = view.findViewById(R.id.sessions_more);
        }
    }

    /**
     * SessionsFragment implements this to open the tapped session.
     */
    public interface ItemClickListener {
        void onItemClick(String id);
    }
}
