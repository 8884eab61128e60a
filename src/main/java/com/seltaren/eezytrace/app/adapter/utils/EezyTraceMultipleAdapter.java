/*
 * Multi-selection adapter that stores selected elements in a map keyed by the subclass-defined id;
 * setting, toggling and reading the selection all go through that id, and every change refreshes
 * the views.
 */
package com.seltaren.eezytrace.app.adapter.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class EezyTraceMultipleAdapter<T> extends EezyTraceAdapter<T, List<T>> {

    protected HashMap<Integer, T> mSelectedElementsIds = new HashMap<Integer, T>();
    
    public EezyTraceMultipleAdapter(Context context, int resource, List<T> elements) {
        super(context, resource, elements);
    }

    @Override
    public void setSelectedPosition(List<T> selectedElements) {
        // Adds to the current selection without clearing it; a null or empty list leaves the
        // selection unchanged but still refreshes the views.
        if (selectedElements != null && selectedElements.size() > 0) {
            for (int i = 0; i < selectedElements.size(); i++) {
                this.mSelectedElementsIds.put(getId(selectedElements.get(i)), selectedElements.get(i));
            }
        }
        this.notifyDataSetChanged();
    }

    public boolean toggleSelected(T element) {
        boolean isSelected;
        // Toggling the same element twice returns true and then false, because the second call
        // finds its id and removes it.
        T checkedElement = this.mSelectedElementsIds.get(getId(element));
        if (checkedElement != null) {
            this.mSelectedElementsIds.remove(getId(element));
            isSelected = false;
        } else {
            this.mSelectedElementsIds.put(getId(element), element);
            isSelected = true;
        }
        this.notifyDataSetChanged();
        return isSelected;
    }

    public List<T> getSelectedElements() {
        List<T> selectedElements = new ArrayList<T>();
        // The order follows the HashMap's iteration, not the adapter list.
        selectedElements.addAll(this.mSelectedElementsIds.values());
        return selectedElements;
    }
    
    protected abstract Integer getId(final T element);
    
}
