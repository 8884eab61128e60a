package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltaren.eezytrace.R;

/**
 * Adapter used to manage the RecyclerView.
 * Adapter which is used to display the calculator.
 *
 */
public class BarcodeCalculatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only the last position uses TYPE_ERASE; every other position uses TYPE_ITEM.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_ERASE = 1;
    /** Context which call adapter. */
    private final Context mContext;
    /** Resource layout to inflate. */
    private final int mResourceID;
    /** Array which contains all calculator item. */
    private final String[] mCalculatorItems;

    /**
     * Public constructor of adapter.
     * @param context context which call the adapter.
     * @param resourceItemID item to inflate for each composant.
     * @param values array which contains all item to display.
     */
    public BarcodeCalculatorAdapter(Context context, int resourceItemID, String[] values) {
        mContext = context;
        // The array is kept by reference, so later changes by the caller are shown at the next
        // bind.
        mCalculatorItems = values;
        mResourceID = resourceItemID;
    }

    /**
     * viewType is ignored, so the erase key inflates the same layout as the other keys.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(mResourceID, viewGroup, false);
        return new CalculatorViewHolder(v);
    }

    /**
     * Method which return string at the specified position.
     * @param position position where return the item.
     * @return associate string for specified position.
     */
    public String getItem(int position) {
        // Positions outside 0..length-1 throw ArrayIndexOutOfBoundsException.
        return mCalculatorItems[position];
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CalculatorViewHolder calculatorViewHolder = (CalculatorViewHolder) viewHolder;
        calculatorViewHolder.bindItem(mCalculatorItems[position]);
    }

    @Override
    public int getItemViewType(int position) {
        // With 12 items, position 11 is TYPE_ERASE and 0 to 10 are TYPE_ITEM. With an empty array
        // no position exists, so none is TYPE_ERASE.
        return (position == mCalculatorItems.length - 1) ? TYPE_ERASE : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mCalculatorItems.length;
    }

    /**
     * Classe used to retrieve item for RecyclerView and populate them.
     */
    public static class CalculatorViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView;

        public CalculatorViewHolder(View v) {
            super(v);
            nameTextView = (TextView) v.findViewById(R.id.nameItem);
        }

        public void bindItem(String value) {
            nameTextView.setText(value);
        }

    }


}
