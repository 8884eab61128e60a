package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;

import java.util.List;

/**
 * Single-selection control element list that adds an option line showing a day offset.
 */
public class DlvRetailListAdapter extends ControlElementListsAdapter {


    /**
     * Create a new adapter.
     *
     * @param context  The context used to create views.
     * @param resource The identifier of the resource that contains the element
     *                 layout.
     * @param elements The initial list of elements in the adapter.
     */
    public DlvRetailListAdapter(Context context, int resource,
                                List<ControlElement> elements) {
        super(context, resource, elements);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderDlv holder;
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(mResourceLayout, parent, false);

            holder = new ViewHolderDlv();
            holder.objectNameTextView = (TextView)convertView.findViewById(R.id.elementName);
            holder.optionNameTextView = (TextView) convertView.findViewById(R.id.optionName);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolderDlv)convertView.getTag();
        }

        ControlElement elt = getItem(position);
        holder.objectNameTextView.setText(elt.getLabel());

        // The value is a day offset. 0 shows dlv_day, 2 fills dlv_day_plus with "2", and -1 fills
        // dlv_day_min with "-1", keeping the sign. A null value clears the option text.
        if (elt.getValue() != null) {
            if (elt.getValue() == 0) {
                holder.optionNameTextView.setText(mContext.getString(R.string.dlv_day));
            } else if (elt.getValue() > 0) {
                // intValue drops any fractional part before formatting.
                holder.optionNameTextView.setText(mContext.getString(R.string.dlv_day_plus, Integer.toString(elt.getValue().intValue())));
            } else {
                holder.optionNameTextView.setText(mContext.getString(R.string.dlv_day_min, Integer.toString(elt.getValue().intValue())));
            }
        } else {
            holder.optionNameTextView.setText("");
        }

        holder.id = elt.getId();

        if (mSelectedPosition == position) {
            convertView.setBackgroundResource(R.drawable.fragment_listitem_selector_selected);
            convertView.setSelected(true);
            holder.objectNameTextView.setEnabled(false);
            // On the selected row both labels are disabled, not only the name.
            holder.optionNameTextView.setEnabled(false);
        }else{
            convertView.setBackgroundResource(R.drawable.fragment_listitem_selector);
            convertView.setSelected(false);
            holder.objectNameTextView.setEnabled(true);
            holder.optionNameTextView.setEnabled(true);
        }

        return convertView;
    }

    /**
     * Extends the base holder so objectNameTextView and id are shared. The layout must also
     * contain an optionName view.
     */
    private static class ViewHolderDlv extends ControlElementListsAdapter.ViewHolder{
        TextView optionNameTextView;
    }
}
