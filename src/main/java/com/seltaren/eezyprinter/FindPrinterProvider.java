/*
 * Searches for the printer models the caller asks for, over Bluetooth and over the network, and
 * reports each result to an AbstractPrinterHandle as a Message. onFindPrinter decides which
 * searches to start. The Bluetooth search reports paired devices whose names contain a lowercase
 * model fragment, then a broadcast receiver reports newly discovered ones. The network search runs
 * a blocking Brother SDK query on its own thread. A 30-second Timer stops discovery and sends
 * MSG_SEARCH_FINISH, and stopFinderPrivider undoes all of it; setHandle must come first or every
 * message is dropped.
 */
package com.seltaren.eezyprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.brother.ptouch.sdk.NetPrinter;
import com.brother.ptouch.sdk.Printer;
import com.seltaren.eezyprinter.enumPrinter.EnumPrinter;
import com.seltaren.eezyprinter.epson.DeviceInfo;
import com.seltaren.eezyprinter.epson.PrinterHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds state shared by the caller thread, the network thread, the broadcast receiver and the
 * timer thread: the adapter, the receiver, the reported Bluetooth devices and the cancel flag.
 */
public class FindPrinterProvider {

    Context mContext;
    AbstractPrinterHandle mHandle;
    PrinterNetFIndThred printerNetFIndThred;
    BluetoothAdapter mBluetoothAdapter;
    Printer mPrintersearch;
    ArrayList<EnumPrinter> enumPrinterArrayList;
    /**
     * 1000 * 30 = 30 000 ms; the timeout armed at the end of each onFindPrinter call fires this
     * long after that call.
     */
    private static final int searchTimeOut = 1000 * 30;
    protected Timer timer;
    protected TimerTask task;
    /**
     * Bluetooth devices already reported: it is replaced by the paired list when the search
     * starts, then appended to by the receiver, which checks it before announcing a device.
     */
    private ArrayList<DeviceInfo> connectObjectList = new ArrayList<>();
    /**
     * Lowercase name fragments matched against Bluetooth device names; set before the receiver is
     * registered and read by it on every broadcast.
     */
    private ArrayList<String> modelPrinter;
    private BroadcastReceiver mReceiver;
    /**
     * These two flags are set once a search of that kind has started and nothing in this class
     * clears them, so a later onFindPrinter on the same instance only re-arms the timeout.
     */
    private boolean searchBlueSrart;
    private boolean searchWifiSrart;
    /**
     * When true, the network thread drops its results instead of sending them; set from outside
     * through setIscancel.
     */
    private boolean iscancel;


    public FindPrinterProvider(Context context, ArrayList<EnumPrinter> enumPrinterArrayList) {
        this.mContext = context;
        this.enumPrinterArrayList = enumPrinterArrayList;
    }


    /**
     * Both send helpers drop messages silently while the handle is null, so this must be called
     * before onFindPrinter for any result to be seen.
     */
    public void setHandle(AbstractPrinterHandle handle) {
        this.mHandle = handle;
    }

    /**
     * Runs the blocking network query off the caller's thread and turns its outcome into handler
     * messages.
     */
    protected class PrinterNetFIndThred extends Thread {
        ArrayList<EnumPrinter> enumPrinterArrayList;

        public PrinterNetFIndThred(ArrayList<EnumPrinter> enumPrinterArrayList) {
            this.enumPrinterArrayList = enumPrinterArrayList;
        }

