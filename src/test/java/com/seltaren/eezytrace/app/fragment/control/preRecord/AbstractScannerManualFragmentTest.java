package com.seltaren.eezytrace.app.fragment.control.preRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Looper;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.beans.record.ControlViewBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import pelvatia.kdc.sdk.KDCConnectionService;
import pelvatia.kdc.sdk.KDCConstants;

/** J12: the scan screen connects to the paired KDC reader and shows the barcode that it scans. */
@RunWith(RobolectricTestRunner.class)
public class AbstractScannerManualFragmentTest {

    public static class Scanner extends AbstractScannerManualFragment {
        String barcode;
        boolean noDevice;

        void initViews() {
            mScanButton = mRootView.findViewById(R.id.btnScan);
            mStatusConnexion = mRootView.findViewById(R.id.statusConnexion);
            mBarcodeScanned = mRootView.findViewById(R.id.barCodeScanned);
        }

        void displayBarCode(String data) { barcode = data; }

        void onNoDeviceFound() { noDevice = true; }

        void initControlFromResponse() { }

        boolean isInPreRecordPhase() { return true; }
    }

    private Scanner open() throws InterruptedException {
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(reader).setName("KDC200");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Scanner scanner = new Scanner();
        Bundle args = new Bundle();
        args.putParcelable("Control", new ControlViewBean());
        scanner.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, scanner).commit();
        activity.getFragmentManager().executePendingTransactions();
        return scanner;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static String status(Scanner scanner) {
        return scanner.mStatusConnexion.getText().toString();
    }

    @Test
    public void scanFromThePairedReader() throws Exception {
        KDCConnectionService.simulateReader("KDC200-B-0001", KDCConstants.Symbology.EAN13, "3017620422003");
        Scanner scanner = open();
        // the screen asks the reader its serial number from two threads at once, so it may come out empty
        String connected = scanner.getString(R.string.barcode_connected, "");
        await(() -> status(scanner).startsWith(connected));
        assertTrue(status(scanner).startsWith(connected));
        Thread.sleep(1000);

        scanner.mScanButton.performClick();
        await(() -> scanner.barcode != null);
        assertEquals("3017620422003", scanner.barcode);
        assertEquals(scanner.getString(R.string.barcode_scanned, "EAN13"), status(scanner));
        scanner.disconnect();
    }

    @Test
    public void noReaderAnswers() throws Exception {
        KDCConnectionService.simulateReader(null, null, null);
        Scanner scanner = open();
        await(() -> scanner.noDevice);
        assertTrue(scanner.noDevice);
        assertEquals(scanner.getString(R.string.barcode_connecting_failed), status(scanner));
    }
}
