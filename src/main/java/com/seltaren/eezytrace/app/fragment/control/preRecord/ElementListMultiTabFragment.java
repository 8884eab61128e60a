/*
 * A tap on a row, when changes are allowed, toggles that element in the adapter and mirrors the
 * new state in mSelectedElements. It then updates the control and sends the label of the checked
 * elements to the host ProcessusActivity. setSelectedItem replays the kept list into the adapter,
 * and each activity setup starts from an empty list.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceMultipleAdapter;
import com.seltaren.eezytrace.common.exception.PlatformException;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling list where several elements are checked at once: each tap toggles an element and
 * sends its update or delete responses.
 */
public abstract class ElementListMultiTabFragment<T> extends ElementListFragment<T, EezyTraceMultipleAdapter<T>> {

    /**
     * The checked elements, in the order they were checked.
     */
    protected List<T> mSelectedElements = new ArrayList<T>();
    protected LinearLayout mDescriptionLayout;
    protected TextView mDescriptionTypeControl;

    private AdapterView.OnItemClickListener mEltListClickedHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // When changes are not allowed, the tap is ignored, so neither the adapter nor the
            // list changes.
            if (!canChangeResponses()) {
                return;
            }
            T elt = mAdapter.getItem(position);
            // The adapter's returned state decides whether the element is added at the end or its
            // first equal entry is removed.
            boolean isSelected = mAdapter.toggleSelected(elt);
            if (isSelected) {
                mSelectedElements.add(elt);
            } else {
                mSelectedElements.remove(elt);
            }
            updateControl(elt, isSelected);
            setResult();
        }
    };

    @Override
    protected void initOnCreateView() throws PlatformException {
        mDescriptionLayout = (LinearLayout) mRootView.findViewById(R.id.descriptionLayout);
        mDescriptionTypeControl = (TextView) mRootView.findViewById(R.id.descriptionTypeControl);
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        super.initOnActivityCreated();
        // Emptied after the superclass setup and before the click listener is attached, so each
        // setup starts with nothing checked.
        mSelectedElements = new ArrayList<T>();
        getListView().setOnItemClickListener(mEltListClickedHandler);
    }

    @Override
    protected void setSelectedItem() {
        if (mAdapter != null) {
            mAdapter.setSelectedPosition(mSelectedElements);
        }
        // Runs even without an adapter, so the host's result text still follows the kept list.
        setResult();
    }

    private void setResult() {
        // Skipped while the fragment is detached or its activity is finishing. The host must be a
        // ProcessusActivity for the cast below.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((ProcessusActivity) getActivity()).setResultTextWithState(getLabel(mSelectedElements), true);
        }
    }

    /**
     * Whether the checked elements may still change.
     */
    protected abstract boolean canChangeResponses();

    /**
     * The result text for the checked elements, or null.
     */
    protected abstract String getLabel(List<T> listElements);
}
