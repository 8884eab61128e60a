/*
 * Fails the Reheating control in the Quality process and discards the product, which leaves one
 * record in FAILURE_TO_VALIDATE. It then opens the to-validate list, checks that record's row and
 * presses the next button. It expects the same record, still waiting for the sync, to be in
 * FAILURE_VALIDATED. Both state checks read the record through recordToSynchronize with 1.
 */
package com.seltaren.eezytrace.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.ListView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.common.enums.EnumRecordState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A failed reheating control waits for the manager, who validates it; the record waits for the sync. */
@RunWith(RobolectricTestRunner.class)
public class ValidationNCFragmentTest {

    @Test
    public void managerValidatesTheCheckedNonConformity() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.clickItem(processus.findViewById(R.id.recyclerView), "Quality");
            ScreensSupport.failControl(processus, "Reheating", "Finish");
            ScreensSupport.discardProduct(processus);
            assertEquals(EnumRecordState.FAILURE_TO_VALIDATE.getId(), ScreensSupport.recordToSynchronize(1).getState().getId());

            ScreensSupport.main(processus).getView().findViewById(R.id.toValidateRecordsLayout).performClick();
            // This wait is not asserted; the assertTrue below repeats the type check and prints
            // the fragment that is there when it fails.
            StartApp.await(() -> processus.getFragmentManager().findFragmentById(R.id.frame_main_container) instanceof ValidationNCFragment);
            Fragment validation = processus.getFragmentManager().findFragmentById(R.id.frame_main_container);
            assertTrue(String.valueOf(validation), validation instanceof ValidationNCFragment);
            ListView list = ((ValidationNCFragment) validation).getListView();
            // Exactly one row, showing Reheating, so child 0 below is that record.
            assertTrue(StartApp.await(() -> list.getChildCount() == 1 && ScreensSupport.texts(list).contains("Reheating")));

            // The row is checked before the button is pressed; the button then validates the
            // checked record.
            list.getChildAt(0).findViewById(R.id.backgroundCheckedRecordNC).performClick();
            validation.getView().findViewById(R.id.goNextButton_default).performClick();
            assertEquals(EnumRecordState.FAILURE_VALIDATED.getId(), ScreensSupport.recordToSynchronize(1).getState().getId());
        } finally {
            server.stop();
        }
    }
}
