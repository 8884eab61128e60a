/*
 * Inflates a fixed layout and, once the activity exists, lets the subclass bind its views, takes
 * the default Bluetooth adapter and runs init, which reads the "Control" argument. In the
 * pre-record phase it wires the scan button to a software trigger and, on a background thread,
 * either reuses the connected reader held by SessionApplication or builds a new KDCReader, stores
 * it there and configures the data attached to each scan. Reader callbacks are posted to the UI
 * thread to update the status text, its colour and the scanned value. Subclasses supply how scans
 * are shown, how a failed connection is handled and how existing responses are restored.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import pelvatia.kdc.sdk.KDCBarcodeDataReceivedListener;
import pelvatia.kdc.sdk.KDCConnectionListener;
import pelvatia.kdc.sdk.KDCConstants;
import pelvatia.kdc.sdk.KDCData;
import pelvatia.kdc.sdk.KDCDataReceivedListener;
import pelvatia.kdc.sdk.KDCMSRDataReceivedListener;
import pelvatia.kdc.sdk.KDCNFCDataReceivedListener;
import pelvatia.kdc.sdk.KDCReader;
import pelvatia.kdc.sdk.KPOSData;
import pelvatia.kdc.sdk.KPOSDataReceivedListener;

/**
 * @Type AbstractScannerManualFragment
 * @desc Abstract fragment used to configurate and initialize a KDC connection
 * In pre-record or record mode. Need to be implemented to read or scan
 */
public abstract class AbstractScannerManualFragment extends Fragment implements KDCDataReceivedListener, KDCBarcodeDataReceivedListener, KDCMSRDataReceivedListener, KDCNFCDataReceivedListener, KPOSDataReceivedListener, KDCConnectionListener {


    private static final Logger mLogger = Logger.getLogger(AbstractScannerManualFragment.class);

    /**
     * Whether the reader reported a ready connection
     */
    private boolean isConnected;
    /**
     * Control
     */
    protected ControlViewBean mControl;

    /**
     * Component
     */
    protected TextView mStatusConnexion;
    /**
     * Neither text view is assigned in this class, so initViews must set both before any reader
     * callback runs its UI update.
     */
    protected TextView mBarcodeScanned;
    /**
     * Scan button
     */
    protected Button mScanButton = null;
    /**
     * Scan thread
     */
    private Thread mElementScanThread;
    /**
     * the actual KdcReader
     */
    private KDCReader mKdcReader;

    protected View mRootView;

    private BluetoothAdapter mBluetoothAdapter;

    protected TypeRecord mTypeRecord;

    /**
     * The inflated view is kept in mRootView so subclasses can look up their widgets from it in
     * initViews.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_elementbarcodekdc_manual, container, false);

        return mRootView;
    }

    /**
     * initViews must run first because init, reached through initBlueToothDevice, uses the scan
     * button and the views.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initBlueToothDevice();
    }

    /**
     * The arguments must hold a parcelable under "Control". Outside the pre-record phase no reader
     * is picked, but existing responses are still loaded.
     */
    protected void init() throws PlatformException {
        mControl = getArguments().getParcelable("Control");

        // Init scan data
        if (isInPreRecordPhase()) {
            initScanDevice();
        }

        if(!mControl.getResponses().isEmpty()) {
            initControlFromResponse();
        }
    }

