package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.models.supplier.Supplier;

import java.util.List;

/**
 * This class represents an adapter for suppliers.
 */
public class SuppliersAdapter extends EezyTraceSingleAdapter<Supplier> {

    /**
     * View Holder object.
     */
    private static class ViewHolder {

        /**
         * ID.
         */
        Integer id;

        /**
         * Supplier's Name text view.
         */
        TextView nameTextView;

        /**
         * Children's Icon image view.
         */
        ImageView iconChildren;

    }

    /**
     * Constructor.
     *
     * @param context
     *            The context
     * @param textViewResourceId
     *            The resource ID for a layout file containing a TextView to use
     *            when instantiating views.
     * @param objects
     *            List of suppliers
     */
    public SuppliersAdapter(Context context, int textViewResourceId, List<Supplier> objects) {
        super(context, textViewResourceId, objects);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // A null view means no recycled row is available, so only then is the layout inflated and
        // its children looked up. Recycled rows skip the findViewById calls.
        if (view == null) {

            // create layout
            LayoutInflater inflater = mLayoutInflater;
            // Passing the parent with attachToRoot false applies the row's XML layout parameters
            // and leaves attaching the row to the list.
            view = inflater.inflate(mResourceLayout, parent, false);

            // store elements
            holder = new ViewHolder();

            holder.nameTextView = (TextView) view.findViewById(R.id.supplierName);
            holder.iconChildren = (ImageView) view.findViewById(R.id.iconChildren);

            view.setTag(holder);

        } else {

            // Every recycled row carries the ViewHolder that was stored when it was inflated.
            holder = (ViewHolder) view.getTag();

        }

        Supplier obj = getItem(position);
        holder.nameTextView.setText(obj.getLabel());

        // Both branches set the background, the selected state and the text enabled state. A
        // recycled row may still show the state of the item it displayed before.
        if (mSelectedPosition == position) {

            // define background
            view.setBackgroundResource(R.drawable.fragment_listitem_selector_selected);

            // set this item to selected
            view.setSelected(true);

            // if this object is selected, we define it's text color to not be enabled
            holder.nameTextView.setEnabled(false);

        } else {

            // define background
            view.setBackgroundResource(R.drawable.fragment_listitem_selector);

            // set this item to not selected
            view.setSelected(false);

            // if this object is NOT selected, we define it's text color to be ENABLED
            holder.nameTextView.setEnabled(true);

        }

        holder.id = obj.getId();

        return view;

    }

}
