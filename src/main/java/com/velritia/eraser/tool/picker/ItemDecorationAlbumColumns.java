/*
 * Gives each grid cell its offsets from the cell's adapter position. The column is the position
 * modulo spanCount, and each side's share is chosen so every gap between neighbours adds up to
 * spacing. With edges, only the first row gets top spacing and every row gets bottom spacing.
 * Without edges, every row except the first gets top spacing.
 */
package com.velritia.eraser.tool.picker;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal spacing between the cells of a grid; includeEdge also pads the outer edges.
 */
public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;
    private boolean includeEdge;

    public ItemDecorationAlbumColumns(int spacing, int spanCount, boolean includeEdge) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        if (includeEdge) {
            // With spacing 12 and 3 columns, columns 0, 1 and 2 get left/right 12/4, 8/8 and 4/12.
            // Each inner gap is 4+8=12, and both outer edges are 12. Integer division can lose a
            // pixel when spacing is not a multiple of spanCount.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // With spacing 12 and 3 columns, columns 0, 1 and 2 get left/right 0/8, 4/4 and 8/0.
            // The inner gaps are 12 and the outer edges are 0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
