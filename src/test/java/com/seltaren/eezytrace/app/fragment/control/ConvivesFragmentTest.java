/*
 * Drives the meal attendance screen in Robolectric against a stub server that each test starts and
 * stops in a finally block. Both tests reach the guest list through openAttendance, which logs in,
 * opens the record type, types the meal code on the numeric pad and picks the school and the
 * service. The first test ticks one guest, finishes the record and reads the queued record and the
 * saved attendance back from the local database. The second adds booking data to the stub server's
 * payload before the screens open, then checks which guest rows carry the booking label.
 */
package com.seltaren.eezytrace.app.fragment.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListFragment;
import android.widget.GridView;
import android.widget.ListView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.TypeRecordFragment;
import com.seltaren.eezytrace.app.fragment.control.preRecord.MealsCodeclient4Digits;
import com.seltaren.eezytrace.app.widget.NumericPositifPad;
import com.seltaren.eezytrace.common.enums.EnumAttendanceState;
import com.seltaren.eezytrace.database.dao.attendance.AttendanceDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.attendance.Attendance;
import com.seltaren.eezytrace.models.record.Record;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/**
 * The manager picks the meal by its 4-digit code, the school and the service, ticks the
 * pupils who ate and finishes: the attendance of each is saved with the record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ConvivesFragmentTest {

    @Test
    public void recordsTheAttendanceOfTheTickedGuests() throws Exception {
        // The server is started before any screen opens, and the finally block stops it even when
        // an assertion fails.
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = openAttendance();
            // Only the row labelled Alice is ticked, so the other guest in the list stays
            // unticked.
            ScreensSupport.clickRow(((ListFragment) ScreensSupport.tab(processus)).getListView(), "Alice");
            StartApp.follow(processus);
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            // await returns whether the condition came true, and asserting it makes a timeout fail
            // the test. Getting back to TypeRecordFragment in the main area shows that Finish
            // closed the record.
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));

            // Alice's attendance at the school's lunch goes with the record, which waits for the sync
            List<Record> records = RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet());
            // Exactly one record is pending sync, so finishing the attendance created a single
            // record.
            assertEquals(1, records.size());
            assertEquals("Beef stew", records.get(0).getMeals().getLabel());
            List<Attendance> attendances = AttendanceDAO.getInstance().findAll();
            // One attendance for a list of more than one guest shows that only the ticked guest is
            // stored.
            assertEquals(1, attendances.size());
            Attendance alice = attendances.get(0);
            assertEquals("Alice", alice.getGuest().getLabel());
            assertTrue(alice.isChecked());
            assertEquals(EnumAttendanceState.ATTENDANCE, alice.getState());
            assertEquals("Sunny school", alice.getInstitution().getLabel());
            assertEquals("Lunch", alice.getPrestation().getLabel());
            // The attendance is tied to the record by comparing idOnTablet on the record and on
            // the first attendance record linked to Alice.
            assertEquals(records.get(0).getIdOnTablet(), alice.getAttendanceRecords().iterator().next().getRecord().getIdOnTablet());
        } finally {
            server.stop();
        }
    }

    @Test
    public void showsTheBookingOfAGuestWhenTheSchoolsContractShowsBookings() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            // Sunny school's contract shows bookings, and Alice has a booking at Sunny school
            ObjectNode elements = (ObjectNode) server.data().path("sites").get(0).path("elementCompositeBean");
            // Contract list 605 has the boolean attribute 600 (RESERVATIONS_VISIBLES), set to true
            // on contract 604, and relation 602 links element 600 to that contract. Booking
            // element 605 on list 606 carries BOOKED true, is reached from element 602 through
            // relation 603, and points to element 600 through relation 604.
            StubServer.MAPPER.readTree("""
                    {"elementLists": [{"id": 605, "active": true, "label": "Contracts", "code": "CONTRATS_POINTAGE", "client": 1},
                        {"id": 606, "active": true, "label": "Bookings", "code": "RESERVATIONS_POINTAGE", "client": 1}],
                     "elementListRelations": [
                        {"id": 602, "active": true, "code": "SCHOOL_CONTRACT", "label": "Contract", "srcLabel": "Contract", "dstLabel": "Contract", "src": 602, "dst": 605, "srcCardinality": "ONE", "dstCardinality": "ONE"},
                        {"id": 603, "active": true, "code": "PUPIL_BOOKING", "label": "Bookings", "srcLabel": "Bookings", "dstLabel": "Bookings", "src": 604, "dst": 606, "srcCardinality": "ONE", "dstCardinality": "MANY"},
                        {"id": 604, "active": true, "code": "BOOKING_SCHOOL", "label": "School", "srcLabel": "School", "dstLabel": "School", "src": 606, "dst": 602, "srcCardinality": "MANY", "dstCardinality": "ONE"}],
                     "elementListAttributes": [
                        {"id": 600, "active": true, "code": "RESERVATIONS_VISIBLES", "label": "Bookings shown", "elementList": 605, "type": "BOOLEAN", "cardinality": "ONE"},
                        {"id": 601, "active": true, "code": "BOOKED", "label": "Booked", "elementList": 606, "type": "BOOLEAN", "cardinality": "ONE"}],
                     "elements": [{"idOnServer": 604, "active": true, "label": "Sunny contract", "client": 1, "elementList": 605},
                        {"idOnServer": 605, "active": true, "label": "Alice at Sunny school", "client": 1, "elementList": 606}],
                     "elementRelations": [{"id": 604, "active": true, "src": 600, "dst": 604, "relation": 602},
                        {"id": 605, "active": true, "src": 602, "dst": 605, "relation": 603},
                        {"id": 606, "active": true, "src": 605, "dst": 600, "relation": 604}],
                     "elementAttributes": [{"id": 600, "active": true, "element": 604, "attribute": 600, "type": "BOOLEAN", "booleanValue": true},
                        {"id": 601, "active": true, "element": 605, "attribute": 601, "type": "BOOLEAN", "booleanValue": true}]}
                    """).fields().forEachRemaining(rows -> elements.withArray(rows.getKey()).addAll((ArrayNode) rows.getValue()));
            // The payload is changed before openAttendance logs in, so the added rows are part of
            // what the tablet receives.
            ProcessusActivity processus = openAttendance();

            // Alice's row shows her booking, Bob's none
            ListView guests = ((ListFragment) ScreensSupport.tab(processus)).getListView();
            // The expected label comes from the app's own resources, so the check follows any
            // change to that string.
            String booked = processus.getString(R.string.convives_reservation);
            for (int i = 0; i < guests.getAdapter().getCount(); i++) {
                // getView is called with no view to recycle, so each row is built fresh for
                // position i.
                String row = ScreensSupport.texts(guests.getAdapter().getView(i, null, guests));
                // The row text is the failure message. The assertion holds only when a row shows
                // the booking label exactly when it is Alice's row, so Bob's row must not show it.
                assertEquals(row, row.contains("Alice"), row.contains(booked));
            }
        } finally {
            server.stop();
        }
    }

    /** Martin logs in, opens "Lunch attendance", types meal code 1234 and picks Sunny school's lunch; returns once the guests show. */
    private static ProcessusActivity openAttendance() throws Exception {
        ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
        ScreensSupport.openProcessusAndTypeRecord(processus, "Production", "Lunch attendance");

        // The pad is looked up only once the code fragment is the current tab and its view exists.
        assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof MealsCodeclient4Digits && ScreensSupport.tab(processus).getView() != null));
        GridView pad = (GridView) ScreensSupport.tab(processus).getView().findViewById(R.id.gridValues);
        // null stands for the RUN key, pressed after the four digits to submit the code.
        for (String key : new String[] {"1", "2", "3", "4", null}) {
            // Each key scans every pad item, and every item that matches is clicked, using the
            // position as both the position and the id.
            for (int i = 0; i < pad.getAdapter().getCount(); i++) {
                NumericPositifPad.PadTextImage item = (NumericPositifPad.PadTextImage) pad.getAdapter().getItem(i);
                if (key == null ? item.getTypeTouch() == NumericPositifPad.TouchPad.RUN : key.equals(item.getItem())) {
                    pad.performItemClick(null, i, i);
                }
            }
        }
        StartApp.follow(processus);
        ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
        // The school is chosen first and then its service, in the order the screens ask for them.
        for (String row : new String[] {"Sunny school", "Lunch"}) {
            ScreensSupport.chooseElement(processus, row);
        }
        // The list must hold more than one row before returning, so the tests can rely on at least
        // two guests being loaded.
        assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof ConvivesFragment && ((ListFragment) ScreensSupport.tab(processus)).getListView().getCount() > 1));
        return processus;
    }
}
