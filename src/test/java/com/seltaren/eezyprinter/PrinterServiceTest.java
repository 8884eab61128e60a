/*
 * Sends label jobs through PrinterServiceFactory services to the Brother and Epson SDK
 * simulations, then checks the handle's callbacks and what each simulation printed. The handle
 * records only template updates, finished prints and error keys, in a synchronized list. Each
 * print helper starts a job and then polls with awaitEvent until a print or an error is recorded.
 * The Epson helper also acts out the pairing acceptance with a bond-state broadcast.
 */
package com.seltaren.eezyprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.brother.ptouch.sdk.Printer;
import com.epson.lwprint.sdk.LWPrint;
import com.seltaren.eezyprinter.enumPrinter.EnumPrinter;
import com.seltaren.eezyprinter.epson.ContentsData;
import com.seltaren.eezyprinter.epson.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** A label job sent through the printer services to the simulated Brother and Epson printers. */
@RunWith(RobolectricTestRunner.class)
public class PrinterServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final AbstractPrinterHandle handle = new AbstractPrinterHandle(app) {
        protected void onFindMultiplePrinter(ArrayList<DeviceInfo> list) { }
        protected void onPrintCancel(boolean type) { }
        protected void onNoPrinterFound() { }
        protected void errorPrinterMessage(HashMap<String, Exception> errors) { events.add("error " + errors.keySet()); }
        protected void onPrinterFinish() { events.add("printed"); }
        protected void onRepensePrinter(String message) { }
        protected void updateTemplate(Long key, int size) { events.add("template"); }
        protected void onNoDataToPrint() { }
        protected void onSearchTimes() { }
        protected void onSearchFinish() { }
        protected void onNewDeviceFound(DeviceInfo deviceInfo) { }
    };

    private void awaitEvent() throws InterruptedException {
        // Up to 1000 rounds of an idle and a 10 ms sleep, about 10 s, stopping at "printed" or at
        // the first error entry. On timeout the test's assertion shows what was recorded.
        for (int i = 0; i < 1000 && !(events.contains("printed") || events.toString().contains("error")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void printOnBrother() throws Exception {
        File template = File.createTempFile("label", ".blf");
        try (FileWriter w = new FileWriter(template)) {
            w.write("template");
        }
        HashMap<String, String> objects = new HashMap<>();
        objects.put("product", "Salad");
        // The template name is the temp file's name without its .blf extension, and the path
        // points at the file itself.
        DataToPrint data = new DataToPrint(template.getName().replace(".blf", ""), template.getPath(), objects);
        data.setPaperFormat("W62");
        DeviceInfo printer = new DeviceInfo();
        printer.setIpAddress("127.0.0.1");
        IPrinterService service = PrinterServiceFactory.getPrinterServiceInstance(EnumPrinter.BROTHER_QL_720, app);
        service.setHandle(handle);
        // Two copies, which the Brother test finds as two printed labels.
        service.setNumberOfCopie(2);
        service.startPrint(data, printer);
        awaitEvent();
    }

    @Test
    public void brotherPrinterTakesTheTemplateThenPrintsTheCopies() throws Exception {
        Printer.simulatePrinter("Brother QL-720NW", "127.0.0.1");
        printOnBrother();
        // The template is handed over before the print finishes: one template event, then one
        // printed event.
        assertEquals("[template, printed]", events.toString());
        List<String> labels = Printer.printedLabels();
        assertEquals(2, labels.size());
        // Each label's text ends with the key=value line from the object map.
        assertTrue(labels.get(0).endsWith("\nproduct=Salad\n"));
    }

    @Test
    public void brotherPrinterNotFound() throws Exception {
        Printer.simulatePrinter(null, null);
        printOnBrother();
        // With no simulated printer, the error map holds one entry, whose key is the not-found
        // message.
        assertEquals("[error [error during  printer process  :ERROR_BROTHER_PRINTER_NOT_FOUND]]", events.toString());
    }

    private void printOnEpson() throws Exception {
        ContentsData contents = new ContentsData();
        HashMap<String, String> columns = new HashMap<>();
        columns.put("Column1", "Salad\nT : 3");
        contents.setElementMap(columns);
        DataToPrint data = new DataToPrint();
        data.setNameOftemplate("printerColumn1.plist");
        data.setmDataContentsToPrint(contents);
        DeviceInfo printer = new DeviceInfo();
        printer.setMacaddress("00:11:22:33:44:77");
        IPrinterService service = PrinterServiceFactory.getPrinterServiceInstance(EnumPrinter.EPSON_LW_600P, app);
        service.setHandle(handle);
        service.startPrint(data, printer);
        // the user accepts the pairing
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        awaitEvent();
    }

    @Test
    public void epsonPrinterPrintsTheLayoutFilledWithTheData() throws Exception {
        LWPrint.simulatePrinter("00:11:22:33:44:77", 12);
        printOnEpson();
        assertEquals("[printed]", events.toString());
        // The layout's single column is filled with the map's value, with its multi-line text
        // intact.
        assertEquals(Collections.singletonList("Column1=Salad\nT : 3\n"), LWPrint.printedPages());
        // paired anew, the printer is switched off after the status read: the job is aborted
        events.clear();
        // After the events are cleared, resetting the bond state to NONE lets the second job pair
        // again from the start.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77")).setBondState(BluetoothDevice.BOND_NONE);
        LWPrint.losePrinter();
        printOnEpson();
        // The expected error key comes from the app's string resources, so the check follows its
        // translation.
        assertEquals("[error [" + app.getString(R.string.printer_error_conn_disconnected) + "]]", events.toString());
    }

    @Test
    public void epsonPrinterNotFound() throws Exception {
        LWPrint.simulatePrinter(null, 0);
        printOnEpson();
        // A printer that cannot be reached reports the connection-failed string instead.
        assertEquals("[error [" + app.getString(R.string.printer_error_conn_connection_failed) + "]]", events.toString());
    }
}
