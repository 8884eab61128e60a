/*
 * Attaches one shared click listener to each item view as the RecyclerView attaches it, and turns
 * each click into a callback with the item's adapter position.
 */
package com.seltaren.eezytrace.app.widget.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seltaren.eezytrace.R;

/**
 * Item clicks for a RecyclerView. One instance per RecyclerView, kept in its tags, so that
 * addTo() called again returns the same instance.
 */
public class ItemClickSupport {

    /**
     * Called when an item of the RecyclerView is clicked.
     */
    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The adapter position can be RecyclerView.NO_POSITION (-1) while an adapter
                // change is still waiting for layout; it is passed on as is.
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                mOnItemClickListener.onItemClicked(mRecyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Set on every attach, so recycled views and views added later all carry the listener.
            view.setOnClickListener(mOnClickListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // The tag lets a later addTo find this instance instead of adding a second attach
        // listener.
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    /**
     * Replaces any earlier listener, and null makes clicks do nothing. Returns this for chaining.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }
}