    private void initScanDevice() throws PlatformException {

        // Set listener on button to scan with kdcreader
        mScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press before pickDevice has finished, or while the reader is disconnected, is
                // silently ignored.
                if(null != mKdcReader) {
                    if(mKdcReader.IsConnected()) {
                        mKdcReader.SoftwareTrigger();
                    }
                }
            }
        });

        // Pick the device with the scanner
        if (null == mElementScanThread) {
            mElementScanThread = new Thread() {
                public void run() {
                    pickDevice();
                }
            };
            mElementScanThread.start();
            mElementScanThread.setName("ElementScannerThread");
        } else {
            kdcScanrefreshState();
        }
    }

    private void disconnectKdcReader() {
        if(null != mKdcReader){
            if(mKdcReader.IsConnected()){
                mKdcReader.Disconnect();
            }
        }
    }

    @Override
    public void BarcodeDataReceived(KDCData kdcData) {

        try {
            // The record delimiter is set to CR LF in configureSyncOptions, so it is stripped
            // here, e.g. "ABC123\r\n" becomes "ABC123".
            final String data = new String(kdcData.GetData()).replaceAll("\r\n", "");
            final KDCConstants.Symbology symbology = kdcData.GetBarcodeSymbology();
            // UI updates are posted to the UI thread and dropped if the activity is gone or
            // finishing, or if the fragment has left it by the time they run.
            if(getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the runnable may run after the fragment has left
                        // its activity, and getString would then fail.
                        if (getActivity() == null) {
                            return;
                        }
                        String status = getString(R.string.barcode_scanned, symbology.name());
                        AbstractScannerManualFragment.this.mStatusConnexion.setText(status);
                        displayBarCode(data);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while reading or posting the scan is only logged at debug level, and
            // that scan is lost.
            mLogger.debug("data = " + kdcData);
        }

    }

    abstract void displayBarCode(String data);

    /**
     * Work is posted to the UI thread and then delayed 100 ms by a Handler created there, so the
     * activity is checked again when it finally runs.
     */
    @Override
    public void ConnectionChanged(BluetoothDevice bluetoothDevice, final int state) {

        if(getActivity() != null && !getActivity().isFinishing()) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            String tvStatus = "";
                            if(getActivity() != null && !getActivity().isFinishing()) {
                                // Grey is the default, so any state other than 2 to 5 leaves the
                                // text unchanged but still resets the background to grey.
                                int tvColor = getResources().getColor(R.color.eezyGrayLight);

                                switch (state) {
                                    case 2: // connecting
                                        tvStatus = getString(R.string.barcode_connecting_device);
                                        break;
                                    // If state 3 arrives but the reader does not report a
                                    // connection, tvStatus stays empty, so the text is kept and
                                    // only the background turns grey.
                                    case 3: // connected
                                        // State 3 counts as connected only if the reader confirms
                                        // it. This is the only place isConnected is set true; a lost
                                        // or failed connection clears it.
                                        if(mKdcReader != null && mKdcReader.IsConnected()) {

                                            String mKDCSerialNumber = new String(mKdcReader.GetKDCSerialNumber());


                                            tvStatus = getString(R.string.barcode_connected, mKDCSerialNumber);
                                            tvColor= getResources().getColor(R.color.eezyGreen);
                                            isConnected = true;
                                        }
                                        break;
                                    case 4: // connection lost
                                        tvStatus = getString(R.string.barcode_connecting_lost);
                                        tvColor = getResources().getColor(R.color.eezyRed);
                                        isConnected = false;
                                        break;
                                    case 5: // connection failed
                                        tvStatus = getString(R.string.barcode_connecting_failed);
                                        tvColor = getResources().getColor(R.color.eezyRed);
                                        isConnected = false;
                                        // Runs on the UI thread, after the status has been set but
                                        // before the text view is updated.
                                        onNoDeviceFound();
                                        break;
                                    default:
                                        break;
                                }

                                if (tvStatus.length() > 0) {
                                    AbstractScannerManualFragment.this.mStatusConnexion.setText(tvStatus);
                                }

                                mStatusConnexion.setBackgroundColor(tvColor);
                            }
                        }
                    }, 100);
                }
            });
        }
    }

    /**
     * Method to implement to do something when no device is found on connection
     */
    abstract void onNoDeviceFound();

    /**
     * Method to override to init responses and responseKdc
     */
    abstract void initControlFromResponse() throws PlatformException;

    /**
     * Method to init all views
     */
    abstract void initViews();

    @Override
    public void DataReceived(KDCData kdcData) {
        try {
            // Unlike BarcodeDataReceived, the record is shown as is, with its delimiters, and the
            // activity is not checked again inside the runnable.
            final String data = new String(kdcData.GetRecord());
            if(getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AbstractScannerManualFragment.this.mBarcodeScanned.setText(data);
                    }
                });
            }
        } catch (Exception e) {
            mLogger.debug("data = " + kdcData);
        }
    }

    /**
     * Runs on the background thread started by initScanDevice, so the reader calls here do not
     * block the UI.
     */
    private void pickDevice() {

        // The match ignores case, so a bonded device named "MyKdc410" would be included.
        List<BluetoothDevice> pairedKdcReader = getKDCPaired("KDC");
        mKdcReader = SessionApplication.getInstance().getmKdcReader();
        // A connected reader from a previous screen is kept; only the listeners are moved to this
        // fragment.
        if(mKdcReader != null && mKdcReader.IsConnected()) {
            mKdcReader.SetBarcodeDataReceivedListener(this);
            mKdcReader.SetKDCConnectionListener(this);
            mKdcReader.SetDataReceivedListener(this);
        } else if (pairedKdcReader.size()==0) // Bluetooth not opened or No Paired items. Reader not yet initialized.
        {
            // With no paired device the reader is created without a device, so no connection can
            // happen until one is paired.
            mKdcReader = new KDCReader(null, this, this, null, this,this, this, this, false);
            SessionApplication.getInstance().setmKdcReader(mKdcReader);
        } else {
            //Connect to the first paired KDC reader automatically.
            mKdcReader = new KDCReader(pairedKdcReader.get(0), this, this, null, this,this, this, this, false);
            SessionApplication.getInstance().setmKdcReader(mKdcReader);
        }

        // Applies in all three branches, including to a reused reader that is already connected.
        configureSyncOptions();
        kdcScanrefreshState();
    }

    /**
     * Does nothing unless the reader is connected, and it never changes isConnected; only
     * ConnectionChanged does.
     */
    private void kdcScanrefreshState() {
        // If already Done. Display Serial Number
        if(null != mKdcReader) {
            if (mKdcReader.IsConnected() && getActivity() != null) {
                String mKDCSerialNumber = new String(mKdcReader.GetKDCSerialNumber());
                String status = getString(R.string.barcode_connected, mKDCSerialNumber);
                int color = getResources().getColor(R.color.eezyGreen);

                final String finalStatus = status;
                if(getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (finalStatus.length() > 0)
                                AbstractScannerManualFragment.this.mStatusConnexion.setText(finalStatus);
                            AbstractScannerManualFragment.this.mStatusConnexion.setBackgroundColor(color);
                        }
                    });
                }
            }
        }
    }

    /**
     * Each transmitted record carries its type, serial number, timestamp and location, with fields
     * separated by semicolons and records ended by CR LF.
     */
    private void configureSyncOptions() {
        // Attach data along with scanned barcode.
        // This is useful to identify each transmitted data.
        mKdcReader.EnableAttachType(true);
        mKdcReader.EnableAttachSerialNumber(true);
        mKdcReader.EnableAttachTimestamp(true);
        mKdcReader.EnableAttachLocation(true);
        mKdcReader.SetDataDelimiter(KDCConstants.DataDelimiter.SEMICOLON); //“SEMICOLON” as data delimiter.
        mKdcReader.SetRecordDelimiter(KDCConstants.RecordDelimiter.CRnLF);

    }

    /**
     * Devices with a null name are skipped; the result is empty when nothing matches.
     */
    private ArrayList<BluetoothDevice> getKDCPaired(String keyWord) {
        ArrayList<BluetoothDevice> kdcDevies = new ArrayList<>();
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : devices) {
            if (device != null && device.getName() != null) {
                boolean containsKeyword = device.getName().toLowerCase().contains(keyWord.toLowerCase());
                if (containsKeyword) kdcDevies.add(device);
            }
        }
        return kdcDevies;
    }

    /**
     * MSR, NFC and POS data are only logged, never shown or stored.
     */
    @Override
    public void MSRDataReceived(KDCData kdcData) {
        mLogger.debug("data = " + kdcData);
    }

    @Override
    public void NFCDataReceived(KDCData kdcData) {
        mLogger.debug("data = " + kdcData);
    }

    @Override
    public void POSDataReceived(KPOSData kposData) {
        mLogger.debug("data = " + kposData);
    }

    /**
     * Disconnects the reader and releases the Bluetooth adapter
     */
    public void disconnect() {

        // isConnected is left unchanged here. The reader stays stored in SessionApplication, and
        // clearing the adapter means a later pickDevice needs initBlueToothDevice to run again.
        disconnectKdcReader();

        if(null != mBluetoothAdapter){
            mBluetoothAdapter = null;
        }
    }

    /**
     * The adapter must be set before init, because the thread started from init reads it in
     * getKDCPaired.
     */
    private void initBlueToothDevice() {

        // Get bluetooth to enable peripheral acquisition
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        try {
            init();
        } catch (PlatformException e) {
            // A PlatformException from init is only logged, leaving the fragment with its views
            // but possibly without scanning set up.
            mLogger.error(getActivity(), "Error during init of barcode display", e);
        }
    }

    /**
     * Returns the state from the last connection callback, not a live query of the reader.
     */
    boolean isConnected() {
        return isConnected;
    }

    /**
     * Decides in init whether the reader and the scan button are set up at all.
     */
    abstract boolean isInPreRecordPhase();
}
