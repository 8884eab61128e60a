/*
 * Runs the "Opening checklist" record of the "Rounds" process against the stub server. The first
 * test answers yes on both rows, finishes, and expects one successful record queued for sync. That
 * record must hold two successful controls, each with a true answer. The second test waits for the
 * rows to show, then sets the record's state to success through the fragment's private execution
 * context. It calls the fragment's result hook and checks that a yes tap on a row already shown no
 * longer selects it. The row helper finds a list child by its text.
 */
package com.seltaren.eezytrace.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.database.dao.common.RecordStateDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.StubServer;

/**
 * The manager answers every control of a CHECKLIST type on one screen and finishes; one
 * record holds all the answers, ready for the sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class EezyTraceChecklistRecordMainFragmentTest {

    @Test
    public void recordsEveryControlOfTheChecklist() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.openProcessusAndTypeRecord(processus, "Rounds", "Opening checklist");
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof EezyTraceChecklistRecordMainFragment && ScreensSupport.main(processus).getView() != null));
            RecyclerView list = (RecyclerView) ScreensSupport.main(processus).getView().findViewById(R.id.checklist_view);
            // Waits until the adapter has bound the rows, since row only searches children that
            // are already on screen.
            assertTrue(StartApp.await(() -> ScreensSupport.texts(list).contains("Surfaces clean")));
            row(list, "Hands washed").findViewById(R.id.response_control_yes).performClick();
            // Each answer is followed through before the next row is clicked.
            StartApp.follow(processus);
            row(list, "Surfaces clean").findViewById(R.id.response_control_yes).performClick();
            StartApp.follow(processus);
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));

            List<Record> records = RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet());
            assertEquals(1, records.size());
            assertEquals(EnumRecordState.SUCCESS.getId(), records.get(0).getState().getId());
            // One control per answered row; both rows were answered, so both controls are saved.
            assertEquals(2, records.get(0).getControls().size());
            for (Control control : records.get(0).getControls()) {
                assertEquals(EnumControlState.SUCCESS.getId(), control.getState().getId());
                // Each control's first response must hold the yes answer as Boolean.TRUE.
                assertEquals(Boolean.TRUE, control.getResponses().iterator().next().getBoolResponse());
            }
        } finally {
            server.stop();
        }
    }

    /** Rows shown before the record turns finished go read-only with it. */
    @Test
    public void rowsAlreadyShownAreReadOnlyOnceTheRecordIsFinished() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.openProcessusAndTypeRecord(processus, "Rounds", "Opening checklist");
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof EezyTraceChecklistRecordMainFragment && ScreensSupport.main(processus).getView() != null));
            EezyTraceChecklistRecordMainFragment checklist = (EezyTraceChecklistRecordMainFragment) ScreensSupport.main(processus);
            RecyclerView list = (RecyclerView) checklist.getView().findViewById(R.id.checklist_view);
            assertTrue(StartApp.await(() -> ScreensSupport.texts(list).contains("Surfaces clean")));

            // The execution context is read from a private field by reflection, so renaming that
            // field breaks this test.
            ExecutionContext context = ReflectionHelpers.getField(checklist, "executionContext");
            // The record is marked finished in memory only, without going through Finish.
            context.getRecordViewBean().setState(RecordStateDAO.getInstance().findById(EnumRecordState.SUCCESS.getId()));
            // Request code 0, RESULT_OK and no data; the rows already bound must pick up the
            // finished state from this call.
            checklist.onActivityResult(0, Activity.RESULT_OK, null);
            StartApp.follow(processus);

            View yes = row(list, "Hands washed").findViewById(R.id.response_control_yes);
            yes.performClick();
            StartApp.follow(processus);
            // Still unselected after the click, so the row ignored the tap.
            assertFalse(yes.isSelected());
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the first attached child whose texts contain the label; rows that are not laid out
     * cannot be found, and the error then lists the visible texts.
     */
    private static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreensSupport.texts(list.getChildAt(i)).contains(label)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label + " in " + ScreensSupport.texts(list));
    }
}
