/*
 * Computes and shows a date: the control's creation date plus a day offset. The offset comes from
 * the record's joined product entity or, failing that, from the type record's main element list.
 * initOnActivityCreated truncates the creation date to midnight, adds the offset, and stores the
 * result as a DATE response when the control has none; otherwise it shows the stored date. When an
 * offset is found the picker is locked on that date. When none is found and the record is open,
 * the user picks the date, and each change is stored at midnight through updateControl and then
 * shown by setResult. mDLCValue carries the offset through the calculation, the lock decision and
 * the label text.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataProductEntity;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.element.ElementList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DlcSecondaireFragment extends EezyTraceFragment {

	private static final Logger mLogger = Logger.getLogger(DlcSecondaireFragment.class);

	private DatePicker mDatePicker;
	private TextView mDLCSecondaire;
	/**
	 * Offset in days. It is null when there is no record or joined element, or when neither source
	 * defines one. A non-null value makes the picker read-only.
	 */
	private Integer mDLCValue;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_ctrl_dlc_secondaire;
	}

	@Override
	protected boolean hideResultLayout() {
		return false;
	}

	@Override
	protected void initOnCreateView() throws PlatformException {
		mDatePicker = (DatePicker) mRootView.findViewById(R.id.datePicker);
		mDLCSecondaire = (TextView) mRootView.findViewById(R.id.dlc);
	}

	@Override
	protected void initOnActivityCreated() throws PlatformException {
		Date mCreationDate = mControlViewBean.getCreationDate();
		Calendar cal = GregorianCalendar.getInstance();
		// The time fields are then cleared, so the computed date is a day at local midnight. For
		// example, created 10 June 15:42 with an offset of 3 gives 13 June 00:00.
		cal.setTime(mCreationDate);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		try {
			if (mRecordViewBean != null && mRecordViewBean.getJoinedElement() != null) {
				ElementList elementList = TypeControlHelper.getMainElementList(mControlViewBean.getTypeControl().getTypeRecord());
				mDLCValue = null;
				if (mRecordViewBean.getJoinedElement() instanceof AbstractAuditedDataProductEntity) {
					// The joined entity's value takes precedence; the element list is used only
					// when the entity is not an AbstractAuditedDataProductEntity or has no value.
					mDLCValue = ((AbstractAuditedDataProductEntity) mRecordViewBean.getJoinedElement()).getDlcSecondaire();
				}
				if (mDLCValue == null && elementList != null) {
					mDLCValue = elementList.getDlcSecondaire();
				}
				if (mDLCValue != null) {
					// add rolls over months and years, so 30 January plus 3 days gives 2 February.
					cal.add(Calendar.DAY_OF_MONTH, mDLCValue);
				}
			}
			// The computed date is saved only when no response exists, whatever state the record
			// is in. An existing response is never recomputed here.
			if (mControlViewBean.getResponses() == null || mControlViewBean.getResponses().isEmpty()) {
				updateControl(cal.getTime());
			}
			else {
				Date response = (Date) ControlHelper.getResponse(mControlViewBean);
				if (response != null) {
					// A stored date replaces the computed one for display, while a non-null
					// mDLCValue still locks the picker.
					cal.setTime(response);
				}

			}
		}
		catch (PlatformException e) {
			// Only logged, so the picker is initialised from cal at whatever step it had reached.
			mLogger.error(getActivity(), "error during validation date", e);
		}
		// Check if the record is finished and control readonly
		if (mRecordViewBean == null || mRecordViewBean.isFinished() || mRecordViewBean.isBeingFinalized() || mDLCValue != null) {
			// Because mDLCValue is part of the condition, a computed date stays locked even on an
			// open record. The maximum date is also pinned to the shown instant.
			mDatePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
			mDatePicker.setMaxDate(cal.getTimeInMillis());
			mDatePicker.setEnabled(false);
		}
		else {
			mDatePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
					mOnDataChangeListener);
		}
		if (mDLCValue != null) {
			// The offset in days is formatted into the label; without an offset the label is
			// hidden.
			mDLCSecondaire.setText(getString(R.string.dlc_secondaire_value, mDLCValue));
		}
		else {
			mDLCSecondaire.setVisibility(View.GONE);
		}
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
				Calendar calendar = GregorianCalendar.getInstance();
				calendar.set(year, monthOfYear, dayOfMonth);
				// The time is normalised to midnight, as in initOnActivityCreated, so picked and
				// computed dates save the same time of day.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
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
		// Reads the picker back, so the text always shows the day the picker displays, whether it
		// was computed, stored or picked.
		int day = mDatePicker.getDayOfMonth();
		int month = mDatePicker.getMonth();
		int year = mDatePicker.getYear();

		Calendar calendar = GregorianCalendar.getInstance();
		calendar.set(year, month, day);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		String dateResponse = FormaterHelper.getShortDate(getActivity(), calendar.getTime());
		if (getActivity() != null && !getActivity().isFinishing()) {
			((ProcessusActivity) getActivity()).setResultTextWithState(dateResponse, true);
		}
	}

	/**
	 * Method to update value in control
	 * 
	 * @param date
	 * @throws PlatformException
	 */
	private void updateControl(Date date) throws PlatformException {
		// Wraps the date as one DATE response, formatted by FormaterHelper.getUTCDate, and hands
		// it to the host listener.
		ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.DATE, FormaterHelper.getUTCDate(date));

		List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
		responseBeans.add(responseBean);

		mListener.onItemSelected(mControlViewBean, this, responseBeans);
	}
}
