/*
 * Adds a date picker to the inherited boolean control, so the chosen date travels with the boolean
 * answer. Both init hooks call the superclass first, then bind the picker and set up a calendar
 * from the stored DATE answer, or from today at midnight when there is none. While the record is
 * open the picker is live: each change updates mCalendar and resends the date once the inherited
 * mInputValue holds a value. getUpdateResponses appends the date to the parent's response list.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.common.TypeResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Boolean control fragment with a date picker
 */
public class BooleanDateFragment extends BooleanFragment {
	/**
	 * The date picker
	 */
	private DatePicker mDatePicker;
	/**
	 * The calendar picker
	 */
	private Calendar mCalendar;
	/**
	 * OnDateChanged listener
	 */
	private DatePicker.OnDateChangedListener mOnDataChangeListener = new DatePicker.OnDateChangedListener() {				
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker gives a zero-based month, which is what Calendar.set expects; the
			// existing time fields are kept.
			mCalendar.set(year, monthOfYear, dayOfMonth);
			// No date is sent until the boolean part holds an input value, so picking a date first
			// only changes mCalendar.
			if (mInputValue != null && !mInputValue.isEmpty()) {
				updateControl();
			}
		}
	};
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_ctrl_boolean_date;
	}

	@Override
	protected void initOnCreateView() throws PlatformException {
		// The superclass runs first and binds its views, then the description fields are rebound
		// to this layout's views.
		super.initOnCreateView();
		
		mDatePicker = (DatePicker) mRootView.findViewById(R.id.datePicker);
		mDescriptionLayout = (LinearLayout) mRootView.findViewById(R.id.descriptionLayout);
		mDescriptionTypeControl = (TextView) mRootView.findViewById(R.id.descriptionTypeControl);
	}

	@Override
	public void initOnActivityCreated() throws PlatformException {
		super.initOnActivityCreated();
		
		mCalendar = GregorianCalendar.getInstance();

		if (mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {
			// A stored DATE answer sets the calendar, so the picker reopens on the saved day.
			Date response = (Date) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.DATE);
			
			mCalendar.setTime(response);
		} else {
			// With no answer, the time fields are zeroed so a new date is local midnight of today.
			mCalendar.set(Calendar.MILLISECOND, 0);
			mCalendar.set(Calendar.SECOND, 0);
			mCalendar.set(Calendar.MINUTE, 0);
			mCalendar.set(Calendar.HOUR_OF_DAY, 0);			
		}
		
		if (mRecordViewBean != null && !mRecordViewBean.isFinished() && !mRecordViewBean.isBeingFinalized()) {
			mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), mOnDataChangeListener);
		} else {
			// Without a listener and with the picker disabled, a finished, finalizing or absent
			// record shows the date read-only.
			mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), null);
			mDatePicker.setEnabled(false);
		}
	}

	/**
	 * Update control
	 */
	private void updateControl() {
		// The calendar time is sent as-is, without a UTC conversion.
		ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.DATE, mCalendar.getTime());
		
		List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
		responseBeans.add(responseBean);
		
		mListener.onItemSelected(mControlViewBean, this, responseBeans);
	}

	@Override
	protected List<ResponseBean> getUpdateResponses() {
		// The parent's responses come first and the current picker date is appended as an answered
		// DATE response.
		List<ResponseBean> responseBeans = super.getUpdateResponses();
		
		ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.DATE, mCalendar.getTime());
		
		responseBeans.add(responseBean);

		return responseBeans;
	}
}
