package pelvatia.kdc.sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.Vector;

import pelvatia.kdc.sdk.KDCConstants.AESBitLengths;
import pelvatia.kdc.sdk.KDCConstants.AIMIDStatus;
import pelvatia.kdc.sdk.KDCConstants.BluetoothAutoPowerOffDelay;
import pelvatia.kdc.sdk.KDCConstants.BluetoothAutoPowerOnDelay;
import pelvatia.kdc.sdk.KDCConstants.ButtonLockType;
import pelvatia.kdc.sdk.KDCConstants.DataDelimiter;
import pelvatia.kdc.sdk.KDCConstants.DataFormat;
import pelvatia.kdc.sdk.KDCConstants.DataProcess;
import pelvatia.kdc.sdk.KDCConstants.DataTerminator;
import pelvatia.kdc.sdk.KDCConstants.DisplayFormat;
import pelvatia.kdc.sdk.KDCConstants.FontSize;
import pelvatia.kdc.sdk.KDCConstants.GPSPowerMode;
import pelvatia.kdc.sdk.KDCConstants.LEDState;
import pelvatia.kdc.sdk.KDCConstants.MSRCardType;
import pelvatia.kdc.sdk.KDCConstants.MSRDataEncryption;
import pelvatia.kdc.sdk.KDCConstants.MSRDataType;
import pelvatia.kdc.sdk.KDCConstants.MSRTrackSeparator;
import pelvatia.kdc.sdk.KDCConstants.MessageTextAttribute;
import pelvatia.kdc.sdk.KDCConstants.NFCDataFormat;
import pelvatia.kdc.sdk.KDCConstants.OperationMode;
import pelvatia.kdc.sdk.KDCConstants.PartialDataAction;
import pelvatia.kdc.sdk.KDCConstants.PasswordValue;
import pelvatia.kdc.sdk.KDCConstants.RecordDelimiter;
import pelvatia.kdc.sdk.KDCConstants.RereadDelay;
import pelvatia.kdc.sdk.KDCConstants.SleepTimeout;
import pelvatia.kdc.sdk.KDCConstants.Volume;

/**
 * This class is KDC Reader SDK.
 * <p>
 * This class is implemented for making it easy for developers to access KDC series devices.
 * <p>
 * For accessing KDC series devices, you only need to declare {@link KDCReader} class object with interfaces related parameter - Bluetooth device and related event listeners.
 */
public class KDCReader {

    public static final String TAG = "KDCReader";
    private final Vector deviceVector = new Vector();
    private final Vector stateVector = new Vector();
    private static String KDCReaderVersion = "3.00.04T4";
    private final int _RECEIVING_BUFFER_SIZE = 1024 * 4096;
    private final byte ACK_SUCCESSFUL_BYTE = 0x40; //'@'
    private final byte ACK_FAILED_BYTE = 0x21; //'!'
    private final byte _DATA_END_BYTE = 0x0A; //'\n'
    private final byte _NFC_PACKET_DATA_BEGIN_BYTE = (byte) 0xAA;
    private final byte _PACKET_DATA_BEGIN_BYTE = 0x03;
    private final int _PACKET_DATA_HEADER_BYTES = 1;
    private final int _PACKET_DATA_WHOLEPACKET_BYTES = 3;
    private final int _PACKET_DATA_BARCODETYPE_BYTES = 1;
    private final int _PACKET_DATA_TIMESTATMP_BYTES = 4;
    private byte[] _dataBuffer;
    // To tracking disconnection requested by user
    private boolean _disconnect = false;
    private KPOSData _posData;
    private KDCData _wedgedData;
    private volatile boolean waitForConnectionResponse;
    private int _numberOfTries;
    private final byte[] _rxBuffer = new byte[_RECEIVING_BUFFER_SIZE];
    private int _rxBufferPtr = 0;
    boolean _eventFired = false;
    private boolean _isBusy = false;
    private States _deviceState = States.IDLE_STATE;
    private States _lastCommandState = States.COMMAND_STATE;
    private IncomingData _incomingData = new IncomingData();
    //values to make location
    private String _longitudeString = "0";
    private float _longitude = -1;
    private String _northSouth = "";
    private String _latitudeString = "0";
    private float _latitude = -1;
    private String _eastWest = "";
    private boolean bIsSouth = false, bIsWest = false;
    // initialize variable
    private BluetoothDevice _btDevice = null;
    private KDCConnectionService _connection = null;
    private KDCDeviceInfo _kdcDeviceInfo = null;
    private KDCSyncOptions _kdcSyncOptions = null;
    private boolean _amIInstantiating = true;
    //declaration of post processing threads
    private BarcodeDataThread barcodeThread = null;
    private NFCDataThread nfcThread = null;
    private MSRDataThread msrThread = null;
    private GPSDataThread gpsThread = null;
    private DataThread dataThread = null;
    private GetStoredDataSingleThread getStoredDataSingleThread = null;
    //KPOS mode support
    private boolean _isKPOSDevice = false;
    private int _lengthOfMessage = 0;
    private KPOSDataThread _posThread = null;
    boolean _doNotReconnect = false;
    private boolean _enableTryAutoConnect = false;
    private int _intervalSeconds = 1;
    private int _numberOfRetries = 3;
    private boolean _retryingConnection = false;
    private KDCDataReceivedListener _dataReceivedListener;
    private KDCGPSDataReceivedListener _gpsDataReceivedListener;
    private KDCBarcodeDataReceivedListener _barcodeDataReceivedListener;
    private KDCMSRDataReceivedListener _msrDataReceivedListener;
    private KDCNFCDataReceivedListener _nfcDataReceivedListener;
    private KDCConnectionListener _kdcConnectionListener;
    private KPOSDataReceivedListener _posDataReceivedListener;

    /**
     * Creates a new KDCReader object.
     *
     * @param btDevice                      the btDevice
     * @param dataReceivedListener          the dataReceivedListener
     * @param barcodeDataReceivedListener   the barcodeDataReceivedListener
     * @param gpsDataReceivedListener       the gpsDataReceivedListener
     * @param msrDataReceivedListener       the msrDataReceivedListener
     * @param nfcDataReceivedListener       the nfcDataReceivedListener
     * @param kdcConnectionListener         the kdcConnectionListener
     * @param secureSocket                  the secureSocket
     */
    public KDCReader(BluetoothDevice btDevice, KDCDataReceivedListener dataReceivedListener,
                     KDCBarcodeDataReceivedListener barcodeDataReceivedListener,
                     KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener,
                     KDCNFCDataReceivedListener nfcDataReceivedListener, KDCConnectionListener kdcConnectionListener, boolean secureSocket) {
        _amIInstantiating = true;
        if (_connection == null) {
            _connection = new KDCConnectionService(this, secureSocket);
        }
        _dataReceivedListener = dataReceivedListener;
        _gpsDataReceivedListener = gpsDataReceivedListener;
        _barcodeDataReceivedListener = barcodeDataReceivedListener;
        _msrDataReceivedListener = msrDataReceivedListener;
        _nfcDataReceivedListener = nfcDataReceivedListener;
        _kdcConnectionListener = kdcConnectionListener;
        if (btDevice == null) {
            MakeDefaultConnection();
        } else {
            _btDevice = btDevice;
            this.Connect();
        }
        _amIInstantiating = false;
        if (_kdcSyncOptions != null)
            _kdcSyncOptions = null;
        _kdcSyncOptions = new KDCSyncOptions();
    }

    /**
     * Creates a new KDCReader object.
     *
     * @param dataReceivedListener         the dataReceivedListener
     * @param barcodeDataReceivedListener  the barcodeDataReceivedListener
     * @param gpsDataReceivedListener      the gpsDataReceivedListener
     * @param msrDataReceivedListener      the msrDataReceivedListener
     * @param nfcDataReceivedListener      the nfcDataReceivedListener
     * @param kdcConnectionListener        the kdcConnectionListener
     * @param secureSocket                 the secureSocket
     */
    public KDCReader(KDCDataReceivedListener dataReceivedListener,
                     KDCBarcodeDataReceivedListener barcodeDataReceivedListener,
                     KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener,
                     KDCNFCDataReceivedListener nfcDataReceivedListener, KDCConnectionListener kdcConnectionListener, boolean secureSocket) {
        _amIInstantiating = true;
        if (_connection == null) {
            _connection = new KDCConnectionService(this, secureSocket);
        }
        //Set Bluetooth device to null and wait for an incoming connection
        _btDevice = null;
        _dataReceivedListener = dataReceivedListener;
        _gpsDataReceivedListener = gpsDataReceivedListener;
        _barcodeDataReceivedListener = barcodeDataReceivedListener;
        _msrDataReceivedListener = msrDataReceivedListener;
        _nfcDataReceivedListener = nfcDataReceivedListener;
        _kdcConnectionListener = kdcConnectionListener;
        _connection.start();
        _amIInstantiating = false;
        if (_kdcSyncOptions != null)
            _kdcSyncOptions = null;
        _kdcSyncOptions = new KDCSyncOptions();
    }

    private void MakeDefaultConnection() {
        //Save current auto-connect status and disable auto-connect for instant default connection
        boolean holdEnableTryAutoConnect = _enableTryAutoConnect;
        ArrayList<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
        _enableTryAutoConnect = false;
        try {
            deviceList = GetAvailableDeviceList();
            for (BluetoothDevice dev : deviceList) {
                _btDevice = dev;
                if (Connect()) {
                    _enableTryAutoConnect = holdEnableTryAutoConnect;
                    return;
                }
            }
        } catch (Exception XException) {
        }
        _connection.start();
        _enableTryAutoConnect = holdEnableTryAutoConnect;
    }

    /**
     * Creates a new KDCReader object.
     *
     * @param dataReceivedListener         the dataReceivedListener
     * @param barcodeDataReceivedListener  the barcodeDataReceivedListener
     * @param gpsDataReceivedListener      the gpsDataReceivedListener
     * @param msrDataReceivedListener      the msrDataReceivedListener
     * @param nfcDataReceivedListener      the nfcDataReceivedListener
     * @param posDataReceivedListener      the posDataReceivedListener
     * @param kdcConnectionListener        the kdcConnectionListener
     * @param secureSocket                 the secureSocket
     */

    public KDCReader(KDCDataReceivedListener dataReceivedListener,
                     KDCBarcodeDataReceivedListener barcodeDataReceivedListener,
                     KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener,
                     KDCNFCDataReceivedListener nfcDataReceivedListener, KPOSDataReceivedListener posDataReceivedListener,
                     KDCConnectionListener kdcConnectionListener, boolean secureSocket) {
        this(dataReceivedListener, barcodeDataReceivedListener, gpsDataReceivedListener,
                msrDataReceivedListener, nfcDataReceivedListener, kdcConnectionListener, secureSocket);
        _posDataReceivedListener = posDataReceivedListener;
        if (_posDataReceivedListener != null)
            _isKPOSDevice = true;
    }

    /**
     * Creates a new KDCReader object.
     *
     * @param btDevice                     the btDevice
     * @param dataReceivedListener         the dataReceivedListener
     * @param barcodeDataReceivedListener  the barcodeDataReceivedListener
     * @param gpsDataReceivedListener      the gpsDataReceivedListener
     * @param msrDataReceivedListener      the msrDataReceivedListener
     * @param nfcDataReceivedListener      the nfcDataReceivedListener
     * @param posDataReceivedListener      the posDataReceivedListener
     * @param kdcConnectionListener        the kdcConnectionListener
     * @param secureSocket                 the secureSocket
     */
    public KDCReader(BluetoothDevice btDevice, KDCDataReceivedListener dataReceivedListener,
                     KDCBarcodeDataReceivedListener barcodeDataReceivedListener,
                     KDCGPSDataReceivedListener gpsDataReceivedListener, KDCMSRDataReceivedListener msrDataReceivedListener,
                     KDCNFCDataReceivedListener nfcDataReceivedListener, KPOSDataReceivedListener posDataReceivedListener,
                     KDCConnectionListener kdcConnectionListener, boolean secureSocket) {
        this(btDevice, dataReceivedListener, barcodeDataReceivedListener, gpsDataReceivedListener,
                msrDataReceivedListener, nfcDataReceivedListener, kdcConnectionListener, secureSocket);
        _posDataReceivedListener = posDataReceivedListener;
        if (_posDataReceivedListener != null)
            _isKPOSDevice = true;
    }

    KDCCommandResult ExecCommand(KDCCommand command) {
        WakeupKDC();
        WriteCommandToDevice(command.GetCommandBytes());
        int bufferlength = (_rxBufferPtr > 0) ? _rxBufferPtr - 1 : 0;
        _dataBuffer = new byte[bufferlength];
        if (bufferlength > 0)
            System.arraycopy(_rxBuffer, 0, _dataBuffer, 0, bufferlength);
        _eventFired = false;
        KDCCommandResult commandResult = new KDCCommandResult(command);
        commandResult.SetRawResult(_dataBuffer);
        commandResult.setStatus(_lastCommandState == States.COMMAND_SUCCESSFUL ? true : false);
        _rxBufferPtr = 0;
        ChangeDeviceState(States.IDLE_STATE);
        return commandResult;
    }

    KDCCommandResult ExecCommand(KPOSCommand command) {
        KDCCommandResult commandResult = new KDCCommandResult(command);
        WakeupKDC();
        WriteCommandToDevice(command.GetCommandBytes());
        if (_lengthOfMessage > 0) {
            _dataBuffer = new byte[_lengthOfMessage];
            System.arraycopy(_rxBuffer, 0, _dataBuffer, 0, _lengthOfMessage);
        }
        _eventFired = false;
        commandResult.SetRawResult(_dataBuffer);
        commandResult.setStatus(_lastCommandState == States.COMMAND_SUCCESSFUL ? true : false);
        _lengthOfMessage = 0;
        _dataBuffer = null;
        ChangeDeviceState(States.IDLE_STATE);
        return commandResult;
    }

    /*
    To wake up device via bluetooth
     */
    void WakeupKDC() {
        Log.d(TAG, "WakeupKDC");
        int ctr = -1;
        ChangeDeviceState(States.COMMAND_STATE);
        _rxBufferPtr = 0;
        do {
            ctr++;
            if ((ctr % 50 == 00) && _connection != null) {
                _connection.WriteCommand("W".getBytes());
            }
            Sleep(10);
        }
        while ((_deviceState != States.COMMAND_SUCCESSFUL) && (ctr < 300));
    }

