/*
 * Feeds a grid of calculator keys. Each row view is inflated once, and its text and image views
 * are cached in a ViewHolder kept in the view's tag. Every getView call refills them with the
 * key's text and, when the key has one, its drawable.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.widget.NumericPositifPad.PadTextImage;

import java.util.List;

/**
 * Adapter which is used to display the positive calculator: each key shows its text or, when it
 * has one, its drawable.
 */
public class CalculatorWithImageAdapter extends BaseAdapter {

    private final Context mContext;
    private final int mResourceID;
    /**
     * Held as passed in, so changes to the caller's list show once the adapter is told the data
     * changed.
     */
    private final List<PadTextImage> mCalculatorItems;

    public CalculatorWithImageAdapter(Context context, int resourceItemID, List<PadTextImage> values) {
        mContext = context;
        mCalculatorItems = values;
        mResourceID = resourceItemID;
    }

    @Override
    public PadTextImage getItem(int position) {
        return mCalculatorItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions and are not stable when keys
        // move.
        return position;
    }

    @Override
    public int getCount() {
        return mCalculatorItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent. The holder built here is stored in the view's tag, so
            // recycled views skip the lookups.
            convertView = LayoutInflater.from(mContext).inflate(mResourceID, null);
            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameItem);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PadTextImage item = getItem(position);
        holder.nameTextView.setText(item.getItem());
        if (item.getRessource() != null) {
            holder.imageView.setImageResource(item.getRessource());
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            // The image must be hidden explicitly, because a recycled view may still show the
            // previous key's drawable.
            holder.imageView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView nameTextView;
        ImageView imageView;
    }
}
