/*
 * Exercises the thermometer services on Robolectric with simulated devices. Every callback appends
 * a short string to the shared events list, so each test states the whole sequence with one
 * assertEquals on its text. The LE test scans through the ThermaLib simulation, connects, collects
 * readings and shows one on the temperature fragment. The classic tests drive BlueThermServiceLtd
 * through the Handle subclass: they either feed bytes into the shadow socket and wait for the
 * parsed report, or let discovery run out with no paired device.
 */
package com.seltaren.eezyandroidlib.service.bluetooth.blueTherm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.service.bluetooth.AbstractBluetoothHandle;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.control.blueTherm.BlueThermFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import uk.co.galnorio.thermalib.Device;
import uk.co.galnorio.thermalib.ThermaLib;

/** Thermometer readings, Bluetooth LE (ThermaLib) and classic, and the not-found paths. */
@RunWith(RobolectricTestRunner.class)
public class BlueThermServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the ThermaLib callbacks and the Handle; JUnit builds a new test instance for each
     * test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private final ThermaLib.ClientCallbacks callbacks = new ThermaLib.ClientCallbacksBase() {
        @Override
        public void onScanComplete(int errorCode, int numDevices) {
            events.add("scan " + errorCode + " " + numDevices);
        }

        @Override
        public void onDeviceUpdated(Device device, long timestamp) {
            events.add("reading " + device.getSensor(0).getReading());
        }
    };

    /**
     * Callbacks are registered before search so the scan result is recorded, and the idle lets the
     * scan complete on the main looper.
     */
    private BluethermBleService scan() {
        BluethermBleService service = new BluethermBleService(app);
        service.register(callbacks);
        service.search();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void leThermometerIsFoundAndReportsItsReading() throws Exception {
        ThermaLib.simulateDevice("blue probe", "SN-42", "AA:BB:CC:DD:EE:01", 3.5f, 80);
        BluethermBleService service = scan();
        // Error code 0 and one device: the simulated probe is the only one found.
        assertEquals("[scan 0 1]", events.toString());

        Device device = service.findDeviceWithAdress("AA:BB:CC:DD:EE:01");
        service.connectDevice(device);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Within one second of simulated time the connected device reported twice, 3.5 each time.
        assertEquals("[scan 0 1, reading 3.5, reading 3.5]", events.toString());

        // the temperature screen shows it
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BlueThermFragment screen = new BlueThermFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, screen).commit();
        activity.getFragmentManager().executePendingTransactions();
        screen.updateValue(device);
        // updateValue writes the reading, and the serial with an "S/N: " prefix, to the screen's
        // text views.
        assertEquals("3.5", ((TextView) activity.findViewById(R.id.temperature_value_bluetherm)).getText().toString());
        assertEquals("S/N: SN-42", ((TextView) activity.findViewById(R.id.bluetherm_serial_number)).getText().toString());

        device.requestDisconnection();
        service.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Still three events after two more seconds, so no reading arrived after the disconnection
        // and cancel.
        assertEquals(3, events.size());
    }

    /** Records the handle's callbacks; reads the socket as the temperature screen does. */
    private class Handle extends AbstractBluetoothHandle {
        /**
         * Set by start before onStart, since onStartReadData hands the socket to this service.
         */
        BlueThermServiceLtd service;
        BluetoothSocket socket;
        BluethermReport report;

        Handle() {
            super(app);
        }

        @Override
        protected void onNoDeviceFound() {
            events.add("none");
        }

        @Override
        protected void errorPrinterMessage(HashMap<String, Exception> errorMessage) {
            events.add("error " + errorMessage.keySet());
        }

        /**
         * Keeps the socket so the test can feed it bytes, then has the service read it as the
         * screen would.
         */
        @Override
        protected void onStartReadData(BluetoothSocket bluetoothSocket) {
            socket = bluetoothSocket;
            service.onReadBluetoothOutputStream(bluetoothSocket);
        }

        @Override
        public void onAppairedDeviceFound(ArrayList<BluetoothDevice> devices) {
            events.add("paired " + devices.get(0).getName());
        }

        @Override
        public void onNewDeviceFound(BluetoothDevice bluetoothDevice) {
            events.add("found " + bluetoothDevice.getName());
        }

        @Override
        protected void onDiscoveryFinished() {
            events.add("finished");
        }

        @Override
        protected void onMesureFinish(BluethermReport blue) {
            report = blue;
        }
    }

    private Handle start(String unit) {
        // The shadow adapter is switched on first, and the idle at the end lets the work posted by
        // onStart reach the handle.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Handle handle = new Handle();
        handle.service = new BlueThermServiceLtd(app, unit);
        handle.service.setHandle(handle);
        handle.service.onStart("blue");
        shadowOf(Looper.getMainLooper()).idle();
        return handle;
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, about 5 s in
     * all. It returns quietly on timeout and leaves the failure to the assertion that follows.
     */
    private void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void classicProbeSendsItsReportInTheAskedUnit() throws Exception {
        BluetoothDevice probe = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(probe).setName("Blue probe 7");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(probe));
        // The only bonded probe is reported once, by name, on start.
        Handle handle = start("°F");
        assertEquals("[paired Blue probe 7]", events.toString());

        handle.service.onStart(probe);
        await(() -> handle.socket != null);
        assertNotNull(handle.socket);
        // The report read matches the second line, so the first line is passed over.
        shadowOf(handle.socket).getInputStreamFeeder().write("garbage\nSN-7,K,10,76\n".getBytes("UTF-8"));
        await(() -> handle.report != null);
        assertEquals("SN-7", handle.report.serialNumber);
        // The probe sent 10 and the unit asked for is °F: 10 × 9 / 5 + 32 = 50.
        assertEquals(50.0, handle.report.Input1Reading, 0.001);
        assertEquals("°F", handle.report.temperatureUnit);
        // The last field, 76, comes back as the battery percentage.
        assertEquals(76.0, handle.report.batteryPercentage, 0.001);
        handle.service.onDisconnect();
    }

    @Test
    public void classicDiscoveryWithoutProbeEndsInNotFound() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        start("°C");
        // With no bonded device, no paired event is sent.
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        // Discovery ends within the 13 simulated seconds, and its finish is reported before the
        // not-found callback.
        assertEquals("[finished, none]", events.toString());
    }
}