    private void WriteCommandToDevice(byte[] sendbuffer) {
        if (_connection == null) {
            return;
        }

        // Log each byte of the command being sent in hex
        _rxBufferPtr = 0;
        for (int i = 0; i < sendbuffer.length; i++) {
            String tmp = String.format("%x", sendbuffer[i]);
            Log.d(TAG, tmp);
        }
        ChangeDeviceState(States.COMMAND_STATE);
        _lastCommandState = States.COMMAND_STATE;
        _rxBufferPtr = 0;
        _lengthOfMessage = 0;
        if (_connection != null) {
            _connection.WriteCommand(sendbuffer);
        }

        _numberOfTries = 0;

        int maxnumOfTries = 300;
        if (IsPOSSupported())
            maxnumOfTries = 500;

        while (_deviceState == States.COMMAND_STATE) {
            // Handle no response
            try {
                _numberOfTries++;
                if (_numberOfTries > maxnumOfTries) {
                    ChangeDeviceState(States.COMMAND_FAILED);
                    _lastCommandState = States.COMMAND_FAILED;
                }
                Thread.sleep(10);
            } catch (Exception e) {
            }
        }

        if (_lastCommandState == States.COMMAND_FAILED)
            Log.d(TAG, "========== Command failed ============");
    }

    /*
    To send a command without waiting for a response
     */
    void ExecCommandNoWait(KDCCommand command, boolean wakeup) {
        if (wakeup)
            WakeupKDC();
        _rxBufferPtr = 0;
        if (_connection != null)
            _connection.WriteCommand(command.GetCommandBytes());
        ChangeDeviceState(States.IDLE_STATE);
    }

    /*
    To send a command without terminator
     */
    KDCCommandResult ExecCommandWoTerminator(KDCCommand command) {
        WakeupKDC();
        WriteCommandToDevice(command.GetCommandWoTerminator());
        int bufferlength = (_rxBufferPtr > 0) ? _rxBufferPtr - 1 : 0;
        _dataBuffer = new byte[bufferlength];
        if (bufferlength > 0)
            System.arraycopy(_rxBuffer, 0, _dataBuffer, 0, bufferlength);
        _eventFired = false;
        KDCCommandResult commandResult = new KDCCommandResult(command);
        commandResult.SetRawResult(_dataBuffer);
        commandResult.setStatus(_lastCommandState == States.COMMAND_SUCCESSFUL ? true : false);
        _rxBufferPtr = 0;
        ChangeDeviceState(States.IDLE_STATE);
        return commandResult;
    }

    /**
     * To change device state
     */
    private void ChangeDeviceState(States newState) {
        if (newState == _deviceState) {
            return;
        } else {
            _deviceState = newState;
        }
    }

    /**
     * To handle received data
     */
    void HandleReceivedData(byte data) {
        if (IsPOSSupported()) {
            HandleReceivedPOSData(data);
            return;
        }

        _numberOfTries = 0;

        if (_rxBufferPtr >= _rxBuffer.length) {
            Log.d(TAG, "Receive buffer full, discarding buffered data");
            _rxBufferPtr = 0;
            if (_deviceState == States.WEDGE_STATE)
                ChangeDeviceState(States.IDLE_STATE);
        }
        _rxBuffer[_rxBufferPtr++] = data;

        String tmp = String.format("%x[%x]%x ", _incomingData.TotalPacketLength, _rxBufferPtr, data);
        Log.d(TAG, "Received: " + tmp);

        if (_isBusy)
            return;

        switch (_deviceState) {
            case COMMAND_STATE:
                switch (data) {
                    case ACK_SUCCESSFUL_BYTE:
                        ChangeDeviceState(States.COMMAND_SUCCESSFUL);
                        _lastCommandState = States.COMMAND_SUCCESSFUL;
                        break;
                    case ACK_FAILED_BYTE:
                        ChangeDeviceState(States.COMMAND_FAILED);
                        _lastCommandState = States.COMMAND_FAILED;
                        break;
                    default:
                        break;
                }
                break;
            case IDLE_STATE:
                switch (data) {
                    // start of a new data packet
                    case _NFC_PACKET_DATA_BEGIN_BYTE:
                        ChangeDeviceState(States.WEDGE_STATE);
                        _incomingData = new IncomingData();
                        _incomingData.IsPacket = true;
                        _incomingData.IsNFCPacket = true;
                        break;
                    case _PACKET_DATA_BEGIN_BYTE:
                        ChangeDeviceState(States.WEDGE_STATE);
                        _incomingData = new IncomingData();
                        _incomingData.IsPacket = true;
                        _incomingData.IsNFCPacket = false;
                        break;

                    default:
                        _rxBufferPtr = 0;
                        break;
                }
                return;
            case NOTIFY_STATE:

                ChangeDeviceState(States.IDLE_STATE);
                _rxBufferPtr = 0;
                break;
            case WEDGE_STATE:
                if (_incomingData.IsPacket) {
                    if (_rxBufferPtr == 4) {
                        _incomingData.TotalPacketLength =
                                ((_rxBuffer[1] & 0xFF) << 16) | ((_rxBuffer[2] & 0xFF) << 8) | (_rxBuffer[3] & 0xFF);
                        if (_incomingData.TotalPacketLength + 2 > _rxBuffer.length) {
                            Log.d(TAG, "Invalid packet length: " + _incomingData.TotalPacketLength);
                            ChangeDeviceState(States.IDLE_STATE);
                            _rxBufferPtr = 0;
                            return;
                        }
                    }
                    if (_incomingData.TotalPacketLength > 0 && _rxBufferPtr == _incomingData.TotalPacketLength + 1) {
                        _CreateWedgeData();
                    }
                    if (_incomingData.TotalPacketLength > 0 && _rxBufferPtr == _incomingData.TotalPacketLength + 2) {
                        _OnDeviceDataReceived(_wedgedData);
                        ChangeDeviceState(States.IDLE_STATE);
                        _rxBufferPtr = 0;
                    } else if (_incomingData.TotalPacketLength > 0 && _rxBufferPtr > _incomingData.TotalPacketLength + 2) {
                        _OnDeviceDataReceived(_wedgedData);
                        ChangeDeviceState(States.IDLE_STATE);
                        _rxBufferPtr = 0;
                    }
                }
                return;

            case SYNC_STATE:
                if (data == _DATA_END_BYTE) {
                    ChangeDeviceState(States.IDLE_STATE);
                    _rxBufferPtr = 0;
                }
                break;
            case DISCONNECT_STATE:
                if (data == _DATA_END_BYTE) {
                    ChangeDeviceState(States.IDLE_STATE);
                    _rxBufferPtr = 0;
                }
                break;

            default:
                ChangeDeviceState(States.IDLE_STATE);
                break;
        }
    }

    void HandleReceivedPOSData(byte data) {
        Log.d(TAG, "[" + _deviceState + "] [" + _rxBufferPtr + "]" + new String(Integer.toHexString(0x0000FFFF & data)));
        _numberOfTries = 0;
        if (_rxBufferPtr >= _rxBuffer.length) {
            Log.d(TAG, "Receive buffer full, discarding buffered data");
            _rxBufferPtr = 0;
            _lengthOfMessage = 0;
        }
        _rxBuffer[_rxBufferPtr++] = data;

        if (_isBusy)
            return;
        switch (_rxBufferPtr) {
            case 1:
                if(data != 0x02) {
                    Log.d(TAG, "Invalid Data Received");
                    _rxBufferPtr = 0;
                }
                break;
            case 2:
                if(data != 'S' && data != 'E') {
                    Log.d(TAG, "Invalid Data Received");
                    _rxBufferPtr = 0;
                }
                break;
            case 4:
                byte[] len = {_rxBuffer[2], _rxBuffer[3]};
                _lengthOfMessage = KDCConverter.ToInt(len);
                break;
            default:
                if (_rxBufferPtr == _lengthOfMessage) {
                    if (_deviceState == States.COMMAND_STATE) {
                        if (_rxBuffer[1] == 0x53) {
                            ChangeDeviceState(States.COMMAND_SUCCESSFUL);
                            _lastCommandState = States.COMMAND_SUCCESSFUL;
                            _rxBufferPtr = 0;
                        } else {
                            byte[] tmp = new byte[_rxBufferPtr];
                            System.arraycopy(_rxBuffer, 0, tmp, 0, _rxBufferPtr);
                            _posData = new KPOSData(tmp, tmp.length);
                            _OnDeviceDataReceived(_posData);
                            _rxBufferPtr = 0;
                            _lengthOfMessage = 0;
                        }
                    } else if (_deviceState == States.IDLE_STATE) {
                        if (_rxBuffer[1] == 0x53) {
                            Log.d(TAG, "Response message is not acceptable in the idle state.");
                            _rxBufferPtr = 0;
                            _lengthOfMessage = 0;
                        } else {
                            byte[] tmp = new byte[_rxBufferPtr];
                            System.arraycopy(_rxBuffer, 0, tmp, 0, _rxBufferPtr);
                            _posData = new KPOSData(tmp, tmp.length);
                            _OnDeviceDataReceived(_posData);
                            _rxBufferPtr = 0;
                            _lengthOfMessage = 0;
                        }
                    }
                }
                break;
        }
    }

    void HandleReceivedPOSData_deprecated(byte data) {
        Log.d(TAG, "[" + _deviceState + "] [" + _rxBufferPtr + "]" + new String(Integer.toHexString(0x0000FFFF & data)));
        _numberOfTries = 0;
        if (_rxBufferPtr >= _rxBuffer.length) {
            Log.d(TAG, "Receive buffer full, discarding buffered data");
            _rxBufferPtr = 0;
            _lengthOfMessage = 0;
        }
        _rxBuffer[_rxBufferPtr++] = data;

        if (_isBusy)
            return;
        switch (_deviceState) {
            case COMMAND_STATE:
                switch (_rxBufferPtr) {
                    case 1:
                        switch (data) {
                            case 0x02: // STX
                                break;
                            default:
                                _rxBufferPtr = 0;
                                break;
                        }
                        break;
                    case 2:
                        if (data != 0x53) //S
                            _rxBufferPtr = 0;
                        break;
                    case 4:
                        byte[] len = {_rxBuffer[2], _rxBuffer[3]};
                        _lengthOfMessage = KDCConverter.ToInt(len);
                        break;
                    default:
                        if (_rxBufferPtr == _lengthOfMessage) {
                            ChangeDeviceState(States.COMMAND_SUCCESSFUL);
                            _lastCommandState = States.COMMAND_SUCCESSFUL;
                        }
                        break;
                }
                break;
            case IDLE_STATE:
                switch (_rxBufferPtr) {
                    case 1:
                        if (data == 0x40) {
                            _rxBufferPtr = 0;
                        }
                        break;
                    case 2:
                        if (_rxBuffer[0] != KPOSConstants.HEADER_EVT_BYTES[0] || _rxBuffer[1] != KPOSConstants.HEADER_EVT_BYTES[1]) {
                            String tmp = String.format("%x %x ", _rxBuffer[0], _rxBuffer[1]);
                            Log.d(TAG, "Invalid Data Received: " + tmp);
                            _rxBufferPtr = 0;
                            _lengthOfMessage = 0;
                        }
                        break;
                    case 4:
                        byte[] len = {_rxBuffer[2], _rxBuffer[3]};
                        _lengthOfMessage = KDCConverter.ToInt(len);
                        if (_lengthOfMessage < 14) {
                            _rxBufferPtr = 0;
                            _lengthOfMessage = 0;
                        }
                        break;
                    default:
                        if (_lengthOfMessage < 14)
                            break;
                        if (_rxBufferPtr == _lengthOfMessage) {
                            byte[] tmp = new byte[_rxBufferPtr];
                            System.arraycopy(_rxBuffer, 0, tmp, 0, _rxBufferPtr);
                            _posData = new KPOSData(tmp, tmp.length);
                            _OnDeviceDataReceived(_posData);
                            _rxBufferPtr = 0;
                            _lengthOfMessage = 0;
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    boolean Connect() {
        boolean isConnected = false;
        _doNotReconnect = false;
        if (_connection != null) {
            _connection.stop();
            waitForConnectionResponse = true;
            _connection.connect(_btDevice);
            // Wait until the connection attempt reports back
            while (waitForConnectionResponse) {
                Sleep(10);
            }
            isConnected = _connection.IsConnected();
        }
        return isConnected;
    }


    private void ConfigureKDCReader() {
        Log.d(TAG, "ConfigureKDCReader");
        Sleep(1000);
        _kdcDeviceInfo = new KDCDeviceInfo(GetSerialNumber());

        if (!IsPOSSupported()) {
            Log.d(TAG, "Non POS device");
            _kdcDeviceInfo._firmwareVersion = GetFirmwareVersion();
            SetDataFormat(DataFormat.PACKET_DATA);

            if (_kdcDeviceInfo.IsMSR())
                SetMSRDataType(MSRDataType.PACKET);

            _kdcDeviceInfo._dataFormat = DataFormat.PACKET_DATA;

            if (_kdcDeviceInfo.IsNFC())
                EnableNFCUIDOnly(true);
        }

        if (_kdcDeviceInfo.IsBluetooth()) {
            try {
                _kdcDeviceInfo._btName = _btDevice.getName();
                _kdcDeviceInfo._btAddress = _btDevice.getAddress();
                if (!IsPOSSupported()){
                    _kdcDeviceInfo._btFirmware = GetBluetoothFirmwareVersion();
                }
            } catch (Exception e) {
                _kdcDeviceInfo._btName = "";
                _kdcDeviceInfo._btAddress = "";
            }
        }
    }

/*Connect or disconnect*/

    /**
     * To check whether service is connected
     *
     * @return true if connected, false otherwise.
     */

    public boolean IsConnected() {
        return (_connection != null && _connection.IsConnected());
    }

    /**
     * To disconnect connected service
     */
    public void Disconnect() {
        _disconnect = true;
        Disconnect(false);
    }

    void Disconnect(boolean forced) {
        if (_connection != null && (forced || _connection.IsConnected())) { //No action if connection is not established, unless forced
            _doNotReconnect = true;
            _connection.stop();
            _connection = null;
        }
        _kdcDeviceInfo = null;
        _kdcSyncOptions = null;
    }

    /* Miscellaneous Commands */
    /**
     * To get firmware version
     *
     * @return Returns the firmware version
     */
    String GetFirmwareVersion() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("V"));
        return commandResult.GetResult();
    }

    /**
     * To get serial number
     *
     * @return Returns the serial number
     */
    String GetSerialNumber() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("M"));
        return commandResult.GetResult();
    }


