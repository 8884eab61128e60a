/*
 * A list adapter for audited entities that shows each entity's label and, when there is one, its
 * description, with one row drawn as selected. Rows come from mFilteredList, which starts as the
 * constructor's list, and both getItem and getCount read from it. The selected row is the
 * superclass field mSelectedPosition, compared against each position as it is drawn.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;

import java.util.List;

public class RecipeListAdapter<T extends AbstractAuditedDataComponentEntity> extends EezyTraceSingleAdapter<T> {
	private List<? extends AbstractAuditedDataComponentEntity> mFilteredList;

	public RecipeListAdapter(Context context, int resourceLayout, List<T> elements, Integer selectedPosition) {
		super(context, resourceLayout, (List<T>) elements);
		mFilteredList = elements;
		// A null selectedPosition leaves the superclass's default selection in place.
		if (selectedPosition != null) {
			mSelectedPosition = selectedPosition;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// get view (and use ViewHolder pattern)
		if (convertView == null) {
			// Inflating with attachToRoot false keeps the parent's layout params while letting the
			// list add the row itself.
			convertView = mLayoutInflater.inflate(mResourceLayout, parent, false);

			holder = new ViewHolder();
			holder.objectNameTextView = (TextView) convertView.findViewById(R.id.recipeName);
			holder.objectLotNumberTextView = (TextView) convertView.findViewById(R.id.recipeLotNumber);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// get object
		T elt = getItem(position);

		// set object values
		holder.objectNameTextView.setText(elt.getLabel());
		// A null or empty description hides that line with GONE, so the row collapses to the label
		// alone.
		if (elt.getDescription() != null && elt.getDescription().length() > 0) {
			holder.objectLotNumberTextView.setText(elt.getDescription());
			holder.objectLotNumberTextView.setVisibility(View.VISIBLE);
		}
		else {
			holder.objectLotNumberTextView.setVisibility(View.GONE);
		}

		holder.id = elt.getId().intValue();

		// Both branches set background, selected state and name enablement. A recycled row would
		// otherwise keep the look of the row it last showed. The selected row's name is disabled,
		// which its drawable state can style differently.
		if (mSelectedPosition == position) {
			convertView.setBackgroundResource(R.drawable.fragment_listitem_selector_selected);
			convertView.setSelected(true);
			holder.objectNameTextView.setEnabled(false);
		}
		else {
			convertView.setBackgroundResource(R.drawable.fragment_listitem_selector);
			convertView.setSelected(false);
			holder.objectNameTextView.setEnabled(true);
		}

		return convertView;
	}

	@Override
	public T getItem(int position) {
		// The list is typed with a wildcard, so each element is cast back to T.
		return (T) mFilteredList.get(position);
	}

	@Override
	public int getCount() {
		return mFilteredList.size();
	}

	/**
	 * The ViewHolder holds the element views to reduce the number of findViewById calls.
	 */
	private static class ViewHolder {

		TextView objectNameTextView;
		TextView objectLotNumberTextView;
		long id;
	}
}
