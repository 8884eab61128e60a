/*
 * Walks one test through six record types of the Cleaning process, one after another, against a
 * stub server that is stopped in a finally block. Each step starts a record with startRecord,
 * fills its controls, finishes it and reads it back with recordToSynchronize. That call takes 1 to
 * 6 in turn, one more for each finished record. typeTemperature and pickHour fill the temperature
 * and hour controls, and response and responses pick out the stored answers of a control. Steps
 * that end non-conforming also close the manager alert before the record is read back. Because all
 * steps share one session and one record queue, their order matters.
 */
package com.seltaren.eezytrace.app.fragment.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TimePicker;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.TypeRecordFragment;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.zone.Zone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The list and validation formats: in the "Cleaning" process the manager moves the zone
 * "Cold room" from the kitchen to the storage (SECTION_LIST, then the CHANGE_ZONE_SECTION action),
 * records cleaning products (CONTROL_ELEMENT, CONTROL_ELEMENT_MULTIPLE), two coolings
 * (VALIDATION_DURATION_TEMPERATURE_BOOLEAN, VALIDATION_DURATION_TEMPERATURE), the surfaces of a zone
 * (LIST_SURFACE) and retail dates (DLV_RETAIL, DLV_CALCULATE); each record waits for the sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ListFormatsTest {

    @Test
    public void recordsTheListAndValidationFormatsAndMovesAZone() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            // The Cleaning process is opened once from the list on the home screen, and every
            // later startRecord works inside it.
            ScreensSupport.clickItem(processus.findViewById(R.id.recyclerView), "Cleaning");

            // SECTION_LIST: the zone's section is shown first; choosing another one moves the zone
            startRecord(processus, "Zone move", "Cold room");
            // The section list shows only after the zone has been chosen, so the wait follows
            // startRecord.
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof SectionListFragment && ScreensSupport.tab(processus).getView() != null));
            ScreensSupport.clickRow(list(processus), "Storage");
            finish(processus);
            Record record = ScreensSupport.recordToSynchronize(1);
            // States are compared by id on both sides rather than as objects.
            assertEquals(EnumRecordState.SUCCESS.getId(), record.getState().getId());
            assertEquals("Cold room", record.getZone().getLabel());
            Control section = ScreensSupport.control(record, "New section");
            assertEquals(EnumControlState.SUCCESS.getId(), section.getState().getId());
            // responses copies the control's responses into a list, so get(0) is the first one in
            // the order they are iterated.
            assertEquals("Storage", responses(section).get(0).getSection().getLabel());
            Zone zone = ZoneDAO.getInstance().findById(record.getZone().getId());
            // The zone is reloaded from its DAO to check what the move stored: the zone now points
            // at section 2 and is flagged as updated.
            assertEquals(2L, zone.getSection().getId().longValue());
            assertTrue(zone.isUpdated());

            // CONTROL_ELEMENT then CONTROL_ELEMENT_MULTIPLE: one product, then two
            startRecord(processus, "Cleaning", "Fridge 1");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof ControlElementListFragment && ScreensSupport.tab(processus).getView() != null));
            ScreensSupport.clickRow(list(processus), "Disinfectant");
            // Next leaves the single-product control. The multiple-product control then takes two
            // rows, and only their count is checked below.
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
            StartApp.follow(processus);
            ScreensSupport.clickRow(list(processus), "Degreaser");
            ScreensSupport.clickRow(list(processus), "Disinfectant");
            finish(processus);
            record = ScreensSupport.recordToSynchronize(2);
            assertEquals(EnumRecordState.SUCCESS.getId(), record.getState().getId());
            Control product = ScreensSupport.control(record, "Product");
            assertEquals(EnumControlState.SUCCESS.getId(), product.getState().getId());
            assertEquals("Disinfectant", responses(product).get(0).getControlElement().getLabel());
            // Two responses match the two rows clicked, Degreaser and Disinfectant.
            assertEquals(2, responses(ScreensSupport.control(record, "Products")).size());

            // VALIDATION_DURATION_TEMPERATURE_BOOLEAN: the start and end readings feed the cooling
            // validation; the manager judges it non-conforming and is alerted
            startRecord(processus, "Rapid cooling", "Fridge 1");
            // 70 is the start reading, and 8 on the next screen is the end reading.
            typeTemperature(processus, "70");
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
            StartApp.follow(processus);
            typeTemperature(processus, "8");
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof ValidationDurationTemperatureBooleanFragment && ScreensSupport.tab(processus).getView() != null));
            // valuesKO is the non-conforming choice on the validation screen, and it makes both
            // the control and the record FAILURE.
            ScreensSupport.tab(processus).getView().findViewById(R.id.valuesKO).performClick();
            StartApp.follow(processus);
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            ScreensSupport.closeManagerAlert(processus);
            record = ScreensSupport.recordToSynchronize(3);
            assertEquals(EnumRecordState.FAILURE.getId(), record.getState().getId());
            Control cooling = ScreensSupport.control(record, "Cooling");
            assertEquals(EnumControlState.FAILURE.getId(), cooling.getState().getId());
            assertEquals(70f, response(cooling, TypeResponse.EnumTypeResponse.VALIDATION_START_TEMPERATURE).getNumResponse(), 0f);
            assertEquals(8f, response(cooling, TypeResponse.EnumTypeResponse.VALIDATION_STOP_TEMPERATURE).getNumResponse(), 0f);
            // The start reading is still stored as conforming, so the failure comes from the
            // manager's judgment and not from that reading.
            assertTrue(response(cooling, TypeResponse.EnumTypeResponse.VALIDATION_START_CONFORMITY).getBoolResponse());

            // VALIDATION_DURATION_TEMPERATURE: from 70 °C at 08:00 to 8 °C at 11:00 is longer than
            // the two hours allowed, so the cooling time is non-conforming
            startRecord(processus, "Timed cooling", "Fridge 1");
            typeTemperature(processus, "70");
            // The start is set to 08:00 and the end to 11:00, each with the minutes at zero.
            pickHour(processus, 8);
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
            StartApp.follow(processus);
            typeTemperature(processus, "8");
            pickHour(processus, 11);
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof ValidationDurationTemperatureFragment && ScreensSupport.tab(processus).getView() != null));
            // No choice is made on this screen, so the non-conforming result comes from the two
            // readings alone.
            StartApp.follow(processus);
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            ScreensSupport.closeManagerAlert(processus);
            record = ScreensSupport.recordToSynchronize(4);
            assertEquals(EnumRecordState.FAILURE.getId(), record.getState().getId());
            Control coolingTime = ScreensSupport.control(record, "Cooling time");
            assertEquals(EnumControlState.FAILURE.getId(), coolingTime.getState().getId());
            // The result is 11:00 minus 08:00, which is 3 hours or 180, so the duration is stored
            // in minutes.
            assertEquals(180f, response(coolingTime, TypeResponse.EnumTypeResponse.VALIDATION_RESULT_HOUR).getNumResponse(), 0f);

            // LIST_SURFACE on a zone: its surfaces are ticked one by one
            startRecord(processus, "Surface cleaning", "Dish area");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof SurfaceByFrequenceFragment && ScreensSupport.tab(processus).getView() != null));
            // Surfaces are found by their text inside the tab's view, and Floor is ticked before
            // Sink.
            ScreensSupport.clickText(ScreensSupport.tab(processus).getView(), "Floor");
            ScreensSupport.clickText(ScreensSupport.tab(processus).getView(), "Sink");
            finish(processus);
            record = ScreensSupport.recordToSynchronize(5);
            assertEquals(EnumRecordState.SUCCESS.getId(), record.getState().getId());
            List<ControlResponse> surfaces = responses(ScreensSupport.control(record, "Surfaces"));
            assertEquals(2, surfaces.size());
            // Floor comes first in the copied list, the same order in which it was ticked.
            assertEquals("Floor", surfaces.get(0).getSurface().getLabel());

            // DLV_RETAIL then DLV_CALCULATE: a sell-by date two days ahead is within the
            // three-day tolerance, so the final date is non-conforming
            startRecord(processus, "Retail dates", "Fridge 1");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof DlvRetailListFragment && ScreensSupport.tab(processus).getView() != null));
            ScreensSupport.clickRow(list(processus), "Two days");
            StartApp.follow(processus);
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof DlvCalculateFragment && ScreensSupport.tab(processus).getView() != null));
            StartApp.follow(processus);
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            ScreensSupport.closeManagerAlert(processus);
            record = ScreensSupport.recordToSynchronize(6);
            // The record fails because of the final date even though the sell-by control
            // succeeded.
            assertEquals(EnumRecordState.FAILURE.getId(), record.getState().getId());
            Control sellBy = ScreensSupport.control(record, "Sell by");
            assertEquals(EnumControlState.SUCCESS.getId(), sellBy.getState().getId());
            assertEquals("Two days", response(sellBy, TypeResponse.EnumTypeResponse.CTRL_ELEMENT).getControlElement().getLabel());
            Control finalDate = ScreensSupport.control(record, "Final date");
            assertEquals(EnumControlState.FAILURE.getId(), finalDate.getState().getId());
            // The final date stores the same date value as the sell-by response.
            assertEquals(response(sellBy, TypeResponse.EnumTypeResponse.DATE).getDateResponse(), response(finalDate, TypeResponse.EnumTypeResponse.DATE).getDateResponse());
        } finally {
            server.stop();
        }
    }

    /** Opens the record type of "Cleaning", picks the element and goes on to the first control. */
    private static void startRecord(ProcessusActivity processus, String typeRecord, String element) throws Exception {
        // The record type is opened inside the process that is already on screen, and the element
        // is chosen right after.
        ScreensSupport.openTypeRecord(processus, typeRecord);
        ScreensSupport.chooseElement(processus, element);
        StartApp.follow(processus);
    }

    /** Types the temperature on the pad of the current temperature and hour control. */
    private static void typeTemperature(ProcessusActivity processus, String keys) throws Exception {
        // The pad is typed on only once the temperature and hour fragment is the current tab and
        // has a view.
        assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof TemperatureHourFragment && ScreensSupport.tab(processus).getView() != null));
        ScreensSupport.typeOnPad(processus, ScreensSupport.tab(processus).getView(), keys);
    }

    /** Sets the hour of the current temperature and hour control on the time picker. */
    private static void pickHour(ProcessusActivity processus, int hours) throws Exception {
        // A click on the hour layout opens the time picker dialog, which is found by its fragment
        // tag.
        ScreensSupport.tab(processus).getView().findViewById(R.id.timeHoursMinutesLayout).performClick();
        assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentByTag("TimePickerDialog") != null));
        // The dialog's decor view is searched, because the picker sits inside the dialog's window
        // and not the activity's.
        View dialog = ((DialogFragment) processus.getFragmentManager().findFragmentByTag("TimePickerDialog")).getDialog().getWindow().getDecorView();
        TimePicker picker = timePicker(dialog);
        // setHour and setMinute set the chosen hour with zero minutes, so pickHour(processus, 8)
        // gives 08:00.
        picker.setHour(hours);
        picker.setMinute(0);
        ScreensSupport.clickText(dialog, "OK");
        // follow runs after OK is clicked, before the caller moves on to Next.
        StartApp.follow(processus);
    }

    /**
     * Searches depth first and returns the first TimePicker it meets, or null when none is found.
     */
    private static TimePicker timePicker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        // The instanceof test in the loop condition stops the loop at once for a view that is not
        // a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TimePicker picker = timePicker(((ViewGroup) view).getChildAt(i));
            if (picker != null) {
                return picker;
            }
        }
        return null;
    }

    private static ListView list(ProcessusActivity processus) {
        // The list is the listElement view inside the current tab, the one used by the section,
        // product and date list screens.
        return (ListView) ScreensSupport.tab(processus).getView().findViewById(R.id.listElement);
    }

    private static void finish(ProcessusActivity processus) throws Exception {
        StartApp.follow(processus);
        ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
        // Getting back to TypeRecordFragment shows that Finish closed the record and that no
        // manager alert is left open.
        assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));
    }

    private static ControlResponse response(Control control, TypeResponse.EnumTypeResponse type) {
        for (ControlResponse response : control.getResponses()) {
            // Types are matched by id, and the first response of that type is returned.
            if (response.getTypeResponse().getId() == type.getId()) {
                return response;
            }
        }
        // An AssertionError naming the missing type fails the test with a clear message.
        throw new AssertionError("no response " + type);
    }

    private static List<ControlResponse> responses(Control control) {
        // The responses are copied into an ArrayList so the tests can index them and take their
        // size.
        return new ArrayList<>(control.getResponses());
    }
}
