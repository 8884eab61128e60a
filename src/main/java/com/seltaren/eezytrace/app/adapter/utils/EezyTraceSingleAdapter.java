/*
 * Single-selection adapter that holds the selected row position, using -1 for none.
 */
package com.seltaren.eezytrace.app.adapter.utils;

import android.content.Context;

import java.util.List;

public abstract class EezyTraceSingleAdapter<T> extends EezyTraceAdapter<T, Integer> {

    protected int mSelectedPosition = -1;

    public EezyTraceSingleAdapter(Context context, int resource, List<T> elements) {
        super(context, resource, elements);
    }

    @Override
    public void setSelectedPosition(Integer selectedObjects) {
        // Null or negative input clears the selection, so 3 stays 3, while -2 and null both become
        // -1.
        if (selectedObjects != null && selectedObjects >= 0) {
            mSelectedPosition = selectedObjects;
        } else {
            mSelectedPosition = -1;
        }
    }
    
    public int getSelectedPosition() {
        return mSelectedPosition;
    }
    


}
