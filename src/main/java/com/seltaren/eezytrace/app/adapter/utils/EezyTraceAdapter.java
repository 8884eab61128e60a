/*
 * Base for list adapters that keeps the backing list, row layout id, inflater and context for
 * subclasses, and leaves how a selection of type R is applied to each subclass.
 */
package com.seltaren.eezytrace.app.adapter.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.google.common.base.Preconditions;

import java.util.List;

public abstract class EezyTraceAdapter<T, R> extends ArrayAdapter<T> {

    /**
     * -1 means no row is selected.
     */
    protected int mSelectedPosition = -1;
    protected final List<T> mElements;
    protected final LayoutInflater mLayoutInflater;
    protected final int mResourceLayout;
    protected Context mContext;

    public EezyTraceAdapter(Context context, int resource, List<T> elements) {
        super(context, resource, elements);
        // A null list throws here, but only after the parent constructor has already run.
        Preconditions.checkNotNull(elements, "The list can't be null");
        mElements = elements;
        mResourceLayout = resource;
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }
    
    public abstract void setSelectedPosition(R selection);

}
