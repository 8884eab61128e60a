/*
 * Captures a temperature for an open record, either from a Bluetooth thermometer found through
 * BluethermBleService and ThermaLib, or from a numeric pad, by swapping child fragments inside
 * R.id.bluetherm_container. initOnActivityCreated starts a scan and shows the device list.
 * mThermalibCallbacks fills that list, and picking a device shows the download fragment and
 * connects. Device updates then show a BlueThermFragment and feed it readings, which come back
 * through onMeasure and are packed by getUpdateResponses. Boolean fields record which child is
 * showing and decide what the blueTherm tab restores. onStop tears down the service and device,
 * and onStart rebuilds them. A finished record only shows its stored value.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.service.bluetooth.blueTherm.BluethermBleService;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.control.blueTherm.BleThermListFragment;
import com.seltaren.eezytrace.app.fragment.control.blueTherm.BlueNumericFragment;
import com.seltaren.eezytrace.app.fragment.control.blueTherm.BlueThermFragment;
import com.seltaren.eezytrace.app.fragment.control.blueTherm.BlueThermNotFoundFragment;
import com.seltaren.eezytrace.app.fragment.control.blueTherm.BlueblueDownloadFragment;
import com.seltaren.eezytrace.app.widget.NumericPad;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.enums.EnumTemperatureUnit;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import uk.co.galnorio.thermalib.Device;
import uk.co.galnorio.thermalib.ThermaLib;
import uk.co.galnorio.thermalib.ThermaLibException;

/**
 * Acts as the tab click handler and as the OnTemperatureListener of each BlueThermFragment it
 * creates, so recorded readings and unit changes arrive in onMeasure and onChangeUnit.
 */
public class TemperatureBlueThermBLEFragment extends TemperatureFragment implements View.OnClickListener,BlueThermFragment.OnTemperatureListener {

    private static final Logger mLogger = Logger.getLogger(TemperatureBlueThermBLEFragment.class);