        @Override
        public void run() {
            try {
                // Maps the enums to SDK model names (BROTHER_QL_820_WIFI becomes "QL-820NWB") and
                // blocks until the SDK returns matching printers.
                ArrayList<DeviceInfo> listOfPrinter = getNetPrinters(getWifiModelName(enumPrinterArrayList));
                int countNetPrinter = countNetPrinter(listOfPrinter);
                // An empty result sends nothing, so for this search the timeout message is the
                // only signal the caller gets.
                if (listOfPrinter != null && countNetPrinter != 0) {
                    // mono printer
                    if (countNetPrinter == 1) {
                        // A single printer is still sent as a Multiple_Printer list, so the UI
                        // handles one and many the same way; the null check covers a null element
                        // in the list.
                        DeviceInfo netPrinter = listOfPrinter.get(0);
                        if (netPrinter != null) {
                            if (!iscancel)
                                sendMessageToUIWithObject(AbstractPrinterHandle.Multiple_Printer, listOfPrinter);
                        } else {
                            writeError(mContext.getString(R.string.noNetDevice));
                        }
                    } else if (countNetPrinter > 1) {
                        //multi printer
                        if (!iscancel) {
                            // With several printers, an SDK event string goes out first so the UI
                            // can announce them, then the same list message as in the single case.
                            sendMessageToUIWithObject(AbstractPrinterHandle.MSG_SDK_EVENT, "multiple_printer_found");
                            sendMessageToUIWithObject(AbstractPrinterHandle.Multiple_Printer, listOfPrinter);
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure in the query, including an SDK exception, becomes a PRINTER_ERROR
                // message keyed by its text.
                writeError(e.getMessage());
            }
        }


    }

    /**
     * Cancels any earlier timeout, tells the UI a search began, starts at most one Bluetooth and
     * one network search whatever the list holds, then arms a new timeout. Example:
     * [BROTHER_QL_820_BLUETOOTH, EPSON_LW_600P, BROTHER_QL_720] starts Bluetooth on the first
     * item, skips it on the second because the flag is set, and starts the network thread on the
     * third.
     */
    public void onFindPrinter(ArrayList<EnumPrinter> enumPrinterArrayList) {
        stopTimer();
        sendMessageToUI(AbstractPrinterHandle.SEARCH_TIMES);

        for (EnumPrinter enumPrinter : enumPrinterArrayList) {
            if (enumPrinter.equals(EnumPrinter.BROTHER_QL_820_BLUETOOTH)
                    || enumPrinter.equals(EnumPrinter.BROTHER_TD_2120N_BLUETOOTH)
                    ||enumPrinter.equals(EnumPrinter.EPSON_LW_600P)){
                // The whole list is passed on, so each search picks all of its own models from it,
                // not just the current item.
                if(!searchBlueSrart)
                    onfindBlueToothPrinter(enumPrinterArrayList);
                searchBlueSrart=true;
            }

            if (enumPrinter.equals(EnumPrinter.BROTHER_QL_720)
                    || enumPrinter.equals(EnumPrinter.BROTHER_QL_820_WIFI)){
                if(!searchWifiSrart)
                    onfindNetPrinter(enumPrinterArrayList);
                searchWifiSrart=true;
            }

        }
        //launch the time out
        launchTimeOutWatcher();
    }


    /**
     * Reports matching paired devices at once, then registers a receiver and starts discovery to
     * report new devices one at a time. If the adapter was off, the receiver's
     * ACTION_STATE_CHANGED branch repeats the paired scan and restarts discovery once the state
     * reaches STATE_ON.
     */
    private void onfindBlueToothPrinter(ArrayList<EnumPrinter> enumPrinterArrayList) {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // BluetoothManager.getAdapter exists only from API 18 (JELLY_BEAN_MR2); older devices use
        // the static default adapter.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // Without an adapter only a bare message is sent; no receiver is registered and no
        // discovery starts.
        if (mBluetoothAdapter == null) {
            sendMessageToUI(10033);
        } else {

            // enable() only requests the change, so the adapter may still be off when discovery is
            // started below; the receiver's state-change branch covers that case.
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }


            // The reassignment two lines below puts a fresh list in its place, so the receiver's
            // duplicate check starts from the paired devices only.
            connectObjectList.clear();

            modelPrinter = getBlueToothModelName(enumPrinterArrayList);
            connectObjectList = getPairedDevice(modelPrinter);
            // The paired list is sent as one Multiple_Printer message even when empty; devices
            // found later arrive one by one as NEW_DETECTED_DEVICE_FOUND.
            sendMessageToUIWithObject(AbstractPrinterHandle.Multiple_Printer, connectObjectList);


            // Create a BroadcastReceiver for ACTION_FOUND.
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // When discovery finds a device
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        // Get the BluetoothDevice object from the Intent
                        BluetoothDevice device = intent.getParcelableExtra(
                                BluetoothDevice.EXTRA_DEVICE);
                        // Names are lowercased before the contains test, so a device named
                        // "QL-820NWB1234" matches the fragment "ql-820".
                        for (String model_printer : modelPrinter) {
                            if (device != null && device.getName() != null &&
                                    device.getName().toLowerCase().contains(model_printer)) {
                                DeviceInfo deviceInfo = getDeviceInfo(device, model_printer);
                                // Only devices that PrinterHelper.deviceExist does not find in the
                                // list are added and announced, so repeated ACTION_FOUND
                                // broadcasts and already-paired devices are not announced again.
                                if (!PrinterHelper.deviceExist(connectObjectList, deviceInfo)) {
                                    connectObjectList.add(deviceInfo);
                                    sendMessageToUIWithObject(AbstractPrinterHandle.NEW_DETECTED_DEVICE_FOUND, deviceInfo);
                                }
                            }
                        }

                    } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                            && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                            == BluetoothAdapter.STATE_ON) {
                        // Runs when the adapter has finished turning on: the paired devices are
                        // scanned again, only new ones are announced, and discovery is started now
                        // that the adapter is on.
                        for (DeviceInfo deviceInfo : getPairedDevice(modelPrinter)) {
                            if (!PrinterHelper.deviceExist(connectObjectList, deviceInfo)) {
                                connectObjectList.add(deviceInfo);
                                sendMessageToUIWithObject(AbstractPrinterHandle.NEW_DETECTED_DEVICE_FOUND, deviceInfo);
                            }
                        }
                        mBluetoothAdapter.startDiscovery();
                    }
                }
            };

