/*
 * Base fragment for workflow steps that record an element. initGetResponsesWithWorkflowVersion
 * reads the element, its type and its filter out of the current control's stored ELEMENT response.
 * getUpdateResponseBeans packs them back into a single response. The Next click listener joins the
 * two: it warns when no element is chosen, or it creates an element that has no id yet and reports
 * the new response to the listener before advancing. Subclasses supply, through getFragment, the
 * instance that is handed back to the listener.
 */
package com.seltaren.eezytrace.app.fragment.utils;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.enums.EnumElementList;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.filter.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EezyTraceElementFragment extends EezyTraceFragment {

    private static final Logger mLogger = Logger.getLogger(EezyTraceElementFragment.class);

    /** The workflow element recorded for the current context. */
    protected AbstractAuditedDataComponentEntity mElement;

    /** The type of the workflow element recorded for the current context. */
    protected EnumElementList mEnumElementList;

    /** The filter associated with the current workflow element. */
    protected Filter mFilter;

    /**
     * Reads the same three arguments as the parent, but without the parent's try/catch. A failed
     * read or cast therefore reaches the catch blocks of onActivityCreated, which log, open the
     * users screen and finish the activity.
     */
    @Override
    public void initControlsNavigation() {
        if (getArguments() != null) {
            mControlViewBean = (ControlViewBean) getArguments().getParcelable("Control");
            mNextCtrlViewBean = (ControlViewBean) getArguments().getParcelable("NextControl");
            mPreviousCtrlViewBean = (ControlViewBean) getArguments().getParcelable("PreviousControl");
            // A missing argument stores a null value under its key, which HashMap accepts, so the
            // map always holds all three keys once arguments exist.
            currentControls.put("Control", mControlViewBean);
            currentControls.put("NextControl", mNextCtrlViewBean);
            currentControls.put("PreviousControl", mPreviousCtrlViewBean);
        }
    }

    /**
     * Initializes the workflow element recorded for the current context.
     * 
     * @throws PlatformException
     */
    protected void initGetResponsesWithWorkflowVersion() throws PlatformException {
        // The cast is unchecked: a stored response that is not a Map fails here with
        // ClassCastException. A null response leaves the three fields as they were.
        Map<String, Object> preRecordResponseMap = ((Map<String, Object>) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.ELEMENT));
        if (preRecordResponseMap != null) {
            mEnumElementList = (EnumElementList) preRecordResponseMap.get("elementType");
            mElement = (AbstractAuditedDataComponentEntity) preRecordResponseMap.get("element");
            mFilter = (Filter) preRecordResponseMap.get("filter");
        }
    }

    /**
     * Builds the response beans holding the recorded element, its type and its filter.
     */
    protected List<ResponseBean> getUpdateResponseBeans() {
        List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
        Map<String, Object> resp = new HashMap<String, Object>();
        resp.put("element", mElement);
        // The type is always recomputed from mElement, overwriting the value loaded in
        // initGetResponsesWithWorkflowVersion, so the response never pairs an element with a stale
        // type.
        mEnumElementList = EnumElementList.getEnumType(mElement);
        resp.put("elementType", mEnumElementList);
        resp.put("filter", mFilter);
        ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.ELEMENT, resp);
        responseBeans.add(responseBean);
        return responseBeans;
    }

    @Override
    public OnClickListener getNextCtrlClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no element chosen, the step shows the control type's message and does not
                // navigate. A database error while building that message is only logged.
                if (mElement == null) {
                    try {
                        Toast.makeText(getActivity(), TypeControlHelper.getNoElementMessage(mTypeControl), Toast.LENGTH_LONG).show();
                    } catch (DatabaseException e) {
                        mLogger.error("Error during getNoElementMessage", e);
                    }
                } else {
                    // create the element if it is new, then go to the next control
                    try {
                        // A null id marks an element not yet stored. It is replaced by the created
                        // one, built from its label and the current filter, and the listener
                        // receives the updated response before onNextClicked. An element that is
                        // already stored goes straight to onNextClicked.
                        if (mElement.getId() == null) {
                            mElement = TypeControlHelper.createNewElement(mTypeControl, mElement.getLabel(), mFilter);
                            mListener.onItemSelected(mControlViewBean, getFragment(), getUpdateResponseBeans());
                        }
                        mListener.onNextClicked();
                    } catch (PlatformException e) {
                        mLogger.error("Error during create or update element", e);
                        Toast.makeText(getActivity(), "Error during update element", Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
    }

    /**
     * Supplies the fragment instance passed to onItemSelected along with the updated responses.
     */
    protected abstract EezyTraceElementFragment getFragment();
}
