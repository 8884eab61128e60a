/*
 * Runs the Cooking record redirection against the stub server on an xlarge landscape screen. The
 * first test logs in, cooks "Beef stew" at 75, accepts the dialog and then finishes the rapid
 * cooling record. It checks that the two records queued for sync are the cooking record and a
 * cooling record carrying the dish and both temperatures. The second test lowers the type action
 * threshold in the server data before login, then checks that 70.5 still brings the dialog up.
 * Both tests use type to wait for the temperature tab before keying on its pad.
 */
package com.seltaren.eezytrace.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.TypeRecordFragment;
import com.seltaren.eezytrace.app.fragment.control.TemperatureFragment;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/**
 * A dish cooked at 75 °C (above the 60 °C of the type action) is redirected, once the user
 * agrees, to a "Rapid cooling" record that starts from the dish and its cooking temperature.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TypeRecordRedirectionDialogTest {

    @Test
    public void redirectsAHotDishToRapidCooling() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.openProcessusAndTypeRecord(processus, "Production", "Cooking");
            ScreensSupport.chooseElement(processus, "Beef stew");
            // Waits for the temperature tab and keys 75, which is above the 60 threshold of the
            // type action, so Finish must bring up the redirection.
            type(processus, "75");
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");

            // The dialog sits under the tag "ProductTrackingDialog", but it must be a
            // TypeRecordRedirectionDialog instance; any other dialog under that tag fails here.
            assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentByTag("ProductTrackingDialog") instanceof TypeRecordRedirectionDialog));
            View dialog = ((DialogFragment) processus.getFragmentManager().findFragmentByTag("ProductTrackingDialog")).getDialog().getWindow().getDecorView();
            assertTrue(ScreensSupport.texts(dialog).contains("Go on to the rapid cooling record?"));
            ScreensSupport.clickText(dialog, "YES");
            // Lets the YES click take effect and the next screen open before the queued records
            // are read.
            StartApp.follow(processus);

            // the new record starts from the dish and from the cooking temperature
            List<Record> records = RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet());
            assertEquals(1, records.size());
            assertEquals("Cooking", records.get(0).getTypeRecord().getName());
            assertEquals(EnumRecordState.SUCCESS.getId(), records.get(0).getState().getId());
            // the start temperature is already taken: the record opens on the end temperature
            assertTrue(ScreensSupport.texts(processus.getWindow().getDecorView()).contains("End temperature"));
            // End temperature 8, the value later expected on the cooling record's end temperature
            // control.
            type(processus, "8");
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));
            records = RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet());
            // The cooling record is taken as the second entry of the list, so the check relies on
            // the DAO returning the cooking record first.
            assertEquals(2, records.size());
            Record cooling = records.get(1);
            assertEquals("Rapid cooling", cooling.getTypeRecord().getName());
            assertEquals(EnumRecordState.SUCCESS.getId(), cooling.getState().getId());
            assertEquals("Beef stew", cooling.getRecipe().getLabel());
            // A delta of 0 demands the exact 75 typed into the cooking record, carried over as the
            // cooling start temperature.
            assertEquals(75f, temperature(cooling, "Start temperature"), 0f);
            assertEquals(8f, temperature(cooling, "End temperature"), 0f);
        } finally {
            server.stop();
        }
    }

    /** A dish cooked at 70.5 °C, just above a type action of 70 °C, is offered the rapid cooling record too. */
    @Test
    public void offersRapidCoolingJustAboveTheThreshold() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            // Rewrites the stub server's site data for tablet TAB-0001 before login, so the tablet
            // receives type action 601 with the expression "70" when it downloads its set-up.
            for (JsonNode action : server.site(server.tablet("TAB-0001")).path("typeRecordCompositeBean").path("typeActions")) {
                if (action.path("id").asInt() == 601) {
                    ((ObjectNode) action).put("expression", "70");
                }
            }
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.openProcessusAndTypeRecord(processus, "Production", "Cooking");
            ScreensSupport.chooseElement(processus, "Beef stew");
            // 70.5 exceeds the threshold of 70 by only 0.5, so the redirection must trigger on a
            // fractional excess too.
            type(processus, "70.5");
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentByTag("ProductTrackingDialog") instanceof TypeRecordRedirectionDialog));
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the numeric value of the first response of the first control whose type name
     * matches; with no such control the assertion error names the missing control.
     */
    private static float temperature(Record record, String control) {
        for (Control c : record.getControls()) {
            if (control.equals(c.getTypeControl().getName())) {
                return c.getResponses().iterator().next().getNumResponse();
            }
        }
        throw new AssertionError("no " + control);
    }

    /** Types the temperature on the pad of the temperature tab once it shows. */
    private static void type(ProcessusActivity processus, String keys) throws Exception {
        // The tab must be a TemperatureFragment with its view created, because typeOnPad needs
        // that view to find the pad.
        assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof TemperatureFragment && ScreensSupport.tab(processus).getView() != null));
        ScreensSupport.typeOnPad(processus, ScreensSupport.tab(processus).getView(), keys);
    }
}
