/*
 * Runs the temperature control screen, where a reading comes either from a Bluetooth probe or from
 * a numeric keypad, each shown as a child fragment swapped into R.id.bluetherm_container.
 * Bluetooth LE probes go through BlueThermService and the ThermaLib callbacks; any other device
 * type goes through BlueThermServiceLtd, whose events arrive through an AbstractBluetoothHandle.
 * Boolean flags record which child screen (device list, not-found, download, reading display,
 * keypad) should be showing, and onClick uses them to restore that screen. onStop disconnects and
 * drops both services, and onStart and the reinit path rebuild them. getUpdateResponses saves
 * mInputValue together with device details from whichever probe path supplied the reading.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.app.FragmentManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezyandroidlib.service.bluetooth.AbstractBluetoothHandle;
import com.seltaren.eezyandroidlib.service.bluetooth.IBluetoothBluTherm;
import com.seltaren.eezyandroidlib.service.bluetooth.blueTherm.BlueThermService;
import com.seltaren.eezyandroidlib.service.bluetooth.blueTherm.BlueThermServiceLtd;
import com.seltaren.eezyandroidlib.service.bluetooth.blueTherm.BluethermReport;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.control.blueTherm.BlueNumericFragment;
import com.seltaren.eezytrace.app.fragment.control.blueTherm.BlueThermFragment;
import com.seltaren.eezytrace.app.fragment.control.blueTherm.BlueThermListFragment;
import com.seltaren.eezytrace.app.fragment.control.blueTherm.BlueThermNotFoundFragment;
import com.seltaren.eezytrace.app.fragment.control.blueTherm.BlueblueDownloadFragment;
import com.seltaren.eezytrace.app.widget.NumericPad;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.Constants;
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
 * fragment for bluetherm hardware devices
 */
