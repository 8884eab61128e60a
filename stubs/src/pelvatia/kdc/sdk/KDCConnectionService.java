// Stand-in for the KDC reader SDK's Bluetooth link (not served by any registry); no reader is rebuilt.
// By default no reader answers: a connection to a paired device fails (state 5) and listening brings none.
// A test or a setting turns on a simulated reader with simulateReader(serial, symbology, barcode): it
// acknowledges the wake-up and each command with '@', answers the few queries KDCReader makes on connecting
// (serial number, firmware, data format) and, on a software trigger (after a 200 ms scan) or pressTrigger(),
// sends its barcode as a data packet (0x03, 3-byte length, data length, type, data, 4-byte timestamp, LF).
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;

public class KDCConnectionService {
    private static final long SCAN_TIME_MS = 200;
    private static volatile String sSerialNumber;
    private static volatile KDCConstants.Symbology sSymbology;
    private static volatile String sBarcode;
    private static volatile KDCConnectionService sOpen;
    private static BluetoothDevice sDevice;

    private final KDCReader mReader;
    private final LinkedBlockingQueue<byte[]> mToReader = new LinkedBlockingQueue<>();
    private volatile boolean mConnected;
    private Thread mInput;
    private String mDataFormat = "0";

    /** Turns the simulated reader on (serial number as KDCDeviceInfo reads it) or off (null). */
    public static void simulateReader(String serialNumber, KDCConstants.Symbology symbology, String barcode) {
        sSerialNumber = serialNumber;
        sSymbology = symbology;
        sBarcode = barcode;
    }

    /** The simulated reader's scan button: sends its barcode over the open link; false without one. */
    public static boolean pressTrigger() {
        KDCConnectionService open = sOpen;
        if (open == null || !open.mConnected) return false;
        open.sendBarcode();
        return true;
    }

    KDCConnectionService(KDCReader reader, boolean secureSocket) {
        mReader = reader;
    }

    static BluetoothDevice getDevice() {
        return sDevice;
    }

    void EnableSecureSocket(boolean secureSocket) {
    }

    /** Listens for a reader that connects by itself: none does. */
    void start() {
    }

    synchronized void connect(BluetoothDevice device) {
        mReader.ConnectionChanged(device, 2);
        if (sSerialNumber == null) {
            mReader.ConnectionChanged(device, 5);
            return;
        }
        sDevice = device;
        mConnected = true;
        sOpen = this;
        mInput = new Thread("KDCSimulatedReader") {
            public void run() {
                try {
                    while (mConnected) {
                        for (byte b : mToReader.take()) mReader.HandleReceivedData(b);
                    }
                } catch (InterruptedException e) {
                    // link closed
                }
            }
        };
        mInput.setDaemon(true);
        mInput.start();
        mReader.ConnectionChanged(device, 3);
    }

    boolean IsConnected() {
        return mConnected;
    }

    void stop() {
        if (!mConnected) return;
        mConnected = false;
        if (sOpen == this) sOpen = null;
        mInput.interrupt();
        mReader.ConnectionChanged(sDevice, 0);
    }

    void WriteCommand(byte[] bytes) {
        if (!mConnected) return;
        String command = new String(bytes).trim();
        String answer = "";
        if (command.equals("D")) {
            // the scan itself takes a moment, as on the device
            new Thread("KDCSimulatedScan") {
                public void run() {
                    try {
                        Thread.sleep(SCAN_TIME_MS);
                        sendBarcode();
                    } catch (InterruptedException e) {
                        // link closed
                    }
                }
            }.start();
            return;
        } else if (command.equals("M")) {
            answer = sSerialNumber;
        } else if (command.equals("V") || command.equals("bTV")) {
            answer = "1.00";
        } else if (command.startsWith("w")) {
            mDataFormat = command.substring(1);
        } else if (command.equals("GnF")) {
            answer = mDataFormat;
        }
        mToReader.add((answer + "@").getBytes());
    }

    private void sendBarcode() {
        byte[] data = sBarcode.getBytes();
        boolean model2D = new KDCDeviceInfo(sSerialNumber).IsModel2D();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        int total = data.length + (model2D ? 10 : 9);
        packet.write(0x03);
        packet.write(total >> 16);
        packet.write(total >> 8);
        packet.write(total);
        if (model2D) packet.write((data.length + 7) >> 8);
        packet.write(data.length + (model2D ? 7 : 5));
        packet.write(sSymbology.ordinal());
        packet.write(data, 0, data.length);
        packet.write(KDCConverter.To4ByteArray((int) (System.currentTimeMillis() / 1000)), 0, 4);
        packet.write('\n');
        mToReader.add(packet.toByteArray());
    }
}
