/*
 * Shows the live temperature, battery level, serial number and unit of one thermometer, fed either
 * from a thermalib Device or from a BluethermReport through the two updateValue overloads. Tapping
 * the record area freezes the shown temperature and passes it to the OnTemperatureListener, and
 * tapping again releases it. While frozen, updates still refresh battery, serial and unit but not
 * the temperature. Arguments given through newInstance turn the view into a fixed display of a
 * stored value and unit, with record, serial and battery hidden. setupUnitSelector adds a
 * Celsius/Fahrenheit choice that changes the device unit and reports it to the listener.
 */
package com.seltaren.eezytrace.app.fragment.control.blueTherm;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.service.bluetooth.blueTherm.BluethermReport;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.common.enums.EnumTemperatureUnit;
import com.seltaren.eezytrace.helper.FormaterHelper;

import uk.co.galnorio.thermalib.Device;
import uk.co.galnorio.thermalib.Sensor;

public class BlueThermFragment extends Fragment{

	/**
	 * Kept from onCreateView because onActivityCreated and setupUnitSelector look up views from
	 * it.
	 */
	View  mRootView;
	public OnTemperatureListener onTemperatureListener;
	private static final String ARG_PARAM1 = "tempValue";
	private static final String ARG_PARAM2 = "mTempUnit";
	/**
	 * Passed as the digit count to FormaterHelper.getNumberToString for both the temperature and
	 * the battery text.
	 */
	private static final int NUMBER_OF_DIGITS = 1;
	private RadioGroup mUnitSelector;
	/**
	 * When true the display is frozen: both updateValue overloads skip recomputing the temperature
	 * text, and the next tap clears it.
	 */
	private boolean recordIspressed;
	private ImageView imageRecod;
	/**
	 * Last formatted temperature, sent to onMeasure on each tap; it stays null until an
	 * updateValue call has run.
	 */
	private String amountDoubleFormated;
	private TextView blue_result;
	private TextView serie_number;
	private RelativeLayout layout;
	private TextView record;
	private Device mDevice;
	private TextView battery;
	private TextView temperature_unit;