    /**
     * To lock buttons
     *
     * @param buttonLockType the buttonLockType
     * @return Returns true on success and false on failure
     */
    public boolean LockButtons(ButtonLockType buttonLockType) {
        KDCCommandResult commandResult = null;
        switch (buttonLockType) {
            case SCAN_BUTTON_ONLY:
                commandResult = ExecCommand(new KDCCommand("GNS", 0));
                break;
            case UP_DOWN_SCAN:
                commandResult = ExecCommand(new KDCCommand("GB1"));
                break;
            case ALL_BUTTONS:
                ExecCommand(new KDCCommand("GB1"));
                commandResult = ExecCommand(new KDCCommand("GNS", 0));
        }
        return commandResult.GetStatus();
    }

    /**
     * To unlock buttons
     *
     * @param buttonLockType the buttonLockType
     * @return Returns true on success and false on failure
     */
    public boolean UnlockButtons(ButtonLockType buttonLockType) {
        KDCCommandResult commandResult = null;
        switch (buttonLockType) {
            case SCAN_BUTTON_ONLY:
                commandResult = ExecCommand(new KDCCommand("GNS", 1));
                break;
            case UP_DOWN_SCAN:
                commandResult = ExecCommand(new KDCCommand("GB0"));
                break;
            case ALL_BUTTONS:
                ExecCommand(new KDCCommand("GB0"));
                commandResult = ExecCommand(new KDCCommand("GNS", 1));

        }
        return commandResult.GetStatus();
    }

    /**
     * To get KDC battery level
     *
     * @return Returns the battery level
     */
    public int GetBatteryLevel() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("B"));
        return (KDCConverter.ToInt32(commandResult.GetRawResult()));
    }

    /**
     * To set KDC time
     *
     * @param dateTime the dateTime
     * @return Returns true on success and false on failure
     */
    public boolean SetTime(Date dateTime) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("C", dateTime));
        return commandResult.GetStatus();
    }
    /* get the stored time in the KDC*/

    /**
     * To get KDC time
     *
     * @return Returns time
     */
    public Date GetTime() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("c"));
        return KDCConverter.ToDateTime(commandResult.GetRawResult());
    }

    /**
     * To trigger scanner
     */
    public void SoftwareTrigger() {
        ExecCommandNoWait(new KDCCommand("D"), true);
    }

    /**
     * To erase data in device memory
     *
     * @return Returns true on success and false on failure
     */
    public boolean EraseMemory() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("E"));
        return commandResult.GetStatus();
    }

    /**
     * To erase data sent at last device data transmission
     *
     * @return Returns true on success and false on failure
     */
    public boolean EraseLastData() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("e"));
        return commandResult.GetStatus();
    }
    /* This function would make the Device to the point of Factory Default */

    /**
     * To reset device to factory default state
     *
     * @return Returns true on success and false on failure
     */
    public boolean SetFactoryDefault() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("F"));
        return commandResult.GetStatus();
    }
    /* Get KDC Sleep Timeout*/

    /**
     * To get KDC sleep timeout
     *
     * @return Returns sleep timeout
     */
    public SleepTimeout GetSleepTimeout() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnTG"));
        return SleepTimeout.GetSleepTimeout(KDCConverter.ToInt32(commandResult.GetRawResult()));
    }

    /**
     * To set KDC sleep timeout.
     *
     * @param sleepTimeout the sleepTimeout
     * @return Returns true on success and false on failure
     */
    public boolean SetSleepTimeout(SleepTimeout sleepTimeout) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnTS", sleepTimeout.GetSleepTimeout()));
        return commandResult.GetStatus();
    }
    /* Display connection status message*/

    /**
     * To enable or disable the display of connection status
     *
     * @param displayConnectionStatusFlag the displayConnectionStatusFlag
     * @return Returns true on success and false on failure
     */
    public boolean EnableDisplayConnectionStatus(boolean displayConnectionStatusFlag) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand(displayConnectionStatusFlag ? "GC1" : "GC0"));
        return commandResult.GetStatus();
    }
    /* Enable and disable the display port status message*/

    /**
     * To enable or disable the port status message display
     *
     * @param enablePortConnectionstatusDisplay the enablePortConnectionstatusDisplay
     * @return Returns true on success and false on failure
     */
    public boolean EnablePortConnectionStatusMessage(boolean enablePortConnectionstatusDisplay) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand(enablePortConnectionstatusDisplay ? "GC1" : "GC0"));
        return commandResult.GetStatus();
    }
    // Added for KDC mode

    /**
     * To get the current KDC mode
     *
     * @return Returns the operation mode
     */
    public OperationMode GetKDCMode() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GKG"));
        return OperationMode.GetOperationMode(KDCConverter.ToInt32(commandResult.GetRawResult()));
    }

    /**
     * To set KDC mode
     *
     * @param operationMode the operationMode
     * @return Returns true on success and false on failure
     */
    public boolean SetKDCMode(OperationMode operationMode) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GKS", operationMode.GetMode()));
        return commandResult.GetStatus();
    }
    /* Check whether Menu barcode state is enabled or not*/

    /**
     * To get the current KDC Menu Barcode state
     *
     * @return Returns true if enabled and false if disabled
     */
    public boolean IsMenuBarcodeStateEnabled() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnBG"));
        return KDCConverter.ToBoolean(commandResult.GetRawResult());
    }
    /* To assign the state of Menu barcode - Possible values are enable and disable*/

    /**
     * To enable or disable Menu barcode state
     *
     * @param enabled the enabled
     * @return Returns true on success and false on failure
     */
    public boolean EnableMenuBarcodeState(boolean enabled) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnBS", enabled));
        return commandResult.GetStatus();
    }
    /* Get current DB memory size*/

    /**
     * To get current DB memory size
     *
     * @return Returns the current DB memory size
     */
    public int GetCurrentDBMemorySize() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GFM"));
        return KDCConverter.ToInt32(commandResult.GetRawResult());
    }
    /* To assign the state of enter key*/

    /**
     * To enable or disable enter key function
     *
     * @param enableEnterKeyFunction the enableEnterKeyFunction
     * @return Returns true on success and false on failure
     */
    public boolean EnableEnterKeyFunction(boolean enableEnterKeyFunction) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GESE", enableEnterKeyFunction));
        return commandResult.GetStatus();
    }
    /* To know the enabled state of enter key*/

    /**
     * To get Enter key function state
     *
     * @return Returns true if enabled and false if disabled
     */
    public boolean IsEnterKeyFunctionEnabled() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GEGE"));
        return KDCConverter.ToBoolean(commandResult.GetRawResult());
    }
/* Display Scroll */
    /**
     * To enable or disable display scroll feature
     *
     * @param scrollStatus the scrollStatus
     * @return Return true on success and false on failure
     */
    public boolean EnableDisplayScroll(boolean scrollStatus) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand(scrollStatus ? "GL1" : "GL0"));
        return commandResult.GetStatus();
    }
/* LCD Display - Used to set the position. */

    /**
     * To configure position settings of the display message according to the display
     *
     * @param row    the position of row
     * @param column the position of column
     * @return Returns true on success and false on failure
     */
    public boolean SetDisplayPosition(int row, int column) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GM", row, column));
        return commandResult.GetStatus();
    }

    /* LCD Display - used to clear the display*/
    public boolean ClearDisplay() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GMC0"));
        return commandResult.GetStatus();
    }

    /* LCD Display - To display the BMP image*/

    /**
     * To display bitmap on LCD Display
     *
     * @param bitmapIndex the bitmapIndex
     * @return Returns true on success and false on failure
     */
    public boolean DisplayBitmap(int bitmapIndex) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GMd", bitmapIndex));
        return commandResult.GetStatus();
    }

    /* LCD Display - To display bitmap and clear the display */

    /**
     * To display bitmap , after clearing the display
     *
     * @param bitmapIndex the bitmapIndex
     * @return Returns true on success and false on failure
     */
    public boolean DisplayBitmapWithClearScreen(int bitmapIndex) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GMD", bitmapIndex));
        return commandResult.GetStatus();
    }

    /* LCD Display - To set the display message font size */
    public boolean SetDisplayMessageFontSize(FontSize fontSize) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GMf", fontSize.ordinal()));
        return commandResult.GetStatus();
    }

    /* LCD Display - To set the display message duration */
    public boolean SetDisplayMessageDuration(int messageDisplayDuration) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GMS", messageDisplayDuration));
        return commandResult.GetStatus();
    }

    /* LCD Display - To set the Text attribute */
    public boolean SetMessageTextAttribute(MessageTextAttribute messageTextAttribute) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GMR", messageTextAttribute == MessageTextAttribute.REVERSE_TEXT ? "1" : "0"));
        return commandResult.GetStatus();
    }

    /* LCD Display - To display the message what ever the user want it to display */
    public boolean SetDisplayMessage(String messageToDisplay) {
        KDCCommandResult commandResult = ExecCommandWoTerminator(new KDCCommand("GMT", messageToDisplay));
        return commandResult.GetStatus();
    }
    /* Enable or disable partial display menu entry*/

    /**
     * To enable or disable partial display barcode data entry in menu
     *
     * @param partialDisplayMenuEntry the partialDisplayMenuEntry
     * @return Returns true on success and false on failure
     */
    public boolean EnablePartialDisplayMenuEntry(boolean partialDisplayMenuEntry) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand(partialDisplayMenuEntry ? "Gpm1" : "Gpm0"));
        return commandResult.GetStatus();
    }
    /* Set partial data display start position*/

    /**
     * To set start position of partial data
     *
     * @param partialDisplayStartPostion the partialDisplayStartPostion in terms of bytes
     * @return Returns true on success and false on failure
     */
    public boolean SetPartialDataDisplayStartPosition(int partialDisplayStartPostion) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("Gps", partialDisplayStartPostion));
        return commandResult.GetStatus();
    }
    /* Set partial data display length*/

    /**
     * To set length of partial data
     *
     * @param partialDisplayDatalength the partialDisplayDatalength in terms of bytes
     * @return Returns true on success and false on failure
     */
    public boolean SetPartialDataDisplayLength(int partialDisplayDatalength) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("Gpl", partialDisplayDatalength));
        return commandResult.GetStatus();
    }

    /* Beeper Settings*/
    boolean EnableBeeper(boolean enableBeeper) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand(enableBeeper ? "Gb1" : "Gb0"));
        return commandResult.GetStatus();
    }

    boolean IsBeeperSoundSettingEnable() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("Gb2"));
        return KDCConverter.ToBoolean(commandResult.GetRawResult());
    }

    /**
     * To get Beep volume
     *
     * @return Returns the beep volume, or NONE if the beeper is disabled
     */
    public Volume GetBeepVolume() {
        // Check if beep setting is enabled
        if (IsBeeperSoundSettingEnable()) {
            // Then return beep volume
            return GetBeeperVolume();
        } else {
            // Beep sound is disable
            return Volume.NONE;
        }
    }

    /**
     * To set Beep volume
     *
     * @param volume the volume
     */
    public void SetBeepVolume(Volume volume) {
        // No beep settings
        if (volume == Volume.NONE) {
            EnableBeeper(false);
        } else {
            EnableBeeper(true);
            SetBeeperVolume(volume);
        }
    }

    Volume GetBeeperVolume() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("Gb3"));
        return Volume.GetVolume(KDCConverter.ToInt32(commandResult.GetRawResult()) + 1);
    }

    boolean SetBeeperVolume(Volume volume) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand(volume == Volume.LOW ? "GbV0" : "GbV1"));
        return commandResult.GetStatus();
    }
/* Bluetooth Settings*/

    /**
     * To enable or disable Bluetooth auto connect
     *
     * @param autoBTConnectON the autoBTConnectON
     * @return Returns true on success and false on failure
     */
    public boolean EnableBluetoothAutoConnect(boolean autoBTConnectON) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("bT3", autoBTConnectON));
        return commandResult.GetStatus();
    }

    /**
     * To enable or disable Bluetoooth auto power on
     *
     * @param autoBTPowerON the autoBTPowerON
     * @return Returns true on success and false on failure
     */
    public boolean EnableBluetoothAutoPowerOn(boolean autoBTPowerON) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("bT4", autoBTPowerON));
        return commandResult.GetStatus();
    }

    /**
     * To enable or disable Bluetooth auto power off
     *
     * @param autoBTPowerOff the autoBTPowerOff
     * @return Returns true on success and false on failure
     */
    public boolean EnableBluetoothAutoPowerOff(boolean autoBTPowerOff) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("bT5", autoBTPowerOff));
        return commandResult.GetStatus();
    }

    /**
     * To enable or disable Bluetooth beep warning
     *
     * @param enableDisconnectionBeepWarning the enableDisconnectionBeepWarningflag
     * @return Returns true on success and false on failure
     */
    public boolean EnableBluetoothBeepWarning(boolean enableDisconnectionBeepWarning) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("bT6", enableDisconnectionBeepWarning));
        return commandResult.GetStatus();
    }

    /**
     * To get Bluetoooth auto power off delay
     *
     * @return Returns power off delay
     */
    public BluetoothAutoPowerOffDelay GetBluetoothAutoPowerOffTimeout() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("bT70"));
        return BluetoothAutoPowerOffDelay.GetBluetoothAutoPowerOffDelay(KDCConverter.ToInt32(commandResult.GetRawResult()));
    }
    /* Set the Bluetooth Auto Power Off Delay timeout of the KDC*/

    /**
     * To set Bluetooth auto power off delay
     *
     * @param bluetoothAutoPowerOffDelay the _bluetoothAutoPowerOffDelay
     * @return Returns true on success and false on failure
     */
    public boolean SetBluetoothAutoPowerOffTimeout(BluetoothAutoPowerOffDelay bluetoothAutoPowerOffDelay) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("bT71", "" + bluetoothAutoPowerOffDelay.GetMinutes()));
        return commandResult.GetStatus();
    }
    /* Enable or disable Bluetooth power off message to Host*/

    /**
     * To enable or disable Bluetooth power off message to host
     *
     * @param btPowerMessageToHostOn the btPowerMessageToHostOn
     * @return Returns true on success and false on failure
     */
    public boolean EnableBluetoothPowerOffMessage(boolean btPowerMessageToHostOn) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand(btPowerMessageToHostOn ? "bT81" : "bT80"));
        return commandResult.GetStatus();
    }
    /* Retreive MAC address */

    /**
     * To get Bluetooth device MAC address
     *
     * @return Returns MAC address
     */
    public String GetBluetoothMACAddress() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("bT9"));
        return commandResult.GetResult();
    }
    /* Auto Power ON Mode Delay*/

    /**
     * To get Bluetooth auto power on delay
     *
     * @return Returns bluetooth auto power on delay
     */
    public BluetoothAutoPowerOnDelay GetBluetoothAutoPowerOnDelay() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("bTO0"));
        return BluetoothAutoPowerOnDelay.GetBluetoothAutoPowerOnDelay(KDCConverter.ToInt(commandResult.GetRawResult()));
    }

    /**
     * To set Bluetooth auto power on delay
     *
     * @param delay the BluetoothAutoPowerOnDelay
     * @return Returns true on success and false on failure
     */
    public boolean SetBluetoothAutoPowerOnDelay(BluetoothAutoPowerOnDelay delay) {

        KDCCommandResult commandResult = ExecCommand(new KDCCommand("bTO1", "" + delay.ordinal()));
        return commandResult.GetStatus();
    }

    /* get the firmware version of the bluetooth device*/

    /**
     * To get Bluetooth firmware version
     *
     * @return Returns firmware version
     */
    public String GetBluetoothFirmwareVersion() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("bTV"));
        return commandResult.GetResult();
    }
    /* enable or disable bluetoth wakeup NULL key*/

    /**
     * To enable or disable bluetooth wakeup null key
     *
     * @param BTWakeupNullON the BTWakeupNullON
     * @return Returns true on success and false on failure
     */
    public boolean EnableBluetoothWakeupNull(boolean BTWakeupNullON) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand(BTWakeupNullON ? "bTW1" : "bTW0"));
        return commandResult.GetStatus();
    }
