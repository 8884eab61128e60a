package com.seltaren.eezytrace.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.ListView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.workflow.EnumWorkflowVersion;
import com.seltaren.eezytrace.database.dao.common.RecordStateDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.common.RecordState;
import com.seltaren.eezytrace.models.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** J18: the manager validates a non-conformity of his process. */
@RunWith(RobolectricTestRunner.class)
public class ValidationNCFragmentTest {

    @Test
    public void managerValidatesTheCheckedNonConformity() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            for (EnumRecordState state : new EnumRecordState[]{EnumRecordState.FAILURE_TO_VALIDATE, EnumRecordState.FAILURE_VALIDATED}) {
                RecordState row = new RecordState();
                row.setId(state.getId());
                row.setLabel(state.getLabel());
                RecordStateDAO.getInstance().createOrUpdate(row);
            }
            Record record = new Record(SessionApplication.getInstance().getTablet(), TypeRecordDAO.getInstance().findById(1L), EnumWorkflowVersion.VERSION_2);
            record.setState(RecordStateDAO.getInstance().findById(EnumRecordState.FAILURE_TO_VALIDATE.getId()));
            record.setSection(SessionApplication.getInstance().getSection());
            RecordDAO.getInstance().createOrUpdate(record);

            processus.findViewById(R.id.toValidateRecordsLayout).performClick();
            StartApp.await(() -> processus.getFragmentManager().findFragmentById(R.id.frame_main_container) instanceof ValidationNCFragment);
            Fragment validation = processus.getFragmentManager().findFragmentById(R.id.frame_main_container);
            assertTrue(String.valueOf(validation), validation instanceof ValidationNCFragment);
            ListView list = ((ValidationNCFragment) validation).getListView();
            assertTrue(StartApp.await(() -> list.getChildCount() == 1 && ScreensSupport.texts(list).contains("Fridge temperatures")));

            list.getChildAt(0).findViewById(R.id.backgroundCheckedRecordNC).performClick();
            validation.getView().findViewById(R.id.goNextButton_default).performClick();
            assertEquals(EnumRecordState.FAILURE_VALIDATED.getId(), (int) RecordDAO.getInstance().findById(record.getIdOnTablet()).getState().getId());
        } finally {
            server.stop();
        }
    }
}
