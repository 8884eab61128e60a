/*
 * Shows control elements as a multiple-selection list, using the same case-insensitive label
 * filter as the single-selection adapter. getView, getItem and getCount read mFilteredList, which
 * ElementFilter replaces after each search. Whether a row is highlighted comes from looking up the
 * element's id in mSelectedElementsIds. Selection is therefore tied to elements rather than
 * positions and needs no remapping when the filter changes.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceMultipleAdapter;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;

import java.util.ArrayList;
import java.util.List;

public class ControlElementListsMultipleAdapter extends EezyTraceMultipleAdapter<ControlElement> {

    /**
     * Rows currently shown. It starts as the constructor's list and is replaced by each published
     * filter result.
     */
    private List<ControlElement> mFilteredList;
    private ElementFilter mElementFilter;


    /**
     * Supplies each element's own id as its selection key, the same value getView uses for the
     * lookup in mSelectedElementsIds.
     */
    @Override
    protected Integer getId(ControlElement element) {
        return element.getId();
    }

    /**
     * Create a new adapter.
     *
     * @param context  The context used to create views.
     * @param resource The identifier of the resource that contains the element
     *                 layout.
     * @param elements The initial list of elements in the adapter.
     */
    public ControlElementListsMultipleAdapter(Context context,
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

        // A non-null entry for this id means the element is selected, so it stays highlighted
        // under any filter that still shows it.
        ControlElement selectedElt = mSelectedElementsIds.get(elt.getId());
        boolean selected = selectedElt != null;

        convertView.setSelected(selected);
        // The label's enabled state is the inverse of selection, as in the single-selection
        // adapter.
        holder.objectNameTextView.setEnabled(!selected);

        if(selected) convertView.setBackgroundResource(R.drawable.fragment_listitem_selector_selected);
        else convertView.setBackgroundResource(R.drawable.fragment_listitem_selector);

        return convertView;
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

    private static class ViewHolder {
        TextView objectNameTextView;
        long id;
    }

    private class ElementFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty constraint publishes mElements itself. Otherwise a new list holds
            // the matches in mElements order, with both sides compared in lower case.
            if (constraint != null && constraint.length() > 0) {
                List<ControlElement> tempList=new ArrayList<>();
                for (ControlElement controlElement : mElements) {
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
            // Runs on the UI thread after filtering. Only the row source changes; selection
            // entries are untouched.
            mFilteredList = (List<ControlElement>) results.values;
            notifyDataSetChanged();
        }
    }


}