/* Misc settinfs*/

    /**
     * To get minimum barcode length
     *
     * @return Returns the minimum barcode length
     */
    public int GetMinimumBarcodeLength() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("l"));
        return KDCConverter.ToInt32(commandResult.GetRawResult());
    }

    /**
     * To set minimum barcode length
     * <p>
     * Set minimum barcode length
     *
     * @param minimumBarcodeLength the minimumBarcodeLength
     * @return Returns true on success and false on failure
     */
    public boolean SetMinimumBarcodeLength(int minimumBarcodeLength) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("L", minimumBarcodeLength));
        return commandResult.GetStatus();
    }
    /* Retreive the number of saved BCRs from KDC memory */

    /**
     * To get stored barcodes number
     *
     * @return Returns stored barcodes number
     */
    public int GetNumberOfStoredBarcode() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("N"));
        return KDCConverter.ToInt32(commandResult.GetRawResult());

    }
    /* Get Stored barcode from KDC*/

    /**
     * To get the stored data one by one, from index 0 up to the number of stored barcodes
     */
    public void GetStoredDataSingle() {
        Log.d(TAG, "GetStoredDataSingle");
        if (getStoredDataSingleThread != null) {
            getStoredDataSingleThread.interrupt();
            getStoredDataSingleThread = null;
        }
        getStoredDataSingleThread = new GetStoredDataSingleThread();
        getStoredDataSingleThread.start();
    }

    /**
     * To get barcode option
     *
     * @return Returns the KDCBarcodeOption
     */
    public KDCBarcodeOption GetBarcodeOption() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("o"));
        KDCBarcodeOption kdcBarcodeOption = new KDCBarcodeOption(commandResult.GetRawResult());
        if (_kdcDeviceInfo != null) {
            if (_kdcDeviceInfo == null)
                _kdcDeviceInfo = new KDCDeviceInfo(GetSerialNumber());
            if (kdcBarcodeOption != null)
                kdcBarcodeOption.Initialize(_kdcDeviceInfo);
        }
        return kdcBarcodeOption;
    }

    /**
     * To set barcode option
     *
     * @param barcodeOption the KDCBarcodeOption
     * @param kdcDeviceInfo the KDCDeviceInfo
     * @return Returns true on success and false on failure
     */
    public boolean SetBarcodeOption(KDCBarcodeOption barcodeOption, KDCDeviceInfo kdcDeviceInfo) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("O", barcodeOption.GetCommand(kdcDeviceInfo)));
        return commandResult.GetStatus();
    }

    /**
     * To get KDC symbology
     *
     * @return Returns the KDCSymbology
     */
    public KDCSymbology GetSymbology() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("s"));
        KDCSymbology kdcSymbology = new KDCSymbology(commandResult.GetRawResult());
        if (_kdcDeviceInfo != null) {
            if (_kdcDeviceInfo == null)
                _kdcDeviceInfo = new KDCDeviceInfo(GetSerialNumber());
            if (kdcSymbology != null)
                kdcSymbology.Initialize(_kdcDeviceInfo);
        }
        return kdcSymbology;
    }

    /**
     * To set symbology
     *
     * @param symbology      the KDCSymbology
     * @param kdcDeviceModelID the KDCDeviceInfo
     * @return Returns true on success and false on failure
     */
    public boolean SetSymbology(KDCSymbology symbology, KDCDeviceInfo kdcDeviceModelID) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("S", symbology.GetCommand(kdcDeviceModelID)));
        return commandResult.GetStatus();
    }

    /**
     * To get scan timeout
     *
     * @return Returns scan timeout
     */
    public int GetScanTimeout() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("t"));
        return KDCConverter.ToInt32(commandResult.GetRawResult());
    }

    /**
     * To set scan timeout
     *
     * @param scanTimeout the scanTimeout, clamped to 100..10000
     * @return Returns true on success and false on failure
     */
    public boolean SetScanTimeout(int scanTimeout) {
        if (scanTimeout < 100) {
            scanTimeout = 100;
        } else if (scanTimeout > 10000) {
            scanTimeout = 10000;
        }
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("T", scanTimeout));
        return commandResult.GetStatus();
    }

    /**
     * To set data process mode
     *
     * @param dataProcess the dataProcess
     * @return Returns true on success and false on failure
     */
    public boolean SetDataProcessMode(DataProcess dataProcess) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("U", "" + dataProcess.ordinal()));
        return commandResult.GetStatus();

    }

    /**
     * To get data process mode
     *
     * @return Returns the data process mode
     */
    public DataProcess GetDataProcessMode() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("u"));
        return DataProcess.GetDataProcess(KDCConverter.ToInt32(commandResult.GetRawResult()));
    }

    /* Data format*/
    boolean SetDataFormat(DataFormat dataFormat) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("w", dataFormat.ordinal()));
        if (_kdcDeviceInfo != null)
            _kdcDeviceInfo._dataFormat = GetDataFormat();
        return commandResult.GetStatus();
    }

    /**
     * To get the current data format
     *
     * @return Returns the current data format
     */
    public DataFormat GetDataFormat() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnF"));
        return DataFormat.GetDataFormat(KDCConverter.ToInt32(commandResult.GetRawResult()));
    }
    /*Data prefix setting*/

    /**
     * To get data prefix
     *
     * @return Returns prefix string
     */
    public String GetDataPrefix() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GEGP"));
        return commandResult.GetResult();
    }

    /**
     * To set data prefix
     *
     * @param prefix the prefix string
     * @return Returns true on success and false on failure
     */
    public boolean SetDataPrefix(String prefix) {
        KDCCommandResult commandResult = ExecCommandWoTerminator(new KDCCommand("GESP", prefix.length(), prefix));
        return commandResult.GetStatus();
    }
    /* data Suffix Setting*/

    /**
     * To get data suffix setting
     *
     * @return Returns the suffix string
     */
    public String GetDataSuffix() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GEGS"));
        return commandResult.GetResult();
    }

    /**
     * To set data suffix setting
     *
     * @param suffix the suffix string
     * @return Returns true on success and false on failure
     */
    public boolean SetDataSuffix(String suffix) {
        KDCCommandResult commandResult = ExecCommandWoTerminator(new KDCCommand("GESS", suffix.length(), suffix));
        return commandResult.GetStatus();
    }

    /* Set/Reset AIM ID setting*/

    /**
     * To set AIM ID setting
     *
     * @param position the position of AIm ID setting
     * @return Returns true on success and false on failure
     */
    public boolean SetAIMIDSetting(AIMIDStatus position) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GESA", position.GetAIMIDStatus()));
        return commandResult.GetStatus();
    }

    /**
     * To get AIM ID setting
     *
     * @return Returns the AIM ID setting status
     */
    public AIMIDStatus GetAIMIDSetting() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GEGA"));
        return AIMIDStatus.GetAIMIDStatus(KDCConverter.ToInt32(commandResult.GetRawResult()));
    }
/* Partial Data option setting*/

    /**
     * To get partial data option
     *
     * @return Returns the partial data option
     */
    public KDCPartialDataOptions GetBarcodePartialDataOption() {
        return new KDCPartialDataOptions(GetPartialDataStartPosition(), GetPartialDataLength(), GetPartialDataAction());
    }

    /**
     * To set partial data option
     *
     * @param kdcPartialDataOption the KDCPartialDataOptions
     */
    public void SetBarcodePartialDataOption(KDCPartialDataOptions kdcPartialDataOption) {
        SetPartialDataStartPosition(kdcPartialDataOption.GetStartingPosition());
        SetPartialDataLength(kdcPartialDataOption.GetLength());
        SetPartialDataAction(kdcPartialDataOption.GetDataAction());
    }

    private boolean SetPartialDataStartPosition(int position) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GESO", position));
        return commandResult.GetStatus();
    }

    private int GetPartialDataStartPosition() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GEGO"));
        return KDCConverter.ToInt32(commandResult.GetRawResult());
    }

    private boolean SetPartialDataLength(int partialDataLength) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GESL", partialDataLength));
        return commandResult.GetStatus();
    }

    private int GetPartialDataLength() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GEGL"));
        return KDCConverter.ToInt32(commandResult.GetRawResult());
    }

    private boolean SetPartialDataAction(PartialDataAction actionFlag) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GEST", actionFlag.ordinal()));
        return commandResult.GetStatus();
    }

    private PartialDataAction GetPartialDataAction() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GEGT"));
        return PartialDataAction.GetActionFlag(KDCConverter.ToInt32(commandResult.GetRawResult()));
    }
    /* Recognize Duplicated Barcode*/

    /**
     * To get duplicate data state
     *
     * @return Returns duplicate data state
     */
    public boolean IsDuplicateCheckEnabled() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnDG"));
        return KDCConverter.ToBoolean(commandResult.GetRawResult());
    }

    /**
     * To set duplicate data state
     *
     * @param duplicateCheckON the duplicateCheckState
     * @return Returns true on success and false on failure
     */
    public boolean EnableDuplicateCheck(boolean duplicateCheckON) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand(duplicateCheckON ? "GnDS1" : "GnDS0"));
        return commandResult.GetStatus();
    }
    /* Current Auto Erase setting*/

    /**
     * To get auto erase state
     *
     * @return Returns Erase state
     */
    public boolean IsAutoEraseEnabled() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnEG"));
        return KDCConverter.ToBoolean(commandResult.GetRawResult());
    }

    /**
     * To set auto erase state
     *
     * @param autoEraseON the autoEraseState
     * @return Returns true on success and false on failure
     */
    public boolean EnableAutoErase(boolean autoEraseON) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand(autoEraseON ? "GnES1" : "GnES0"));
        return commandResult.GetStatus();
    }
