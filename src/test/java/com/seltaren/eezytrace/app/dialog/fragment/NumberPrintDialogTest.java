/*
 * Runs a "Cooling labels" record through to its print step against a simulated Brother printer and
 * the stub server. Login starts the initialisation, and the download service is then run in the
 * test so the label template file is on disk. The user picks "Fridge 1", types 3 on the
 * temperature pad and finishes. The number dialog must then name the printer, and after two
 * presses on plus and the positive button, three labels must have been printed with the record
 * data. The local clickText and dialog helpers find views and the number dialog by text and tag.
 */
package com.seltaren.eezytrace.app.dialog.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.brother.ptouch.sdk.Printer;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.control.TemperatureFragment;
import com.seltaren.eezytrace.database.dao.printer.PrinterTemplateDAO;
import com.seltaren.eezytrace.service.intent.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** A record of a printable type ends on the print step; three labels go to the simulated Brother printer. */
@RunWith(RobolectricTestRunner.class)
public class NumberPrintDialogTest {

    @Test
    public void printsTheChosenNumberOfLabelsWithTheRecordData() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            // The simulated printer's name is what the print dialog must later show, which proves
            // the printer was found.
            Printer.simulatePrinter("Brother QL-720NW", "127.0.0.1");
            // External storage is reported mounted, so the template can be stored there and read
            // back for printing.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            // the download service that the initialisation started fetches the label template
            Robolectric.buildIntentService(DownloadService.class, new Intent()).create().handleIntent();
            // A template file path proves the download finished; without it there would be nothing
            // to print the labels from.
            assertTrue(PrinterTemplateDAO.getInstance().findById(1L).getTemplateFilePath() != null);
            ScreensSupport.openProcessusAndTypeRecord(processus, "Reception", "Cooling labels");
            // Waits for the list tab to have at least one row before clicking "Fridge 1" in it.
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof ListFragment && ((ListFragment) ScreensSupport.tab(processus)).getListView().getCount() > 0));
            ScreensSupport.clickRow(((ListFragment) ScreensSupport.tab(processus)).getListView(), "Fridge 1");
            clickText(processus.getWindow().getDecorView(), "Next");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof TemperatureFragment && ScreensSupport.tab(processus).getView() != null));
            // The typed 3 appears as "temperature=3.0 °C" in the printed label asserted below.
            ScreensSupport.typeOnPad(processus, ScreensSupport.tab(processus).getView(), "3");
            clickText(processus.getWindow().getDecorView(), "Finish");

            // the print step: the printer is found, the user asks for three labels and prints
            assertTrue(StartApp.await(() -> dialog(processus) != null && dialog(processus).getDialog() != null
                    && ScreensSupport.texts(dialog(processus).getDialog().getWindow().getDecorView()).contains("Brother QL-720NW")));
            View view = dialog(processus).getDialog().getWindow().getDecorView();
            // With the count starting at one, two presses on plus give the three labels checked
            // below.
            view.findViewById(R.id.btnPlus).performClick();
            view.findViewById(R.id.btnPlus).performClick();
            dialog(processus).getmPositiveButton().performClick();
            // The dialog leaves the fragment manager once printing is done, and dialog then
            // returns null.
            assertTrue(StartApp.await(() -> dialog(processus) == null));
            List<String> labels = Printer.printedLabels();
            assertEquals(3, labels.size());
            // Only the first label's content is compared; the other two are counted but not read.
            assertEquals("cooling\nproduct=Fridge 1\ntemperature=3.0 °C\n", labels.get(0));
        } finally {
            server.stop();
        }
    }

    /**
     * Returns null while no fragment carries the tag "numberFragmentManager", which is what lets
     * the awaits poll on it safely.
     */
    private static NumberPrintDialog dialog(ProcessusActivity processus) {
        return (NumberPrintDialog) processus.getFragmentManager().findFragmentByTag("numberFragmentManager");
    }

    /** Clicks the visible view that shows the text, or the button that holds it. */
    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = null;
        for (View v : found) {
            if (v.isShown()) {
                view = v;
            }
        }
        if (view == null) {
            throw new AssertionError("no " + text + " in " + ScreensSupport.texts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
