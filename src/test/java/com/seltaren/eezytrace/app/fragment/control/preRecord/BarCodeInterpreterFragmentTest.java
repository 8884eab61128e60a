/*
 * Runs the label-scan record type through Robolectric against a stub server, with a paired
 * Bluetooth device and a KDC reader simulated through KDCConnectionService. pairReader sets up the
 * device and the code the reader answers with before the server starts. startRecord opens the
 * label screen, productTab and scan work on the product screen, and finish walks the remaining
 * screens to the end of the record. The local await advances the main looper and real time
 * together, because the reader link is made off the main thread. The first test checks the saved
 * records. The other two check the screen shown after the link is lost, and that leaving the scan
 * screen early leaves no uncaught exception on any thread.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.TypeRecordFragment;
import com.seltaren.eezytrace.app.fragment.control.BooleanFragment;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import pelvatia.kdc.sdk.KDCConnectionService;
import pelvatia.kdc.sdk.KDCConstants;
import pelvatia.kdc.sdk.KDCReader;
import stubserver.StubServer;

/**
 * The paired KDC reader scans a GS1-128 label whose GTIN finds the product and whose use-by
 * date fills the date control; with no reader answering, a label typed by hand does the same; on
 * the product scan, a code of no product keeps the choice and an EAN-13 code of another product
 * replaces it. The product screen that takes over the connected reader also takes its whole records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class BarCodeInterpreterFragmentTest {

    @Test
    public void scansOrTypesALabelAndFindsTheProductByItsBarcode() throws Exception {
        // The reader is paired before the server starts and before login, so the label screen
        // finds it when it opens.
        pairReader();
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.clickItem(processus.findViewById(R.id.recyclerView), "Products");

            // the reader scans the label
            BarCodeInterpreterFragment label = startRecord(processus);
            // The expected status is the connected text formatted with an empty argument; the
            // shown status only has to start with it.
            String connected = label.getString(R.string.barcode_connected, "");
            TextView status = (TextView) label.getmBarCodeScannerFragment().getView().findViewById(R.id.statusConnexion);
            assertTrue(await(() -> status.getText().toString().startsWith(connected)));
            label.getScanButton().performClick();
            // The scanned code must equal the one set in pairReader.
            assertTrue(await(() -> "01032280211700391727123110LOT42".equals(label.getBarCode())));
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
            // Next moves to the product tab, which must already show Butter, found from the
            // scanned label.
            ElementScannerKDCFragment product = productTab(processus);
            assertEquals("Butter", product.getCurrentElement().getLabel());
            // The product screen's child scanner must become the shared reader's data listener,
            // taking it over from the label screen.
            Fragment productScanner = product.getChildFragmentManager().findFragmentByTag("BARCODE_MANUAL_FRAGMENT");
            KDCReader kdcReader = SessionApplication.getInstance().getmKdcReader();
            assertTrue(await(() -> kdcReader.GetDataReceivedListener() == productScanner));
            finish(processus);
            // The first queued record must have the SUCCESS state and the product found from the
            // label.
            Record record = ScreensSupport.recordToSynchronize(1);
            assertEquals(EnumRecordState.SUCCESS.getId(), record.getState().getId());
            assertEquals("Butter", record.getFeedstocks().getLabel());
            ControlResponse code = response(record, "Label");
            // The Label control keeps the raw code as text and the lot in its JSON.
            assertEquals("01032280211700391727123110LOT42", code.getTextResponse());
            assertTrue(code.getJsonResponse(), code.getJsonResponse().contains("LOT42"));
            // Formatted in UTC, the use-by date is 2027-12-31, matching the 271231 after the 17 in
            // the scanned code.
            assertEquals("2027-12-31", day(response(record, "Use by")));

            // with the reader off the label screen says so and the label is typed by hand; then the
            // reader, back on, scans on the product a code of no product, then one of another product
            KDCConnectionService.simulateReader(null, null, null);
            BarCodeInterpreterFragment typed = startRecord(processus);
            assertTrue(await(() -> typed.getChildFragmentManager().findFragmentByTag("blueThermNotFounded") instanceof BarcodeNotFoundFragment));
            typed.getView().findViewById(R.id.element_barcode_list_btn).performClick();
            StartApp.follow(processus);
            Fragment input = processus.getFragmentManager().findFragmentByTag("BARCODE_MANUAL_INPUT_FRAGMENT");
            ((TextView) input.getView().findViewById(R.id.fake_edittext)).setText("(01)03228021170039(17)270630(10)LOT7");
            input.getView().findViewById(R.id.return_to_scan).performClick();
            StartApp.follow(processus);
            // The reader answers again before Next, so the product screen can connect to it. Its
            // first scan is the EAN-13 code of no product.
            KDCConnectionService.simulateReader("KDC200-B-0001", KDCConstants.Symbology.EAN13, "4006381333931");
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
            ElementScannerKDCFragment scanned = productTab(processus);
            // The typed label carries the same 01 field as the scanned one, so the product again
            // starts as Butter.
            assertEquals("Butter", scanned.getCurrentElement().getLabel());
            TextView name = (TextView) scanned.getView().findViewById(R.id.nameProduct);
            scan(scanned, KDCConstants.Symbology.EAN13, "4006381333931");
            // A code that finds no product shows the no-product text in the name, and the current
            // element stays Butter.
            assertTrue(await(() -> name.getText().toString().equals(scanned.getString(R.string.barcode_no_product))));
            assertEquals("Butter", scanned.getCurrentElement().getLabel());
            // A code that finds another product replaces the choice, and the second record is
            // saved with Hazelnut spread.
            scan(scanned, KDCConstants.Symbology.EAN13, "3017620422003");
            assertTrue(await(() -> "Hazelnut spread".contentEquals(name.getText())));
            finish(processus);
            record = ScreensSupport.recordToSynchronize(2);
            assertEquals("Hazelnut spread", record.getFeedstocks().getLabel());
            assertEquals("01032280211700391727063010LOT7", response(record, "Label").getTextResponse());
            // June 30, 2027 comes from the typed (17)270630 field, read in UTC.
            assertEquals("2027-06-30", day(response(record, "Use by")));
        } finally {
            server.stop();
        }
    }

    /** A connected reader whose link is lost and cannot be made again: the label screen says it is not found. */
    @Test
    public void aLostReaderThatFailsToReconnectIsShownNotFound() throws Exception {
        BluetoothDevice reader = pairReader();
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.clickItem(processus.findViewById(R.id.recyclerView), "Products");
            BarCodeInterpreterFragment label = startRecord(processus);
            BarCodeScannerFragment scanner = label.getmBarCodeScannerFragment();
            // The link must be up first, so the two state changes act on a connected scanner.
            assertTrue(await(scanner::isConnected));
            // The state codes 4 and then 5 are passed straight to the scanner's callback for the
            // paired device. After both, the label screen must end on the not-found fragment.
            scanner.ConnectionChanged(reader, 4);
            scanner.ConnectionChanged(reader, 5);
            assertTrue(await(() -> label.getChildFragmentManager().findFragmentByTag("blueThermNotFounded") instanceof BarcodeNotFoundFragment));
        } finally {
            server.stop();
        }
    }

    /** Going to the manual input and back to the scan while the reader still connects: the app keeps running. */
    @Test
    public void goingToTheManualInputAndBackWhileTheReaderConnects() throws Exception {
        pairReader();
        StubServer server = StartApp.startServer();
        // The default handler is shared by the whole JVM, so it is saved here and restored in
        // finally for later tests.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Collects exceptions left uncaught on any thread, the scanner's own thread included.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.clickItem(processus.findViewById(R.id.recyclerView), "Products");
            BarCodeInterpreterFragment label = startRecord(processus);
            BarCodeScannerFragment scanner = label.getmBarCodeScannerFragment();
            // The manual input is opened right after the screen starts, without first waiting for
            // the reader to connect.
            label.getView().findViewById(R.id.element_barcode_list_btn).performClick();
            assertTrue(await(() -> processus.getFragmentManager().findFragmentByTag("BARCODE_MANUAL_INPUT_FRAGMENT") != null));
            processus.getFragmentManager().findFragmentByTag("BARCODE_MANUAL_INPUT_FRAGMENT").getView().findViewById(R.id.return_to_scan).performClick();
            // The scanner is left once it has no activity, while its thread may still be working.
            assertTrue(await(() -> scanner.getActivity() == null));
            // the left scanner's thread goes on picking the reader
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Each thread with this name is joined for up to 20 s, so its late work ends
                // before the crashes are checked.
                if ("ElementScannerThread".equals(thread.getName())) {
                    thread.join(20000);
                }
            }
            // The collected exceptions are the failure message.
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            server.stop();
        }
    }

    /** Pairs a KDC reader, which answers and scans a GS1-128 label. */
    private static BluetoothDevice pairReader() {
        // The device's address and the name KDC200 are what the paired list shows.
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(reader).setName("KDC200");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));
        // The reader answers with this serial, the GS1-128 symbology and this code, the label the
        // first test expects to be scanned.
        KDCConnectionService.simulateReader("KDC200-B-0001", KDCConstants.Symbology.GS1_128, "01032280211700391727123110LOT42");
        return reader;
    }

    private static BarCodeInterpreterFragment startRecord(ProcessusActivity processus) throws Exception {
        ScreensSupport.openTypeRecord(processus, "Label scan");
        // Waits for the label tab and for its inner scanner's view, since callers reach into that
        // view right away.
        assertTrue(await(() -> ScreensSupport.tab(processus) instanceof BarCodeInterpreterFragment
                && ((BarCodeInterpreterFragment) ScreensSupport.tab(processus)).getmBarCodeScannerFragment().getView() != null));
        return (BarCodeInterpreterFragment) ScreensSupport.tab(processus);
    }

    private static ElementScannerKDCFragment productTab(ProcessusActivity processus) throws Exception {
        assertTrue(await(() -> ScreensSupport.tab(processus) instanceof ElementScannerKDCFragment && ScreensSupport.tab(processus).getView() != null));
        ElementScannerKDCFragment product = (ElementScannerKDCFragment) ScreensSupport.tab(processus);
        // The product's name view must also exist, because the tests read it straight after.
        assertTrue(await(() -> product.getView().findViewById(R.id.nameProduct) != null));
        return product;
    }

    /** The reader scans the code once its link is up and the screen has done setting it. */
    private static void scan(ElementScannerKDCFragment product, KDCConstants.Symbology symbology, String code) throws Exception {
        // The scanner is the product screen's child fragment under the manual-fragment tag.
        AbstractScannerManualFragment scanner = (AbstractScannerManualFragment) product.getChildFragmentManager().findFragmentByTag("BARCODE_MANUAL_FRAGMENT");
        assertTrue(await(scanner::isConnected));
        // The 1 s pause is real time, not looper time.
        Thread.sleep(1000);
        KDCConnectionService.simulateReader("KDC200-B-0001", symbology, code);
        // The reader is set to the new code before the trigger is pressed, and pressTrigger must
        // return true.
        assertTrue(KDCConnectionService.pressTrigger());
    }

    /** Goes on from the product to the use-by date, then the packaging, and finishes the record. */
    private static void finish(ProcessusActivity processus) throws Exception {
        // The first Next leaves the product for the use-by date, and the second goes on to the
        // packaging control.
        ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
        StartApp.follow(processus);
        ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
        assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof BooleanFragment && ScreensSupport.tab(processus).getView() != null));
        // valuesOK answers the packaging control before the record is finished.
        ScreensSupport.tab(processus).getView().findViewById(R.id.valuesOK).performClick();
        StartApp.follow(processus);
        ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
        // The record is done once the type list is the main screen again.
        assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));
    }

    /** Runs the main thread, its clock going on, until the condition holds (at most 20 s). */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Each of at most 200 passes moves the looper clock 100 ms and sleeps 100 ms of real time,
        // so work on other threads also moves on.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // The condition is checked once more, so a change during the last pass still counts.
        return condition.getAsBoolean();
    }

    private static ControlResponse response(Record record, String name) {
        for (Control control : record.getControls()) {
            if (name.equals(control.getTypeControl().getName())) {
                // Takes the first response of the first control with that name. iterator().next()
                // throws NoSuchElementException if that control has no responses.
                return control.getResponses().iterator().next();
            }
        }
        throw new AssertionError("no control " + name);
    }

    private static String day(ControlResponse response) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting in UTC keeps the asserted day from depending on the machine's default time
        // zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(response.getDateResponse());
    }
}
