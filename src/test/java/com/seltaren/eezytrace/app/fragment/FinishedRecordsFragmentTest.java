/*
 * Seeds two records straight through the DAOs, one ONGOING and one SUCCESS. It then opens the
 * on-going list and the history list from the process screen and checks that each shows exactly
 * one record. Picking a calendar range from three to two days back then empties the history,
 * because the seeded records are made during the test, outside that range. The helpers share the
 * session's tablet and section and the activity's main container; shown fails the test when
 * another fragment sits in that container.
 */
package com.seltaren.eezytrace.app.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.app.ListFragment;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.dialog.CalendarRangeDialog;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.workflow.EnumWorkflowVersion;
import com.seltaren.eezytrace.database.dao.common.RecordStateDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import stubserver.StubServer;

/** The on-going records and the history of the process, the history narrowed by a calendar range. */
@RunWith(RobolectricTestRunner.class)
public class FinishedRecordsFragmentTest {

    /**
     * One day in milliseconds, 86,400,000; the long literal keeps expressions such as
     * currentTimeMillis minus 3 * DAY in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void listsOnGoingAndFinishedRecordsWithinTheRange() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            // The records are written before either list is opened, so each list finds them when
            // it first loads.
            record(EnumRecordState.ONGOING);
            record(EnumRecordState.SUCCESS);

            processus.findViewById(R.id.onGoingRecordsLayout).performClick();
            ListFragment onGoing = shown(processus, OnGoingRecordsFragment.class);
            // A count of 1 means only the ONGOING record is listed as on-going.
            assertTrue(StartApp.await(() -> onGoing.getListAdapter() != null && onGoing.getListAdapter().getCount() == 1));
            // Popping the back stack returns to the process screen, where the history entry is
            // tapped next.
            processus.getFragmentManager().popBackStackImmediate();

            processus.findViewById(R.id.historyRecordsLayout).performClick();
            ListFragment history = shown(processus, FinishedRecordsFragment.class);
            // A count of 1 here is the SUCCESS record; the ONGOING one is not listed as history.
            assertTrue(StartApp.await(() -> history.getListAdapter() != null && history.getListAdapter().getCount() == 1));

            history.getView().findViewById(R.id.filterDateLayout).performClick();
            // The result of this wait is not asserted; a missing dialog shows up as a
            // NullPointerException on range below.
            StartApp.await(() -> processus.getFragmentManager().findFragmentByTag("CalendarRangeDialog") != null);
            CalendarRangeDialog range = (CalendarRangeDialog) processus.getFragmentManager().findFragmentByTag("CalendarRangeDialog");
            // The range runs from three days ago to two days ago: with today as day 10 it covers
            // days 7 to 8, which leaves out both records made today.
            range.setRangeDates(new Date(System.currentTimeMillis() - 3 * DAY), new Date(System.currentTimeMillis() - 2 * DAY));
            // The positive button applies the range, and the history adapter is then expected to
            // reload with a count of 0.
            range.getDialog().findViewById(R.id.positiveButton).performClick();
            assertTrue(StartApp.await(() -> history.getListAdapter().getCount() == 0));
        } finally {
            server.stop();
        }
    }

    /** A record of the tablet, of the first record type of the process, in the state. */
    private static void record(EnumRecordState state) throws Exception {
        // Uses record type id 1 and workflow VERSION_2, and takes the tablet and the section from
        // the session that login set up.
        Record record = new Record(SessionApplication.getInstance().getTablet(), TypeRecordDAO.getInstance().findById(1L), EnumWorkflowVersion.VERSION_2);
        record.setState(RecordStateDAO.getInstance().findById(state.getId()));
        record.setSection(SessionApplication.getInstance().getSection());
        RecordDAO.getInstance().createOrUpdate(record);
    }

    private static ListFragment shown(ProcessusActivity processus, Class<? extends Fragment> type) throws Exception {
        // The result of the wait is ignored; the assertion below repeats the check and prints the
        // fragment actually found when it fails.
        StartApp.await(() -> type.isInstance(processus.getFragmentManager().findFragmentById(R.id.frame_main_container)));
        Fragment fragment = processus.getFragmentManager().findFragmentById(R.id.frame_main_container);
        assertTrue(String.valueOf(fragment), type.isInstance(fragment));
        return (ListFragment) fragment;
    }
}
