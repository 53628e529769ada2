/*
 * The item decoration adds spaceHeight pixels above the last adapter item only, which the drawer's
 * reversed layout shows as the topmost row. Every other item gets a zero offset.
 */
package com.velritia.eraser.tool.layers;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LayersItemDecoration extends RecyclerView.ItemDecoration {
	
	private final int spaceHeight;

	public LayersItemDecoration(int spaceHeight) {
		this.spaceHeight = spaceHeight;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
			outRect.top = spaceHeight;
		} else {
			outRect.top = 0;
		}
	}

}
