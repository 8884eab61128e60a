/*
 * Builds a TimePicker in code, seeds it from the optional arguments "hours", "minutes" and "amPm",
 * and appends it to the inflated layout. The hour and minute fields hold the latest time, first
 * from the arguments and then from the change listener, and each change is pushed to a parent
 * TimePickerDialog.
 */
package com.seltaren.eezytrace.app.dialog.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.dialog.TimePickerDialog;

/**
 * Time picker that pushes every change to its parent TimePickerDialog.
 */
public class TimePickerFragment extends Fragment {

	/**
	 * -1 means no time was given.
	 */
	private int mHours = -1;
	private int mMinutes = -1;
	private boolean isAmPM = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_time_picker, null);

		TimePicker mTimePicker = new TimePicker(getActivity(), null, 3);

		// Keeps focus off the picker's child views.
		mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

		if (getArguments() != null) {
			mHours = getArguments().getInt("hours", -1);
			mMinutes = getArguments().getInt("minutes", -1);
			isAmPM = getArguments().getBoolean("amPm", false);
		}

		// Both values are needed: for example, hours 9 with no minutes leaves the picker at its
		// default time.
		if (mHours != -1 && mMinutes != -1) {
			mTimePicker.setCurrentHour(mHours);
			mTimePicker.setCurrentMinute(mMinutes);
		}
		// amPm true gives a 12-hour picker, and a missing or false value gives a 24-hour one.
		mTimePicker.setIs24HourView(!isAmPM);

		// Adds time change listener
		mTimePicker.setOnTimeChangedListener(mOnTimeChangeListener);

		// Add layout to the view
		rootView.addView(mTimePicker);

		return rootView;
	}

	private TimePicker.OnTimeChangedListener mOnTimeChangeListener = new TimePicker.OnTimeChangedListener() {
		// hourOfDay is 0–23 even in the 12-hour view, so 2 PM arrives as 14.
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			// getting the values
			mHours = hourOfDay;
			mMinutes = minute;

			// Pushes the time on every change, so the parent dialog always holds the last time
			// shown.
			refreshTimeInDialog();
		}
	};
	
	private void refreshTimeInDialog(){
		Fragment fragment = getParentFragment();
		// Without a TimePickerDialog parent, changes are kept only in this fragment.
		if (fragment != null && fragment instanceof TimePickerDialog)
			((TimePickerDialog) fragment).setTime(mHours, mMinutes);
	}

}