	/**
	 * Any arguments set here make onActivityCreated switch to the fixed-display mode.
	 */
	public static BlueThermFragment newInstance(String param1, String param2) {
		BlueThermFragment fragment = new BlueThermFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public BlueThermFragment() {
		// Required empty public constructor
	}
	//This will manage the notification of temperature for the activity calling 
	//this fragment
	public interface OnTemperatureListener {
		/**
		 * activation is true when a tap starts recording and false when a tap resets it; value is
		 * the last formatted temperature in both cases.
		 */
		public void onMeasure(boolean activation, String value);
		public void onChangeUnit(String unit);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.fragment_bluetherm_pad,
				container, false);
		return mRootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		layout = (RelativeLayout)mRootView.findViewById(R.id.record_temp);
		battery = (TextView)mRootView.findViewById(R.id.batterie_level);
		blue_result = (TextView)mRootView.findViewById(R.id.temperature_value_bluetherm);
		record = (TextView)mRootView.findViewById(R.id.record_temp_text_view);
		imageRecod = (ImageView)mRootView.findViewById(R.id.button_rec_img);
		serie_number = (TextView)mRootView.findViewById(R.id.bluetherm_serial_number);
		temperature_unit = (TextView)mRootView.findViewById(R.id.temperature_unit);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The listener is told first, with the state this tap switches to. It must be set
				// through setOnTemperatureListener before the first tap, since it is used here
				// without a null check.
				onTemperatureListener.onMeasure(!recordIspressed, amountDoubleFormated);
				if (!recordIspressed) {
				// Rewrites the exact value just sent, so the frozen display matches what the
				// listener received.
				blue_result.setText(amountDoubleFormated);
				record.setText(getString(R.string.button_reset));
				imageRecod.setVisibility(View.GONE);
					recordIspressed = true;
				}
				else {
					record.setText(getString(R.string.button_record));
					imageRecod.setVisibility(View.VISIBLE);
					recordIspressed = false;
					}
				
			}

		});
		// Fixed-display mode: the record area is hidden, so no taps reach the click listener
		// above.
		if (getArguments()!=null) {
			blue_result.setText(getArguments().getString(ARG_PARAM1));
			temperature_unit.setText(getArguments().getString(ARG_PARAM2));
			layout.setVisibility(View.GONE);
			serie_number.setVisibility(View.GONE);
			battery.setVisibility(View.GONE);
		}
	}

	public void setupUnitSelector(final Device device) {
		mRootView.findViewById(R.id.unitSelectorLayout)
				.setVisibility(View.VISIBLE);
		mUnitSelector = (RadioGroup) mRootView
				.findViewById(R.id.unitSelector);
		// Syncs the radio buttons to the device before the listener is attached, so this initial
		// check neither changes the unit nor calls onChangeUnit.
		updateFields(device);
		mUnitSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.fahrenheitSelected:
					device.setUnit(Device.Unit.FAHRENHEIT);
					break;
				case R.id.celsiusSelected:
					device.setUnit(Device.Unit.CELSIUS);
					break;
				// An unknown id leaves the unit as it was, but onChangeUnit is still called with
				// it.
				default:
					break;
				}
				onTemperatureListener.onChangeUnit(device.getUnit().getUnitString());
				// Checking the id that is already selected does not fire this listener again, so
				// this call does not loop.
				updateFields(device);
			}
		});
	}

	/**
	 * Requires mUnitSelector, so it is reached only through setupUnitSelector; units other than
	 * Celsius and Fahrenheit leave the selection unchanged.
	 */
	private void updateFields(final Device device) {

		Device.Unit unit = device.getUnit();

		switch (unit) {
		case CELSIUS:
			mUnitSelector.check(R.id.celsiusSelected);
		      break;
		case FAHRENHEIT:
			mUnitSelector.check(R.id.fahrenheitSelected);
		      break;
		default:
			break;
		}
	}
	public void updateValue(final Device device)
	{
		if (recordIspressed==false) {
			String tempSystem = getResources().getString(R.string.temperature_unit);
			// When the temperature_unit string resource names Celsius or Fahrenheit, every
			// unfrozen update sets the device to that unit, replacing any unit chosen in the
			// selector.
			EnumTemperatureUnit unit = EnumTemperatureUnit.getType(tempSystem);
			switch(unit)
			{
			case CELSIUS:
				device.setUnit(Device.Unit.CELSIUS);
				break;
			case FAHRENHEIT:
				device.setUnit(Device.Unit.FAHRENHEIT);
				break;
			default:
				break;
			
			}
			// Only the first sensor is read, and its raw reading is converted to the unit just set
			// on its device.
			Sensor sensor = device.getSensor(0);
			float reading = sensor.getDevice().inCurrentUnits(sensor.getReading());
			if (reading==-9999) {
				amountDoubleFormated = "-";
			}
			else {
				amountDoubleFormated = FormaterHelper.getNumberToString(reading, NUMBER_OF_DIGITS);
			}
		
			if (blue_result!=null)
			{
				blue_result.setText(amountDoubleFormated);
			}
		}
		// Runs even while frozen, so battery, serial number and unit keep updating.
		this.updateBatteryValue(String.valueOf(device.getBatteryLevel()), device.getBatteryLevel());
		if (serie_number!=null)
		{
			serie_number.setText("S/N: " + device.getSerialNumber());
		}
		
		if (temperature_unit!=null) {
			temperature_unit.setText(device.getUnit().getUnitString());
		}
	}

	
	/**
	 * Update the current value of the thermistor
	 * @param blue
	 */
	public void updateValue(BluethermReport blue)
	{
		if (!recordIspressed) {
			// The report's reading is formatted as given, with no unit conversion; the unit label
			// below also comes from the report.
			amountDoubleFormated = FormaterHelper.getNumberToString(blue.Input1Reading, NUMBER_OF_DIGITS);
		
			if (blue_result!=null)
			{
				blue_result.setText(amountDoubleFormated);
			}
		}
		updateBatteryValue(FormaterHelper.getNumberToString(blue.batteryPercentage, NUMBER_OF_DIGITS), blue.batteryPercentage);
		if(serie_number !=null)
		{
			serie_number.setText("S/N: " + blue.serialNumber);
		}
		if (temperature_unit!=null) {
			temperature_unit.setText(blue.temperatureUnit);
		}
	}
	/**
	 * Update the current value of the battery in the Bluetherm
	 * @param batery_level
	 * @param batteryPercentage 
	 */
	private void updateBatteryValue(String batery_level, double batteryPercentage)
	{
		// Drops a trailing ".0", so "85.0" shows as "85 %" while "85.5" is kept as is.
		if (batery_level.endsWith(".0")) {
			batery_level = batery_level.substring(0, batery_level.length() - 2);
		}
		if (battery!=null) {
			battery.setText(batery_level + " %");
			// Below 10 percent the battery text turns red.
			if (batteryPercentage <10)
			{
				battery.setTextColor(getResources().getColor(R.color.eezyRed));
			}
		}		
	}
	
	/**
	 * Set the listener that will be notified of measures and unit changes
	 * @param onTemperatureListener
	 */
	public  void setOnTemperatureListener(OnTemperatureListener onTemperatureListener) {
		this.onTemperatureListener = onTemperatureListener;
	}

}
