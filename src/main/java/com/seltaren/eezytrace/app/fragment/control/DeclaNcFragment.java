/*
 * Handles a non-conformity declaration with one toggle button. Selecting the button records a
 * BOOLEAN response of false and shows the non-conforme text; deselecting it sends a reset response
 * and restores the neutral title. initOnActivityCreated resolves the type control, shows or hides
 * its description, and attaches the click handler only for an open record. It also restores the
 * button from a stored BOOLEAN response. The click handler, updateControl, resetControl and
 * setResult share mConforme, which the click handler sets only to null or false. The conforme
 * branch of setResult is therefore reached only from a stored true response.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.ArrayList;
import java.util.List;

public class DeclaNcFragment extends EezyTraceFragment {

	private ImageButton mValuesKO;
	private TextView mDescriptionTypeControl;
	private TypeControl mTypeControl;
	protected String mInputValue = null;
	/**
	 * null means nothing is declared and false means non-conforme. This is the value that
	 * getUpdateResponses puts in the BOOLEAN response.
	 */
	private Boolean mConforme;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_ctrl_decla_nc;
	}

	@Override
	protected void initOnCreateView() throws PlatformException {
		mValuesKO = (ImageButton) mRootView.findViewById(R.id.valuesKO);
		mDescriptionTypeControl = (TextView) mRootView.findViewById(R.id.descriptionTypeControl);
	}

	@Override
	protected boolean hideResultLayout() {
		return false;
	}

	@Override
	protected void initOnActivityCreated() throws PlatformException {
		mTypeControl = mControlViewBean.getTypeControl();
		if (mTypeControl == null) {
			// When the bean has no type control, it is loaded through the control stored under the
			// bean's tablet id. It is then written back to the bean, so getTitleFragment and
			// getSubtitleFragment can read it later.
			mTypeControl = ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet()).getTypeControl();
			mControlViewBean.setTypeControl(mTypeControl);
		}
		if (mTypeControl.getDescription() != null && !mTypeControl.getDescription().trim().isEmpty()) {
			mDescriptionTypeControl.setText(mTypeControl.getDescription());
		}
		else {
			// Hides the text view when the description is missing or blank.
			mDescriptionTypeControl.setVisibility(View.GONE);
		}
		// Without this listener the button cannot be toggled, which keeps a finished, finalizing
		// or absent record read-only.
		if (mRecordViewBean != null && !mRecordViewBean.isFinished() && !mRecordViewBean.isBeingFinalized()) {
			mValuesKO.setOnClickListener(mClickedHandler);
		}
		Boolean response = null;
		if (mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {
			response = (Boolean) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.BOOLEAN);
			if (response != null) {
				// The button is selected when the stored value is false (not conforme); a stored
				// true leaves it unselected.
				mValuesKO.setSelected(!response);
			}
		}

		// response stays null when nothing is stored or no BOOLEAN response is found, which shows
		// the neutral title.
		setResult(response);
	}

	/**
	 * Listener for KO button
	 */
	private View.OnClickListener mClickedHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button's selected state decides the toggle. A selected button means a
			// non-conformity is declared, so a click clears it and sends the reset response;
			// otherwise the click declares one with mConforme set to false.
			if (mValuesKO.isSelected()) {
				mValuesKO.setSelected(false);
				mConforme = null;
				resetControl();
			}
			else {
				mValuesKO.setSelected(true);
				mConforme = false;
				updateControl();
			}
			// mConforme is updated before this call, so the result bar matches the response just
			// sent.
			setResult(mConforme);
		}
	};

	@Override
	protected String getTitleFragment() {
		return mControlViewBean.getTypeControl().getName();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment#getSubtitleFragment()
	 */
	@Override
	protected String getSubtitleFragment() throws PlatformException {
		String result = null;
		if (mControlViewBean != null && mControlViewBean.getTypeControl() != null
				&& mControlViewBean.getTypeControl().getSubtitle() != null && !mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty()) {
			result = mControlViewBean.getTypeControl().getSubtitle();
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment#showFooterBar()
	 */
	@Override
	protected boolean showFooterBar() {
		return true;
	}

	/**
	 * Method to set result text in description bar
	 * 
	 * @param conforme
	 */
	private void setResult(Boolean conforme) {
		// null restores the default title and clears all three result states. false shows the
		// non-conforme text and sets only the third state. true shows the conforme text and leaves
		// the states as they were.
		if (conforme == null) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.title_result), true);
				((ProcessusActivity) getActivity()).setResultTextStates(false, false, false);
			}

		}
		else if (conforme) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.value_conforme), true);
			}
		}
		else {
			if (getActivity() != null && !getActivity().isFinishing()) {
				((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.value_non_conforme), true);
				((ProcessusActivity) getActivity()).setResultTextStates(false, false, true);
			}
		}
	}

	/**
	 * Update control value
	 */
	private void updateControl() {
		mListener.onItemSelected(mControlViewBean, this, getUpdateResponses());
	}

	/**
	 * Reset control
	 */
	private void resetControl() {
		mListener.onItemSelected(mControlViewBean, this, getResetResponses());
	}

	/**
	 * Builds one BOOLEAN response carrying mConforme, so mConforme must be set before this call,
	 * as onClick does.
	 */
	protected List<ResponseBean> getUpdateResponses() {
		List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
		ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.BOOLEAN, mConforme);
		responseBeans.add(responseBean);
		return responseBeans;
	}

	/**
	 * Builds one BOOLEAN response with a false flag and a null value, and resetControl sends it to
	 * clear the declaration.
	 */
	protected List<ResponseBean> getResetResponses() {
		List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
		ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.BOOLEAN, null);
		responseBeans.add(responseBean);
		return responseBeans;
	}

}
