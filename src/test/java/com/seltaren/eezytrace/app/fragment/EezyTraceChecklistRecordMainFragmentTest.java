package com.seltaren.eezytrace.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.common.enums.EnumControlState;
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
            assertTrue(StartApp.await(() -> ScreensSupport.texts(list).contains("Surfaces clean")));
            row(list, "Hands washed").findViewById(R.id.response_control_yes).performClick();
            StartApp.follow(processus);
            row(list, "Surfaces clean").findViewById(R.id.response_control_yes).performClick();
            StartApp.follow(processus);
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));

            List<Record> records = RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet());
            assertEquals(1, records.size());
            assertEquals(EnumRecordState.SUCCESS.getId(), records.get(0).getState().getId());
            assertEquals(2, records.get(0).getControls().size());
            for (Control control : records.get(0).getControls()) {
                assertEquals(EnumControlState.SUCCESS.getId(), control.getState().getId());
                assertEquals(Boolean.TRUE, control.getResponses().iterator().next().getBoolResponse());
            }
        } finally {
            server.stop();
        }
    }

    private static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreensSupport.texts(list.getChildAt(i)).contains(label)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label + " in " + ScreensSupport.texts(list));
    }
}