            // Register the BroadcastReceiver
            IntentFilter intentFilter = new IntentFilter();
            // Both actions are needed: ACTION_FOUND carries discovery results and
            // ACTION_STATE_CHANGED handles an adapter that was only just enabled.
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // The receiver stays registered on mContext until unregisterReceiver runs, which
            // stopFinderPrivider calls.
            mContext.registerReceiver(mReceiver, intentFilter);

            // A discovery already in progress is cancelled and restarted, so the scan begins again
            // now that the receiver is registered.
            if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                Log.d("bluethermService", "##########CANCEL DISCOVRY######" + mBluetoothAdapter.getState());
                mBluetoothAdapter.cancelDiscovery();
                Log.d("bluethermService", "##########START DISCOVRY######" + mBluetoothAdapter.getState());
                mBluetoothAdapter.startDiscovery();
            } else if (mBluetoothAdapter != null && !mBluetoothAdapter.isDiscovering()) {
                Log.d("bluethermService", "##########START DISCOVRY######" + mBluetoothAdapter.getState());
                mBluetoothAdapter.startDiscovery();
            }
        }
    }

    /**
     * Each call creates and starts a new thread; the reference is kept so stopFinderPrivider can
     * drop it.
     */
    private void onfindNetPrinter(ArrayList<EnumPrinter> enumPrinterArrayList) {
        printerNetFIndThred = new PrinterNetFIndThred(enumPrinterArrayList);
        printerNetFIndThred.start();
        printerNetFIndThred.setName("printerNetFIndThred");
    }

    /**
     * Cancels the timeout so no MSG_SEARCH_FINISH follows, stops discovery and unregisters the
     * receiver, and asks the SDK search to cancel. The network thread is not interrupted: clearing
     * the field only drops the reference, and only iscancel keeps the thread's results from being
     * sent.
     */
    public void stopFinderPrivider() {
        stopTimer();
        unregisterReceiver();


        if (mPrintersearch != null)
            mPrintersearch.cancel();
        if (printerNetFIndThred != null)
            printerNetFIndThred = null;
    }

    /**
     * Tests every bonded device against every fragment, so a device whose name contains two
     * fragments yields two entries. It needs mBluetoothAdapter, so it is only reached after
     * onfindBlueToothPrinter has found an adapter.
     */
    protected ArrayList<DeviceInfo> getPairedDevice(ArrayList<String> enumPrinterArrayList) {
        ArrayList<DeviceInfo> result = new ArrayList<>();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        for (BluetoothDevice device : pairedDevices) {
            for (String model_printer : enumPrinterArrayList) {
                if (device != null && device.getName() != null &&
                        device.getName().toLowerCase().contains(model_printer)) {
                    DeviceInfo deviceInfo = getDeviceInfo(device, model_printer);
                    result.add(deviceInfo);
                }
            }
        }

        return result;
    }


    /**
     * Keeps only the Bluetooth models, in list order, as lowercase fragments; any other enum hits
     * continue. Example: [BROTHER_QL_720, EPSON_LW_600P] gives ["lw-600p"].
     * getEnumPrinterFromModelName maps these same strings back to enums.
     */
    protected ArrayList<String> getBlueToothModelName(ArrayList<EnumPrinter> enumPrinterArrayList) {
        ArrayList<String> modelNameList = new ArrayList<>();
        for (EnumPrinter enumPrinter : enumPrinterArrayList) {

            String modelname = "";
            if (enumPrinter.equals(EnumPrinter.BROTHER_QL_820_BLUETOOTH))
                modelname = "ql-820";
            else if (enumPrinter.equals(EnumPrinter.EPSON_LW_600P))
                modelname = "lw-600p";
            else if (enumPrinter.equals(EnumPrinter.BROTHER_TD_2120N_BLUETOOTH))
                modelname = "td-2120n";
            else
                continue;
            modelNameList.add(modelname);
        }
        return modelNameList;
    }


    @NonNull
    private DeviceInfo getDeviceInfo(BluetoothDevice bluetoothDevice, String model_printer) {
        DeviceInfo device = new DeviceInfo();
        Map<String, String> printer = makePrinterInfoFromBluetoothDevice(bluetoothDevice);
        String status = printer.get("Device Status");
        device.setDeviceStatus(status);
        device.setName(printer.get("name"));
        device.setProduct(printer.get("product"));
        device.setUsbmdl(printer.get("usbmdl"));
        device.setHost(printer.get("host"));
        device.setPort(printer.get("port"));
        device.setDomain(printer.get("domain"));
        device.setMacaddress(printer.get("Serial Number"));
        device.setDeviceClass(printer.get("Device Class"));
        device.setType(printer.get("type"));
        device.setModelName(model_printer);
        return device;
    }

    /**
     * Fills host, port, domain and status with fixed values and sets "usbmdl" to the same constant
     * for every model; "product" is null when the device has no name, while "name" falls back to
     * "Unknown".
     */
    private Map<String, String> makePrinterInfoFromBluetoothDevice(BluetoothDevice device) {
        Map<String, String> printerInfo = new HashMap<String, String>();
        printerInfo.put("name", device.getName() == null ? "Unknown" : device.getName());
        printerInfo.put("domain", "local.");
        printerInfo.put("type", "_pdl-datastream._bluetooth.");
        printerInfo.put("usbmdl", "LW-600P");
        printerInfo.put("product", device.getName());
        printerInfo.put("host", "");
        printerInfo.put("port", "");
        printerInfo.put("Serial Number", device.getAddress());
        printerInfo.put("Device Class", getBTDeviceClass(device.getBluetoothClass().getDeviceClass()));
        printerInfo.put("Device Status", "");
        return printerInfo;
    }

    /**
     * Does nothing before the first launchTimeOutWatcher; cancelling both the Timer and its task
     * keeps an old timeout from firing MSG_SEARCH_FINISH into a new search.
     */
    private void stopTimer() {
        if (timer != null) {
            // Stop timer's task.
            timer.cancel();
            task.cancel();
        }
    }

    /**
     * Wraps the text in an Exception and sends it, in a one-entry map keyed by that same text, as
     * a PRINTER_ERROR message.
     */
    private void writeError(String message) {
        HashMap<String, Exception> exceptionHashMap = new HashMap<String, Exception>();
        Exception exception = new Exception(message);
        exceptionHashMap.put(exception.getMessage(), exception);
        sendMessageToUIWithObject(AbstractPrinterHandle.PRINTER_ERROR, exceptionHashMap);
    }


    /**
     * Dereferences the list without a check; getNetPrinters either returns a new list or throws.
     */
    private int countNetPrinter(ArrayList<DeviceInfo> listOfPrinter) {
        return listOfPrinter.size();
    }


    /**
     * Stores the SDK Printer in mPrintersearch before the blocking query, so stopFinderPrivider
     * can cancel it from another thread. Each result's serial number, IP address, MAC address,
     * node name and model name are then copied into a DeviceInfo.
     */
    ArrayList<DeviceInfo> getNetPrinters(String[] modelList) {

        ArrayList<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();

        mPrintersearch = new Printer();
        NetPrinter[] netPrinters = mPrintersearch.getNetPrinters(modelList);

        for (NetPrinter netPrinter : netPrinters) {

            DeviceInfo printerInfo = new DeviceInfo();
            printerInfo.setSerNo(netPrinter.serNo);
            printerInfo.setIpAddress(netPrinter.ipAddress);
            printerInfo.setMacaddress(netPrinter.macAddress);
            printerInfo.setName(netPrinter.nodeName);
            printerInfo.setModelName(netPrinter.modelName);
            deviceInfos.add(printerInfo);
        }
        return deviceInfos;
    }

    /**
     * The network counterpart of getBlueToothModelName, giving full SDK model names instead of
     * fragments. Example: [BROTHER_QL_820_WIFI, BROTHER_QL_820_BLUETOOTH] gives {"QL-820NWB"};
     * with no network models the array is empty.
     */
    protected String[] getWifiModelName(ArrayList<EnumPrinter> enumPrinterArrayList) {
        ArrayList<String> modelNameList = new ArrayList<>();
        for (EnumPrinter enumPrinter : enumPrinterArrayList) {

            String modelname = "";
            if (enumPrinter.equals(EnumPrinter.BROTHER_QL_820_WIFI))
                modelname = "QL-820NWB";
            else if (enumPrinter.equals(EnumPrinter.BROTHER_QL_720))
                modelname = "Brother QL-720NW";
            else
                continue;
            modelNameList.add(modelname);
        }
        return modelNameList.toArray(new String[modelNameList.size()]);
    }


    /**
     * Posts through the handler, so the UI receives messages on the handler's thread; nothing is
     * sent while no handle is set.
     */
    protected void sendMessageToUIWithObject(int typeOfActionOfHandle, Object obj) {
        if (mHandle != null) {
            Message ms = mHandle.obtainMessage(typeOfActionOfHandle);
            if (obj != null)
                ms.obj = obj;
            mHandle.sendMessage(ms);
        }
    }

    /**
     * The same as sendMessageToUIWithObject without a payload.
     */
    protected void sendMessageToUI(int nature) {
        if (mHandle != null) {
            Message ms = mHandle.obtainMessage(nature);
            mHandle.sendMessage(ms);
        }
    }

    /**
     * Creates a new Timer on each call; onFindPrinter cancels the previous one first. After 30 s
     * the task runs on the timer's own thread, stops discovery and sends MSG_SEARCH_FINISH, but it
     * does not stop the network thread, which may still report afterwards.
     */
    private void launchTimeOutWatcher() {
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                // stop bluetooth discovery
                if (mBluetoothAdapter != null) {
                    Log.d("bluethermService", "##########CANCEL DISCOVRY######" + mBluetoothAdapter.getState());
                    mBluetoothAdapter.cancelDiscovery();
                }
                sendMessageToUI(AbstractPrinterHandle.MSG_SEARCH_FINISH);
            }
        };
        timer.schedule(task, searchTimeOut);
    }

    /**
     * Inverse of the two model-name mappings: lowercase fragments map to Bluetooth enums and full
     * SDK names to network ones. Matching is case-sensitive, so "QL-820" or "ql-820nwb" returns
     * null, as does any unknown name; a null argument throws from the String switch.
     */
    public static EnumPrinter getEnumPrinterFromModelName(String printerModel) {
        EnumPrinter printer = null;
        switch (printerModel) {
            case "lw-600p":
                printer = EnumPrinter.EPSON_LW_600P;
                break;
            case "Brother QL-720NW":
                printer = EnumPrinter.BROTHER_QL_720;
                break;
            case "td-2120n":
                printer = EnumPrinter.BROTHER_TD_2120N_BLUETOOTH;
                break;
            case "QL-820NWB":
                printer = EnumPrinter.BROTHER_QL_820_WIFI;
                break;
            case "ql-820":
                printer = EnumPrinter.BROTHER_QL_820_BLUETOOTH;
                break;
            default:
                break;

        }
        return printer;
    }

    /**
     * Can be called more than once: mReceiver is nulled after unregistering, so a second call only
     * cancels discovery again.
     */
    public void unregisterReceiver() {
        if (mBluetoothAdapter != null) {
            Log.d("bluethermService", "##########CANCEL DISCOVRY######" + mBluetoothAdapter.getState());
            mBluetoothAdapter.cancelDiscovery();
        }
        if (mReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Turns a BluetoothClass device code into its constant's name as text for DeviceInfo; any code
     * not listed gives "UNKNOWN".
     */
    private String getBTDeviceClass(int deviceClassCode) {
        String deviceClassName;

        switch (deviceClassCode) {
            case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
                deviceClassName = "AUDIO_VIDEO_CAMCORDER";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                deviceClassName = "AUDIO_VIDEO_CAR_AUDIO";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                deviceClassName = "AUDIO_VIDEO_HANDSFREE";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                deviceClassName = "AUDIO_VIDEO_HEADPHONES";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                deviceClassName = "AUDIO_VIDEO_HIFI_AUDIO";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                deviceClassName = "AUDIO_VIDEO_LOUDSPEAKER";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                deviceClassName = "AUDIO_VIDEO_MICROPHONE";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                deviceClassName = "AUDIO_VIDEO_PORTABLE_AUDIO";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX:
                deviceClassName = "AUDIO_VIDEO_SET_TOP_BOX";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED:
                deviceClassName = "AUDIO_VIDEO_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VCR:
                deviceClassName = "AUDIO_VIDEO_VCR";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
                deviceClassName = "AUDIO_VIDEO_VIDEO_CAMERA";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
                deviceClassName = "AUDIO_VIDEO_VIDEO_CONFERENCING";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
                deviceClassName = "AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
                deviceClassName = "AUDIO_VIDEO_VIDEO_GAMING_TOY";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR:
                deviceClassName = "AUDIO_VIDEO_VIDEO_MONITOR";
                break;
            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                deviceClassName = "AUDIO_VIDEO_WEARABLE_HEADSET";
                break;
            case BluetoothClass.Device.COMPUTER_DESKTOP:
                deviceClassName = "COMPUTER_DESKTOP";
                break;
            case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
                deviceClassName = "COMPUTER_HANDHELD_PC_PDA";
                break;
            case BluetoothClass.Device.COMPUTER_LAPTOP:
                deviceClassName = "COMPUTER_LAPTOP";
                break;
            case BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA:
                deviceClassName = "COMPUTER_PALM_SIZE_PC_PDA";
                break;
            case BluetoothClass.Device.COMPUTER_SERVER:
                deviceClassName = "COMPUTER_SERVER";
                break;
            case BluetoothClass.Device.COMPUTER_UNCATEGORIZED:
                deviceClassName = "COMPUTER_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.COMPUTER_WEARABLE:
                deviceClassName = "COMPUTER_WEARABLE";
                break;
            case BluetoothClass.Device.HEALTH_BLOOD_PRESSURE:
                deviceClassName = "HEALTH_BLOOD_PRESSURE";
                break;
            case BluetoothClass.Device.HEALTH_DATA_DISPLAY:
                deviceClassName = "HEALTH_DATA_DISPLAY";
                break;
            case BluetoothClass.Device.HEALTH_GLUCOSE:
                deviceClassName = "HEALTH_GLUCOSE";
                break;
            case BluetoothClass.Device.HEALTH_PULSE_OXIMETER:
                deviceClassName = "HEALTH_PULSE_OXIMETER";
                break;
            case BluetoothClass.Device.HEALTH_PULSE_RATE:
                deviceClassName = "HEALTH_PULSE_RATE";
                break;
            case BluetoothClass.Device.HEALTH_THERMOMETER:
                deviceClassName = "HEALTH_THERMOMETER";
                break;
            case BluetoothClass.Device.HEALTH_UNCATEGORIZED:
                deviceClassName = "HEALTH_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.HEALTH_WEIGHING:
                deviceClassName = "HEALTH_WEIGHING";
                break;
            case BluetoothClass.Device.PHONE_CELLULAR:
                deviceClassName = "PHONE_CELLULAR";
                break;
            case BluetoothClass.Device.PHONE_CORDLESS:
                deviceClassName = "PHONE_CORDLESS";
                break;
            case BluetoothClass.Device.PHONE_ISDN:
                deviceClassName = "PHONE_ISDN";
                break;
            case BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY:
                deviceClassName = "PHONE_MODEM_OR_GATEWAY";
                break;
            case BluetoothClass.Device.PHONE_SMART:
                deviceClassName = "PHONE_SMART";
                break;
            case BluetoothClass.Device.PHONE_UNCATEGORIZED:
                deviceClassName = "PHONE_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.TOY_CONTROLLER:
                deviceClassName = "TOY_CONTROLLER";
                break;
            case BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE:
                deviceClassName = "TOY_DOLL_ACTION_FIGURE";
                break;
            case BluetoothClass.Device.TOY_GAME:
                deviceClassName = "TOY_GAME";
                break;
            case BluetoothClass.Device.TOY_ROBOT:
                deviceClassName = "TOY_ROBOT";
                break;
            case BluetoothClass.Device.TOY_UNCATEGORIZED:
                deviceClassName = "TOY_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.TOY_VEHICLE:
                deviceClassName = "TOY_VEHICLE";
                break;
            case BluetoothClass.Device.WEARABLE_GLASSES:
                deviceClassName = "WEARABLE_GLASSES";
                break;
            case BluetoothClass.Device.WEARABLE_HELMET:
                deviceClassName = "WEARABLE_HELMET";
                break;
            case BluetoothClass.Device.WEARABLE_JACKET:
                deviceClassName = "WEARABLE_JACKET";
                break;
            case BluetoothClass.Device.WEARABLE_PAGER:
                deviceClassName = "WEARABLE_PAGER";
                break;
            case BluetoothClass.Device.WEARABLE_UNCATEGORIZED:
                deviceClassName = "WEARABLE_UNCATEGORIZED";
                break;
            case BluetoothClass.Device.WEARABLE_WRIST_WATCH:
                deviceClassName = "WEARABLE_WRIST_WATCH";
                break;
            // imaging major class with the printer minor bit
            case 1664:
                deviceClassName = "PRINTER";
                break;

            default:
                deviceClassName = "UNKNOWN";
        }
        return deviceClassName;
    }

    /**
     * Only the network thread reads this flag, just before it sends results; Bluetooth results and
     * the timeout message are not affected.
     */
    public void setIscancel(boolean iscancel) {
        this.iscancel = iscancel;
    }
}
