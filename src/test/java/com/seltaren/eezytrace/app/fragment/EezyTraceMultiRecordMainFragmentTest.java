/*
 * Drives one end-to-end Robolectric scenario against a stub server that is started for the test
 * and stopped in a finally block. It logs in, opens a multi-element type, answers its grid and the
 * corrective-action dialog, then reads back what RecordDAO.findToSynchronize returns. A second
 * pass through a temperature type adds a third record to the same sync list. The later assertions
 * therefore rely on the earlier records still being there, and on the query returning them in the
 * order they were made. The private helpers row and response find a grid row by its visible text
 * and a record's response by control format, and both throw AssertionError instead of returning
 * null.
 */
package com.seltaren.eezytrace.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.multi.MultiElementBooleanFragment;
import com.seltaren.eezytrace.app.fragment.multi.MultiElementTemperatureFragment;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/**
 * In the grid of a MULTI_INPUT type the manager answers a yes/no control for every fridge
 * and takes the corrective action of the one that fails, then, in a second type, types a fridge's
 * temperature on the pad of its dialog; each answered fridge gets its own finished record, ready
 * for the sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class EezyTraceMultiRecordMainFragmentTest {

    /**
     * Every wait goes through StartApp.await inside assertTrue, so a condition that never turns
     * true fails the test at that step rather than later on a null view.
     */
    @Test
    public void recordsOneAnswerPerElementOfTheGrid() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.openProcessusAndTypeRecord(processus, "Rounds", "Fridge cleaning round");
            // Both the fragment type and a non-null view are checked because the next line calls
            // findViewById on that view; a fragment attached but not yet inflated would give a
            // NullPointerException there.
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof MultiElementBooleanFragment && ScreensSupport.tab(processus).getView() != null));
            RecyclerView grid = (RecyclerView) ScreensSupport.tab(processus).getView().findViewById(R.id.recyclerView);
            // Waiting for the label of the second row means both rows that are looked up below
            // have been bound into the RecyclerView.
            assertTrue(StartApp.await(() -> ScreensSupport.texts(grid).contains("Fridge 2")));
            // the tab's fragment is looked up 50 ms after the tab is shown
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // row scans only the children currently attached to the RecyclerView, so a fridge that
            // is not laid out on screen would not be found.
            row(grid, "Fridge 1").findViewById(R.id.response_control_yes).performClick();
            // Answering no on Fridge 2 is what later makes its record FAILURE and brings up the
            // corrective-action dialog.
            row(grid, "Fridge 2").findViewById(R.id.response_control_no).performClick();
            StartApp.follow(processus);
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            // Fridge 2 is not clean (major): its corrective action is taken before the records close
            StartApp.follow(processus);
            // The corrective dialog hangs off the main fragment's child fragment manager, not the
            // activity's, so it is looked up there by tag; the wrong manager would return null and
            // fail on the next line.
            DialogFragment corrective = (DialogFragment) ScreensSupport.main(processus).getChildFragmentManager().findFragmentByTag("MultiActionsCorrectivesDialogFragment");
            View correctiveView = corrective.getDialog().getWindow().getDecorView();
            // Waits for the action label that the next three clicks need before any of them is
            // tried.
            assertTrue(StartApp.await(() -> ScreensSupport.texts(correctiveView).contains("Fridge cleaned again")));
            // Choose the action, mark it processed, then finish; the later check expects exactly
            // one corrective action on Fridge 2's record.
            ScreensSupport.clickText(correctiveView, "Fridge cleaned again");
            ScreensSupport.clickText(correctiveView, "Processed");
            ScreensSupport.clickText(correctiveView, "Finish");
            // Being back on TypeRecordFragment marks the end of the first type; only then are the
            // records read back.
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment && ScreensSupport.main(processus).getView() != null));

            // Fetches at most 10 unsynchronised records of the session's tablet; this scenario
            // expects exactly the two it has just made.
            List<Record> records = RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet());
            assertEquals(2, records.size());
            // Index 0 is taken to be Fridge 1 and index 1 Fridge 2, so the test relies on the
            // query's ordering.
            assertEquals("Fridge 1", records.get(0).getElement().getLabel());
            assertEquals(EnumRecordState.SUCCESS.getId(), records.get(0).getState().getId());
            // C_NC is the yes/no format; Boolean.TRUE is the yes tapped on Fridge 1.
            assertEquals(Boolean.TRUE, response(records.get(0), EnumFormat.C_NC).getBoolResponse());
            assertEquals("Fridge 2", records.get(1).getElement().getLabel());
            // isFinished is checked on its own because a failed record still has to be closed to
            // wait for the sync.
            assertTrue(records.get(1).isFinished());
            assertEquals(EnumRecordState.FAILURE.getId(), records.get(1).getState().getId());
            assertEquals(1, records.get(1).getNcInterne().getNcInterneActionCorrectives().size());

            // temperatures: a fridge's row opens the pad in a dialog
            ScreensSupport.clickItem(ScreensSupport.main(processus).getView().findViewById(R.id.recyclerView), "Fridge temperature round");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof MultiElementTemperatureFragment && ScreensSupport.tab(processus).getView() != null));
            RecyclerView temperatures = (RecyclerView) ScreensSupport.tab(processus).getView().findViewById(R.id.recyclerView);
            assertTrue(StartApp.await(() -> ScreensSupport.texts(temperatures).contains("Fridge 2")));
            // The tab was shown anew, so the same 100 ms idle lets its delayed fragment lookup run
            // again before a row is tapped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The whole row is clicked, not a button inside it.
            row(temperatures, "Fridge 2").performClick();
            StartApp.follow(processus);
            // Unlike the corrective dialog, this one is a child of the tab fragment, so the tab's
            // child manager is searched.
            DialogFragment dialog = (DialogFragment) ScreensSupport.tab(processus).getChildFragmentManager().findFragmentByTag("MultiFragmentDialog");
            View dialogView = dialog.getDialog().getWindow().getDecorView();
            // Typing "5" on the pad and then pressing close commits it; the grid then shows the
            // value formatted as "5.0 °C".
            ScreensSupport.typeOnPad(processus, dialogView, "5");
            dialogView.findViewById(R.id.closeButton).performClick();
            StartApp.follow(processus);
            assertTrue(ScreensSupport.texts(temperatures).contains("5.0 °C"));
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));
            records = RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet());
            // Three records now: the two from the first type are still unsynchronised alongside
            // the new one.
            assertEquals(3, records.size());
            assertEquals("Fridge 2", records.get(2).getElement().getLabel());
            // The record for 5.0 °C is graded FAILURE, so 5 lies outside this type's temperature
            // range.
            assertEquals(EnumRecordState.FAILURE.getId(), records.get(2).getState().getId());
            // A delta of 0 demands that the stored float is exactly 5.0.
            assertEquals(5.0f, response(records.get(2), EnumFormat.TEMPERATURE).getNumResponse(), 0f);
        } finally {
            server.stop();
        }
    }

    /** The first response of the record's control of the format. */
    private static ControlResponse response(Record record, EnumFormat format) {
        // Walks the controls in the record's iteration order and returns the first response of the
        // first control with that format; a matching control with no responses would make next()
        // throw NoSuchElementException.
        for (Control control : record.getControls()) {
            if (control.getTypeControl().getFormat() == format) {
                return control.getResponses().iterator().next();
            }
        }
        // Reached only when no control has the format; the error names the format.
        throw new AssertionError("no control " + format);
    }

    /**
     * Returns the first attached child whose texts include the label; on a miss the error lists
     * every text in the grid to show what was on screen.
     */
    private static View row(RecyclerView grid, String label) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (ScreensSupport.texts(grid.getChildAt(i)).contains(label)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label + " in " + ScreensSupport.texts(grid));
    }
}
