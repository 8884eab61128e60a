/*
 * Drives the app through Robolectric against a stub server to record a fridge's temperature from a
 * ThermaLib probe that the test simulates, on the LE screen, the classic screen and the LE screen
 * with the hour. A single test runs one session. Each screen is opened through open, the probe is
 * read and recorded through recordProbe, and assertProbeSaved then checks that the queue of
 * records to sync has grown by one and holds the 3.5 reading and the serial SN-42. The simulation
 * is set again before each screen that reads the probe, and a null simulation gives the not-found
 * screen instead. Records stay queued across the test, so the expected counts go 1, 2, 3.
 */
package com.seltaren.eezytrace.app.fragment.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.TypeRecordFragment;
import com.seltaren.eezytrace.app.fragment.control.blueTherm.BlueThermNotFoundFragment;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;
import uk.co.galnorio.thermalib.ThermaLib;

/**
 * The manager records a fridge with a Bluetooth thermometer, LE and classic (the simulated
 * ThermaLib probe); each reading is saved in the record's control. With no probe around, the
 * LE screen says that none was found. The LE screen with the hour saves the time picked too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TemperatureBlueThermBLEFragmentTest {

    @Test
    public void recordsTheProbeReadingThenFindsNoProbe() throws Exception {
        // The server is stopped in the finally block, so it is shut down even when an assertion
        // fails halfway.
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.clickItem(processus.findViewById(R.id.recyclerView), "Devices");

            // The reading 3.5 set here is the value recordProbe waits for on screen and
            // assertProbeSaved finds saved. The serial SN-42 must appear in the saved response's
            // JSON.
            ThermaLib.simulateDevice("blue probe", "SN-42", "AA:BB:CC:DD:EE:01", 3.5f, 80);
            Fragment le = open(processus, "Probe temperatures LE");
            assertTrue(le instanceof TemperatureBlueThermBLEFragment);
            recordProbe(processus);
            assertProbeSaved(1);

            // the classic screen lists the paired probes; an LE one is read through ThermaLib
            ThermaLib.simulateDevice("blue probe", "SN-42", "AA:BB:CC:DD:EE:01", 3.5f, 80);
            // The paired device has the simulated probe's address. recordProbe picks its row by
            // the name "blue probe", so setName is needed for the click to find it.
            BluetoothDevice paired = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:01");
            shadowOf(paired).setName("blue probe");
            shadowOf(paired).setType(BluetoothDevice.DEVICE_TYPE_LE);
            // The classic screen gets an enabled adapter whose bonded set is exactly this one
            // device.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
            Fragment classic = open(processus, "Classic probe temperatures");
            assertTrue(classic instanceof TemperatureBLueThermFragment);
            recordProbe(processus);
            // The count is now 2: the classic record is queued after the LE one.
            assertProbeSaved(2);

            // Null name, serial and address with zeros means no probe is simulated. open still
            // returns, because it only waits for a TemperatureFragment tab with a view. The LE
            // screen must then put BlueThermNotFoundFragment in its container.
            ThermaLib.simulateDevice(null, null, null, 0, 0);
            open(processus, "Probe temperatures LE");
            assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentById(R.id.bluetherm_container) instanceof BlueThermNotFoundFragment));

            // with the hour: the reading is saved with the time picked, as minutes since midnight
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Back");
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Back");
            ThermaLib.simulateDevice("blue probe", "SN-42", "AA:BB:CC:DD:EE:01", 3.5f, 80);
            Fragment hour = open(processus, "Probe temperatures with hour");
            ((TemperatureHourBluetoothBlueThermBLEFragment) hour).updateResponseHoursMinutes(14, 30);
            recordProbe(processus);
            // assertProbeSaved returns the probe control of the third record, and its HOUR
            // response is then looked up.
            assertEquals(870f, response(assertProbeSaved(3), TypeResponse.EnumTypeResponse.HOUR).getNumResponse(), 0f);
        } finally {
            server.stop();
        }
    }

    /** From the record types of "Devices", opens the type for "Fridge 1"; returns its control screen. */
    private static Fragment open(ProcessusActivity processus, String type) throws Exception {
        ScreensSupport.openTypeRecord(processus, type);
        // Running the main looper lets the opened type's screen settle before "Fridge 1" is
        // chosen.
        shadowOf(Looper.getMainLooper()).idle();
        ScreensSupport.chooseElement(processus, "Fridge 1");
        // Waits for the tab to be a TemperatureFragment with its view created; the callers'
        // instanceof checks then tell which subclass was shown.
        assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof TemperatureFragment && ScreensSupport.tab(processus).getView() != null));
        return ScreensSupport.tab(processus);
    }

    /** Picks the probe in the list, waits for its reading, records it and finishes the record. */
    private static void recordProbe(ProcessusActivity processus) throws Exception {
        // The probe list fills in later, so the click waits until it has at least one row.
        assertTrue(StartApp.await(() -> probes(processus) != null && probes(processus).getCount() > 0));
        ScreensSupport.clickRow(probes(processus), "blue probe");
        // Gives the reading 2 s of main-looper clock to arrive after the probe is picked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The view is looked up once. If it is absent at this point, the wait below fails after
        // its whole time, since the lambda never looks it up again.
        TextView value = (TextView) processus.findViewById(R.id.temperature_value_bluetherm);
        // The displayed text must be exactly "3.5", the value set by the simulation.
        assertTrue(StartApp.await(() -> value != null && "3.5".contentEquals(value.getText())));
        processus.findViewById(R.id.record_temp).performClick();
        // The recording click is followed by 500 ms of looper clock before the record is followed
        // and finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StartApp.follow(processus);
        ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
        // Waiting for the type list as the main screen lets the next open start from there.
        assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));
    }

    private static ListView probes(ProcessusActivity processus) {
        return (ListView) processus.findViewById(R.id.deviceList);
    }

    /** The last record waiting for the sync (of count) holds the probe's reading and its details. */
    private static Control assertProbeSaved(int count) throws Exception {
        // Fetches the records waiting for sync for this session's tablet.
        List<Record> records = RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet());
        // The size must match exactly, so each finished record adds one entry and nothing else may
        // be queued.
        assertEquals(count, records.size());
        // The newest record is expected at index count - 1; only its controls are searched.
        for (Control control : records.get(count - 1).getControls()) {
            if ("Probe".equals(control.getTypeControl().getName())) {
                ControlResponse response = response(control, TypeResponse.EnumTypeResponse.TEMPERATURE);
                assertEquals(3.5f, response.getNumResponse(), 0f);
                // The JSON is the failure message, so a missing serial shows what was saved.
                assertTrue(response.getJsonResponse(), response.getJsonResponse().contains("SN-42"));
                return control;
            }
        }
        // Reached when the newest record has no control named "Probe".
        throw new AssertionError("no probe control");
    }

    private static ControlResponse response(Control control, TypeResponse.EnumTypeResponse type) {
        for (ControlResponse response : control.getResponses()) {
            // Matches on the response type's id and returns the first response that fits. If none
            // fits, the AssertionError below names the type.
            if (response.getTypeResponse().getId() == type.getId()) return response;
        }
        throw new AssertionError("no " + type + " response");
    }
}
