package com.seltaren.eezytrace.app.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing around the items of a grid of numCols columns.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final int mNumCols;

    public SpacesItemDecoration(int space, int numCols) {
        mSpace = space;
        mNumCols = numCols;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = mSpace;
        outRect.right = mSpace;
        outRect.bottom = mSpace;
        // only the first row gets a space on top, the others have the bottom space of the row above
        outRect.top = position >= 0 && position < mNumCols ? mSpace : 0;
    }
}
