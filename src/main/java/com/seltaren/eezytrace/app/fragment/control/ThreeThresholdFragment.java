/*
 * Lets the user rate a threshold control as green, yellow or red, shows the resulting conformity
 * in the hosting ProcessusActivity and passes the chosen value to the listener. On activity
 * creation it takes the control type from the bean or, failing that, from the database. It lays
 * the buttons out side by side when the type has a description, and wires clicks only for an open
 * record. It then restores the selection from any stored THRESHOLD response. A click updates the
 * button selection, then calls setResult, then updateControl.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.enums.EnumThreshold;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.ArrayList;
import java.util.List;

public class ThreeThresholdFragment extends EezyTraceFragment {

    private LinearLayout mButtonsLayout;
    private Button mValuesGreen;
    private Button mValuesYellow;
    private Button mValuesRed;
    private LinearLayout mDescriptionLayout;
    private TextView mDescriptionTypeRecord;

    private TypeControl mTypeControl;

    /**
     * Shared by all three buttons, it matches the clicked view's tag against the tag string
     * resources, ignoring case. Green and yellow count as conforming and red does not. A tag
     * matching none of them leaves the selection unchanged, reports non-conforming and sends a
     * null threshold response.
     */
    private View.OnClickListener mClickedHandler = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            boolean conforme = false;
            EnumThreshold response = null;
            String valueSelect = view.getTag().toString();
            if(valueSelect.equalsIgnoreCase(getString(R.string.tag_green))) {
                conforme = true;
                mValuesGreen.setSelected(true);
                mValuesYellow.setSelected(false);
                mValuesRed.setSelected(false);
                response = EnumThreshold.GREEN;
            } else if (valueSelect.equalsIgnoreCase(getString(R.string.tag_yellow))) {
                conforme = true;
                mValuesGreen.setSelected(false);
                mValuesYellow.setSelected(true);
                mValuesRed.setSelected(false);
                response = EnumThreshold.YELLOW;
            } else if (valueSelect.equalsIgnoreCase(getString(R.string.tag_red))) {
                mValuesGreen.setSelected(false);
                mValuesYellow.setSelected(false);
                mValuesRed.setSelected(true);
                response = EnumThreshold.RED;
            }
            // Update Result UI
            setResult(conforme);

            // Trigger Control Update
            updateControl(response);
        }

    };

    /**
     * Text passed to the activity by setResult when conformity is unknown.
     */
    private String mInputValue = null;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_three_threshold;
    }

    @Override
    protected boolean hideResultLayout() {
        return false;
    }

    @Override
    protected void initOnCreateView() throws PlatformException {
        // Views are looked up once here and reused by initOnActivityCreated and the click handler,
        // which both run later and need these fields set.
        mButtonsLayout = (LinearLayout) mRootView.findViewById(R.id.buttonsLayout);
        mValuesGreen = (Button) mRootView.findViewById(R.id.valuesGreen);
        mValuesYellow = (Button) mRootView.findViewById(R.id.valuesYellow);
        mValuesRed = (Button) mRootView.findViewById(R.id.valuesRed);
        mDescriptionLayout = (LinearLayout) mRootView.findViewById(R.id.descriptionLayout);
        mDescriptionTypeRecord = (TextView) mRootView.findViewById(R.id.descriptionTypeRecord);
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        // The type cached on the bean is preferred. Otherwise the stored control is loaded by its
        // tablet id, and its type is cached back on the bean so later calls such as
        // getTitleFragment can read it there.
        mTypeControl = mControlViewBean.getTypeControl();
        if (mTypeControl == null) {
            // Get the typeControl from DB
            mTypeControl = ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet()).getTypeControl();
            mControlViewBean.setTypeControl(mTypeControl);
        }

        // A non-blank description switches the buttons to one horizontal row. Each button gets
        // zero width and full height, the LinearLayout convention for sharing the row by weight,
        // and the description text is shown below them.
        if (mTypeControl.getDescription() != null && !mTypeControl.getDescription().trim().isEmpty()) {
            mButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams paramsGreen = (LinearLayout.LayoutParams) mValuesGreen.getLayoutParams();
            paramsGreen.width = 0;
            paramsGreen.height = LinearLayout.LayoutParams.MATCH_PARENT;
            mValuesGreen.setLayoutParams(paramsGreen);

            LinearLayout.LayoutParams paramsYellow = (LinearLayout.LayoutParams) mValuesYellow.getLayoutParams();
            paramsYellow.width = 0;
            paramsYellow.height = LinearLayout.LayoutParams.MATCH_PARENT;
            mValuesYellow.setLayoutParams(paramsYellow);

            LinearLayout.LayoutParams paramsRed = (LinearLayout.LayoutParams) mValuesRed.getLayoutParams();
            paramsRed.width = 0;
            paramsRed.height = LinearLayout.LayoutParams.MATCH_PARENT;
            mValuesRed.setLayoutParams(paramsRed);

            mDescriptionLayout.setVisibility(View.VISIBLE);
            mDescriptionTypeRecord.setText(mTypeControl.getDescription());
        }

        // Clicks are wired only while a record exists and is neither finished nor being finalized.
        // Otherwise the buttons only display the stored state.
        if (mRecordViewBean != null
                && !mRecordViewBean.isFinished()
                && !mRecordViewBean.isBeingFinalized()) {
            mValuesGreen.setOnClickListener(mClickedHandler);
            mValuesYellow.setOnClickListener(mClickedHandler);
            mValuesRed.setOnClickListener(mClickedHandler);
        }

        // A null value means conformity is unknown. With no stored responses all three buttons are
        // marked selected, and setResult(null) shows mInputValue and clears the three result
        // states. A stored GREEN or YELLOW maps to conforming and RED to non-conforming. A null
        // response keeps the layout's selection and leaves conformity unknown.
        Boolean conforme = null;
        if(mControlViewBean.getResponses() == null || mControlViewBean.getResponses().isEmpty()) {
            mValuesGreen.setSelected(true);
            mValuesYellow.setSelected(true);
            mValuesRed.setSelected(true);
        }
        else {
            EnumThreshold response = (EnumThreshold) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.THRESHOLD);
            if(response != null) {
                switch(response) {
                    case GREEN:
                        mValuesGreen.setSelected(true);
                        mValuesYellow.setSelected(false);
                        mValuesRed.setSelected(false);
                        conforme = true;
                        break;
                    case YELLOW:
                        mValuesGreen.setSelected(false);
                        mValuesYellow.setSelected(true);
                        mValuesRed.setSelected(false);
                        conforme = true;
                        break;
                    case RED:
                        mValuesGreen.setSelected(false);
                        mValuesYellow.setSelected(false);
                        mValuesRed.setSelected(true);
                        conforme = false;
                        break;
                    default:
                        break;
                }
            }
        }

        // Update Result UI
        setResult(conforme);
    }

    @Override
    protected String getTitleFragment() {
        // There is no null check here, so the type must already be on the bean;
        // initOnActivityCreated guarantees this by caching it.
        return mControlViewBean.getTypeControl().getName();
    }

    @Override
    protected String getSubtitleFragment() throws PlatformException {
        // The subtitle is returned only when it is non-blank. A missing bean, type or subtitle, or
        // one made only of spaces, yields null.
        if (mControlViewBean != null && mControlViewBean.getTypeControl() != null
                && mControlViewBean.getTypeControl().getSubtitle() != null && !mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty()) {
            return mControlViewBean.getTypeControl().getSubtitle();
        } else {
            return null;
        }
    }

    @Override
    protected boolean showFooterBar() {
        return true;
    }

    /**
     * The three cases are null, true and false. Null shows mInputValue and turns all three result
     * states off. True shows the conforming text. False shows the non-conforming text and sets
     * only the third state flag. Each branch is skipped when the activity is gone or finishing,
     * and the cast assumes the host is a ProcessusActivity.
     */
    private void setResult(Boolean conforme) {
        if (conforme == null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) getActivity()).setResultTextWithState(mInputValue, true);
                ((ProcessusActivity) getActivity()).setResultTextStates(false, false, false);
            }
        } else if (conforme) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.value_conforme), true);
            }
        } else {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.value_non_conforme), true);
                ((ProcessusActivity) getActivity()).setResultTextStates(false, false, true);
            }
        }
    }

    /**
     * Update the controlViewBean responses
     *
     * @param response - The 3 thresHold response
     */
    private void updateControl(EnumThreshold response) {
        // The threshold value is wrapped as a single THRESHOLD response in a new list. It is
        // handed to the listener together with the control bean and this fragment.
        ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.THRESHOLD, response);
        List<ResponseBean> responseBeans = new ArrayList<>();
        responseBeans.add(responseBean);
        mListener.onItemSelected(mControlViewBean, this, responseBeans);
    }
}
