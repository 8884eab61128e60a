/*
 * Fails two controls in the Kitchen session and checks the records that wait for sync. On
 * "Reception", the failed delivery check must open the two-step anomaly sheet. There the goods are
 * marked as returned and a reason and comment are given, and the record must be a failure with an
 * anomaly sheet holding those choices. Going back and opening "Quality", the failed hot holding
 * control must lead to discarding the product. The second record must be a failure with a treated
 * internal non-conformity naming that corrective action.
 */
package com.seltaren.eezytrace.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.EnumTreatmentState;
import com.seltaren.eezytrace.models.record.AnomalySheet;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.models.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * A failed delivery check opens the anomaly sheet (refused, reason, comment); a failed hot
 * holding control opens the corrective actions. Both records wait for the sync with what was chosen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class AnomalySheetOneFragmentTest {

    @Test
    public void aFailedControlLeadsToTheAnomalySheetOrToTheCorrectiveActions() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");

            ScreensSupport.clickItem(processus.findViewById(R.id.recyclerView), "Reception");
            ScreensSupport.failControl(processus, "Delivery check", "Refused goods");
            // The anomaly sheet opens in the extern container, not the main one, and its view must
            // exist before its buttons are clicked.
            assertTrue(StartApp.await(() -> ScreensSupport.extern(processus) instanceof AnomalySheetOneFragment && ScreensSupport.extern(processus).getView() != null));
            View one = ScreensSupport.extern(processus).getView();
            // Marking the goods as returned is what makes isToRecover FALSE on the saved sheet.
            one.findViewById(R.id.returned).performClick();
            ScreensSupport.clickText(one, "Next");
            assertTrue(StartApp.await(() -> ScreensSupport.extern(processus) instanceof AnomalySheetTwoFragment && ScreensSupport.extern(processus).getView() != null));
            View two = ScreensSupport.extern(processus).getView();
            ScreensSupport.clickText(two, "Damaged packaging");
            ((EditText) two.findViewById(R.id.otherReason)).setText("Box torn open");
            ScreensSupport.clickText(two, "Finish");
            // Finishing the sheet brings the main container back to the type record list, which is
            // the sign the record was saved.
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));

            Record record = ScreensSupport.recordToSynchronize(1);
            assertEquals(EnumRecordState.FAILURE.getId(), record.getState().getId());
            AnomalySheet sheet = record.getAnomalySheet();
            // Boolean.FALSE is compared as an object, so a null flag fails as well as a true one.
            assertEquals(Boolean.FALSE, sheet.isToRecover());
            assertEquals("Box torn open", sheet.getOtherReason());
            assertEquals("Damaged packaging", sheet.getAnomalyReasons().get(0).getLabel());
            // The sheet gets an end date when it is finished.
            assertNotNull(sheet.getEndDate());

            ScreensSupport.clickText(ScreensSupport.main(processus).getView(), "Back");
            // follow is expected to return the activity now on screen, used for the Quality part.
            ProcessusActivity quality = (ProcessusActivity) StartApp.follow(processus);
            ScreensSupport.clickItem(quality.findViewById(R.id.recyclerView), "Quality");
            ScreensSupport.failControl(quality, "Hot holding", "Finish");
            ScreensSupport.discardProduct(quality);

            // recordToSynchronize is asked for 2 once the second failed record exists.
            record = ScreensSupport.recordToSynchronize(2);
            assertEquals(EnumRecordState.FAILURE.getId(), record.getState().getId());
            NCInterne nc = record.getNcInterne();
            // TRAITE is the treated state expected once a corrective action has been chosen.
            assertEquals(EnumTreatmentState.TRAITE, nc.getTreatmentState());
            assertEquals("Product discarded", nc.getNcInterneActionCorrectives().iterator().next().getActionCorrective().getLabel());
        } finally {
            server.stop();
        }
    }
}
