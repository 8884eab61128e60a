/*
 * Shows control elements as a single-selection list whose rows can be narrowed by a
 * case-insensitive label search. getFilter hands out one ElementFilter, which builds the matching
 * sublist from mElements off the UI thread and then swaps it into mFilteredList. getItem, getCount
 * and getView all read that filtered list. The selection is held as a position, and publishResults
 * turns it into the selected element and back, so the highlight follows the element across
 * filtering.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;

import java.util.ArrayList;
import java.util.List;

public class ControlElementListsAdapter extends EezyTraceSingleAdapter<ControlElement> {

    /**
     * Rows currently shown. It starts as the list passed to the constructor, so every element
     * appears before any filter runs, and each published filter result replaces it wholesale.
     */
    private List<ControlElement> mFilteredList;
    private ElementFilter mElementFilter;
    /**
     * Element that was selected when the last filter result was published. It is kept while that
     * element is filtered out, so its row is highlighted again once it reappears.
     */
    private ControlElement mSelectedElement;

    /**
     * Create a new adapter.
     *
     * @param context  The context used to create views.
     * @param resource The identifier of the resource that contains the element
     *                 layout.
     * @param elements The initial list of elements in the adapter.
     */
    public ControlElementListsAdapter(Context context,
                                      int resource,
                                      List<ControlElement> elements) {
        super(context, resource, elements);
        mFilteredList = elements;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(mResourceLayout, parent, false);
            holder = new ViewHolder();
            holder.objectNameTextView = (TextView)convertView.findViewById(R.id.elementName);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        ControlElement elt = getItem(position);
        holder.objectNameTextView.setText(elt.getLabel());
        holder.id = elt.getId();

        // mSelectedPosition indexes the filtered list; publishResults moves it to the selected
        // element's new row after filtering.
        if (mSelectedPosition == position) {
            convertView.setBackgroundResource(R.drawable.fragment_listitem_selector_selected);
            convertView.setSelected(true);
            holder.objectNameTextView.setEnabled(false);
        }else{
            convertView.setBackgroundResource(R.drawable.fragment_listitem_selector);
            convertView.setSelected(false);
            holder.objectNameTextView.setEnabled(true);
        }

        return convertView;
    }

    @Override
    public void setSelectedPosition(Integer selectedObjects) {
        super.setSelectedPosition(selectedObjects);
        // Drops the remembered element, so the next filter result keeps the highlight on this new
        // position's element instead of restoring the old one.
        mSelectedElement = null;
    }

    @Override
    public ControlElement getItem(int position) {
        return mFilteredList.get(position);
    }

    @Override
    public int getCount() {
        return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        if (mElementFilter == null) mElementFilter = new ElementFilter();
        return  mElementFilter;
    }

    /**
     * Protected so that a subclass holder can add extra views while reusing the name view and id.
     */
    protected static class ViewHolder {
        TextView objectNameTextView;
        long id;
    }

    private class ElementFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty constraint publishes mElements itself rather than a filtered copy.
            if (constraint != null && constraint.length() > 0) {
                List<ControlElement> tempList=new ArrayList<>();
                for (ControlElement controlElement : mElements) {
                    // Case-insensitive substring match that keeps mElements order; for example,
                    // "ban" keeps both "Banana" and "Urban".
                    if (controlElement.getLabel().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add(controlElement);
                    }
                }
                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                filterResults.count = mElements.size();
                filterResults.values = mElements;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Worked case: labels Apple, Banana and Cherry, with Cherry selected at 2. Filtering
            // "an" leaves [Banana]; Cherry is remembered, indexOf gives -1 and nothing is
            // highlighted. Clearing the filter then finds position -1 out of range, keeps Cherry,
            // and indexOf restores position 2.
            if (mSelectedPosition >= 0 && mSelectedPosition < mFilteredList.size()) {
                mSelectedElement = mFilteredList.get(mSelectedPosition);
            }
            mFilteredList = (List<ControlElement>) results.values;
            if (mSelectedElement != null) {
                mSelectedPosition = mFilteredList.indexOf(mSelectedElement);
            }
            notifyDataSetChanged();
        }
    }

}
