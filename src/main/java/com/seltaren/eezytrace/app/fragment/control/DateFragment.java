/*
 * Shows a date control as a DatePicker, saves the chosen day as a single DATE response through the
 * host listener, and echoes that day as short text in the ProcessusActivity result bar.
 * initOnCreateView binds the views first. initOnActivityCreated then either seeds the picker from
 * a stored response or, for an open record with no response, saves the picker's current date
 * through initPicker. The change listener is attached only while the record is open; otherwise the
 * picker is initialised without it and disabled. Each date change runs updateControl and then
 * setResult, so the stored response and the displayed text stay on the same day.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DateFragment extends EezyTraceFragment {

	private static final Logger mLogger = Logger.getLogger(DateFragment.class);

	private DatePicker mDatePicker;
	private LinearLayout mDescriptionLayout;
	private TextView mDescriptionTypeControl;
	/**
	 * Loaded from TypeControlDAO by the bean's type control id, and used only to read the
	 * description text.
	 */
	private TypeControl mTypeControl;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_ctrl_date;
	}

	@Override
	protected void initOnCreateView() throws PlatformException {
		mDatePicker = (DatePicker) mRootView.findViewById(R.id.datePicker);
		// Blocking descendant focus stops the picker's inner fields from taking keyboard focus.
		mDatePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mDescriptionLayout = (LinearLayout) mRootView.findViewById(R.id.descriptionLayout);
		mDescriptionTypeControl = (TextView) mRootView.findViewById(R.id.descriptionTypeControl);
	}

	@Override
	protected boolean hideResultLayout() {
		return false;
	}

	@Override
	protected void initOnActivityCreated() throws PlatformException {
		// cal starts at the current instant and moves only when a stored date exists, so a
		// read-only control with no response shows today.
		Calendar cal = GregorianCalendar.getInstance();
		try {
			// With no stored response on an editable record, the picker's initial date is saved at
			// once, so an untouched control still carries a response.
			if (mControlViewBean.getResponses() == null || mControlViewBean.getResponses().isEmpty()) {
				// The picker has not been given a date by init yet, so initPicker saves whatever
				// date the picker shows at this moment, not cal.
				if (mRecordViewBean != null && !mRecordViewBean.isFinished() && !mRecordViewBean.isBeingFinalized()) {
					initPicker();
				}
			}
			else {
				// A null response leaves cal at the current instant.
				Date response = (Date) ControlHelper.getResponse(mControlViewBean);
				if (response != null) {
					cal.setTime(response);
				}
			}
		}
		catch (PlatformException e) {
			// The failure is only logged, so setup continues and the picker is initialised from
			// cal as it stands.
			mLogger.error(getActivity(), "error during validation date", e);
		}
		mTypeControl = TypeControlDAO.getInstance().findById(mControlViewBean.getTypeControl().getId());
		// The description is shown only when it is not blank; the null check on mDescriptionLayout
		// lets a layout without that view skip the block.
		if (mTypeControl.getDescription() != null && !mTypeControl.getDescription().trim().isEmpty() && mDescriptionLayout != null) {
			mDescriptionLayout.setVisibility(View.VISIBLE);
			mDescriptionTypeControl.setText(mTypeControl.getDescription());
		}
		// Check if the record is finished and control readonly
		if (mRecordViewBean == null || mRecordViewBean.isFinished() || mRecordViewBean.isBeingFinalized()) {
			// With a null listener, date changes are neither saved nor echoed to the result bar.
			mDatePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
			mDatePicker.setEnabled(false);
		}
		else {
			// Only this branch attaches mOnDataChangeListener, so only an open record writes
			// picker changes back to the control.
			mDatePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
					mOnDataChangeListener);
		}
		// setResult reads the picker back, so the result text shows the date that init just
		// applied.
		setResult();
	}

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
		// Returns null when the subtitle is missing or blank, so an empty subtitle is never passed
		// on.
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
	 * Listener for day/Month/year change in date picker
	 */
	private DatePicker.OnDateChangedListener mOnDataChangeListener = new DatePicker.OnDateChangedListener() {

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			try {
				// getInstance carries the current time of day, and set changes only the year,
				// month and day, so the saved instant keeps the clock time. For example, picking 5
				// March at 14:30 saves 5 March 14:30 local. monthOfYear is zero-based like
				// Calendar.MONTH, so it is passed through unchanged.
				Calendar calendar = GregorianCalendar.getInstance();
				calendar.set(year, monthOfYear, dayOfMonth);
				updateControl(calendar.getTime());
				setResult();
			}
			catch (PlatformException e) {
				mLogger.error(getActivity(), "Error during update control", e);
			}
		}
	};

	/**
	 * Method to assign date text to Result view
	 */
	private void setResult() {
		// getMonth is zero-based, matching Calendar.set, so no offset is applied.
		int day = mDatePicker.getDayOfMonth();
		int month = mDatePicker.getMonth();
		int year = mDatePicker.getYear();

		Calendar calendar = GregorianCalendar.getInstance();
		calendar.set(year, month, day);

		String dateResponse = FormaterHelper.getShortDate(getActivity(), calendar.getTime());
		if (getActivity() != null && !getActivity().isFinishing()) {
			((ProcessusActivity) getActivity()).setResultTextWithState(dateResponse, true);
		}
	}

	/**
	 * Method to initial date if no date stored
	 * 
	 * @throws PlatformException
	 */
	protected void initPicker() throws PlatformException {
		// Builds the same single DATE response as updateControl, but from the date the picker
		// already shows. The value is formatted by FormaterHelper.getUTCDate.
		int day = mDatePicker.getDayOfMonth();
		int month = mDatePicker.getMonth();
		int year = mDatePicker.getYear();

		Calendar calendar = GregorianCalendar.getInstance();
		calendar.set(year, month, day);

		ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.DATE, FormaterHelper.getUTCDate(calendar.getTime()));

		List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
		responseBeans.add(responseBean);

		mListener.onItemSelected(mControlViewBean, this, responseBeans);
	}

	/**
	 * Method to update value in control
	 * 
	 * @param date
	 * @throws PlatformException
	 */
	private void updateControl(Date date) throws PlatformException {
		ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.DATE, FormaterHelper.getUTCDate(date));

		List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
		responseBeans.add(responseBean);

		mListener.onItemSelected(mControlViewBean, this, responseBeans);
	}
}
