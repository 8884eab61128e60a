package com.seltaren.eezytrace.app.fragment.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListFragment;
import android.widget.GridView;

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
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.openProcessusAndTypeRecord(processus, "Production", "Lunch attendance");

            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof MealsCodeclient4Digits && ScreensSupport.tab(processus).getView() != null));
            GridView pad = (GridView) ScreensSupport.tab(processus).getView().findViewById(R.id.gridValues);
            for (String key : new String[] {"1", "2", "3", "4", null}) {
                for (int i = 0; i < pad.getAdapter().getCount(); i++) {
                    NumericPositifPad.PadTextImage item = (NumericPositifPad.PadTextImage) pad.getAdapter().getItem(i);
                    if (key == null ? item.getTypeTouch() == NumericPositifPad.TouchPad.RUN : key.equals(item.getItem())) {
                        pad.performItemClick(null, i, i);
                    }
                }
            }
            StartApp.follow(processus);
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
            for (String row : new String[] {"Sunny school", "Lunch"}) {
                ScreensSupport.chooseElement(processus, row);
            }
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof ConvivesFragment && ((ListFragment) ScreensSupport.tab(processus)).getListView().getCount() > 1));
            ScreensSupport.clickRow(((ListFragment) ScreensSupport.tab(processus)).getListView(), "Alice");
            StartApp.follow(processus);
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));

            // Alice's attendance at the school's lunch goes with the record, which waits for the sync
            List<Record> records = RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet());
            assertEquals(1, records.size());
            assertEquals("Beef stew", records.get(0).getMeals().getLabel());
            List<Attendance> attendances = AttendanceDAO.getInstance().findAll();
            assertEquals(1, attendances.size());
            Attendance alice = attendances.get(0);
            assertEquals("Alice", alice.getGuest().getLabel());
            assertTrue(alice.isChecked());
            assertEquals(EnumAttendanceState.ATTENDANCE, alice.getState());
            assertEquals("Sunny school", alice.getInstitution().getLabel());
            assertEquals("Lunch", alice.getPrestation().getLabel());
            assertEquals(records.get(0).getIdOnTablet(), alice.getAttendanceRecords().iterator().next().getRecord().getIdOnTablet());
        } finally {
            server.stop();
        }
    }
}
