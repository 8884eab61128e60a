/*
 * Lists the type control's elements that carry a barcode and pushes a tapped element to the
 * ElementScannerKDCFragment set as its target. initOnActivityCreated runs the superclass setup,
 * fills mListElements through getElements, then attaches the click listener. createListAdapter
 * wraps mListElements in an ElementListBarcodeScannerAdapter together with the type record, record
 * bean and session profile.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.view.View;
import android.widget.AdapterView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.ElementListBarcodeScannerAdapter;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.AbstractAuditedDataProductEntity;
import com.seltaren.eezytrace.models.filter.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ElementScannerListFragment extends ElementListSingleFragment {

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int positon, long id) {
            // Marks the tapped row in both the adapter and the list view, then hands the element
            // to the host with saving enabled.
            AbstractAuditedDataComponentEntity elt = ((ElementListBarcodeScannerAdapter)mAdapter).getItem(positon);
            ((EezyTraceSingleAdapter) mAdapter).setSelectedPosition(positon);
            ElementScannerListFragment.this.getListView().setItemChecked(positon, true);
            // The element reaches the host only when the target fragment is an
            // ElementScannerKDCFragment; otherwise the tap just updates the selection.
            if (ElementScannerListFragment.this.getTargetFragment() !=null && ElementScannerListFragment.this.getTargetFragment() instanceof ElementScannerKDCFragment)
                ((ElementScannerKDCFragment) ElementScannerListFragment.this.getTargetFragment()).setResult(elt, true);
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_elementlist_codebar;
    }
    @Override
    protected void initOnCreateView() throws PlatformException {

    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        // getElements reads inherited fields such as mTypeControl, mFilter and mListElements, so
        // the superclass setup runs first.
        super.initOnActivityCreated();
        getElements();
        getListView().setOnItemClickListener(itemClickListener);
    }

    @Override
    protected String getTitleFragment() {
        return mControlViewBean.getTypeControl().getName();
    }

    @Override
    protected boolean showFooterBar() {
        return false;
    }

    private void getElements() throws PlatformException {
        QueryCondition conditions = new QueryCondition();
        // Filters stay null when no filter is set, so the query applies no filter condition.
        List<Filter> filters = null;
        if (mFilter !=null) {
            filters = new ArrayList<>();
            filters.add(mFilter);
        }
        conditions.setFilters(filters);
        conditions.setSortByEditedDate(false);
        // The type control's elements are fetched with the condition and a null second argument.
        List<? extends AbstractAuditedDataComponentEntity> tempELements = TypeControlHelper.getListElementsOffsetLimitFilter(mTypeControl, null, conditions);
        // Keeps only product entities whose barcode is non-null; e.g. from three results where one
        // is not a product and one has a null barcode, only one is added.
        for (AbstractAuditedDataComponentEntity element : tempELements) {
            if (element !=null && element instanceof  AbstractAuditedDataProductEntity && ((AbstractAuditedDataProductEntity)element).getBarcode() !=null)
            mListElements.add(element);
        }
    }

    @Override
    protected EezyTraceSingleAdapter createListAdapter() throws PlatformException {
        ElementListBarcodeScannerAdapter adapter = null;
        // Returns null when mListElements is null, so no adapter is created.
        if (mListElements != null) {

            // The profile is passed as a one-item list, or null when the session has no profile.
            List profile = SessionApplication.getInstance().getProfile() != null ?
                    Collections.singletonList(SessionApplication.getInstance().getProfile()) : null;

            adapter = new ElementListBarcodeScannerAdapter(getActivity(),
                    R.layout.listitem_elementlist_barcode, mListElements,
                    mTypeRecord, mRecordViewBean, null, profile);

        }
        return adapter;
    }

}
