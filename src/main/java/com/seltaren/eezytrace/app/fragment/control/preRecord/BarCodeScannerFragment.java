/*
 * Scanner child that shows a barcode and its decoded GS1 elements in a list, passing each value up
 * to its BarCodeInterpreterFragment parent. On init it takes the parent's current barcode and
 * shows it. Outside pre-record it hides the connection status and the parent's manual button. Each
 * shown code is decoded again into one adapter, built once and refilled later. A missing device is
 * handed to the parent's not-found flow.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.service.processing.Gs1Element;
import com.seltaren.eezyandroidlib.service.processing.ProcessingBarCode;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.BarcodeInfoAdapter;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.log.Logger;

import java.util.List;

/**
 * Every call on getParentFragment here expects a BarCodeInterpreterFragment, so this fragment must be
 * attached as its child.
 */
public class BarCodeScannerFragment extends AbstractScannerManualFragment {

    private static final Logger mLogger = Logger.getLogger(BarCodeScannerFragment.class);
    private String mBarCode;
    BarcodeInfoAdapter mBarcodeInfoAdapter;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_interpreterbarcodekdc_manual, container, false);
        return mRootView;
    }

    @Override
    void initViews() {
        mStatusConnexion = (TextView) mRootView.findViewById(R.id.statusConnexion);
        mListView = (ListView) mRootView.findViewById(R.id.listView);
        // The button belongs to the parent, so visibility changes made here apply to the parent's
        // view.
        mScanButton = ((BarCodeInterpreterFragment) getParentFragment()).getScanButton();
    }

    @Override
    void initControlFromResponse() throws PlatformException {
        // The type record comes from a record freshly built by the parent and is then reloaded by
        // id from the database.
        mTypeRecord = ((BarCodeInterpreterFragment) getParentFragment()).getCurrentRecord().getTypeRecord();
        mTypeRecord = TypeRecordDAO.getInstance().findById(mTypeRecord.getId());

        mBarCode = ((BarCodeInterpreterFragment) getParentFragment()).getBarCode();
        if (mBarCode != null) {
            displayBarCode(mBarCode);
        }

        // when not in pre record
        if (!((BarCodeInterpreterFragment) getParentFragment()).getCurrentRecord().isInPreRecordPhase()) {
            mStatusConnexion.setVisibility(View.GONE);
            mScanButton.setVisibility(View.GONE);
        }
    }

    @Override
    void displayBarCode(final String data) {
        mBarCode = data;
        // The parent is updated unless data is null while the parent already holds a code, so a
        // null never erases a stored barcode. Example: the parent holds "ABC" and data is null, so
        // nothing changes; the parent holds null and data is null, so the placeholder is shown.
        if (getParentFragment() != null && getParentFragment() instanceof BarCodeInterpreterFragment &&
                (mBarCode != null || ((BarCodeInterpreterFragment) getParentFragment()).getBarCode() == null)) {
            ((BarCodeInterpreterFragment) getParentFragment()).setResult(mBarCode, false);
        }
        try {
            List<Gs1Element> results = ProcessingBarCode.decodeBarCode(getActivity().getApplicationContext(), data);
            // A null or empty decode leaves the list showing its previous content.
            if (results != null && !results.isEmpty()) {
                if (mBarcodeInfoAdapter == null) {
                    mBarcodeInfoAdapter = new BarcodeInfoAdapter(getActivity().getApplicationContext(), results);
                    mListView.setAdapter(mBarcodeInfoAdapter);
                } else {
                    mBarcodeInfoAdapter.clear();
                    mBarcodeInfoAdapter.addAll(results);
                    mBarcodeInfoAdapter.notifyDataSetChanged();
                    // The adapter is attached again when the list holds a different one.
                    if (mListView.getAdapter() != mBarcodeInfoAdapter) {
                        mListView.setAdapter(mBarcodeInfoAdapter);
                    }
                }
            }
        } catch (Exception e) {
            mLogger.error("error during decode barcode", new PlatformException(CodeException.STANDARD_EXCEPTION,
                    "error during decode barcode : " + mBarCode, e));
        }
    }

    @Override
    void onNoDeviceFound() {
        if (getParentFragment() != null && getParentFragment() instanceof BarCodeInterpreterFragment) {
            ((BarCodeInterpreterFragment) getParentFragment()).startNotFoundFragment();
        }
    }

    @Override
    boolean isInPreRecordPhase() {
        // False when there is no parent or the parent is of another type.
        return getParentFragment() != null && getParentFragment() instanceof BarCodeInterpreterFragment && ((BarCodeInterpreterFragment) getParentFragment()).isInPreRecordPhase();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start pushes the parent's current code back to the activity's result text.
        if (getParentFragment() != null && getParentFragment() instanceof BarCodeInterpreterFragment) {
            ((BarCodeInterpreterFragment) getParentFragment()).setResult(((BarCodeInterpreterFragment) getParentFragment()).getBarCode(), false);
        }
    }
}
