/*
 * Shows a control that takes a conforming or non-conforming answer through two image buttons and
 * reports each change to mListener as a list of ResponseBean. initOnActivityCreated loads the
 * control type, from ControlDAO when the bean lacks it. It then shows the description, restores a
 * saved BOOLEAN response, and attaches click handlers only for an editable record. A click selects
 * one button, or clears the answer when the already selected button is tapped again, then updates
 * the result text in the hosting ProcessusActivity. Subclasses extend the sent responses by
 * overriding getUpdateResponses and read mInputValue to learn whether an answer exists.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.ArrayList;
import java.util.List;

/**
 * BooleanFragment represent a item who get a choice boolean
 *
 */
public class BooleanFragment extends EezyTraceFragment {

	private LinearLayout mButtonsLayout;
	private ImageButton mValuesOK;
	private ImageButton mValuesKO;
	protected LinearLayout mDescriptionLayout;
	protected TextView mDescriptionTypeControl;

	/**
	 * Holds the last clicked side. It is set before updateControl so that getUpdateResponses sends
	 * it, and it is not reset when an answer is cleared.
	 */
	private boolean mConforme;
	
	/**
	 * The local user from the session, fetched again on each view creation.
	 */
	protected User user;

	private TypeControl mTypeControl;
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_ctrl_boolean;
	}
	
	/**
     * Permet d'cacher l'affichage du r‚sutat dans le EezyTraceFragment
     * 
     * @return
     */
    @Override
    protected boolean hideResultLayout() {
        return false;
    }
	    
	@Override
	protected void initOnCreateView() throws PlatformException {
		mButtonsLayout = (LinearLayout) mRootView.findViewById(R.id.buttonsLayout);
		mValuesOK = (ImageButton) mRootView.findViewById(R.id.valuesOK);
		mValuesKO = (ImageButton) mRootView.findViewById(R.id.valuesKO);
		mDescriptionLayout = (LinearLayout) mRootView.findViewById(R.id.descriptionLayout);
		mDescriptionTypeControl = (TextView) mRootView.findViewById(R.id.descriptionTypeControl);
		user = SessionApplication.getInstance().getUserLocal();
	}

	@Override
	protected void initOnActivityCreated() throws PlatformException {
		mTypeControl = mControlViewBean.getTypeControl();
		if (mTypeControl == null) {
			// The type fetched by id is cached on the bean, so later calls such as
			// getTitleFragment find it there.
			mTypeControl = ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet()).getTypeControl();
			mControlViewBean.setTypeControl(mTypeControl);
		}
		// The description appears only when it is non-blank and the layout holds a description
		// area; the null check covers layouts without that view.
		if (mTypeControl.getDescription() != null && !mTypeControl.getDescription().trim().isEmpty() && mDescriptionLayout != null) {
			mDescriptionLayout.setVisibility(View.VISIBLE);
			mDescriptionTypeControl.setText(mTypeControl.getDescription());
		}
		// With a description, the buttons sit side by side, each with zero width and full height.
		if (mTypeControl.getDescription() != null && !mTypeControl.getDescription().trim().isEmpty()) {
			mButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams paramsOKGoodMeasure = (LinearLayout.LayoutParams) mValuesOK.getLayoutParams();
			paramsOKGoodMeasure.width = 0;
			paramsOKGoodMeasure.height = LinearLayout.LayoutParams.MATCH_PARENT;
			mValuesOK.setLayoutParams(paramsOKGoodMeasure);

			LinearLayout.LayoutParams paramsKOGoodMeasure = (LinearLayout.LayoutParams) mValuesKO.getLayoutParams();
			paramsKOGoodMeasure.width = 0;
			paramsKOGoodMeasure.height = LinearLayout.LayoutParams.MATCH_PARENT;
			mValuesKO.setLayoutParams(paramsKOGoodMeasure);
		}
		// A missing, finished or finalizing record leaves the buttons without listeners, so the
		// answer is read-only.
		if (mRecordViewBean == null || mRecordViewBean.isFinished() || mRecordViewBean.isBeingFinalized()) {
			// do nothing
		} else {
			mValuesOK.setOnClickListener(mClickedHandler);
			mValuesKO.setOnClickListener(mClickedHandler);
		}
		
		// set Conforme result
		Boolean response = null;
		if (mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {
			// find TypeResponse
			response = (Boolean) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.BOOLEAN);
			// A saved true selects OK and a saved false selects KO. mInputValue gets "true" or
			// "false" here, while clicks store the button tag instead.
			if (response != null) {
				// update input buttons
				mValuesOK.setSelected(response);
				mValuesKO.setSelected(!response);
				mInputValue = String.valueOf(response);
			}
		}
		// Also runs with null, so a control without a saved answer resets the result states.
		setResult(response);
	}

	@Override
	protected String getTitleFragment() {
		// Expects the type control already set on the bean, as initOnActivityCreated ensures.
		return mControlViewBean.getTypeControl().getName();
	}
	
	@Override
	protected String getSubtitleFragment() throws PlatformException {
		// A missing or blank subtitle yields null rather than an empty string.
		return mControlViewBean != null && mControlViewBean.getTypeControl() != null && mControlViewBean.getTypeControl().getSubtitle() != null && !mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty()
				? mControlViewBean.getTypeControl().getSubtitle() : null;
	}
	
	@Override
	protected boolean showFooterBar() {
		return true;
	}

	private View.OnClickListener mClickedHandler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mConforme = false;
			Boolean conforme = null;
			
			// Each button's tag names its value. Only a tag equal to value_conforme, ignoring
			// case, counts as conforming; any other tag counts as non-conforming.
			final String valueSelect = v.getTag().toString();
			if (valueSelect.equalsIgnoreCase(getString(R.string.value_conforme))) {
				// the object clicked is in good measure
				mConforme = true;
			}
			// Tapping the button that is already selected withdraws the answer: conforme stays
			// null and a cleared BOOLEAN response is sent.
			if (mConforme && mValuesOK.isSelected()) {
				// unselected the button and reinit control
				mValuesOK.setSelected(false);
				reInitControl();
			} else if (!mConforme && mValuesKO.isSelected()) {
				// unselected the button and reinit control
				mValuesKO.setSelected(false);
				reInitControl();
			} else {
				// set good measure
				mValuesOK.setSelected(mConforme);
				mValuesKO.setSelected(!mConforme);
				conforme = mConforme;
				// update control
				updateControl();
			}
			
			// the answer given, read by the subclasses before they push a later date or duration
			mInputValue = conforme == null ? null : valueSelect;
			// set result
			setResult(conforme);
		}
	};
	
	/**
	 * Mirrors the answer in the hosting ProcessusActivity. Null resets all three result states,
	 * true shows the conforming text, and false shows the non-conforming text and sets the third
	 * state. Each branch skips the call when no activity is attached or it is finishing, and the
	 * host must be a ProcessusActivity for the cast.
	 */
	private void setResult(Boolean conforme) {
		// no choice: reset the result states
		if (conforme == null) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				((ProcessusActivity) getActivity()).setResultTextStates(false, false, false);
			}
		}
		// fill this box with the CONFORME result
		else if (conforme) {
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
	 * Null until an answer exists; subclasses test it to decide whether to push their extra value
	 * at once.
	 */
	protected String mInputValue = null;
	
	protected void reInitControl() {
		// A withdrawn answer sends this single BOOLEAN response with a false flag and no value.
		ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.BOOLEAN, null);
		List<ResponseBean> responseBeans = new ArrayList<>();
		responseBeans.add(responseBean);
		mListener.onItemSelected(mControlViewBean, this, responseBeans);
	}
	
	private void updateControl() {
		// Goes through getUpdateResponses so that an override can add responses to the same
		// update.
		mListener.onItemSelected(mControlViewBean, this, getUpdateResponses());
	}
	
	/**
	 * returns responses beans to update
	 * 
	 * @return
	 */
	protected List<ResponseBean> getUpdateResponses() {
		// Builds a fresh list on each call, so overrides may append to it.
		List<ResponseBean> responseBeans = new ArrayList<>();
		ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.BOOLEAN, mConforme);
		responseBeans.add(responseBean);
		return responseBeans;
	}

}
