/*
 * Hosts a barcode selection screen for an element control by swapping a manual-scan child fragment
 * and a list child fragment into the R.id.container_barcode area. initOnActivityCreated resolves
 * the type control and type record, wires the two toggle buttons, shows the current element
 * through setResult and builds the manual child. onStart then inserts that manual child after a
 * 100 ms delay. Both children report choices back through setResult, which updates the activity's
 * result text, stores mElement and, when asked to save, notifies mListener with the updated
 * responses; onStop disconnects the manual child.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceElementFragment;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

public class ElementScannerKDCFragment extends EezyTraceElementFragment {
    private static final Logger mLogger = Logger.getLogger(ElementScannerKDCFragment.class);
    /**
     * Tags given to the child fragments in each replace transaction, one per tab.
     */
    private static final String BARCODE_LIST = "BARCODE_LIST_FRAGMENT";
    private static final String BARCODE_MANUAL = "BARCODE_MANUAL_FRAGMENT";
    protected TextView mBtnBarcodeManual;
    protected TextView mBtnBarcodeList;
    private TypeRecord mTypeRecord;

    /**
     * Created lazily on the first click of the list button and reused for later clicks, so its
     * loaded list survives switching tabs.
     */
    private ElementScannerListFragment mListOfCodeBarElement;
    /**
     * Built in initOnActivityCreated; the manual button listener and the delayed insert in onStart
     * both replace the container with this instance.
     */
    private ElementScannerManualFragment mBarcodeManualFragment;
    private LinearLayout mHeader;

    private View.OnClickListener mBtnBarcodeListClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Marks only the list button as selected, then swaps the list child into the
            // container; on API levels above 19 the child fragment manager is used, otherwise the
            // activity-level one.
            mBtnBarcodeManual.setSelected(false);
            mBtnBarcodeList.setSelected(true);
            if (mListOfCodeBarElement == null) {
                mListOfCodeBarElement = new ElementScannerListFragment();
                Bundle args = new Bundle();
                args.putParcelable("Control", mControlViewBean);
                mListOfCodeBarElement.setArguments(args);
                // Setting this fragment as target lets the list child call setResult here when an
                // item is tapped.
                mListOfCodeBarElement.setTargetFragment(ElementScannerKDCFragment.this, 0);
            }
            (Build.VERSION.SDK_INT > 19 ? getChildFragmentManager() : getFragmentManager()).beginTransaction().replace(R.id.container_barcode, mListOfCodeBarElement, BARCODE_LIST).commit();
        }

    };

    private View.OnClickListener mBtnBarcodeManualClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Mirrors the list listener: the manual button becomes the selected one and the
            // prebuilt manual child replaces whatever occupies the container.
            mBtnBarcodeManual.setSelected(true);
            mBtnBarcodeList.setSelected(false);
            (Build.VERSION.SDK_INT > 19 ? getChildFragmentManager() : getFragmentManager()).beginTransaction().replace(R.id.container_barcode, mBarcodeManualFragment, BARCODE_MANUAL).commit();
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_elementbarcodekdc;
    }

    @Override
    protected boolean hideResultLayout() {
        return false;
    }

    @Override
    protected void initOnCreateView() throws PlatformException {
        //init Views
        mBtnBarcodeManual = (TextView) mRootView.findViewById(R.id.element_barcode_manual_btn);
        mBtnBarcodeList = (TextView) mRootView.findViewById(R.id.element_barcode_list_btn);
        mHeader = (LinearLayout) mRootView.findViewById(R.id.header);



    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        // When the view bean carries no type control, it is read from the stored control by its
        // tablet id and written back to the bean, so getTitleFragment later finds it there.
        mTypeControl = mControlViewBean.getTypeControl();
        if (mTypeControl == null) {
            mTypeControl = ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet()).getTypeControl();
            mControlViewBean.setTypeControl(mTypeControl);
        }
        mTypeRecord = mRecordViewBean.getTypeRecord();
        // Replaces the bean's type record with the one loaded from the database by the same id.
        mTypeRecord = TypeRecordDAO.getInstance().findById(mTypeRecord.getId());
        if (mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {
            initGetResponsesWithWorkflowVersion();
        }
        // The tab buttons get listeners only in the pre-record phase while no element is chosen
        // yet; otherwise they stay inert with their default state.
        if (mRecordViewBean.isInPreRecordPhase() && mElement == null) {
            mBtnBarcodeManual.setSelected(true);
            mBtnBarcodeList.setSelected(false);

            mBtnBarcodeList.setOnClickListener(mBtnBarcodeListClickListener);
            mBtnBarcodeManual.setOnClickListener(mBtnBarcodeManualClickListener);
        }
        // Outside the pre-record phase the whole tab header is removed with GONE.
        if (!mRecordViewBean.isInPreRecordPhase()){
            hideHeaderBar();
        }

        // Passing false only refreshes the activity's result text for the current element; the
        // listener is not notified.
        setResult(mElement,false);

        // The manual child receives the same control under the "Control" key used for the list
        // child.
        mBarcodeManualFragment = new ElementScannerManualFragment();
        Bundle args = new Bundle();
        args.putParcelable("Control", mControlViewBean);
        mBarcodeManualFragment.setArguments(args);

    }

    public void onStart() {
        super.onStart();
        // The insert runs 100 ms later; the checks on the activity, the fragment manager,
        // mRootView and the container view stop the transaction when the screen has gone away in
        // the meantime, and commitAllowingStateLoss lets it go through even after state has been
        // saved.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT > 19) {
                    if (getActivity() != null && !getActivity().isFinishing() && getChildFragmentManager() !=null && mRootView != null && mRootView.findViewById(R.id.container_barcode) !=null)
                        getChildFragmentManager().beginTransaction().replace(R.id.container_barcode, mBarcodeManualFragment, BARCODE_MANUAL).commitAllowingStateLoss();
                } else {
                    if (getActivity() != null && !getActivity().isFinishing() && getFragmentManager() !=null && mRootView != null && mRootView.findViewById(R.id.container_barcode) !=null)
                        getFragmentManager().beginTransaction().replace(R.id.container_barcode, mBarcodeManualFragment, BARCODE_MANUAL).commitAllowingStateLoss();
                }
            }
        }, 100);
    }

    @Override
    protected String getTitleFragment() throws PlatformException {
        return mControlViewBean.getTypeControl().getName();
    }


    @Override
    protected String getSubtitleFragment() throws PlatformException {
        // The subtitle of control
        if (mControlViewBean == null
                || mControlViewBean.getTypeControl() == null
                || mControlViewBean.getTypeControl().getSubtitle() == null
                || mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty()) {
            return null;
        }

        return mControlViewBean.getTypeControl().getSubtitle();
    }


    @Override
    protected boolean showFooterBar() {
        return true;
    }

    /**
     * With an element, its label is shown with state true; with null, the default
     * R.string.title_result text is shown with state false. The activity must be a
     * ProcessusActivity, and nothing is shown while it is finishing.
     */
    protected void setResult(AbstractAuditedDataComponentEntity elt, boolean mustSave) {
        if (elt != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity)getActivity()).setResultTextWithState(elt.getLabel(),true);
            }

        }
        else {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity)getActivity()).setResultTextWithState(getString(R.string.title_result),false);
            }

        }
        // mElement is stored before the listener is notified, so the save path sees the new
        // element.
        mElement = elt;
        if (mustSave) {
            // Saving passes the control, this fragment and its updated response beans to the
            // listener.
            mListener.onItemSelected(this.mControlViewBean, ElementScannerKDCFragment.this, ElementScannerKDCFragment.this.getUpdateResponseBeans());
        }
    }

    public void hideHeaderBar() {
        if (mHeader != null)
            mHeader.setVisibility(View.GONE);
    }

    public AbstractAuditedDataComponentEntity getCurrentElement() {
        return mElement;
    }

    @Override
    public void onStop() {
        // Disconnects the manual child's scanner when this screen stops.
        if(mBarcodeManualFragment != null) {
            mBarcodeManualFragment.disconnect();
        }
        super.onStop();
    }

    /**
     * Builds a Record from the view bean; on PlatformException the error is logged and null is
     * returned.
     */
    public Record getCurrentRecord() {
        Record record = null;
        try {
            record = mRecordViewBean.create();
        }
        catch (PlatformException platformException) {
            mLogger.error("error during create record from recordBean ", platformException);
        }
        return record;
    }

    @Override
    protected EezyTraceElementFragment getFragment() {
        return this;
    }

    public boolean isInPreRecordPhase() {
        return mRecordViewBean.isInPreRecordPhase();
    }
}
