package com.seltaren.eezyandroidlib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.seltaren.eezyandroidlib.adapter.EezyArrayAdapter;
import com.seltaren.eezyandroidlib.bean.IEezyBean;
import com.seltaren.eezytrace.app.widget.GridViewItemLayout;

import java.util.List;

/**
 * Base class for an GridView adapter.
 * <br>
 * This abstract class offers the possibility to measure all the views contained
 * by a GridView before rendering it.   
 * 
 * @param <T> Generic class for data contained by this adapter.
 */
public abstract class AbstractGridViewAdapter<T extends IEezyBean> extends EezyArrayAdapter<T> {
    
    /**
     * Constructor.
     * @param context Current context.
     * @param rowResId resource Id for a layout file
     * @param objects All objects used by this adpater
     */
    public AbstractGridViewAdapter(Context context, int rowResId, List objects) {
        super(context, rowResId, objects);
    }
    
    /**
     * Measures all items of the gridView.
     * @param colWidth Width of a column.
     */
    public void measureItems(int colWidth) {
        // A single view is inflated and reused for every item. mResourceLayout must inflate to a
        // GridViewItemLayout or the cast fails.
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GridViewItemLayout itemView = (GridViewItemLayout) vi.inflate(mResourceLayout, null);
        // Width is forced to the column width, while height is unconstrained so each item reports
        // its natural height.
        int w = View.MeasureSpec.makeMeasureSpec(colWidth, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Iterate over all items
        for (int i = 0; i < mElements.size(); i++) {
            itemView.setPosition(i);
            updateItem(itemView, mElements.get(i));
            // The view was already measured for the previous item, so a new layout request makes
            // measure recompute for the new content.
            itemView.requestLayout();
            itemView.measure(w, h);
        }
    }
    
    /**
     * Display the content of the position of the adapter.
     * @param itemView View for the item.
     * @param element Element to display.
     */
    protected abstract void updateItem(GridViewItemLayout itemView, T element);
}