    private TextView textView_keyboard;
    private TextView textView_bluetherm;
    private BluethermBleService iBluetoothBluTherm;
    private Device mDevice;
    /**
     * These flags track which child fragment is shown, so a tap on the blueTherm tab can restore
     * it. They are assigned only in the open-record branch of initOnActivityCreated.
     */
    private Boolean mBleThermListFragmentisActive;
    private Boolean mDownloadFragmentIsActive;
    private Boolean blueThermNotFoundFragmentIsActive;
    private FragmentManager fragmentManager;
    private Boolean numericPadActive;
    /**
     * Keys of the device_infos JSON built by getDeviceData.
     */
    private static final String DEVICE_NAME = "device_name";
    private static final String DEVICE_MANUFACTURER = "device_manufacturer";
    private static final String DEVICE_MODEL_NUMBER = "device_model_number";
    private static final String DEVICE_SERIAL_NUMBER = "device_serial_number";
    private static final String DEVICE_TEMPERATURE = "device_temperature";
    private static final String DEVICE_TEMPERATURE_UNIT = "device_temperature_unit";
    private static final String DEVICE_BATTERY_LEVEL = "device_battery_level";
    /**
     * Set true once a BlueThermFragment has been placed for the current connection.
     * onDeviceUpdated then swaps the container only on the first update and just forwards values
     * afterwards.
     */
    private Boolean probIsConnected;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_temperature_bluetooth;
    }

    @Override
    public void setListnerInNumericPad() {

    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        super.initOnActivityCreated();
        fragmentManager = getFragmentManager();


        // An open record gets live capture with both tabs wired. A finished record with saved
        // responses only redisplays the stored temperature.
        if (!isRecordIsfinished()) {
            numericPadActive = false;
            probIsConnected = false;
            blueThermNotFoundFragmentIsActive = false;
            mBleThermListFragmentisActive = false;
            mDownloadFragmentIsActive = false;

            textView_keyboard = (TextView) mRootView.findViewById(R.id.numeric);
            textView_keyboard.setSelected(false);
            textView_keyboard.setOnClickListener(this);
            textView_bluetherm = (TextView) mRootView.findViewById(R.id.blueTherm);
            textView_bluetherm.setSelected(true);
            textView_bluetherm.setOnClickListener(this);

            this.initBlueThermLeService();


            this.initDeviceListFragment();



        } else if (mControlViewBean.getResponses() != null
                && !mControlViewBean.getResponses().isEmpty()) {

            // The stored response map is read through the same "temperature" and "temperatureUnit"
            // keys that getUpdateResponses writes.
            Map<String, Object> tempMap= getControlResponseWithType();

            if(tempMap!=null) {
                Number respTemperature = (Number) tempMap.get("temperature");
                String respUnit = (String) tempMap.get("temperatureUnit");

                mInputValue = FormaterHelper.getNumberToString(respTemperature, Constants.TEMPERATURE_NUMBER_OF_DIGITS);

                // Drops a trailing zero decimal. If the formatter yields "12.0", it becomes "12",
                // while "12.5" stays as it is.
                if (mInputValue.endsWith(".0")) {
                    mInputValue = mInputValue.substring(0, mInputValue.length() - 2);
                }

                BlueThermFragment fragmentOnmesureFinish = BlueThermFragment.newInstance(mInputValue, respUnit);
                // commitAllowingStateLoss avoids the exception a plain commit throws once the
                // activity state has been saved.
                fragmentManager.beginTransaction().replace(R.id.bluetherm_container, fragmentOnmesureFinish,"blueThermFounded").commitAllowingStateLoss();

            }
        }
    }


    /**
     * Each call builds a new service and starts a scan. Results reach mThermalibCallbacks only
     * after onStart registers them.
     */
    private void initBlueThermLeService(){
        iBluetoothBluTherm = new BluethermBleService(mRootView.getContext());
        iBluetoothBluTherm.search();

    }

    private void initDeviceListFragment(){
        // The flag is set even when the guard below skips the transaction, so a later tap on the
        // blueTherm tab still takes the reinit path.
        this.mBleThermListFragmentisActive=true;
        if(isVisible() && !numericPadActive && getActivity() != null && !getActivity().isFinishing() ) {
            BleThermListFragment bleThermListFragment = new BleThermListFragment();
            this.getFragmentManager().beginTransaction().replace(R.id.bluetherm_container, bleThermListFragment, "FragmentListMultiDevice").commitAllowingStateLoss();

            bleThermListFragment.setBleThermListFragmentListner(new BleThermListFragment.BleThermListFragmentListner() {

                @Override
                public void start(Device bluetoothDevice) {
                    // Checked again because the pick can arrive after the user has switched to the
                    // numeric pad.
                    if (isVisible() && !numericPadActive){
                        mDevice = bluetoothDevice;


                        // The download fragment stays in the container while the connection is
                        // made, until onDeviceUpdated replaces it.
                        fragmentManager.beginTransaction().replace(R.id.bluetherm_container, new BlueblueDownloadFragment(), "FragmentDownloadProbResponse").commitAllowingStateLoss();



                        if (bluetoothDevice != null) {

                            //connect to device
                            tryToConnectProbSelected(bluetoothDevice);
                        }
                    }

                }
            });
        }

    }

    /**
     * A connection failure is only logged, and the download fragment remains shown.
     */
    private void tryToConnectProbSelected(Device device) {
        try {
            iBluetoothBluTherm.connectDevice(device);
        } catch (ThermaLibException e) {
            mLogger.error("Error while connecting probe...", new PlatformException(CodeException.STANDARD_EXCEPTION, "Error while connecting probe...", e));
        }
    }


    /**
     * Scan and device events can arrive after the fragment is hidden or its activity is finishing.
     * Each handler therefore checks visibility, the activity and numericPadActive before it
     * touches fragments.
     */
    ThermaLib.ClientCallbacks mThermalibCallbacks = new ThermaLib.ClientCallbacksBase(){
                @Override
                public void onScanComplete(int errorCode, int numDevices) {
                    // Error code 0 with no devices, or error code -1, leads to the not-found
                    // screen. Error code 0 with, for example, 3 devices pushes all 3 into the list
                    // and ends its loading state. Any other error code is ignored.
                    if(errorCode==0 && numDevices==0){
                        if(isVisible()) {
                            startNotFoundFragment();
                        }
                    }
                    else if(errorCode==0 && numDevices>0) {
                        if(getActivity() != null && !getActivity().isFinishing() && isVisible() && !numericPadActive && getFragmentManager().findFragmentByTag("FragmentListMultiDevice")!=null && getFragmentManager().findFragmentByTag("FragmentListMultiDevice").isVisible()) {

                            // The list fragment is touched only while it is present and visible
                            // under its tag.
                            for (Device d : iBluetoothBluTherm.getThermaLib().getDeviceList()) {
                                ((BleThermListFragment) getFragmentManager().findFragmentByTag("FragmentListMultiDevice")).updateListWithDevice(d);
                            }

                            ((BleThermListFragment) getFragmentManager().findFragmentByTag("FragmentListMultiDevice")).finishLoading();

                        }
                    }
                    else if(errorCode==-1){
                        if(isVisible()) {
                            startNotFoundFragment();
                        }
                    }
                }

                @Override
                public void onNewDevice(Device d, long r){

                    if(getActivity() != null && !getActivity().isFinishing() && isVisible() && !numericPadActive && getFragmentManager().findFragmentByTag("FragmentListMultiDevice")!=null && getFragmentManager().findFragmentByTag("FragmentListMultiDevice").isVisible()) {
                        ((BleThermListFragment) getFragmentManager().findFragmentByTag("FragmentListMultiDevice")).updateListWithDevice(d);
                    }

                }


                @Override
                public void onDeviceUpdated(Device d, long r){

                    // Any update from a connected device means the list, download and not-found
                    // screens are no longer current, so their flags are cleared.
                    if (isVisible() && !numericPadActive && d != null && getActivity() != null && !getActivity().isFinishing()) {

                        mDownloadFragmentIsActive = false;
                        mBleThermListFragmentisActive = false;
                        blueThermNotFoundFragmentIsActive = false;
                        // The device unit is kept in mTempUnit for display and for onMeasure.
                        mTempUnit = d.getUnit().getUnitString();

                        // Only the first update after a connection replaces the container. Later
                        // updates skip this and only refresh the values.
                        if(!probIsConnected) {

                            BlueThermFragment fragmentOnmesureFinish = new BlueThermFragment();
                            fragmentOnmesureFinish.setOnTemperatureListener(TemperatureBlueThermBLEFragment.this);
                            fragmentManager.beginTransaction().replace(R.id.bluetherm_container, fragmentOnmesureFinish, "blueThermFounded").commitAllowingStateLoss();
                            probIsConnected = true;

                        }

                        // The reading goes only to a BlueThermFragment that is found by tag and
                        // visible.
                        if(isVisible() && !numericPadActive && getFragmentManager().findFragmentByTag("blueThermFounded")!=null && getFragmentManager().findFragmentByTag("blueThermFounded").isVisible()) {
                            ((BlueThermFragment) getFragmentManager().findFragmentByTag("blueThermFounded")).updateValue(d);

                        }
                    }
                }
            };

    private View.OnClickListener setNotFoundListner(){
        View.OnClickListener notFoundResetonClickListener= new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reinitDeviceListAndService();
            }

        };
        return notFoundResetonClickListener;
    }
    /**
     * Resets every state flag to the not-found state before it swaps the fragment.
     */
    private void startNotFoundFragment(){

        blueThermNotFoundFragmentIsActive =true;
        mBleThermListFragmentisActive=false;
        mDownloadFragmentIsActive=false;
        probIsConnected=false;

        if(getActivity() != null && !getActivity().isFinishing()) {
            // A synchronous commit followed by executePendingTransactions makes sure the
            // fragment's view exists before its reset button is looked up.
            this.getFragmentManager().beginTransaction().replace(R.id.bluetherm_container, new BlueThermNotFoundFragment(), "blueThermNotFounded").commit();
            this.getFragmentManager().executePendingTransactions();
            TextView reset=(TextView) this.getFragmentManager().findFragmentByTag("blueThermNotFounded").getView().findViewById(R.id.resetNotFound);
            View.OnClickListener notFoundResetonClickListener=setNotFoundListner();
            // The reset button disconnects any device and restarts the list and the scan.
            reset.setOnClickListener(notFoundResetonClickListener);
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.blueTherm:

                numericPadActive = false;
                fragmentTextViewSwitchState();

                // The blueTherm tab restores whichever screen was last active: a list restarts the
                // scan, not-found is shown again, a connected probe gets a new BlueThermFragment,
                // and any other state shows the download screen.
                if (!isRecordIsfinished() && isVisible()) {

                    if (mBleThermListFragmentisActive) {
                        reinitDeviceListAndService();

                    } else if (blueThermNotFoundFragmentIsActive) {
                        startNotFoundFragment();


                    } else if (!mDownloadFragmentIsActive && (isRecordIsfinished() || probIsConnected)) {

                        if (!isRecordIsfinished() && probIsConnected && getActivity() != null && !getActivity().isFinishing() ) {
                            BlueThermFragment fragmentOnmesureFinish = new BlueThermFragment();
                            fragmentOnmesureFinish.setOnTemperatureListener(this);
                            fragmentManager.beginTransaction().replace(R.id.bluetherm_container, fragmentOnmesureFinish, "blueThermFounded").commitAllowingStateLoss();
                            numericPadActive = false;
                        }
                    } else {

                        // This is reached when a device was picked but no update has arrived yet,
                        // or when the download screen was already active. The flags are set to the
                        // download state even if the activity check skips the transaction.
                        if( getActivity() != null && !getActivity().isFinishing() ) {
                            fragmentManager.beginTransaction().replace(R.id.bluetherm_container, new BlueblueDownloadFragment(),"FragmentDownloadProbResponse").commitAllowingStateLoss();
                        }

                        this.mDownloadFragmentIsActive = true;
                        this.mBleThermListFragmentisActive=false;
                        this.blueThermNotFoundFragmentIsActive=false;
                        this.probIsConnected=false;
                    }

                }
                break;

            // numericPadActive makes the scan and device callbacks leave the container alone while
            // the pad is shown.
            case R.id.numeric:
                if (!isRecordIsfinished() && isVisible()) {
                    numericPadActive=true;
                    textView_keyboard.setSelected(true);
                    textView_bluetherm.setSelected(false);

                    if( getActivity() != null && !getActivity().isFinishing() ) {
                        // This commit runs synchronously, so the pad view can be found right away
                        // to attach mNumericPadListener.
                        fragmentManager.beginTransaction().replace(R.id.bluetherm_container, new BlueNumericFragment(), "blueThermNumericPad").commit();
                        fragmentManager.executePendingTransactions();

                        mNumericPad = (NumericPad) fragmentManager.findFragmentByTag("blueThermNumericPad").getView().findViewById(R.id.numericPadBlueTherm);
                        mNumericPad.setNumericPadListener(mNumericPadListener);
                    }
                }
                break;
        }
    }

    /**
     * Disconnects and forgets the selected device first, then shows a fresh list and starts a new
     * service scan.
     */
    private void reinitDeviceListAndService(){

        if (mDevice != null) {
            mDevice.requestDisconnection();
            mDevice = null;
        }
        initDeviceListFragment();

        initBlueThermLeService();
    }

    private void fragmentTextViewSwitchState(){
        textView_keyboard.setSelected(false);
        textView_bluetherm.setSelected(true);
    }

    @Override
    public void onStart() {
        // onStop sets the service to null, so an open record restarts the list and the scan here.
        probIsConnected=false;
        // mRootView must exist because initBlueThermLeService builds the service from its context.
        if(iBluetoothBluTherm == null && mRootView != null && !isRecordIsfinished()) {
            reinitDeviceListAndService();
        }
        if(iBluetoothBluTherm!= null) {
            iBluetoothBluTherm.register(mThermalibCallbacks);
        }
        super.onStart();
    }

    /**
     * Cancels the scan, disconnects the device and drops the service, so onStart rebuilds them and
     * no device stays connected in the background.
     */
    @Override
    public void onStop() {

        if(iBluetoothBluTherm!= null){
            iBluetoothBluTherm.cancel();
        }

        if(mDevice != null) {
            mDevice.requestDisconnection();
            mDevice=null;
        }




        iBluetoothBluTherm = null;

        super.onStop();
    }


    /**
     * Builds a TEMPERATURE response. Its unit is the app's R.string.temperature_unit in both
     * branches, and device_infos JSON is added only while a device is selected.
     */
    @Override
    protected List<ResponseBean> getUpdateResponses() {

        List<ResponseBean> responseBeans = new ArrayList<>();
        Map<String,String> jsonResponseTosave = null;

        if(mDevice != null) {
            jsonResponseTosave = getDeviceData();

        }
        // Temperature
        Map<String,Object> resp = new HashMap<>();

        if(jsonResponseTosave!= null) {
            resp.put("device_infos", new JSONObject(jsonResponseTosave).toString());
            resp.put("temperatureUnit", this.getString(R.string.temperature_unit));
        }
        else{
            resp.put("temperatureUnit", this.getString(R.string.temperature_unit));
        }

        // mInputValue must hold a parsable number. For example, "12.5" is stored as 12.5f, while
        // null or non-numeric text makes Float.valueOf throw.
        resp.put("temperature", Float.valueOf(mInputValue));

        ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.TEMPERATURE, resp );
        responseBeans.add(responseBean);

        // Defrosting cycle
        if (mDefrostingModeIsEnabled) {
            responseBeans.add(new ResponseBean(true, TypeResponse.EnumTypeResponse.MAINTENANCE, false));
        }

        return responseBeans;
    }

    /**
     * Needs a non-null mDevice. Every value is stored as a string, so the battery level goes
     * through String.valueOf, and the temperature is the last recorded mInputValue.
     */
    private Map<String,String> getDeviceData() {
        Map<String,String> data = new HashMap<>();
        data.put(DEVICE_NAME,mDevice.getDeviceName());
        data.put(DEVICE_MODEL_NUMBER,mDevice.getModelNumber());
        data.put(DEVICE_MANUFACTURER,mDevice.getManufacturerName());
        data.put(DEVICE_SERIAL_NUMBER,mDevice.getSerialNumber());
        data.put(DEVICE_TEMPERATURE,mInputValue);
        data.put(DEVICE_TEMPERATURE_UNIT,mDevice.getUnit().getUnitString());
        data.put(DEVICE_BATTERY_LEVEL,String.valueOf(mDevice.getBatteryLevel()));
        return data;
    }


    /**
     * A recorded, non-null value is stored, shown on the widget, set as the result and pushed to
     * the control. Any other call resets the input through reInit.
     */
    @Override
    public void onMeasure(boolean isRecPressed,String tempValue) {
        try {
            if(isRecPressed && tempValue != null){
                mInputValue = tempValue;
                // Recording reads the unit from mDevice when a device is selected, else the last
                // known unit is kept.
                if (mDevice != null) {
                    mTempUnit = mDevice.getUnit().getUnitString();
                }
                mTemperatureWidget.updateTemperatureIndicator(Double.parseDouble(tempValue), mTempUnit);
                setResult(mInputValue, null);
                updateControl();
            }
            else{
                reInit();
            }
            // Marks the probe as connected after either outcome, so the blueTherm tab rebuilds a
            // BlueThermFragment rather than the download screen.
            probIsConnected = true;
        } catch (PlatformException e) {
            mLogger.error(this.getActivity(), "Problem during update control.", e);
        }
    }

    private Double convertToUnitSystem(Double temperature) {
        if (temperature != null) {
            String tempSystem = getResources().getString(R.string.temperature_unit);
            temperature = FormaterHelper.convertToUnit(temperature, EnumTemperatureUnit.getType(tempSystem));
        }
        return temperature;

    }

    /**
     * Keeps the chosen unit for display and for onMeasure when no device is selected.
     */
    @Override
    public void onChangeUnit(String unit) {
        mTempUnit = unit;
    }

    /**
     * A missing record bean counts as finished, as does a record that is finished or being
     * finalized. Any of these disables live capture and the tab actions.
     */
    private boolean isRecordIsfinished() {
        return mRecordViewBean == null ||
                mRecordViewBean.isFinished() ||
                mRecordViewBean.isBeingFinalized();
    }
}
