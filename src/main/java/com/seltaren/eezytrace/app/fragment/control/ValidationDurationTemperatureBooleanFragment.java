/*
 * Adds OK and KO image buttons to the duration and temperature validation screen so the user can
 * record a boolean conformity. Both init hooks run the parent's version first, then find the
 * buttons, wire them for open records and preselect one from the control's SUCCESS or FAILURE
 * state. A click selects exactly one button, shows the conforming or non-conforming text and sends
 * a BOOLEAN response to the listener.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.view.View;
import android.widget.ImageButton;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.common.TypeResponse;

import java.util.ArrayList;
import java.util.List;

public class ValidationDurationTemperatureBooleanFragment extends ValidationDurationTemperatureFragment {

    private ImageButton mValuesOK;
    private ImageButton mValuesKO;

    /**
     * The tag is compared, ignoring case, with the value_conforme string. Any other tag counts as
     * KO, so exactly one button ends up selected.
     */
    private View.OnClickListener mClickedHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean conformity = false;
            String valueSelect = v.getTag().toString();
            if(valueSelect.equalsIgnoreCase(getString(R.string.value_conforme))) {
                conformity = true;
            }
            mValuesOK.setSelected(conformity);
            mValuesKO.setSelected(!conformity);

            // Update Result UI
            setResult(conformity);

            // Trigger Control Update
            updateControl(conformity);
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_validation_duration_temperature_boolean;
    }

    @Override
    protected void initOnCreateView() throws PlatformException {
        // The parent's views are set up first, and only then are the two buttons looked up from
        // the same root view.
        super.initOnCreateView();

        mValuesOK = ((ImageButton) mRootView.findViewById(R.id.valuesOK));
        mValuesKO = ((ImageButton) mRootView.findViewById(R.id.valuesKO));
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        super.initOnActivityCreated();

        if (mRecordViewBean != null
                && !mRecordViewBean.isFinished()
                && !mRecordViewBean.isBeingFinalized()) {
            mValuesOK.setOnClickListener(mClickedHandler);
            mValuesKO.setOnClickListener(mClickedHandler);
        }
        // Selection is restored from the control's state id, not from stored responses. A state
        // other than SUCCESS or FAILURE leaves both buttons as the layout defines them.
        if(mControlViewBean.getState() != null) {
            if(EnumControlState.SUCCESS.equals(EnumControlState.getState(mControlViewBean.getState().getId()))) {
                mValuesOK.setSelected(true);
                mValuesKO.setSelected(false);
            } else if(EnumControlState.FAILURE.equals(EnumControlState.getState(mControlViewBean.getState().getId()))) {
                mValuesOK.setSelected(false);
                mValuesKO.setSelected(true);
            }
        }
    }

    /**
     * The second argument passed to setResultTextWithState differs by branch: true for conforming
     * and false for non-conforming. The non-conforming branch also sets the third state flag.
     */
    private void setResult(boolean conforme) {
        if (conforme) {
            if(getActivity()!=null && !getActivity().isFinishing()){
                ((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.value_conforme),true);
            }
        } else {
            if(getActivity()!=null && !getActivity().isFinishing()){
                ((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.value_non_conforme),false);
                ((ProcessusActivity) getActivity()).setResultTextStates(false,false,true);
            }
        }
    }

    /**
     * Update the controlViewBean responses
     *
     * @param conformity - OK ou KO
     */
    private void updateControl(boolean conformity) {
        ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.BOOLEAN, conformity);
        // The response is marked with setUpdateResponse(false) before dispatch, which the
        // threshold fragment's response does not do. It is then sent to the listener as a
        // one-element list.
        responseBean.setUpdateResponse(false);
        List<ResponseBean> responseBeans = new ArrayList<>();
        responseBeans.add(responseBean);
        mListener.onItemSelected(mControlViewBean, this, responseBeans);
    }
}
