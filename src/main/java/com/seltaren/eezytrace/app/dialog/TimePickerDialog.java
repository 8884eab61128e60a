/*
 * Lets the user pick hours and minutes inside a dialog and sends the result to the control
 * fragment that opened it. initFragment passes the dialog's arguments on to a TimePickerFragment
 * and seeds mHours and mMinutes from the "hours" and "minutes" keys, and setTime can overwrite
 * that pair afterwards. On OK the pair goes to the target fragment and the dialog closes, while
 * Cancel only closes it.
 */
package com.seltaren.eezytrace.app.dialog;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.seltaren.eezyandroidlib.enumeration.EnumDialogFooterBar;
import com.seltaren.eezyandroidlib.fragment.dialog.EezyDialog;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.dialog.fragment.TimePickerFragment;
import com.seltaren.eezytrace.app.fragment.control.BooleanDurationFragment;
import com.seltaren.eezytrace.app.fragment.control.DurationFragment;
import com.seltaren.eezytrace.app.fragment.control.HourFragment;
import com.seltaren.eezytrace.app.fragment.control.TemperatureHourBluetoothBlueThermBLEFragment;
import com.seltaren.eezytrace.app.fragment.control.TemperatureHourBluetoothFragment;
import com.seltaren.eezytrace.app.fragment.control.TemperatureHourFragment;

public class TimePickerDialog extends EezyDialog {

	/**
	 * Taken from getArguments and forwarded to the picker; it stays null when no arguments were
	 * set.
	 */
	private Bundle mBundle;

	/**
	 * Time sent to the target on OK. It is -1 when a key is missing from the arguments, and 0 if
	 * there were no arguments and setTime was never called.
	 */
	private int mHours;
	private int mMinutes;

	private EezyDialog.EezyDialogListener mListener = new EezyDialog.EezyDialogListener() {
		
		@Override
		public void onPositiveButtonClicked() {
			
			// Hands the picked time back to the control fragment that opened this dialog
			Fragment targetFragment = getTargetFragment();
			
			// The first matching type wins, so a subclass of an earlier-listed type takes that
			// earlier branch. A null or unlisted target gets nothing, yet the dialog still closes
			// below.
			if (targetFragment != null && targetFragment instanceof TemperatureHourFragment) {
				((TemperatureHourFragment) targetFragment).updateResponseHoursMinutes(mHours, mMinutes);
			} else if (targetFragment != null && targetFragment instanceof TemperatureHourBluetoothFragment) {
				((TemperatureHourBluetoothFragment) targetFragment).updateResponseHoursMinutes(mHours, mMinutes);
			} else if(targetFragment != null && targetFragment instanceof TemperatureHourBluetoothBlueThermBLEFragment){
				((TemperatureHourBluetoothBlueThermBLEFragment) targetFragment).updateResponseHoursMinutes(mHours, mMinutes);
			} else if (targetFragment != null && targetFragment instanceof BooleanDurationFragment) {
				((BooleanDurationFragment) targetFragment).updateResponseHoursMinutes(mHours, mMinutes);
			} else if (targetFragment != null && targetFragment instanceof DurationFragment) {
				((DurationFragment) targetFragment).updateResponseHoursMinutes(mHours, mMinutes);
			} else if (targetFragment != null && targetFragment instanceof HourFragment) {
				((HourFragment) targetFragment).updateResponseHoursMinutes(mHours, mMinutes);
			}
			
			getDialog().dismiss();
		}
		
		@Override
		public void onNegativeButtonClicked() {
			getDialog().dismiss();
		}
		
		@Override
		public void onNeutralButtonClicked() {
			
		}
	};

	public TimePickerDialog() {
		
	}

	@Override
	protected String getTextTitleBar() {
		return getString(R.string.hour_title).toUpperCase();
	}

	@Override
	protected int getBackgroundColorTitleBar() {
		return R.color.eezyBlue;
	}

	@Override
	protected EezyDialog.EezyDialogListener getDialogListener() {
		return mListener;
	}

	@Override
	protected EnumDialogFooterBar[] getButtonsFooterBar() {
		return new EnumDialogFooterBar[] { EnumDialogFooterBar.NEGATIVE_BUTTON, EnumDialogFooterBar.POSITIVE_BUTTON };
	}

	@Override
	protected void initButtonsFooterBar() {
		mNegativeButton.setText(getString(R.string.printer_btn_cancel).toUpperCase());
		mPositiveButton.setText(getString(R.string.button_ok).toUpperCase());
	}

	@Override
	protected void initFragment() {
		if (getArguments() != null) {
			mBundle = getArguments();
		}
		
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		TimePickerFragment fragment = new TimePickerFragment();
		if (mBundle != null) {
			fragment.setArguments(mBundle);
			// Runs in initFragment, so values seeded here replace any setTime call made before the
			// dialog was built; for example, arguments {hours=9} give mHours 9 and mMinutes -1.
			if (getArguments() != null) {
				mHours = getArguments().getInt("hours", -1);
				mMinutes = getArguments().getInt("minutes", -1);
			}
		}
		// The picker reaches this dialog through getParentFragment().
		ft.replace(R.id.eezyDialogFragmentContainer, fragment);
		ft.addToBackStack(null);
		ft.commit();

	}
	
	/**
	 * Public entry that updates the time OK will send; the last call before OK wins.
	 */
	public void setTime(int hours, int minutes) {
		mHours = hours;
		mMinutes = minutes;
	}

}
