package com.seltaren.eezytrace.app.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * Base {@link RecyclerView.Adapter} for grid views.
 *
 * @param <T> class of the elements
 */
public abstract class AbstractGridViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// **********************************************************************************
	// ** Members
	// **********************************************************************************
	Context mContext;
	int mResource;
	protected List<T> mElements;
	
	// **********************************************************************************
	// ** Constructor
	// **********************************************************************************
	public AbstractGridViewAdapter(Context context, int resourceId) {

		this.mContext = context;
		this.mResource = resourceId;
	}
	// **********************************************************************************
	// ** Methods public
	// **********************************************************************************

	/**
	 * Returns the item at the specified position.
	 * @param position the position of the item return
	 * @return The adapter's item for the given position.
	 */
	public T getItem(int position) {
		return mElements.get(position);
	}

    @Override
    public int getItemCount() {
        // A null list counts as empty. getItem() and measureItems() still read mElements directly,
        // so setElements() must come first.
        return mElements != null ? mElements.size() : 0;
	}

	/**
	 * Set the list of elements.
	 *
	 * @param elements the list of elements.
	 */
	@SuppressWarnings("rawtypes")
	public void setElements(List elements) {
		// The caller's list is kept by reference, not copied, and the raw List is assigned
		// unchecked. Elements must really be of type T, or getItem() fails at the call site.
		this.mElements = elements;
		this.notifyDataSetChanged();
	}

    /**
     * Simulates a creation of the items to measure them.
     *
     * @param width the width of each item.
     */
    public void measureItems(int width){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Prepare the layout
        GridViewItemLayout itemViewLayout = (GridViewItemLayout) inflater.inflate(mResource, null);
        // EXACTLY fixes every item to the given column width, while UNSPECIFIED with size 0 lets
        // the item report its natural height for that width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED);
        for (int position = 0; position < mElements.size(); position++) {
            itemViewLayout.setPosition(position);
            itemViewLayout.requestLayout();
            // requestLayout() is needed on every pass so that measure() does not return a cached
            // size from the previous position.
            itemViewLayout.measure(widthSpec, heightSpec);
        }
    }
}
