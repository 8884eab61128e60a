/*
 * Shows section labels in a list that can be narrowed by a case-insensitive label search and
 * highlights one selected row. getItem and getCount read the filtered list, which starts as the
 * full list given to the constructor. The filter searches the superclass's full element list and
 * swaps the filtered list in when results are published. The selected position follows the
 * selected section through each filter change.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.models.core.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * ListAdapter for sections, filterable by label
 */
public class SectionListsAdapter extends EezyTraceSingleAdapter<Section> {
    /**
     * Sections currently displayed; it is the full list whenever no filter text is set.
     */
    private List<Section> mFilteredList;
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private ElementFilter mElementFilter;

    public SectionListsAdapter(Context context, int resource, List<Section> elements) {
        super(context, resource, elements);
        mFilteredList = elements;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mResourceLayout, parent, false);
            holder = new ViewHolder();
            holder.objectNameTextView = convertView.findViewById(R.id.elementName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Section elt = getItem(position);
        holder.objectNameTextView.setText(elt.getLabel());
        holder.id = elt.getId();
        
        // mSelectedPosition indexes the filtered list; publishResults moves it along with the
        // selected section.
        if (mSelectedPosition == position){
            // The selected row gets the selected background and a disabled label; other rows are
            // reset because views are recycled.
            convertView.setBackgroundResource(R.drawable.fragment_listitem_selector_selected);
            convertView.setSelected(true);
            holder.objectNameTextView.setEnabled(false);
        }
        else{
            convertView.setBackgroundResource(R.drawable.fragment_listitem_selector);
            convertView.setSelected(false);
            holder.objectNameTextView.setEnabled(true);
        }

        return convertView;
    }

    @Override
    public Section getItem(int position) {
        return mFilteredList.get(position);
    }

    @Override
    public int getCount() {
        return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        if (mElementFilter == null) {
            mElementFilter = new ElementFilter();
        }

        return mElementFilter;
    }

    private class ElementFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            // Keeps sections whose lower-cased label contains the lower-cased text, so "fro"
            // matches "Frozen" and "CHEST FROZEN". Null or empty text returns the full element
            // list itself.
            if (constraint != null && constraint.length() > 0) {
                List<Section> tempList = new ArrayList<>();

                for (Section section : mElements) {
                    if (section.getLabel().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add(section);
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
            // The selected section is read from the old list before the swap and looked up in the
            // new one; indexOf gives -1 when it was filtered out, which clears the highlight.
            // Without a valid selection the position is left as it was.
            Section selected = (mSelectedPosition >= 0 && mSelectedPosition < mFilteredList.size())
                    ? mFilteredList.get(mSelectedPosition) : null;
            mFilteredList = (List<Section>) results.values;
            if (selected != null) {
                mSelectedPosition = mFilteredList.indexOf(selected);
            }
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        long id;
        TextView objectNameTextView;
    }
}