/* MSR Configuration*/

    /**
     * To get MSR error beep state
     *
     * @return Returns error beep status
     */
    public boolean IsMSRErrorBeepEnabled() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMBG"));
        return KDCConverter.ToBoolean(commandResult.GetRawResult());
    }

    /**
     * To set MSR error beep state
     *
     * @param enableMSRBeep sets state of MSR error beep
     * @return Returns true on success and false on failure
     */
    public boolean EnableMSRErrorBeep(boolean enableMSRBeep) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMBS", enableMSRBeep));
        return commandResult.GetStatus();
    }
    /* MSR data types*/

    /**
     * To get MSR data state
     *
     * @return Returns MSR data state. CHAR means character and PACKET means Packet type.
     */
    public MSRDataType GetMSRDataType() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMDG"));
        return MSRDataType.GetMSRDataType(KDCConverter.ToInt32(commandResult.GetRawResult()));
    }

    /**
     * To set MSR data state
     *
     * @param msrDataType CHAR means character and PACKET means Packet type.
     * @return Returns true on success and false on failure
     */
    public boolean SetMSRDataType(MSRDataType msrDataType) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMDS", msrDataType.ordinal()));
        return commandResult.GetStatus();
    }

    /**
     * To get MSR data encryption
     *
     * @return Returns MSR data encryption
     */
    public MSRDataEncryption GetMSRDataEncryption() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMEG"));
        return MSRDataEncryption.GetMSRDataEncryption(KDCConverter.ToInt32(commandResult.GetRawResult()));
    }

    /**
     * To set MSR data encryption state
     *
     * @param msrDataEncryption the MSR data encryption
     * @return Returns true on success and false on failure
     */
    public boolean SetMSRDataEncryption(MSRDataEncryption msrDataEncryption) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMES", msrDataEncryption.ordinal()));
        return commandResult.GetStatus();
    }

    /**
     * To get MSR Track Separator
     *
     * @return Returns MSR track Separator
     */
    public MSRTrackSeparator GetMSRTrackSeparator() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMSG"));
        return MSRTrackSeparator.GetMSRTrackSeparator(KDCConverter.ToInt32(commandResult.GetRawResult()));
    }

    /**
     * To set MSR Track Separator
     *
     * @param msrTrackSeparator the MSR track separator
     * @return Returns true on success and false on failure
     */
    public boolean SetMSRTrackSeparator(MSRTrackSeparator msrTrackSeparator) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMSS", msrTrackSeparator.ordinal()));
        return commandResult.GetStatus();
    }

    /**
     * To get MSR Track Selection
     *
     * @return Returns MSR track Selection
     */
    public KDCMSRTrack GetMSRTrackSelection() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMTG"));
        return new KDCMSRTrack(commandResult.GetRawResult());
    }

    /**
     * To set MSR Track Selection
     *
     * @param tracks the tracks to select
     * @return Returns true on success and false on failure
     */
    public boolean SetMSRTrackSelection(KDCMSRTrack tracks) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMTS", KDCConverter.ToHexString(tracks.GetTracks())));
        return commandResult.GetStatus();
    }

    /**
     * To stop synchronization cycle
     *
     * @return Returns true on success and false on failure
     */
    public boolean FinishSynchronization() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GS0"));
        return commandResult.GetStatus();
    }

    /**
     * To start synchronization
     *
     * @return Returns true on success and false on failure
     */
    public boolean StartSynchronization() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GS1"));
        return commandResult.GetStatus();
    }
    /* Data Transmission Terminator*/

    /**
     * To set character for data terminator
     *
     * @param terminator the terminator
     * @return Returns true on success and false on failure.
     */
    public boolean SetDataTerminator(DataTerminator terminator) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GTS", terminator.ordinal()));
        return commandResult.GetStatus();
    }

    /**
     * To get data terminator setting
     *
     * @return Returns the data terminator.
     */
    public DataTerminator GetDataTerminator() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GTG"));
        return DataTerminator.GetDataTerminator(commandResult.GetResult());
    }
    /* Auto trigger re-read delay */

    /**
     * To get Auto trigger re-read delay
     *
     * @return Returns re-read delay
     */
    public RereadDelay GetAutoTriggerRereadDelay() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GtGD"));
        return RereadDelay.GetRereadDelay(KDCConverter.ToInt32(commandResult.GetRawResult()));
    }

    /**
     * To set Auto trigger re-read delay
     *
     * @param delay the rereadDelay
     * @return Returns true on success and false on failure
     */
    public boolean SetAutoTriggerRereadDelay(RereadDelay delay) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GtSD", delay.ordinal()));
        return commandResult.GetStatus();
    }
    /* Auto trigger mode*/

    /**
     * To get Auto trigger mode status
     *
     * @return Returns Auto Trigger Mode status
     */
    public boolean IsAutoTriggerEnabled() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GtGM"));
        return KDCConverter.ToBoolean(commandResult.GetRawResult());
    }

    /**
     * To set Auto trigger mode
     *
     * @param autoTriggerON the autoTriggerOnFlag
     * @return Returns true on success and false on failure
     */
    public boolean EnableAutoTrigger(boolean autoTriggerON) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand(autoTriggerON ? "GtSM1" : "GtSM0"));
        return commandResult.GetStatus();

    }

    /**
     * To set a password to protect the menu
     * Note: Passing null or "0" disables password protection. Otherwise the password must have five
     * characters, each accepted by PasswordValue; any other value is rejected.
     *
     * @param password the password
     * @return Returns true on success and false on failure
     */
    @SuppressLint("DefaultLocale")
    public boolean SetMenuPassword(String password) {
        if (password == null || password.equals("0")) {
            KDCCommandResult commandResult = ExecCommand(new KDCCommand("GW0", password));
            return commandResult.GetStatus();
        } else if (password.length() == 5) {
            password = password.toUpperCase();
            // Check the password validity
            for (int nIndex = 0; nIndex < 5; nIndex++) {
                if (PasswordValue.GetPasswordValue(password.charAt(nIndex)) == null)
                    return false;
            }
            KDCCommandResult commandResult = ExecCommand(new KDCCommand("GW", password));
            return commandResult.GetStatus();
        }
        return false;
    }

    public boolean IsAutoMenuExitEnabled() {
        return false;
    }

    /**
     * To set auto menu exit
     *
     * @param autoExitMenuON the autoExitMenuFlag
     * @return Returns true on success and false on failure
     */
    public boolean EnableAutoMenuExit(boolean autoExitMenuON) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand(autoExitMenuON ? "GX1" : "GX0"));
        return commandResult.GetStatus();
    }
    /* Display format*/

    /**
     * To set display format for Edit menu
     *
     * @param displayFormat the displayFormat
     * @return Returns true on success and false on failure
     */
    public boolean SetDisplayFormat(DisplayFormat displayFormat) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GY", displayFormat.GetDisplayFormat()));
        return commandResult.GetStatus();
    }
