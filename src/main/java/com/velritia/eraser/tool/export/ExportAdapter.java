/*
 * Fills a RecyclerView with tiles that each show an icon bitmap and a label taken from a list of
 * IconItem, and reports a tap on a tile to a ShareAppSelectedListener. onCreateViewHolder inflates
 * a tile, and onBindViewHolder fills it from the item at that position and rebinds its click
 * handler. Each IconItem decodes its bitmap as soon as it is built.
 */
package com.velritia.eraser.tool.export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritia.eraser.tool.R;
import com.velritia.eraser.tool.general.QuasatroApplication;

import java.util.List;

public class ExportAdapter extends RecyclerView.Adapter<ExportAdapter.IconViewHolder>
{

	public static class IconItem
	{
		private Bitmap image;
		private String name;

		/**
		 * Decodes the resource at once through the application singleton's resources, so that
		 * object must exist before any item is built.
		 */
		public IconItem(int res, String name)
		{
            this.image = BitmapFactory.decodeResource(QuasatroApplication.get().getResources(), res);
			this.name = name;
		}

		public String getIconName()
		{
			return name;
		}

		public Bitmap getImage()
		{
			return image;
		}

		public void setImage(Bitmap image)
		{
			this.image = image;
		}
	}

	/**
	 * Held by reference and read directly by getItemCount and binding, so outside changes appear
	 * only after a notify call.
	 */
	private List<IconItem> iconItems;
	private ShareAppSelectedListener listener;

	public ExportAdapter(List<IconItem> items, ShareAppSelectedListener listener)
	{
		this.iconItems = items;
		this.listener = listener;
	}

	public interface ShareAppSelectedListener
	{
		public void onShareAppSelected(IconItem item);
	}

	public class IconViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView icon;
		public TextView name;

		public IconViewHolder(View v)
		{
			super(v);
			icon = v.findViewById(R.id.export_image_id);
			name = v.findViewById(R.id.export_name_id);
		}

		public void bind(final IconItem item, final ShareAppSelectedListener listener)
		{
			// Each rebind replaces the click listener, so a recycled tile reports the item it
			// shows now and not one it showed earlier.
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					listener.onShareAppSelected(item);
				}
			});
		}
	}

	@Override
	public int getItemCount()
	{
		return iconItems.size();
	}

	@Override
	public void onBindViewHolder(IconViewHolder holder, int position)
	{
        IconItem item = iconItems.get(position);
        holder.icon.setImageBitmap(item.getImage());
		holder.name.setText(item.getIconName());
		holder.bind(iconItems.get(position), listener);
	}

	@Override
	public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_export_fragment, parent,
				false);
		return new IconViewHolder(v);
	}

}