public class TemperatureBLueThermFragment extends TemperatureFragment
        implements View.OnClickListener, BlueThermFragment.OnTemperatureListener {

    private static final Logger mLogger = Logger.getLogger(TemperatureBLueThermFragment.class);

    /**
     * Keys of the device-info map that getUpdateResponses serialises to JSON under "device_infos";
     * the LE path fills all seven, the older path fills five.
     */
    private static final String DEVICE_NAME = "device_name";
    private static final String DEVICE_MODEL_NUMBER = "device_model_number";
    private static final String DEVICE_MANUFACTURER = "device_manufacturer";
    private static final String DEVICE_SERIAL_NUMBER = "device_serial_number";
    private static final String DEVICE_TEMPERATURE = "device_temperature";
    private static final String DEVICE_TEMPERATURE_UNIT = "device_temperature_unit";
    private static final String DEVICE_BATTERY_LEVEL = "device_battery_level";

    //keyboard and bluetherm choice
    private TextView textView_keyboard;
    private TextView textView_bluetherm;

    /**
     * True while the keypad child is shown; probe callbacks check it and leave the container
     * alone, so an incoming reading never replaces the keypad.
     */
    private Boolean numericPadActive;

    /**
     * Passed to the older service's onStart when the fragment starts or when the search is
     * restarted.
     */
    protected final String BLUETHERM_NAME = "blue";
    /**
     * The older (non-LE) service; disconnectLtdService sets it to null, and it is rebuilt lazily.
     */
    private IBluetoothBluTherm iBluetoothBluThermLtd;
    /**
     * The LE service; onStop sets it to null and onStart rebuilds it.
     */
    private BlueThermService iBluetoothBluTherm;
    /**
     * The last report from the older path; it is used for saving only when no LE device is
     * selected.
     */
    private BluethermReport mBlueThermReport = null;
    /**
     * The LE device picked from the list; ThermaLib callbacks are matched against it, and when set
     * it takes precedence in getUpdateResponses.
     */
    private Device mDevice;


    /**
     * Set once a BlueThermFragment display has been placed in the container, so later readings
     * only update that display instead of replacing it.
     */
    private Boolean probIsConnected;
    private Boolean blueThermNotFoundFragmentIsActive;
    private Boolean mBlueThermListFragmentisActive;
    private Boolean mDownloadFragmentIsActive;

    /**
     * Cached in initOnActivityCreated; the probe callbacks use it for their transactions.
     */
    private FragmentManager fragmentManager;

    /**
     * The handle that receives the older service's events; it is recreated whenever it has been
     * cleared.
     */
    private AbstractBluetoothHandle abstractBluetoothHandle;

    /**
     * Registered with the LE service in onStart, so it only receives events between onStart and
     * the cancel in onStop.
     */
    ThermaLib.ClientCallbacks mThermalibCallbacks = new ThermaLib.ClientCallbacksBase() {
        @Override
        public void onDeviceConnectionStateChanged(Device device, Device.ConnectionState newState,
                long timestamp) {
            // Matches by reference, so only the selected device losing its connection switches the
            // screen to the not-found view.
            if (device == mDevice) {
                if (device.getConnectionState() == Device.ConnectionState.DISCONNECTED) {
                    startNotFoundFragment();
                }
            }
        }

        @Override public void onDeviceUpdated(
                Device device, // the Device instance
                long timestamp
                                           )

        {
            // Updates are ignored while hidden or on the keypad, and are matched by serial number
            // rather than by reference.
            if ( isVisible() && !numericPadActive ){
                if (device != null && mDevice != null && device.getSerialNumber().equals(
                        mDevice.getSerialNumber())) {
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        // A reading means the list, not-found and download screens are finished,
                        // so clearing their flags makes onClick restore the reading display.
                        mDownloadFragmentIsActive = false;
                        mBlueThermListFragmentisActive = false;
                        blueThermNotFoundFragmentIsActive = false;

                        // The first update after connecting creates the display; later updates
                        // skip this block.
                        if (!probIsConnected) {
                            BlueThermFragment fragmentOnmesureFinish  = new BlueThermFragment();
                            fragmentOnmesureFinish.setOnTemperatureListener(TemperatureBLueThermFragment.this);
                            fragmentManager.beginTransaction()
                                    .replace(R.id.bluetherm_container, fragmentOnmesureFinish,
                                            "blueThermFounded")
                                    .commitAllowingStateLoss();
                            probIsConnected = true;
                        }

                        // commitAllowingStateLoss only schedules the replace, so on the first
                        // update the display may not be found yet and that value is not pushed;
                        // later updates reach it.
                        if ( isVisible() && !numericPadActive && getFragmentManager().findFragmentByTag("blueThermFounded")!=null && getFragmentManager().findFragmentByTag("blueThermFounded").isVisible()) {
                            ((BlueThermFragment)getFragmentManager().findFragmentByTag(
                                    "blueThermFounded")).updateValue(device);
                        }

                    }
                }
            }
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_temperature_bluetooth;
    }

    /**
     * Has two modes: for an open record it sets up the toggle views and both services and shows
     * the device list; for a finished record it only shows the saved reading.
     */
    @Override
    protected void initOnActivityCreated() throws PlatformException {

        super.initOnActivityCreated();

        fragmentManager = getFragmentManager();

        if( !isRecordIsfinished() ) {
            numericPadActive = false;
            probIsConnected = false;
            blueThermNotFoundFragmentIsActive = false;
            mBlueThermListFragmentisActive = false;
            mDownloadFragmentIsActive = false;

            textView_keyboard = (TextView) mRootView.findViewById(R.id.numeric);
            textView_keyboard.setSelected(false);
            textView_keyboard.setOnClickListener(this);

            textView_bluetherm = (TextView) mRootView.findViewById(R.id.blueTherm);
            textView_bluetherm.setSelected(true);
            textView_bluetherm.setOnClickListener(this);

            // init BlueTherm Service bluetooth 4

            initBlueThermLeService();

            //init BlueTherm Service old version bluetooth
            initBlueThermLtdService();

            initDeviceListFragment();
        }else{
            // A finished record rebuilds the display from the saved response's "temperature" and
            // "temperatureUnit" entries, the same keys getUpdateResponses writes.
            if (mControlViewBean.getResponses() != null && !mControlViewBean.getResponses()
                    .isEmpty()) {

                Map<String, Object> tempMap = getControlResponseWithType();
                if (tempMap != null) {

                    Number respTemperature = (Number) tempMap.get("temperature");
                    mTempUnit = (String) tempMap.get("temperatureUnit");

                    mInputValue = FormaterHelper.getNumberToString(respTemperature, Constants.TEMPERATURE_NUMBER_OF_DIGITS);

                    // If the formatted text ends in ".0", for example "21.0", it is shown as "21";
                    // "21.5" keeps its decimal.
                    if (mInputValue.endsWith(".0")) {
                        mInputValue = mInputValue.substring(0, mInputValue.length() - 2);
                    }

                    // No temperature listener is attached here, because the record can no longer
                    // be updated.
                    BlueThermFragment fragmentOnmesureFinish  = BlueThermFragment.newInstance(mInputValue,mTempUnit);
                    fragmentManager.beginTransaction()
                            .replace(R.id.bluetherm_container, fragmentOnmesureFinish,
                                    "blueThermFounded")
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Builds a fresh handle on every call but reuses an existing service, then attaches the
     * handle, because the service reports its events through it.
     */
    private void initBlueThermLtdService() {

        abstractBluetoothHandle = getAbstractBluetoothLtdHandle();

        if (iBluetoothBluThermLtd == null) {
            iBluetoothBluThermLtd = new BlueThermServiceLtd(mRootView.getContext(),
                    getString(R.string.temperature_unit));
        }

        iBluetoothBluThermLtd.setHandle(abstractBluetoothHandle);
    }

    /**
     * Creates the LE service only once, but starts a new search on every call.
     */
    private void initBlueThermLeService() {
        if (iBluetoothBluTherm == null) {
            iBluetoothBluTherm = new BlueThermService(mRootView.getContext());
        }

        iBluetoothBluTherm.search();
    }

    /**
     * Translates the older service's events into changes of the child screen and of the shared
     * flags.
     */
    @NonNull
    private AbstractBluetoothHandle getAbstractBluetoothLtdHandle() {
        return new AbstractBluetoothHandle(getActivity()) {

            @Override
            protected void onNoDeviceFound() {
                // Runs when the search ends with nothing found; the not-found screen is shown only
                // while this fragment is visible, but the download flag is cleared either way.
                mDownloadFragmentIsActive = false;

                if ( isVisible() ) {
                    startNotFoundFragment();
                }
            }

            @Override
            protected void errorPrinterMessage(HashMap<String, Exception> errorMessage) {
                // Shows a toast and logs a PlatformException whose detail is whichever map key the
                // loop visits last, in HashMap iteration order.
                String error = getString(R.string.error_failed_to_connect_to_prob);

                Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();

                String exeption = "";
                for (String key : errorMessage.keySet()) {
                    exeption = key;
                }

                PlatformException platformException = new PlatformException(
                        CodeException.BLUETOOTH_DISABLE_ERROR,
                        exeption);

                mLogger.error(error, platformException);
            }



            @Override
            protected void onStartReadData(BluetoothSocket bluetoothSocket) {
                // Reads from the socket only while visible; otherwise the older service is
                // disconnected instead.
                if ( isVisible() ) {
                    iBluetoothBluThermLtd.onReadBluetoothOutputStream(bluetoothSocket);
                } else {
                    iBluetoothBluThermLtd.onDisconnect();
                }
            }

            @Override
            public void onAppairedDeviceFound(
                    ArrayList<BluetoothDevice> bluetoothDeviceArrayList) {
                // Paired devices are added only while the record is open and the list fragment
                // exists.
                if ( !isRecordIsfinished() ) {
                    for (BluetoothDevice pairedDevice : bluetoothDeviceArrayList) {

                        if (getFragmentManager().findFragmentByTag(
                                "FragmentListMultiDevice") != null) {
                            ((BlueThermListFragment) getFragmentManager().findFragmentByTag(
                                    "FragmentListMultiDevice")).updateListWithDevice(
                                    pairedDevice);
                        }

                    }
                }

            }

            @Override
            public void onNewDeviceFound(BluetoothDevice bluetoothDevice) {
                if ( !isRecordIsfinished() ) {
                    // A newly discovered device is added only when the list is visible and the
                    // keypad is off.
                    if ( isVisible() && !numericPadActive && getFragmentManager()
                            .findFragmentByTag("FragmentListMultiDevice")
                            != null && getFragmentManager()
                            .findFragmentByTag("FragmentListMultiDevice")
                            .isVisible() ) {
                        ((BlueThermListFragment) getFragmentManager()
                                .findFragmentByTag("FragmentListMultiDevice")).updateListWithDevice(
                                bluetoothDevice);
                    }
                }
            }

            @Override
            protected void onDiscoveryFinished() {

                // Ends the list's loading state once discovery stops, under the same visibility
                // conditions as adding a device.
                if ( isVisible() && !numericPadActive && getFragmentManager()
                        .findFragmentByTag("FragmentListMultiDevice") != null
                        && getFragmentManager()
                        .findFragmentByTag("FragmentListMultiDevice")
                        .isVisible() ) {
                    ((BlueThermListFragment) getFragmentManager()
                            .findFragmentByTag("FragmentListMultiDevice")).finishLoading();
                }

            }

            @Override
            protected void onMesureFinish(BluethermReport blue) {

                // Clears the screen flags and stores the report and its unit even while hidden, so
                // a later save or onClick sees this reading.
                mDownloadFragmentIsActive = false;
                mBlueThermListFragmentisActive = false;
                blueThermNotFoundFragmentIsActive = false;

                mBlueThermReport = blue;
                mTempUnit = blue.temperatureUnit;



                // Uses the same create-once display logic as the LE onDeviceUpdated callback,
                // keyed on probIsConnected.
                if ( isVisible() && !numericPadActive ) {
                    if ( !probIsConnected ) {
                        BlueThermFragment fragmentOnmesureFinish  = new BlueThermFragment();
                        fragmentOnmesureFinish.setOnTemperatureListener(TemperatureBLueThermFragment.this);
                        fragmentManager.beginTransaction()
                                .replace(R.id.bluetherm_container, fragmentOnmesureFinish,
                                        "blueThermFounded")
                                .commitAllowingStateLoss();
                        probIsConnected = true;
                    }
                }

                if (isVisible() && !numericPadActive ){
                    if ( isVisible() && !numericPadActive ) {

                        // Pushes the report into the display only if it is already found and
                        // visible; because the replace above is asynchronous, the first report may
                        // be skipped.
                        if ( getFragmentManager()
                                .findFragmentByTag("blueThermFounded")!=null  &&  getFragmentManager()
                                .findFragmentByTag("blueThermFounded").isVisible() ) {
                            ((BlueThermFragment) getFragmentManager().findFragmentByTag(
                                    "blueThermFounded")).updateValue(blue);
                        }
                    }
                }


            }
        };
    }

    /**
     * The keypad listener is attached in onClick when the keypad fragment is shown, not here.
     */
    @Override
    public void setListnerInNumericPad() {
        // NOP
    }

    /**
     * Shows the device list and routes the user's choice to one of the two services.
     */
    private void initDeviceListFragment() {

        // The flag is set before the visibility check, so onClick can show the list later even if
        // it could not be shown now.
        mBlueThermListFragmentisActive = true;
        if ( isVisible() && !numericPadActive ) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                BlueThermListFragment blueThermListFragment = new BlueThermListFragment();
                getFragmentManager().beginTransaction()
                        .replace(R.id.bluetherm_container, blueThermListFragment,
                                "FragmentListMultiDevice")
                        .commitAllowingStateLoss();

                blueThermListFragment.setBlueThermListFragmentListnerLtd(
                        new BlueThermListFragment.BlueThermListFragmentListnerLtd() {

                            @Override
                            public void start(BluetoothDevice bluetoothDevice) {
                                // The choice first shows the download screen, then branches on the
                                // Bluetooth device type.
                                if ( isVisible() && !numericPadActive ) {
                                    fragmentManager.beginTransaction()
                                            .replace(R.id.bluetherm_container,
                                                    new BlueblueDownloadFragment(),
                                                    "FragmentDownloadProbResponse")
                                            .commitAllowingStateLoss();

                                    // anything but a Bluetooth LE device goes through the old service
                                    if (bluetoothDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                                        if (iBluetoothBluTherm == null) {
                                            iBluetoothBluThermLtd = new BlueThermServiceLtd(
                                                    mRootView.getContext(),
                                                    getString(R.string.temperature_unit));
                                        }

                                        // The handle may have been cleared by
                                        // disconnectLtdService, so a new one is made before it is
                                        // attached.
                                        if (abstractBluetoothHandle == null) {
                                            abstractBluetoothHandle = getAbstractBluetoothLtdHandle();
                                        }

                                        iBluetoothBluThermLtd.setHandle(abstractBluetoothHandle);
                                        // Connects the older service straight to the chosen
                                        // device; its readings come back through the handle's
                                        // onMesureFinish.
                                        iBluetoothBluThermLtd.onStart(bluetoothDevice);
                                    } else {
                                        // For LE, the ThermaLib Device is looked up by address and
                                        // kept in mDevice, so onDeviceUpdated and
                                        // onDeviceConnectionStateChanged recognise its events.
                                        mDownloadFragmentIsActive = true;
                                        if (bluetoothDevice != null) {

                                            mDevice = iBluetoothBluTherm.findDeviceWithAdress(
                                                    bluetoothDevice.getAddress());

                                            tryToConnectProbSelected(bluetoothDevice);
                                        }
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Resets the flags so that a later onClick shows this screen again, with probIsConnected false
     * so the next reading recreates the display.
     */
    private void startNotFoundFragment( ){

        blueThermNotFoundFragmentIsActive = true;
        mBlueThermListFragmentisActive = false;
        mDownloadFragmentIsActive = false;
        probIsConnected = false;

        if(getActivity()!=null && !getActivity().isFinishing()){
            // It uses commit plus executePendingTransactions, not the asynchronous variant, so the
            // fragment's view already exists when its reset button is looked up next.
            getFragmentManager().beginTransaction().replace(R.id.bluetherm_container,
                    new BlueThermNotFoundFragment(), "blueThermNotFounded").commit();

            getFragmentManager().executePendingTransactions();

            // The reset button restarts the device search through reinitDeviceListAndService.
            TextView reset = (TextView) getFragmentManager().findFragmentByTag("blueThermNotFounded").getView().findViewById(R.id.resetNotFound);
            View.OnClickListener notFoundResetonClickListener = setNotFoundListner();
            reset.setOnClickListener(notFoundResetonClickListener);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // bluetherm
            case R.id.blueTherm:
                numericPadActive = false;
                fragmentTextViewSwitchState();

                if ( !isRecordIsfinished() && isVisible()) {
                    // The probe tab restores a screen in this order: device list, then not-found,
                    // then the reading display if a probe is connected and no download is running,
                    // otherwise the download screen.
                    if ( mBlueThermListFragmentisActive ) {
                        reinitDeviceListAndService();
                    } else if ( blueThermNotFoundFragmentIsActive ) {
                        startNotFoundFragment();
                    } else if ( !mDownloadFragmentIsActive && ( isRecordIsfinished() || probIsConnected ) ) {
                        if ( !isRecordIsfinished() && probIsConnected ) {

                            if ( getActivity() != null && !getActivity().isFinishing() ) {
                                BlueThermFragment fragmentOnmesureFinish  = new BlueThermFragment();
                                fragmentOnmesureFinish.setOnTemperatureListener(TemperatureBLueThermFragment.this);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.bluetherm_container, fragmentOnmesureFinish,
                                                "blueThermFounded")
                                        .commitAllowingStateLoss();
                                numericPadActive = false;
                            }
                        }
                    }else{
                        // The fallback marks a download as running and clears the other flags, so
                        // a repeated click keeps showing the download screen.
                        if ( getActivity() != null && !getActivity().isFinishing() ) {
                            fragmentManager.beginTransaction()
                                    .replace(R.id.bluetherm_container, new BlueblueDownloadFragment(),
                                            "FragmentDownloadProbResponse")
                                    .commitAllowingStateLoss();
                        }
                        mDownloadFragmentIsActive = true;
                        mBlueThermListFragmentisActive = false;
                        blueThermNotFoundFragmentIsActive = false;
                        probIsConnected = false;
                    }
                }

                break;
            // keyboard
            case R.id.numeric:
                if ( !isRecordIsfinished() && isVisible() ) {
                    numericPadActive = true;
                    textView_keyboard.setSelected(true);
                    textView_bluetherm.setSelected(false);

                    if ( getActivity() != null && !getActivity().isFinishing() ) {
                        // A synchronous commit is used so the NumericPad view can be fetched right
                        // away and hooked to mNumericPadListener.
                        fragmentManager.beginTransaction()
                                .replace(R.id.bluetherm_container, new BlueNumericFragment(),
                                        "blueThermNumericPad").commit();

                        fragmentManager.executePendingTransactions();

                        mNumericPad = (NumericPad) fragmentManager.findFragmentByTag(
                                "blueThermNumericPad").getView()
                                .findViewById(R.id.numericPadBlueTherm);
                        mNumericPad.setNumericPadListener(mNumericPadListener);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Disconnects any LE device, shows the list again, then tears down and rebuilds the older
     * service with a fresh handle before restarting both searches.
     */
    private void reinitDeviceListAndService() {
        if (mDevice != null) {
            mDevice.requestDisconnection();
            mDevice = null;
        }

        initDeviceListFragment();
        // disconnectLtdService must run before initBlueThermLtdService: it sets the service and
        // handle to null, so running it afterwards would leave a null service for onStart below.
        disconnectLtdService();
        initBlueThermLeService();
        initBlueThermLtdService();
        iBluetoothBluThermLtd.onStart(BLUETHERM_NAME);
    }

    /**
     * A failed LE connection is logged and switches the screen to not-found.
     */
    private void tryToConnectProbSelected(BluetoothDevice bluetoothDevice) {
        try {
            iBluetoothBluTherm.connectDevice(bluetoothDevice);
        } catch (ThermaLibException e) {
            mLogger.error("Error while connecting probe...",
                    new PlatformException(CodeException.STANDARD_EXCEPTION,
                            "Error while connecting probe...", e));
            startNotFoundFragment();
        }
    }

    /**
     * Marks the probe tab as selected and the keypad tab as unselected.
     */
    private void fragmentTextViewSwitchState() {
        textView_keyboard.setSelected(false);
        textView_bluetherm.setSelected(true);
    }

    private View.OnClickListener setNotFoundListner( ) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reinitDeviceListAndService();
            }
        };
    }

    @Override
    public void onStart() {
        // Reset so that the first reading after a restart recreates the display fragment.
        probIsConnected = false;
        // onStop sets the LE service to null, so it is rebuilt here and the ThermaLib callbacks
        // are registered again.
        if (iBluetoothBluTherm == null && !isRecordIsfinished()) {
            initBlueThermLeService();
        }
        if (iBluetoothBluTherm != null) {
            iBluetoothBluTherm.register(mThermalibCallbacks);
        }

        // This runs only while the older service still exists; onStop sets it to null.
        if (iBluetoothBluThermLtd != null) {
            iBluetoothBluThermLtd.onStart(BLUETHERM_NAME);
        }

        super.onStart();
    }

    @Override
    public void onStop() {

        // Cancels the LE search, disconnects the device and drops both services; as a result, a
        // save after this point falls back to the resource unit with no device info.
        if (iBluetoothBluTherm != null) {
            iBluetoothBluTherm.cancel();
        }

        if (mDevice != null) {
            mDevice.requestDisconnection();
            mDevice = null;
        }

        mBlueThermReport = null;

        iBluetoothBluTherm = null;

        disconnectLtdService();

        super.onStop();
    }

    /**
     * Detaches the handle and disconnects the older service, then sets both references to null;
     * the init methods recreate them.
     */
    private void disconnectLtdService() {
        abstractBluetoothHandle = null;

        if (iBluetoothBluThermLtd != null) {
            iBluetoothBluThermLtd.setHandle(null);
            iBluetoothBluThermLtd.onDisconnect();
        }
        iBluetoothBluThermLtd = null;
    }



    /**
     * Builds the saved responses: one TEMPERATURE response with device info from the LE device, or
     * else from the older report, or else only the unit from resources.
     */
    @Override
    protected List<ResponseBean> getUpdateResponses() {
        List<ResponseBean> responseBeans = new ArrayList<>();

        Map<String, String> jsonResponseTosave = null;

        if (mDevice != null) {
            jsonResponseTosave = getDeviceData();
        } else {
            if (mBlueThermReport != null) {
                jsonResponseTosave = getDeviceDataLtd();
            }
        }

        Map<String, Object> resp = new HashMap<>();

        if (jsonResponseTosave != null) {
            resp.put("device_infos", new JSONObject(jsonResponseTosave).toString());
            resp.put("temperatureUnit", jsonResponseTosave.get(DEVICE_TEMPERATURE_UNIT));
        }else{
            resp.put("temperatureUnit", getString(R.string.temperature_unit));
        }

        // mInputValue must hold text that Float.valueOf can parse, for example "21.5", or the save
        // fails.
        resp.put("temperature", Float.valueOf(mInputValue));

        ResponseBean responseBean = new ResponseBean(true,
                TypeResponse.EnumTypeResponse.TEMPERATURE, resp);

        responseBeans.add(responseBean);

        // When defrosting mode is on, a MAINTENANCE response with value false is added as well.
        if (mDefrostingModeIsEnabled) {
            responseBeans.add(new ResponseBean(true, TypeResponse.EnumTypeResponse.MAINTENANCE,
                    false));
        }
        return responseBeans;
    }

    /**
     * Requires mDevice to be set; the temperature saved is mInputValue, the recorded value, not a
     * live reading from the device.
     */
    private Map<String, String> getDeviceData() {

        Map<String, String> data = new HashMap<>();
        data.put(DEVICE_NAME, mDevice.getDeviceName());
        data.put(DEVICE_MODEL_NUMBER, mDevice.getModelNumber());
        data.put(DEVICE_MANUFACTURER, mDevice.getManufacturerName());
        data.put(DEVICE_SERIAL_NUMBER, mDevice.getSerialNumber());
        data.put(DEVICE_TEMPERATURE, mInputValue);
        data.put(DEVICE_TEMPERATURE_UNIT, mDevice.getUnit().getUnitString());
        data.put(DEVICE_BATTERY_LEVEL, String.valueOf(mDevice.getBatteryLevel()));

        return data;
    }

    /**
     * Requires mBlueThermReport to be set; this report carries no device name or manufacturer, so
     * those keys are left out.
     */
    private Map<String, String> getDeviceDataLtd() {

        Map<String, String> data = new HashMap<>();
        data.put(DEVICE_SERIAL_NUMBER, mBlueThermReport.serialNumber);
        data.put(DEVICE_MODEL_NUMBER, mBlueThermReport.probeType);
        data.put(DEVICE_TEMPERATURE, mInputValue);
        data.put(DEVICE_TEMPERATURE_UNIT, mBlueThermReport.temperatureUnit);
        data.put(DEVICE_BATTERY_LEVEL, String.valueOf(mBlueThermReport.batteryPercentage));

        return data;
    }

    /**
     * When record is pressed with a value, it stores that value, updates the widget and saves the
     * control; every call marks the probe connected, so the probe tab then restores the reading
     * display.
     */
    @Override
    public void onMeasure(boolean isRecPressed, String tempValue) {
        try {

            if( isRecPressed && tempValue != null) {

                mInputValue = tempValue;

                mTemperatureWidget.updateTemperatureIndicator(Double.parseDouble(tempValue), mTempUnit);
                setResult(tempValue, null);
                updateControl();
            }

            probIsConnected = true;

        } catch (PlatformException e) {
            mLogger.error(getActivity(), "Problem during update control.", e);
        }
    }

    /**
     * With no recorded value, null or empty, the widget is refreshed with a null temperature and
     * only the new unit.
     */
    @Override
    public void onChangeUnit(String unit) {
        mTempUnit = unit;
        mTemperatureWidget
                .updateTemperatureIndicator(mInputValue != null && !mInputValue.isEmpty() ?
                        Double.parseDouble(mInputValue) : null, mTempUnit);
    }

    /**
     * True when there is no record or it is finished or being finalised; in that case the screen
     * is read-only.
     */
    private boolean isRecordIsfinished(){
        return mRecordViewBean == null || mRecordViewBean.isFinished() || mRecordViewBean.isBeingFinalized();
    }
}
