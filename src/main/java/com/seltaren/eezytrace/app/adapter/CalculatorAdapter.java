/*
 * Shows each string of a fixed array as one list row. Each row is an inflated layout whose single
 * text view holds the string. A position maps straight to an index in the array, and a ViewHolder
 * kept as the view's tag means each row calls findViewById only once.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltaren.eezytrace.R;

/**
 * Adapter used to manage the ListView.
 * Adapter which is used to display the calculator.
 *
 */
public class CalculatorAdapter extends BaseAdapter {

    private final Context mContext;
    private final int mResourceID;
    private final String[] mCalculatorItems;

    public CalculatorAdapter(Context context, int resourceItemID, String[] values) {
        mContext = context;
        mCalculatorItems = values;
        mResourceID = resourceItemID;
    }

    @Override
    public String getItem(int position) {
        return mCalculatorItems[position];
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so the ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getCount() {
        return mCalculatorItems.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // The row is inflated without a parent, so the root layout parameters of the layout
            // are not applied against the list.
            convertView = LayoutInflater.from(mContext).inflate(mResourceID, null);

            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String val = getItem(position);
        holder.nameTextView.setText(val);

        return convertView;
    }

    /**
     * Private class.
     * To hold value and only make one findViewByID.
     */
    private static class ViewHolder {

        TextView nameTextView;

    }


}
