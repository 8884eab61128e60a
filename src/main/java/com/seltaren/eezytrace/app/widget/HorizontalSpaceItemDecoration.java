/*
 * Gives every item a fixed gap on its right, the last item included.
 */
package com.seltaren.eezytrace.app.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Horizontal space between the items of a list.
 */
public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public HorizontalSpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the right offset is set; the other sides keep the zeros RecyclerView passes in.
        outRect.right = mSpace;
    }
}
