/*
 * Looks up the element for a read barcode and shows its label and tag. initControlFromResponse
 * hides the scan button and connection status and shows the parent's current element.
 * displayBarCode queries elements by barcode under mFilter, shows the first match and forwards it
 * to the parent through setResult with saving. init resolves mFilter before the superclass init,
 * and onStart re-sends the parent's current element to refresh the result text. Each parent access
 * casts getParentFragment to ElementScannerKDCFragment.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.filter.FilterDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.AbstractAuditedDataProductEntity;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.filter.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the element matching a scanned barcode and reports it to the parent
 * ElementScannerKDCFragment.
 */
public class ElementScannerManualFragment extends   AbstractScannerManualFragment {
    private static final Logger mLogger = Logger.getLogger(ElementScannerManualFragment.class);

    private TextView mNameProduct;
    protected TextView mSupplier;
    /**
     * Set in init from getFilter; null means barcode lookups run without a filter.
     */
    protected Filter mFilter;
    /**
     * Element on display: copied from the parent at start, then replaced by each scan's first
     * match or null.
     */
    protected AbstractAuditedDataComponentEntity mElement;




    /**
     * Override methods/
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_elementbarcodekdc_manual, container, false);

        return mRootView;
    }

    @Override
    void initViews() {
        mScanButton = (Button)mRootView.findViewById(R.id.btnScan);
        mStatusConnexion = (TextView)mRootView.findViewById(R.id.statusConnexion);
        mNameProduct = (TextView)mRootView.findViewById(R.id.nameProduct);
        mBarcodeScanned = (TextView)mRootView.findViewById(R.id.barCodeScanned);
        mSupplier = (TextView)mRootView.findViewById(R.id.supplier);



    }


    @Override
    void initControlFromResponse() throws PlatformException {
        // The type record comes from a record freshly built by the parent and is then reloaded
        // from the database by its id.
        mTypeRecord = ((ElementScannerKDCFragment)getParentFragment()).getCurrentRecord().getTypeRecord();
        mTypeRecord = TypeRecordDAO.getInstance().findById(mTypeRecord.getId());
        mElement = ((ElementScannerKDCFragment)getParentFragment()).getCurrentElement();
        // Refreshes the parent's result text for its current element without saving.
        if (getParentFragment() !=null && getParentFragment() instanceof ElementScannerKDCFragment)
            ((ElementScannerKDCFragment)getParentFragment()).setResult(((ElementScannerKDCFragment)getParentFragment()).getCurrentElement(),false);

        // Scan button and connection status are hidden in this view.
        mStatusConnexion.setVisibility(View.GONE);
        mScanButton.setVisibility(View.GONE);
        if (mElement !=null) {
            mNameProduct.setText(mElement.getLabel());
            if (mElement instanceof  AbstractAuditedDataProductEntity) {
                // The barcode field shows the element's client code, and is left as it is when
                // that code is null.
                if (((AbstractAuditedDataProductEntity) mElement).getCodeClient() !=null ) {
                    mBarcodeScanned.setText(((AbstractAuditedDataProductEntity) mElement).getCodeClient());
                }

                if (((AbstractAuditedDataProductEntity)mElement).getTag() != null)
                    mSupplier.setText(((AbstractAuditedDataProductEntity) mElement).getTag());
            }

        }

    }

    @Override
    void displayBarCode(String data) {
        mBarcodeScanned.setText(data);
        //fill labels corresponding to the barcode read
        mElement = null;
        try {
            List<? extends AbstractAuditedDataComponentEntity> elements = getElements(data);
            // When several elements share the barcode, only the first one returned is used.
            if (elements !=null && elements.size() >0)
                mElement = elements.get(0);
        } catch (PlatformException e) {
            mLogger.error(getActivity(),"Error during search element", e);
        }

        if (mElement == null) {
            mNameProduct.setText(R.string.barcode_no_product);
            mSupplier.setText("");
        }
        else {
            mNameProduct.setText(mElement.getLabel());
            if (mElement instanceof AbstractAuditedDataProductEntity) {
                String tag = ((AbstractAuditedDataProductEntity)mElement).getTag();
                if (tag == null) {
                    tag = "";
                }
                mSupplier.setText(tag);
            }
        }

        // The result is forwarded when an element was found, or when the parent has none yet. E.g.
        // if the parent holds element A and an unknown code is scanned, mElement is null, A is
        // non-null, and A is kept; with no previous element, setResult(null, true) saves the empty
        // choice.
        if (getParentFragment() !=null && getParentFragment() instanceof ElementScannerKDCFragment && (mElement != null || ((ElementScannerKDCFragment)getParentFragment()).getCurrentElement() ==null)) {
            ((ElementScannerKDCFragment)getParentFragment()).setResult(mElement, true);
        }
    }

    @Override
    void onNoDeviceFound() {

    }

    @Override
    boolean isInPreRecordPhase() {
        return ((ElementScannerKDCFragment)getParentFragment()).isInPreRecordPhase();
    }

    @Override
    protected void init() throws PlatformException {
        // mFilter is resolved from the control before the superclass init runs.
        if (mControl != null) {
            mFilter = getFilter(mControl);
        }
        super.init();
    }

    public void onStart() {
        super.onStart();
        // Re-sends the parent's current element on every start, without saving, to refresh the
        // result text.
        if (getParentFragment()!=null && getParentFragment() instanceof ElementScannerKDCFragment) {

            ((ElementScannerKDCFragment) getParentFragment()).setResult(((ElementScannerKDCFragment) getParentFragment()).getCurrentElement(), false);
        }
    }

    /**
     * Reads the control's ELEMENT response map. When its "filter" entry is non-null, loads from
     * FilterDAO the filter whose id the session holds; otherwise returns null.
     */
    protected Filter getFilter(ControlViewBean control) throws PlatformException  {
        // Get response filter, populate to filters
        Filter f = null;
        Map<String, Object> preRecordResponseMap = (Map<String, Object>)ControlHelper.getResponse(control, TypeResponse.EnumTypeResponse.ELEMENT);
        if (preRecordResponseMap != null) {
            Filter filter = (Filter)preRecordResponseMap.get("filter");
            if(filter != null) {
                f = FilterDAO.getInstance().findById(SessionApplication.getInstance().getFilter());
            }
        }

        return f;
    }

    /**
     * Queries the type control's elements matching the barcode, restricted by mFilter when present
     * and not sorted by edited date.
     */
    private List<? extends AbstractAuditedDataComponentEntity> getElements(String barcode) throws PlatformException    {
        QueryCondition conditions = new QueryCondition();
        List<Filter> filters = null;
        if (mFilter !=null) {
            filters = new ArrayList<>();
            filters.add(mFilter);
        }
        conditions.setFilters(filters);
        conditions.setSortByEditedDate(false);
        conditions.setBarcode(barcode);
        return TypeControlHelper.getListElementsOffsetLimitFilter(mControl.getTypeControl(), null, conditions);
    }
}
