/*
 * Base adapter that serves a caller-owned list of beans to an ArrayAdapter, answering item, count
 * and id lookups from that list. It also tracks one selected row for subclasses to style in
 * getView, and setting the selection redraws the bound views.
 */
package com.seltaren.eezyandroidlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.seltaren.eezyandroidlib.bean.IEezyBean;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 * helper class for array adapters
 * 
 * @param <T>
 *            an eezy bean implementing IEezyBean
 */
public abstract class EezyArrayAdapter<T extends IEezyBean> extends ArrayAdapter<IEezyBean> {
    /**
     * List of elements bound to the array contain in the adapter
     */
    protected final List<T> mElements;
    /**
     * inflate xml layout to build array elements
     */
    protected final LayoutInflater mLayoutInflater;
    protected final Context mContext;
    protected final int mResourceLayout;
    /**
     * -1 means no row is selected.
     */
    protected int mSelectedPosition = -1;

    public EezyArrayAdapter(Context context, int resource, List<T> elements) {
        // The unchecked cast hands ArrayAdapter the same list instance kept in mElements. Java
        // requires this super call first, so the null check below runs only after the list has
        // been passed on.
        super(context, resource, (List<IEezyBean>) (List<?>) elements);
        Preconditions.checkNotNull(elements, "The list can't be null");
        this.mElements = elements;
        mResourceLayout = resource;
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public T getItem(int position) {
        return mElements.get(position);
    }

    @Override
    public int getCount() {
        return mElements.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each bean's own id, not from the row position.
        return mElements.get(position).getId();
    }
}
