/*
 * Runs one Robolectric scenario against a stub server. After login it opens the Reception process
 * and records a temperature of 3, then of 9, and reads back the record waiting for the sync after
 * each Finish. recordToSynchronize is called with 1 and then 2, matching the number of records
 * made so far. The stub server is stopped in finally whatever the outcome.
 */
package com.seltaren.eezytrace.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * From the process screen, the manager records fridge temperatures (thresholds 0–4 °C);
 * each record is saved, finished on success or failure and waits for the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class EezyTraceRecordMainFragmentTest {

    @Test
    public void recordsATemperatureThenAlertsTheManagerWhenItIsOutOfThresholds() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.clickItem(processus.findViewById(R.id.recyclerView), "Reception");

            // 3 °C lies inside 0–4 °C, so both the control and the record are expected to be
            // SUCCESS.
            ScreensSupport.recordTemperature(processus, "3");
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));
            Record record = ScreensSupport.recordToSynchronize(1);
            assertEquals(EnumRecordState.SUCCESS.getId(), record.getState().getId());
            assertEquals("Fridge 1", record.getElement().getLabel());
            Control temperature = ScreensSupport.control(record, "Temperature");
            assertEquals(EnumControlState.SUCCESS.getId(), temperature.getState().getId());
            // A delta of 0 means the stored response must be exactly 3.0.
            assertEquals(3.0f, temperature.getResponses().iterator().next().getNumResponse(), 0f);

            // the type has no anomaly sheet nor corrective action, so the manager is alerted
            ScreensSupport.recordTemperature(processus, "9");
            // 9 °C is 5 degrees above the 4 °C top, so Finish brings up the alert dialog instead
            // of going straight back to the type list.
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            // The alert is a DialogFragment on the activity's own manager, found by tag; the wait
            // covers the fragment transaction, which is committed asynchronously.
            assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentByTag("AlertYourManagerDialog") != null));
            View alert = ((DialogFragment) processus.getFragmentManager().findFragmentByTag("AlertYourManagerDialog")).getDialog().getWindow().getDecorView();
            assertTrue(ScreensSupport.texts(alert).contains("Alert your manager"));
            // Only after CLOSE does the screen return to TypeRecordFragment.
            ScreensSupport.clickText(alert, "CLOSE");
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));
            record = ScreensSupport.recordToSynchronize(2);
            assertEquals(EnumRecordState.FAILURE.getId(), record.getState().getId());
            // Both the temperature control and the whole record are graded FAILURE.
            assertEquals(EnumControlState.FAILURE.getId(), ScreensSupport.control(record, "Temperature").getState().getId());
        } finally {
            server.stop();
        }
    }
}