/*
GPS Configuration
 */
    /**
     * To turn GPS module power on/off
     *
     * @param powerFlag the powerFlag
     * @return Returns true on success and false on failure
     */
    public boolean EnableGPSModulePower(boolean powerFlag) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GG1", powerFlag));
        return commandResult.GetStatus();
    }

    /**
     * To turn GPS bypass data mode on/off
     *
     * @param byPassDataFlag the byPassDataFlag
     * @return Returns true on success and false on failure
     */
    public boolean EnableGPSBypassDataMode(boolean byPassDataFlag) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GG2", byPassDataFlag));
        return commandResult.GetStatus();
    }

    /**
     * To reset GPS module
     *
     * @return Returns true on success and false on failure
     */
    public boolean ResetGPSModule() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GG3"));
        return commandResult.GetStatus();
    }

    /**
     * To turn auto power off of GPS module on/off
     *
     * @param autoPowerOffFlag the autoPowerOffFlag
     * @return Returns true on success and false on failure
     */
    public boolean EnableGPSAutoPowerOff(boolean autoPowerOffFlag) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GG5", autoPowerOffFlag));
        return commandResult.GetStatus();
    }

    /**
     * To get GPS power mode
     *
     * @return Returns power mode
     */
    public GPSPowerMode GetGPSPowerMode() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GG6G"));
        return GPSPowerMode.GetGPSPowerMode(KDCConverter.ToInt32(commandResult.GetRawResult()));
    }

    /**
     * To set GPS power mode
     *
     * @param gpsPowerMode the gpsPowerMode
     * @return Returns true on success and false on failure
     */
    public boolean SetGPSPowerMode(GPSPowerMode gpsPowerMode) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GG6S", gpsPowerMode.GetGPSPowerMode()));
        return commandResult.GetStatus();
    }

    /**
     * To get GPS idle timeout for GPS auto power off
     *
     * @return Returns GPS idle timeout
     */
    public int GetGPSAutoPowerOffTimeout() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GG7G"));
        return KDCConverter.ToInt32(commandResult.GetRawResult());
    }

    /**
     * To set GPS idle timeout for GPS auto power off
     *
     * @param timeout the timeout for GPS auto power off
     * @return Returns true on success and false on failure
     */
    public boolean SetGPSAutoPowerOffTimeout(int timeout) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GG7S", timeout));
        return commandResult.GetStatus();
    }
   /*
   NFC Configuration
    */

    /**
     * To set output data format for NFC
     *
     * @param nfcDataFormat the NFC data format
     * @return Returns true on success and false on failure
     */
    public boolean SetNFCDataFormat(NFCDataFormat nfcDataFormat) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GRDS", "" + nfcDataFormat.ordinal()));
        return commandResult.GetStatus();
    }

    /**
     * To get output data format for NFC
     *
     * @return Returns the current NFC data format
     */
    public NFCDataFormat GetNFCDataFormat() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GRDG"));
        return NFCDataFormat.GetNFCDataFormat(KDCConverter.ToInt32(commandResult.GetRawResult()));
    }

    /**
     * To get NFC power state
     *
     * @return Returns NFC power state
     */
    public boolean IsNFCPowerEnabled() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GRNG"));
        return KDCConverter.ToBoolean(commandResult.GetRawResult());
    }

    /**
     * To set NFC power state
     *
     * @param enableNFCPower the enableNFCPower
     * @return Returns true on success and false on failure
     */
    public boolean EnableNFCPower(boolean enableNFCPower) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GRNS", enableNFCPower));
        return commandResult.GetStatus();
    }

    /**
     * To get NFC UID Only state
     *
     * @return Returns NFC UID only state
     */
    public boolean IsNFCUIDOnlyEnabled() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GRFG"));
        return KDCConverter.ToBoolean(commandResult.GetRawResult());
    }

    /**
     * To set NFC UID Only state
     *
     * @param enableNFCUIDOnly enter true if you only want to send the UID
     * @return Returns true on success and false on failure
     */
    public boolean EnableNFCUIDOnly(boolean enableNFCUIDOnly) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GRFS", enableNFCUIDOnly));
        return commandResult.GetStatus();
    }

    /**
     * To set NFC extened format state
     *
     * @param enableNFCExtendedFormat the enableNFCExtendedFormat
     * @return Returns true on success and false on failure
     */
    public boolean EnableNFCExtendedFormat(boolean enableNFCExtendedFormat) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GRfS", enableNFCExtendedFormat));
        return commandResult.GetStatus();
    }

    /**
     * To get NFC extened format state
     *
     * @return Returns the status of the query command
     */
    public boolean IsNFCExtendedFormatEnabled() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GRfG"));
        return commandResult.GetStatus();
    }

    /**
     * To get AES key of NFC
     *
     * @return Returns AES key ASCII string
     */
    public String GetAESKey() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMKG"));
        return commandResult.GetResult();
    }

    /**
     * To set AES key of NFC
     *
     * @param aesKey the aesKey
     * @return Returns true on success and false on failure
     */
    public boolean SetAESKey(String aesKey) {
        if (aesKey != null) {
            KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMKS", KDCConverter.ToHexString((byte) aesKey.length()) + "#" + aesKey));
            return commandResult.GetStatus();
        }
        return false;
    }

    /**
     * To get AES key length
     *
     * @return Returns theAES key length
     */
    public AESBitLengths GetAESKeyLength() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMkG"));
        return AESBitLengths.GetAESBitLengths(KDCConverter.ToInt32(commandResult.GetRawResult()));
    }

    /**
     * To set AES key length
     *
     * @param keyLength the aesBitLength
     * @return Returns true on success and false on failure
     */
    public boolean SetAESKeyLength(AESBitLengths keyLength) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMkS", keyLength.ordinal()));
        return commandResult.GetStatus();
    }

    /*
    MSR Partial Data Option
     */

    /**
     * To get MSR partial data option
     *
     * @return Returns the partial data option
     */
    public KDCPartialDataOptions GetMSRPartialDataOption() {
        return new KDCPartialDataOptions(GetPartialDataMSRStartPosition(),
                GetPartialDataMSRLength(),
                GetPartialDataMSRActionFlag());
    }

    /**
     * To set MSR Partial Data option setting
     *
     * @param kdcPartialDataOption the KDCPartialDataOptions
     */
    public void SetMSRPartialDataOption(KDCPartialDataOptions kdcPartialDataOption) {
        SetPartialDataMSRStartPosition(kdcPartialDataOption.GetStartingPosition());
        SetPartialDataMSRLength(kdcPartialDataOption.GetLength());
        SetPartialDataMSRActionFlag(kdcPartialDataOption.GetDataAction());
    }

    /**
     * To get MSR partial data start position
     *
     * @return Returns the start position
     */
    private int GetPartialDataMSRStartPosition() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMPOG"));
        return KDCConverter.ToInt32(commandResult.GetRawResult());
    }

    private boolean SetPartialDataMSRStartPosition(int partialMSRStartPostion) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMPOS", partialMSRStartPostion));
        return commandResult.GetStatus();
    }

    /**
     * To get MSR partial data action flag
     *
     * @return Returns the MSR partial data action
     */
    private PartialDataAction GetPartialDataMSRActionFlag() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMPTG"));
        return PartialDataAction.GetActionFlag(KDCConverter.ToInt32(commandResult.GetRawResult()));
    }

    private boolean SetPartialDataMSRActionFlag(PartialDataAction msrPartialDataActionFlag) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMPTS", msrPartialDataActionFlag.ordinal()));
        return commandResult.GetStatus();
    }

    private int GetPartialDataMSRLength() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMPLG"));
        return KDCConverter.ToInt32(commandResult.GetRawResult());
    }

    private boolean SetPartialDataMSRLength(int msrPartialDataLength) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMPLS", KDCConverter.ToHexString(msrPartialDataLength)));
        return commandResult.GetStatus();
    }


    /**
     * To get MSR card type
     *
     * @return Returns card type
     */
    public MSRCardType GetMSRCardType() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMYG"));
        return MSRCardType.GetMSRCardType(KDCConverter.ToInt32(commandResult.GetRawResult()));
    }

    /**
     * To set MSR card type
     *
     * @param msrCardType the msrCardType
     * @return Returns the true on success and false on failure
     */
    public boolean SetMSRCardType(MSRCardType msrCardType) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GnMYS", "" + msrCardType.ordinal()));
        return commandResult.GetStatus();
    }

    /**
     * To set failure alert beep
     *
     * @return Returns true on success and false on failure
     */
    public boolean SetFailureAlertBeep() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GMB0"));
        return commandResult.GetStatus();
    }

    /**
     * To set success alert beep
     *
     * @return Returns true on success and false on failure
     */
    public boolean SetSuccessAlertBeep() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GMB1"));
        return commandResult.GetStatus();
    }

    /**
     * To set custom beep tone
     *
     * @param onTime  the onTime
     * @param offTime the offTime
     * @param repeat  the repeat
     * @return Returns true on success and false on failure
     */
    public boolean SetCustomBeepTone(int onTime, int offTime, int repeat) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GMBC", onTime, offTime, repeat));
        return commandResult.GetStatus();
    }

    /**
     * To LED state
     *
     * @param ledState the ledState
     * @return Returns true on success and false on failure
     */
    public boolean SetLEDState(LEDState ledState) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("GML", ledState.ordinal()));
        return commandResult.GetStatus();
    }

    /**
     * To set partial data action flag
     *
     * @param actionFlag the actionFlag
     * @return Returns the true on success and false on failure
     */
    public boolean SetPartialDisplayActionFlag(PartialDataAction actionFlag) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("Gpt", actionFlag.ordinal()));
        return commandResult.GetStatus();
    }

    /**
     * To enable or disable auto reconnect
     *
     * @param enableAutoReconnect the enableAutoReconnect
     * @return Returns the true on success and false on failure
     */
    public boolean EnableAutoReconnect(boolean enableAutoReconnect) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("bTRS" + (enableAutoReconnect == true ? "1" : "0")));
        return commandResult.GetStatus();
    }

    /**
     * To get auto reconnect status
     *
     * @return Returns true if enabled and false if disabled
     */
    public boolean IsAutoReconnectEnabled() {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand("bTRG"));
        return KDCConverter.ToBoolean(commandResult.GetRawResult());

    }

    /**
     * To set enable or disable wakeup leading null bytes
     *
     * @param enableLeadingNullBytes the enableLeadingNullBytes
     * @return Returns true on success and false on failure
     */
    public boolean EnableWakeupLeadingNullBytes(boolean enableLeadingNullBytes) {
        KDCCommandResult commandResult = ExecCommand(new KDCCommand(enableLeadingNullBytes == true ? "bTW1" : "bTW0"));
        return commandResult.GetStatus();

    }

    KDCDeviceInfo GetDeviceInfo() {
        return _kdcDeviceInfo;
    }

    /**
     * To get the current data format
     *
     * @return Returns the current data format, or null if no device information is available
     */
    public DataFormat GetCurrentDataFormat() {
        return _kdcDeviceInfo == null ? null : _kdcDeviceInfo._dataFormat;
    }

    KDCDeviceInfo CurrentDeviceInfo() {
        return _kdcDeviceInfo;
    }

    /**
     * To check the device is model 2D or not
     *
     * @return Returns true if model is 2D otherwise false
     */
    public boolean IsModel2D() {
        return _kdcDeviceInfo == null ? false : _kdcDeviceInfo.IsModel2D();
    }

    /**
     * To get the KDCConnectionListener
     *
     * @return Returns the KDCConnectionListener
     */
    public KDCConnectionListener GetKDCConnectionListener() {
        return _kdcConnectionListener;

    }

    /**
     * To set the KDCConnectionListener
     *
     * @param kdcConnectionListener the KDCConnectionListener
     */
    public void SetKDCConnectionListener(KDCConnectionListener kdcConnectionListener) {
        _kdcConnectionListener = kdcConnectionListener;
    }

    /**
     * To get the KDCBarcodeDataReceivedListener
     *
     * @return Returns the KDCBarcodeDataReceivedListener
     */
    public KDCBarcodeDataReceivedListener GetBarcodeDataReceivedListener() {
        return _barcodeDataReceivedListener;
    }

    /**
     * To set the KDCBarcodeDataReceivedListener
     *
     * @param barcodeDataReceivedListener the KDCBarcodeDataReceivedListener
     */
    public void SetBarcodeDataReceivedListener(KDCBarcodeDataReceivedListener barcodeDataReceivedListener) {
        _barcodeDataReceivedListener = barcodeDataReceivedListener;
    }

    /**
     * To get the KDCDataReceivedListener
     *
     * @return Returns the KDCDataReceivedListener
     */
    public KDCDataReceivedListener GetDataReceivedListener() {
        return _dataReceivedListener;
    }

    /**
     * To set the KDCDataReceivedListener
     *
     * @param dataReceivedListener the KDCDataReceivedListener
     */
    public void SetDataReceivedListener(KDCDataReceivedListener dataReceivedListener) {
        _dataReceivedListener = dataReceivedListener;
    }

    /**
     * To get the KDCMSRDataReceivedListener
     *
     * @return Returns the KDCMSRDataReceivedListener
     */
    public KDCMSRDataReceivedListener GetMSRDataReceivedListener() {
        return _msrDataReceivedListener;
    }

    /**
     * To set the KDCMSRDataReceivedListener
     *
     * @param msrDataReceivedListener the KDCMSRDataReceivedListener
     */
    public void SetMSRDataReceivedListener(KDCMSRDataReceivedListener msrDataReceivedListener) {
        _msrDataReceivedListener = msrDataReceivedListener;
    }

    /**
     * To get the KDCNFCDataReceivedListener
     *
     * @return Returns the KDCNFCDataReceivedListener
     */
    public KDCNFCDataReceivedListener GetNFCDataReceivedListener() {
        return _nfcDataReceivedListener;
    }

    /**
     * To set the KDCNFCDataReceivedListener
     *
     * @param nfcDataReceivedListener the KDCNFCDataReceivedListener
     */
    public void SetNFCDataReceivedListener(KDCNFCDataReceivedListener nfcDataReceivedListener) {
        _nfcDataReceivedListener = nfcDataReceivedListener;
    }

    /**
     * To get the KDCGPSDataReceivedListener
     *
     * @return Returns the KDCGPSDataReceivedListener
     */
    public KDCGPSDataReceivedListener GetGPSDataReceivedListener() {
        return _gpsDataReceivedListener;
    }

    /**
     * To set the KDCGPSDataReceivedListener
     *
     * @param gpsDataReceivedListener the KDCGPSDataReceivedListener
     */
    public void SetGPSDataReceivedListener(KDCGPSDataReceivedListener gpsDataReceivedListener) {
        _gpsDataReceivedListener = gpsDataReceivedListener;
    }

    /*
    For NFC Events
     */
    private void NFCDataReceived(KDCData pWedgeData) {
        if (_nfcDataReceivedListener != null) {
            _nfcDataReceivedListener.NFCDataReceived(pWedgeData);
            EventFired();
        }
    }

    /*
    For the MSR
     */
    private void MSRDataReceived(KDCData pWedgeData) {
        if (_msrDataReceivedListener != null) {
            _msrDataReceivedListener.MSRDataReceived(pWedgeData);
            EventFired();
        }
    }

    private void POSDataReceived(KPOSData pData) {
        if (_posDataReceivedListener != null) {
            _posDataReceivedListener.POSDataReceived(pData);
            EventFired();
        }
    }

    /*BarcodeData received*/
    private void BarcodeDataReceived(KDCData pWedgeData) {
        if (_barcodeDataReceivedListener != null) {
            _barcodeDataReceivedListener.BarcodeDataReceived(pWedgeData);
            if (pWedgeData._gpsData != null) {
                GPSDataReceived(pWedgeData);
            }
            EventFired();
        }
    }

    /*For GPS*/
    private void GPSDataReceived(KDCData pWedgeData) {
        if (_gpsDataReceivedListener != null) {
            _gpsDataReceivedListener.GPSDataReceived(pWedgeData);
            EventFired();
        }
    }

    private void DataReceived(KDCData pWedgeData) {
        if (_dataReceivedListener != null) {
            _dataReceivedListener.DataReceived(pWedgeData);
            EventFired();
        }
    }

    private final void EventFired() {
        // The receive thread resets the buffer and state when a packet completes
        _eventFired = true;
    }

    private void _CreateWedgeData() {
        IdentifyWedgeDataType();
        byte[] tmp1 = new byte[_rxBufferPtr];
        System.arraycopy(_rxBuffer, 0, tmp1, 0, _rxBufferPtr); // all buffer
        try {
            byte[] lengthTmp;
            if (_kdcDeviceInfo.IsModel2D() || _incomingData.IsNFCPacket) {
                lengthTmp = new byte[]{_rxBuffer[4], _rxBuffer[5]};
                _wedgedData._dataAndHeaderLength = KDCConverter.ToInt(lengthTmp);
            } else {
                lengthTmp = new byte[]{_rxBuffer[4]};
                _wedgedData._dataAndHeaderLength = KDCConverter.ToInt(lengthTmp) + 1;
            }
            int packetDataBarcodeLengthBytesSize = lengthTmp.length;

            _wedgedData._dataLength = _wedgedData._dataAndHeaderLength - packetDataBarcodeLengthBytesSize - _PACKET_DATA_BARCODETYPE_BYTES - _PACKET_DATA_TIMESTATMP_BYTES;
            // data follows the begin byte, the whole packet length, the data length and the type byte
            int stPosBarcodeData = _PACKET_DATA_HEADER_BYTES + _PACKET_DATA_WHOLEPACKET_BYTES + packetDataBarcodeLengthBytesSize + _PACKET_DATA_BARCODETYPE_BYTES;
            byte[] tmp = new byte[_wedgedData._dataLength];
            System.arraycopy(_rxBuffer, stPosBarcodeData, tmp, 0, tmp.length);
            _wedgedData._rawData = tmp;
            _wedgedData._data = new String(tmp);

            //save timestamp
            int stPosTimeStamp = stPosBarcodeData + _wedgedData._dataLength;
            byte[] dBytes = new byte[_PACKET_DATA_TIMESTATMP_BYTES];
            System.arraycopy(_rxBuffer, stPosTimeStamp, dBytes, 0, dBytes.length);
            _wedgedData._timestamp = KDCConverter.FourBytesToDateTime(dBytes);

            ParseNFCData();
            ParseGPSData();
            MakeRecord();
        } catch (Exception e) {
            _wedgedData._dataType = KDCConstants.DataType.UNKNOWN;
        }
    }

    private void MakeRecord() {
        StringBuffer record = new StringBuffer();
        String fieldDelimiter = GetDataDelimiterString(_kdcSyncOptions._dataDelimiter);

        if (_kdcSyncOptions._attachSerialNumber) {
            record.append(_kdcDeviceInfo._serialNumber);
            record.append(fieldDelimiter);
        }
        if (_kdcSyncOptions._attachType) {
            if (_wedgedData._dataType == KDCConstants.DataType.BARCODE)
                record.append(_wedgedData._barcodeSymbology);
            else
                record.append(_wedgedData._nfcTag);
            record.append(fieldDelimiter);

        }
        if (_incomingData.IsNFCPacket) {
            record.append(_wedgedData.GetNFCUIDReversed());
            if (_wedgedData.GetNFCData() != null) {
                record.append(fieldDelimiter);
                record.append(_wedgedData._nfcData);
            }
        } else {
            record.append(_wedgedData.GetData());
        }

        if (_kdcSyncOptions._attachLocation) {
            if (_wedgedData._gpsData != null) {
                record.append(fieldDelimiter);
                record.append(_wedgedData._gpsData);
            }
        }
        if (_kdcSyncOptions._attachTimestamp) {
            record.append(fieldDelimiter);
            record.append(_wedgedData._timestamp);
        }
        record.append(GetRecordDelimiterString(_kdcSyncOptions._recordDelimiter));
        _wedgedData._record = record.toString();
    }

    private void ParseGPSData() {
        int gps = _wedgedData._data.indexOf("<G|P/S]");
        if (gps > -1) {
            String tmp = _wedgedData._data.substring(gps);
            _wedgedData._data = _wedgedData._data.substring(0, gps);
            int pos = tmp.indexOf("]") + 1;
            tmp = tmp.substring(pos);
            pos = tmp.indexOf(",");
            _latitudeString = tmp.substring(0, pos);
            tmp = tmp.substring(pos + 1);
            pos = tmp.indexOf(";");
            _northSouth = tmp.substring(0, pos);

            if ("N".equalsIgnoreCase(_northSouth))
                bIsSouth = false;
            else
                bIsSouth = true;
            tmp = tmp.substring(pos + 1);
            pos = tmp.indexOf(",");
            _longitudeString = tmp.substring(0, pos);
            tmp = tmp.substring(pos + 1);
            pos = tmp.indexOf(";");
            _eastWest = tmp.substring(0, pos);

            if ("W".equalsIgnoreCase(_eastWest))
                bIsWest = true;
            else
                bIsWest = false;
            CalcurateLocation();
            _wedgedData._gpsData = String.format("%f,%f", _latitude, _longitude);
        }
    }

    private void ParseNFCData() {

        if (_incomingData.IsNFCPacket) {
            byte[] tmp = new byte[_wedgedData._rawData[0]];
            System.arraycopy(_wedgedData._rawData, 1, tmp, 0, _wedgedData._rawData[0]);
            _wedgedData._nfcUID = ConvertBytesToHexString(tmp);
            ReverseArray(tmp);
            _wedgedData._nfcUIDReversed = ConvertBytesToHexString(tmp);
            if (_wedgedData._rawData.length != 16) {
                _wedgedData._nfcRawData = new byte[_wedgedData._rawData.length - 16];
                System.arraycopy(_wedgedData._rawData, 16, _wedgedData._nfcRawData, 0, _wedgedData._rawData.length - 16);
                _wedgedData._nfcData = ConvertBytesToHexString(_wedgedData._nfcRawData);
            }
        }
    }

    private static void ReverseArray(byte[] tmp) {
        int right = tmp.length - 1;
        for (int left = 0; left < right; left++, right--) {
            // exchange the first and last
            byte temp = tmp[left];
            tmp[left] = tmp[right];
            tmp[right] = temp;
        }
    }

    /*for displaying the NDEF data*/
    private static String ConvertBytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private float ConvertStringToFloat(String string) {
        float floatnumber = Float.valueOf(string.trim());
        int decimal = (int) floatnumber / 100;
        return decimal + (floatnumber - decimal * 100) / 60;
    }

    private void CalcurateLocation() {
        _latitude = ConvertStringToFloat(_latitudeString);
        _longitude = ConvertStringToFloat(_longitudeString);

        if (bIsSouth)
            _latitude = -_latitude;
        if (bIsWest)
            _longitude = -_longitude;
    }

    private void IdentifyWedgeDataType() {
        _wedgedData = new KDCData();
        byte type = (IsModel2D() || _incomingData.IsNFCPacket) ? _rxBuffer[6] : _rxBuffer[5];

        if (_wedgedData.IsBarcodeData(IsModel2D(), type)) {
            _wedgedData._dataType = KDCConstants.DataType.BARCODE;
            if (IsModel2D())
                _wedgedData._barcodeSymbology = KDCData._cameraSymbologyMap[type];
            else
                _wedgedData._barcodeSymbology = KDCData._laserSymbologyMap[type];

        } else if (_wedgedData.IsNFCData(type)) {
            _wedgedData._dataType = KDCConstants.DataType.NFC;
            _wedgedData._nfcTag = KDCData._nfcTagType[(type - 0x70)];
        } else if (_wedgedData.IsMSRNonEncrypted(type)) {
            _wedgedData._dataType = KDCConstants.DataType.MSR;
        } else if (_wedgedData.IsMSREncrypted(type)) {
            _wedgedData._dataType = KDCConstants.DataType.MSR;
            _wedgedData._isEncrypted = true;
        } else if (_wedgedData.IsGPSData(IsModel2D(), type)) {
            _wedgedData._dataType = KDCConstants.DataType.GPS;
        } else {
            _wedgedData._dataType = KDCConstants.DataType.UNKNOWN;
        }
    }

    private void _OnDeviceDataReceived(KDCData wedgeData) {

        //data is received so _eventFired flag is set to false
        _eventFired = false;

        switch (wedgeData._dataType) {
            case MSR:
                if (_msrDataReceivedListener != null) {
                    if (msrThread != null) {
                        msrThread.interrupt();
                        msrThread = null;
                    }
                    msrThread = new MSRDataThread();
                    msrThread.start();
                    return;
                }
                break;
            case BARCODE:
                if (_barcodeDataReceivedListener != null) {
                    if (barcodeThread != null) {
                        barcodeThread.interrupt();
                        barcodeThread = null;
                    }
                    barcodeThread = new BarcodeDataThread();
                    barcodeThread.start();
                    return;
                }
                break;
            case NFC:
                if (_nfcDataReceivedListener != null) {
                    if (nfcThread != null) {
                        nfcThread.interrupt();
                        nfcThread = null;
                    }
                    nfcThread = new NFCDataThread();
                    nfcThread.start();
                    return;
                }
                break;
            case GPS:
                if (_gpsDataReceivedListener != null) {
                    if (gpsThread != null) {
                        gpsThread.interrupt();
                        gpsThread = null;
                    }
                    gpsThread = new GPSDataThread();
                    gpsThread.start();
                    return;
                }
                break;
            default:
                break;
        }
        if (_dataReceivedListener != null) {
            if (dataThread != null) {
                dataThread.interrupt();
                dataThread = null;
            }
            dataThread = new DataThread();
            dataThread.start();
        }
    }

    private void _OnDeviceDataReceived(KPOSData posData) {
        if (posData.ParseData()) {
            if (_posDataReceivedListener != null) {
                if (_posThread != null) {
                    _posThread.interrupt();
                    _posThread = null;
                }
                _posThread = new KPOSDataThread();
                _posThread.start();
            }
        }
    }

    private void ConnectionLost() {

        _doNotReconnect = false;
        // Single connection lost event would initiate reconnection. So, processing of a connection lost event should be mutually exclusive.
        if (!_retryingConnection) {
            _retryingConnection = true;
            waitForConnectionResponse = false;

            if (_enableTryAutoConnect && !_disconnect) {
                for (int nRepeatCount = 0; nRepeatCount < this._numberOfRetries; nRepeatCount++) {
                    try {
                        Thread.sleep(this._intervalSeconds * 1000);
                    } catch (Exception XException) {
                    }
                    if (Connect()) {
                        _retryingConnection = false;
                        return;
                    }
                }
            }
            if (!_disconnect) {
                //Call start to make server wait for new connection with client
                _connection.start();
            }
            _disconnect = false; //Set to default again
            _retryingConnection = false;
        }
    }

    void ConnectionFailed() {
        waitForConnectionResponse = false;
    }

    private void Sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (Exception XException) {
        }
    }

    /**
     * To get the KDC devices could be found.
     * <p>
     * Gets the KDC device information currently paired with the device.
     * <p>
     * You can call this method to find paired KDC device list.
     *
     * @return the available device list
     */
    public static ArrayList<BluetoothDevice> GetAvailableDeviceList() {
        ArrayList<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            return deviceList;
        }
        Set<BluetoothDevice> allDevices = btAdapter.getBondedDevices();
        BluetoothDevice device = null;
        for (BluetoothDevice dev : allDevices) {
            if (dev != null) {
                if (dev.getName() != null && dev.getName().startsWith("KDC")) {
                    device = dev;
                    deviceList.add(device);
                }
            }
        }
        return deviceList;
    }

    /**
     * To get data delimiter symbol
     *
     * @param barcodeDataDelimiter the barcodeDataDelimiter
     * @return Returns data delimeter symbol
     */
    public static String GetDataDelimiterString(DataDelimiter barcodeDataDelimiter) {
        if (barcodeDataDelimiter != null) {
            switch (barcodeDataDelimiter) {
                case COMMA:
                    return ",";
                case SEMICOLON:
                    return ";";
                case TAB:
                    return "\t";
                case SPACE:
                    return " ";
            }
        }
        return "";
    }

    /**
     * To get record delimiter symbol
     *
     * @param barcodeRecordDelimiter the barcodeDataDelimiter
     * @return Returns record delimeter symbol
     */
    public static String GetRecordDelimiterString(RecordDelimiter barcodeRecordDelimiter) {
        if (barcodeRecordDelimiter != null) {
            switch (barcodeRecordDelimiter) {
                case CR:
                    return "\r";
                case LF:
                    return "\n";
                case TAB:
                    return "\t";
                case CRnLF:
                    return "\r\n";
            }
        }
        return "";
    }

    /**
     * To get current Bluetooth device
     *
     * @return Returns the current Bluetooth device
     */
    public BluetoothDevice GetBluetoothDevice() {
        return _btDevice;
    }

    void ConnectionChanged(BluetoothDevice device, int state) {
        Log.i(TAG, "ConnectionChanged(" + state + ")");
        synchronized (stateVector) {
            deviceVector.add(device);
            stateVector.add(new Integer(state));
        }
        while (true) {
            BluetoothDevice currDevice;
            int currState;
            synchronized (stateVector) {
                if (stateVector.isEmpty())
                    break;
                currDevice = (BluetoothDevice) deviceVector.remove(0);
                currState = ((Integer) stateVector.remove(0)).intValue();
            }
            switch (currState) {
                case 3:
                    _btDevice = KDCConnectionService.getDevice();
                    ConfigureKDCReader();
                    waitForConnectionResponse = false;
                    break;
                case 6:
                    ConfigureKDCReader();
                    waitForConnectionResponse = false;
                    break;
                case 0:
                    if (!this._amIInstantiating && !_doNotReconnect) {
                        if (_connection != null)
                            _connection.start();
                    }
                    break;
                case 5:
                    ConnectionFailed();
                    break;
                case 4:
                    if (!this._amIInstantiating) {
                        ConnectionLost();
                    }
                    break;
            }
            if (_kdcConnectionListener != null)
                _kdcConnectionListener.ConnectionChanged(currDevice, currState);
        }
    }


    void EnableSecureSocket(boolean secureSocket) {
        if (_connection != null)
            _connection.EnableSecureSocket(secureSocket);
    }

    public static String GetKDCReaderVersion() {
        return KDCReaderVersion;
    }

    /**
     * To whether attach Type to the received data or not
     *
     * @param enabled the enabled
     */
    public void EnableAttachType(boolean enabled) {
        _kdcSyncOptions._attachType = enabled;
    }

    /**
     * To whether attach Serial Number to the received data or not
     *
     * @param enabled the enabled
     */
    public void EnableAttachSerialNumber(boolean enabled) {
        _kdcSyncOptions._attachSerialNumber = enabled;
    }

    /**
     * To whether attach Time Stamp to the received data or not
     *
     * @param enabled the enabled
     */
    public void EnableAttachTimestamp(boolean enabled) {
        _kdcSyncOptions._attachTimestamp = enabled;
    }

    /**
     * To whether attach GPS coordinates to the received data or not
     *
     * @param enabled the enabled
     */
    public void EnableAttachLocation(boolean enabled) {
        _kdcSyncOptions._attachLocation = enabled;
    }

    /**
     * To data delimiter
     *
     * @param dataDelimiter the dataDelimiter
     */
    public void SetDataDelimiter(DataDelimiter dataDelimiter) {
        _kdcSyncOptions._dataDelimiter = dataDelimiter;
    }

    /**
     * To set Record Delimiter
     *
     * @param recordDelimiter the recordDelimiter
     */
    public void SetRecordDelimiter(RecordDelimiter recordDelimiter) {
        _kdcSyncOptions._recordDelimiter = recordDelimiter;
    }

    /*for device info*/
    public KDCDeviceInfo GetKDCDeviceInfo() {
        return _kdcDeviceInfo;
    }

    /**
     * To get KDC device model name
     *
     * @return Returns the KDC model name
     */
    public String GetKDCModelName() {
        return _kdcDeviceInfo == null ? "" : _kdcDeviceInfo.ModelName();
    }

    /**
     * To get KDC device serial number
     *
     * @return Returns KDC serial number
     */
    public String GetKDCSerialNumber() {
        if (_kdcDeviceInfo == null)
            return "";
        _kdcDeviceInfo._serialNumber = GetSerialNumber();
        return _kdcDeviceInfo.SerialNumber();
    }

    /**
     * To get KDC device firmware version
     *
     * @return Returns firmware version
     */
    public String GetKDCFirmwareVersion() {
        return _kdcDeviceInfo == null ? "" : _kdcDeviceInfo.FirmwareVersion();
    }

    /**
     * To get KDC device Bluetooth name
     *
     * @return Returns the Bluetooth device name
     */
    public String GetBluetoothName() {
        return _kdcDeviceInfo == null ? "" : _kdcDeviceInfo.BluetoothName();
    }

    /**
     * To get KDC device Bluetooth address
     *
     * @return Returns the Bluetooth device address
     */
    public String GetBluetoothAddress() {
        return _kdcDeviceInfo == null ? "" : _kdcDeviceInfo.BluetoothAddress();
    }

    /**
     * To check if the device has a built-in MSR.
     *
     * @return Returns true if supported, false otherwise
     */
    public boolean IsMSRSupported() {
        return _kdcDeviceInfo == null ? false : _kdcDeviceInfo.IsMSR();
    }

    /**
     * To check if the device has a built-in GPS.
     *
     * @return Returns true if supported, false otherwise
     */
    public boolean IsGPSSupported() {
        return _kdcDeviceInfo == null ? false : _kdcDeviceInfo.IsGPS();
    }

    /**
     * To check if the device has a built-in NFC.
     *
     * @return Returns true if supported, false otherwise
     */
    public boolean IsNFCSupported() {
        return _kdcDeviceInfo == null ? false : _kdcDeviceInfo.IsNFC();
    }

    /*
POS command
 */

    /**
     * To check if the device supports KPOS.
     *
     * @return Returns true if supported, false otherwise
     */
    public boolean IsPOSSupported() {
        return _kdcDeviceInfo == null ? false : _kdcDeviceInfo.IsPOS();
    }

    public int BeginTransaction_POS() {
        // If the device is busy, return failure code 3
        if (_deviceState != States.IDLE_STATE)
            return 3;

        KPOSResult rlt = new KPOSResult();
        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] respMessage;
        short command_code = 0x5001;

        // Generate the command without parameters
        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)));

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            Log.d("BEGIN", "BeginTransaction_POS : respMessage length = " + respMessage.length);
            for (int nIndex = 0; nIndex < respMessage.length; nIndex++)
                Log.d("BEGIN", "[" + nIndex + "]" + respMessage[nIndex]);

            // Parse the response message
            if (respMessage.length == 14)
                rlt.SetResultCode(respMessage, 10);
            else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt.GetResultCode();
    }

    public int EndTransaction_POS() {
        // If the device is busy, return failure code 3
        if (_deviceState != States.IDLE_STATE)
            return 3;

        KPOSResult rlt = new KPOSResult();
        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] respMessage;
        short command_code = 0x5002;

        // Generate the command without parameters
        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)));

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            Log.d("BEGIN", "EndTransaction_POS : respMessage length = " + respMessage.length);
            for (int nIndex = 0; nIndex < respMessage.length; nIndex++)
                Log.d("BEGIN", "[" + nIndex + "]" + respMessage[nIndex]);
            // Parse the response message
            if (respMessage.length == 14)
                rlt.SetResultCode(respMessage, 10);
            else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt.GetResultCode();
    }

    public int EnableMSR_POS(short encryptionFlag) {
        // If the device is busy, return failure code 3
        if (_deviceState != States.IDLE_STATE)
            return 3;

        KPOSResult rlt = new KPOSResult();
        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] paramByte;
        byte[] respMessage;
        short command_code = 0x4601;

        // Generate the command with parameters
        paramByte = new byte[1];
        paramByte[0] = (byte) (encryptionFlag & 0xFF);

        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)), paramByte);

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            // Parse the response message
            if (respMessage.length == 14)
                rlt.SetResultCode(respMessage, 10);
            else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt.GetResultCode();
    }

    public int DisableMSR_POS() {
        // If the device is busy, return failure code 3
        if (_deviceState != States.IDLE_STATE)
            return 3;

        KPOSResult rlt = new KPOSResult();
        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] respMessage;
        short command_code = 0x4602;

        // Generate the command without parameters
        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)));

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            // Parse the response message
            if (respMessage.length == 14)
                rlt.SetResultCode(respMessage, 10);
            else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt.GetResultCode();
    }

    public int EnableNFC_POS() {
        // If the device is busy, return failure code 3
        if (_deviceState != States.IDLE_STATE)
            return 3;

        KPOSResult rlt = new KPOSResult();
        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] paramByte;
        byte[] respMessage;
        short command_code = 0x4603;

        // Generate the command with reserved parameters
        paramByte = new byte[4];
        paramByte[0] = 0;
        paramByte[1] = 0;
        paramByte[2] = 0;
        paramByte[3] = 0;
        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)), paramByte);

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            // Parse the response message
            if (respMessage.length == 14)
                rlt.SetResultCode(respMessage, 10);
            else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt.GetResultCode();
    }

    public int DisableNFC_POS() {
        // If the device is busy, return failure code 3
        if (_deviceState != States.IDLE_STATE)
            return 3;

        KPOSResult rlt = new KPOSResult();
        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] respMessage;
        short command_code = 0x4604;

        // Generate the command without parameters
        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)));

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            // Parse the response message
            if (respMessage.length == 14)
                rlt.SetResultCode(respMessage, 10);
            else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt.GetResultCode();
    }

    public KPOSResult GetDeviceStatus_POS() {
        // If the device is busy, return failure code 3
        KPOSResult rlt = new KPOSResult();
        if (_deviceState != States.IDLE_STATE) {
            rlt.SetResultCode(3);
            return rlt;
        }

        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] respMessage;
        short command_code = 0x4620;

        // Generate the command without parameters
        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)));

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            // Parse the response message
            if (respMessage.length >= 14) {
                rlt.SetResultCode(respMessage, 10);
                if (respMessage.length > 14) {
                    byte[] bVersion = new byte[13];
                    System.arraycopy(respMessage, 12, bVersion, 0, 10);//respMessage[12-21] is serial number
                    bVersion[12] = 0;
                    rlt.SetSerialNumber(bVersion);
                    System.arraycopy(respMessage, 22, bVersion, 0, 12);//respMessage[22-33] is loader version
                    bVersion[12] = 0;
                    rlt.SetLoaderVersion(bVersion);
                    System.arraycopy(respMessage, 34, bVersion, 0, 12);//respMessage[34-45] is firmware version
                    bVersion[12] = 0;
                    rlt.SetFirmwareVersion(bVersion);
                    System.arraycopy(respMessage, 46, bVersion, 0, 12);//respMessage[46-57] is application version
                    bVersion[12] = 0;
                    rlt.SetApplicationVersion(bVersion);
                    System.arraycopy(respMessage, 58, bVersion, 0, 12);//respMessage[58-69] is string version
                    bVersion[12] = 0;
                    rlt.SetStringVersion(bVersion);
                    System.arraycopy(respMessage, 70, bVersion, 0, 12);//respMessage[70-81] is bluetooth version
                    bVersion[12] = 0;
                    rlt.SetBluetoothVersion(bVersion);
                    rlt.SetBarcodeType(respMessage[82]);
                    rlt.SetMSRCapability(respMessage[83]);
                    rlt.SetBatteryStatus(respMessage[84]);
                }
            } else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt;
    }

    public int ReadCard_POS(short target, short encryptionFlag, short timeout) {
        // If the device is busy, return failure code 3
        if (_deviceState != States.IDLE_STATE)
            return 3;

        KPOSResult rlt = new KPOSResult();
        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] paramByte;
        byte[] respMessage;
        short command_code = 0x5003;

        // Generate the command with parameters
        paramByte = new byte[4];
        paramByte[0] = (byte) (target & 0xFF);
        paramByte[1] = (byte) (encryptionFlag & 0xFF);
        paramByte[2] = (byte) (timeout >> 8 & 0xFF);
        paramByte[3] = (byte) (timeout & 0xFF);

        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)), paramByte);

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            // Parse the response message
            if (respMessage.length >= 14)
                rlt.SetResultCode(respMessage, 10);
            else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt.GetResultCode();
    }

    public int CancelReadCard_POS(short target) {
        // If the device is busy, return failure code 3
        if (_deviceState != States.IDLE_STATE)
            return 3;

        KPOSResult rlt = new KPOSResult();
        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] paramByte;
        byte[] respMessage;
        short command_code = 0x5004;

        // Generate the command with parameters
        paramByte = new byte[1];
        paramByte[0] = (byte) (target & 0xFF);

        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)), paramByte);

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            // Parse the response message
            if (respMessage.length >= 14)
                rlt.SetResultCode(respMessage, 10);
            else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt.GetResultCode();
    }

    public int EnterPIN_POS(String pan, short pinblockFormat, short maxDigit, short timeout) {
        // If the device is busy, return failure code 3
        if (_deviceState != States.IDLE_STATE)
            return 3;

        KPOSResult rlt = new KPOSResult();
        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] paramByte;
        byte[] panAscii;
        byte[] respMessage;
        short command_code = 0x5005;


        // Generate the command with parameters, followed by the PAN
        paramByte = new byte[pan.length() + 5];
        Arrays.fill(paramByte, (byte) 0);
        paramByte[0] = (byte) (pinblockFormat & 0xFF);
        paramByte[1] = (byte) (maxDigit & 0xFF);
        paramByte[2] = (byte) (timeout >> 8 & 0xFF);
        paramByte[3] = (byte) (timeout & 0xFF);
        paramByte[4] = (byte) pan.length();

        // Change the PAN to ASCII code.
        try {
            panAscii = pan.getBytes("US-ASCII");
        } catch (Exception ex) {
            panAscii = new byte[pan.length()];
            Arrays.fill(panAscii, (byte) 0);
        }

        System.arraycopy(panAscii, 0, paramByte, 5, panAscii.length);
        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)), paramByte);

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            // Parse the response message
            if (respMessage.length == 14)
                rlt.SetResultCode(respMessage, 10);
            else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt.GetResultCode();
    }

    public int CancelEnterPIN_POS() {
        // If the device is busy, return failure code 3
        if (_deviceState != States.IDLE_STATE)
            return 3;

        KPOSResult rlt = new KPOSResult();
        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] respMessage;
        short command_code = 0x5006;

        // Generate the command without parameters
        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)));

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            // Parse the response message
            if (respMessage.length == 14)
                rlt.SetResultCode(respMessage, 10);
            else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt.GetResultCode();
    }

    public int ReadData_POS(short titleID, short target, short timeout) {
        // If the device is busy, return failure code 3
        if (_deviceState != States.IDLE_STATE)
            return 3;

        KPOSResult rlt = new KPOSResult();
        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] paramByte;
        byte[] respMessage;
        short command_code = 0x4105;

        // Generate the command with parameters
        paramByte = new byte[5];
        paramByte[0] = (byte) (titleID >> 8 & 0xFF);
        paramByte[1] = (byte) (titleID & 0xFF);
        paramByte[2] = (byte) (target & 0xFF);
        paramByte[3] = (byte) (timeout >> 8 & 0xFF);
        paramByte[4] = (byte) (timeout & 0xFF);

        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)), paramByte);

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            // Parse the response message
            if (respMessage.length == 14)
                rlt.SetResultCode(respMessage, 10);
            else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt.GetResultCode();
    }

    public int CancelReadData_POS() {
        // If the device is busy, return failure code 3
        if (_deviceState != States.IDLE_STATE)
            return 3;

        KPOSResult rlt = new KPOSResult();
        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] respMessage;
        short command_code = 0x4106;

        // Generate the command without parameters
        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)));

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            // Parse the response message
            if (respMessage.length == 14)
                rlt.SetResultCode(respMessage, 10);
            else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt.GetResultCode();
    }

    public int InitiateEMVTransaction_POS(short pinblockFormat, short maxDigit, short aid,
                                          short transType, int amount, int otherAmount) {
        // If the device is busy, return failure code 3
        if (_deviceState != States.IDLE_STATE)
            return 3;

        KPOSResult rlt = new KPOSResult();
        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] paramByte;
        byte[] respMessage;

        short command_code = 0x5009;

        // Generate the command with parameters
        paramByte = new byte[12];

        paramByte[0] = (byte) (pinblockFormat & 0xFF);
        paramByte[1] = (byte) (maxDigit & 0xFF);
        paramByte[2] = (byte) (aid & 0xFF);
        paramByte[3] = (byte) (transType & 0xFF);
        System.arraycopy(KDCConverter.To4ByteArray(amount), 0, paramByte, 4, 4);
        System.arraycopy(KDCConverter.To4ByteArray(otherAmount), 0, paramByte, 8, 4);

        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)),
                paramByte);

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            // Parse the response message
            if (respMessage.length == 14)
                rlt.SetResultCode(respMessage, 10);
            else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt.GetResultCode();
    }

    public KPOSResult ApproveEMVTransaction_POS(KPOSEMVTagList tagList) {
        // If the device is busy, return failure code 3
        KPOSResult rlt = new KPOSResult();
        if (_deviceState != States.IDLE_STATE) {
            rlt.SetResultCode(3);
            return rlt;
        }

        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] paramByte;
        byte[] respMessage;

        short sendTLVsTotalLength = 0;
        short command_code = 0x500A;

        // Generate the command with parameters
        if (tagList != null) {
            sendTLVsTotalLength = tagList.GetLength();
        }

        paramByte = new byte[2 + sendTLVsTotalLength];
        paramByte[0] = (byte) (sendTLVsTotalLength >> 8 & 0xFF);
        paramByte[1] = (byte) (sendTLVsTotalLength & 0xFF);
        if (sendTLVsTotalLength > 0)
            System.arraycopy(tagList.GetTLVs(), 0, paramByte, 2,
                    sendTLVsTotalLength);
        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)),
                paramByte);

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            // Parse the response message
            if (respMessage.length >= 16) {
                rlt.SetResultCode(respMessage, 10);
                if (respMessage.length > 14) {
                    byte[] bTLVTotalLength = new byte[2];
                    short recvTLVsTotalLength;

                    bTLVTotalLength[0] = respMessage[12];//respMessage[12] : big byte of TLVs length
                    bTLVTotalLength[1] = respMessage[13];//respMessage[13] : small byte of TLVs length
                    recvTLVsTotalLength = KDCConverter.ToShort(bTLVTotalLength);

                    if (recvTLVsTotalLength > 0) {
                        byte[] tlvs = new byte[recvTLVsTotalLength];

                        System.arraycopy(respMessage, 14, tlvs, 0, recvTLVsTotalLength);
                        rlt.SetTLVs(new KPOSEMVTagList(tlvs,
                                        recvTLVsTotalLength));
                    }
                }
            } else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt;
    }

    public int SetBeepSound_POS(short keytoneVolume, short beepVolume, boolean beepSoundFlag,
                                boolean enableBeepPowerOn, boolean enableBeepBarcode, boolean enableBeepConnection) {
        // If the device is busy, return failure code 3
        if (_deviceState != States.IDLE_STATE)
            return 3;

        KPOSResult rlt = new KPOSResult();
        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] paramByte;
        byte[] respMessage;
        short command_code = 0x4621;

        // Generate the command with parameters
        paramByte = new byte[6];

        paramByte[0] = (byte) (keytoneVolume & 0xFF);
        paramByte[1] = (byte) (beepVolume & 0xFF);
        paramByte[2] = (byte) (beepSoundFlag == true ? 1 : 0);
        paramByte[3] = (byte) (enableBeepPowerOn == true ? 1 : 0);
        paramByte[4] = (byte) (enableBeepBarcode == true ? 1 : 0);
        paramByte[5] = (byte) (enableBeepConnection == true ? 1 : 0);

        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)), paramByte);

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            // Parse the response message
            if (respMessage.length == 14)
                rlt.SetResultCode(respMessage, 10);
            else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt.GetResultCode();
    }

    public KPOSResult GetBeepSound_POS() {
        // If the device is busy, return failure code 3
        KPOSResult rlt = new KPOSResult();
        if (_deviceState != States.IDLE_STATE) {
            rlt.SetResultCode(3);
            return rlt;
        }

        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] respMessage;
        short command_code = 0x4622;

        // Generate the command without parameters
        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)));

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            // Parse the response message
            if (respMessage.length == 20) {
                rlt.SetResultCode(respMessage, 10);
                if (respMessage.length > 14) {
                    rlt.SetKeytoneVolume(respMessage[12]);
                    rlt.SetBeepVolume(respMessage[13]);
                    rlt.SetBeepSoundFlag(respMessage[14]);
                    rlt.SetBeepOnPowerOnEvent(respMessage[15]);
                    rlt.SetBeepOnBarcodeScanEvent(respMessage[16]);
                    rlt.SetBeepOnConnectionEvent(respMessage[17]);
                }
            } else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt;
    }

    public int FindMyKDC_POS(short count) {
        // If the device is busy, return failure code 3
        if (_deviceState != States.IDLE_STATE)
            return 3;

        KPOSResult rlt = new KPOSResult();
        KPOSCommand requestCmd;
        KDCCommandResult comRlt;
        byte[] paramByte;
        byte[] respMessage;
        short command_code = 0x410A;

        // Generate the command with parameters
        paramByte = new byte[1];
        paramByte[0] = (byte) (count & 0xFF);

        requestCmd = new KPOSCommand((KDCConverter.To2ByteArray(command_code)),
                paramByte);

        // Send the command
        comRlt = ExecCommand(requestCmd);

        // Get the response message
        respMessage = comRlt.GetRawResult();

        if (respMessage != null) {
            // Parse the response message
            if (respMessage.length == 14)
                rlt.SetResultCode(respMessage, 10);
            else
                rlt.SetResultCode(1);
        } else
            rlt.SetResultCode(1);

        return rlt.GetResultCode();
    }

    public String GetSDKRevisionHistory() {
        String historyInfo = "[[ SDK Revision History ]]\r\n" +
                "\nV3.00.04T4\r\n" +
                "- Support synchronization of stored data\r\n" +
                "\nV3.00.04T3\r\n" +
                "- Support KDC500 mPOS features\r\n" +
                "\nV3.00.04T2\r\n" +
                "- Fixed crash when serial number is wrong or null\r\n" +
                "\nV3.00.04T1\r\n" +
                "- Fixed SetDataPrefix(), SetDataSuffix() API issue\r\n" +
                "\nV3.00.03\r\n" +
                "- Added barcode type GS1 Omni, GS1 Limited and GS1 Expanded into 1D model\r\n" +
                "\nV3.00.02\r\n" +
                "- Fixed a bug to handle text message: SetDisplayMessage()\r\n" +
                "- Expose KDCDevinceInfo class for APIs SetSymbology() and SetbarcodeOption()\r\n" +
                "- Added GetSDKRevisionHistory() API\r\n" +
                "- Changed data received notification generation to use separate thread\r\n" +
                "- Fixed exception when serial number is not correct\r\n" +
                "- Fixed exception when Disconnect() is called when not connected\r\n" +
                "\nV3.00.01\r\n" +
                "- Added NFC Data handling with extended format\r\n" +
                "\nV3.00.00\r\n" +
                "- Initial version\r\n";
        return historyInfo;
    }

    class BarcodeDataThread extends Thread {
        private final KDCData data = _wedgedData;

        @Override
        public void run() {
            _barcodeDataReceivedListener.BarcodeDataReceived(data);
            if (data._gpsData != null && _gpsDataReceivedListener != null) {
                _gpsDataReceivedListener.GPSDataReceived(data);
            }
            EventFired();
        }
    }

    class NFCDataThread extends Thread {
        private final KDCData data = _wedgedData;

        @Override
        public void run() {
            _nfcDataReceivedListener.NFCDataReceived(data);
            EventFired();
        }
    }

    class MSRDataThread extends Thread {
        private final KDCData data = _wedgedData;

        @Override
        public void run() {
            _msrDataReceivedListener.MSRDataReceived(data);
            EventFired();
        }
    }

    class KPOSDataThread extends Thread {
        private final KPOSData data = _posData;

        @Override
        public void run() {
            _posDataReceivedListener.POSDataReceived(data);
            EventFired();
        }
    }

    class DataThread extends Thread {
        private final KDCData data = _wedgedData;

        @Override
        public void run() {
            _dataReceivedListener.DataReceived(data);
            EventFired();
        }
    }

    class GPSDataThread extends Thread {
        private final KDCData data = _wedgedData;

        @Override
        public void run() {
            _gpsDataReceivedListener.GPSDataReceived(data);
            EventFired();
        }
    }

    class GetStoredDataSingleThread extends Thread {
        @Override
        public void run() {
            int numberofstoredbarcode = GetNumberOfStoredBarcode();
            int maxnumOfTries = 300;
            if (IsPOSSupported())
                maxnumOfTries = 500;

            for (int vIndex = 0; vIndex < numberofstoredbarcode; vIndex++) {
                Log.d(TAG, "index: " + Integer.toHexString(vIndex));
                ExecCommandNoWait(new KDCCommand("p", vIndex), false);
                _numberOfTries = 0;
                _eventFired = false;
                while (!_eventFired) {
                    // Handle no response
                    try {
                        _numberOfTries++;
                        if (_numberOfTries > maxnumOfTries) {
                            ChangeDeviceState(States.COMMAND_FAILED);
                            _lastCommandState = States.COMMAND_FAILED;
                            break;
                        }
                        Thread.sleep(10);
                    } catch (Exception e) {
                        Log.d(TAG, "Exception:GetStoredDataSingle " + e.getMessage());
                    }
                }
            }
        }
    }

    // Nested classes

    private enum States {
        IDLE_STATE, NOTIFY_STATE, WEDGE_STATE, SYNC_STATE, DISCONNECT_STATE, COMMAND_STATE, COMMAND_SUCCESSFUL, COMMAND_FAILED
    }

    class IncomingData {
        public boolean IsPacket = false;
        public boolean IsNFCPacket = false;
        public KDCConstants.DataType DataType = null;
        public int TotalPacketLength = 0;
    }
}
