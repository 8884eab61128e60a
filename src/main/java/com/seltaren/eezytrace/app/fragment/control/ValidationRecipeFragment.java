/*
 * Shows a read-only list of the current record's controls from the CONTROL phase and lets the user
 * validate the record. On activity creation it reloads the session record, fills the list through
 * inflateControls, then writes this control's response string into the ProcessusActivity result
 * bar. If that string is not empty, it is also sent back to the listener as a single TEXT
 * response. The footer's last-control button finishes every child record of the record and then
 * asks the listener to validate it.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.RecipeResumeAdapter;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.VerticalSpaceItemDecoration;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.util.ArrayList;
import java.util.List;

public class ValidationRecipeFragment extends EezyTraceFragment {

    private static final Logger mLogger = Logger.getLogger(ValidationRecipeFragment.class);
    
    private RecyclerView mResumeRecyclerView;
    /**
     * Assigned only when the record has a tablet id; otherwise it keeps its current value (null at
     * first), and the adapter receives that value unchanged.
     */
    List<Control> mControls;

    @Override
    protected int getLayoutResourceId() {

        return R.layout.fragment_with_recyclerview;
    }

    @Override
    protected boolean hideResultLayout() { return false; }

    @Override
    protected void initOnCreateView() {
        mResumeRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {

        // Must run before inflateControls, which reads the tablet id of mRecordViewBean, and
        // before the title is built, which may fall back to the record's type.
        mRecordViewBean = RecordHelper.getRecordWithSession(true);

        mResumeRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(3));


        // use a linear layout manager
        mResumeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        inflateControls();
        // The cast to ProcessusActivity and the result-bar call need an attached activity that is
        // not finishing; otherwise both are skipped, including the update below.
        if (getActivity() != null && !getActivity().isFinishing()) {
            String dateResponse = ControlHelper.getResponseToString(getActivity(), mControlViewBean);
            ((ProcessusActivity) getActivity()).setResultTextWithState(dateResponse, true);
            // The string is always shown with state true, but it is only pushed back as a response
            // when it is non-empty; null or "" leaves the stored responses untouched.
            if(dateResponse != null && dateResponse.length() > 0)
                updateControl(dateResponse);
        }
    }

    @Override
    protected String getTitleFragment() throws PlatformException {

        TypeRecord typeRecord;

        // A type record held by the session takes precedence over the record's own type; with
        // neither, getName fails on null.
        if(SessionApplication.getInstance().getTypeRecord() != null) {
            typeRecord = SessionApplication.getInstance().getTypeRecord();
        }
        else {
            typeRecord = mRecordViewBean.getTypeRecord();
        }
        return typeRecord.getName();
    }

    @Override
    protected String getSubtitleFragment() throws PlatformException {
        return mTypeControl != null && mTypeControl.getSubtitle() != null
                && !mTypeControl.getSubtitle().trim().isEmpty()
                ? mTypeControl.getSubtitle() : null;
    }

    @Override
    protected boolean showFooterBar() { return true; }

    @Override
    public View.OnClickListener getNextLastCtrlClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The record is read again at click time instead of using mRecordViewBean, so
                    // the click acts on whatever record the session holds then.
                    RecordViewBean record = RecordHelper.getRecordWithSession(true);

                    // find children records
                    List<Record> childrenRecords = RecordDAO.getInstance().findChildRecordsWithParentRecordId(record.getIdOnTablet());
                    if(childrenRecords != null) {
                        for(Record childRecord : childrenRecords) {
                            // A PlatformException from one child leaves the loop, so the children
                            // after it stay unfinished; the error is only logged.
                            RecordHelper.finishChildRecord(childRecord);
                        }
                    }
                }
                catch (DatabaseException e) {
                    mLogger.error(getActivity(), "Error while getting children records of recipe Record " + e.toString());
                } catch (PlatformException e) {
                    mLogger.error(getActivity(), "Error while updating child record state " + e.toString());
                }

                // Validate the record
                if (mListener != null) {
                    // Validation is requested even when looking up or finishing the children
                    // failed.
                    mListener.onValidationItemSelected();
                }
            }
        };
    }

    private void inflateControls() {
        try {
            if(mRecordViewBean.getIdOnTablet() != null) {
                mControls = ControlDAO.getInstance().findByRecordAndPhase(mRecordViewBean.getIdOnTablet(), EnumPhaseTypeControl.CONTROL);
            }
            if(mResumeRecyclerView != null) {
                // On a DatabaseException this line is not reached, so the list keeps its previous
                // adapter, or has none.
                mResumeRecyclerView.setAdapter(new RecipeResumeAdapter(getActivity(), mControls, mRecordViewBean));
            }
        } catch (DatabaseException e) {
            mLogger.error(getActivity(), "Error during inflate controls", e);
        }
    }

    private void updateControl(String date) {
        // Each call sends exactly one TEXT response, so a result string of "12/03" becomes a
        // one-element list holding that text.
        ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.TEXT, date);
        List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
        responseBeans.add(responseBean);
        mListener.onItemSelected(mControlViewBean, this, responseBeans);
    }
}
