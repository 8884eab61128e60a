/*
 * Runs a stub server only long enough for initTablet to set this tablet up as TAB-0001. Afterwards
 * the local database must hold tablet TAB-0002, type record 1, type control 2 and a surface named
 * Sink. Each test builds a record as the other tablet would, packs it into a RecordInterTabletBean
 * with fill, stores it through saveInTransaction and reads it back by uuid. The first test also
 * copies the other tablet's server synchronization through a RecordForm. The second checks that a
 * control's surface answer keeps its surface.
 */
package com.seltaren.eezytrace.service.server.service.intertablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.workflow.EnumWorkflowVersion;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.common.RecordStateDAO;
import com.seltaren.eezytrace.database.dao.common.TypeResponseDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.database.dao.zone.SurfaceDAO;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.service.TabletService;
import com.seltaren.eezytrace.service.server.bean.data.record.RecordForm;
import com.seltaren.eezytrace.service.server.bean.intertablet.RecordInterTabletBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Inter-tablet sync: a record made on the other tablet of the site is stored here, and the
 * server id that the other tablet got for it reaches this copy.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordInterTabletServiceBeanTest {

    @Test
    public void storesTheOtherTabletsRecordThenItsServerId() throws Exception {
        // The stub server is needed only for initTablet. Stopping it in finally frees it even when
        // initialization throws.
        StubServer server = StartApp.startServer();
        try {
            new TabletService(RuntimeEnvironment.getApplication()).initTablet("TAB-0001", "s3cret-0001");
        } finally {
            server.stop();
        }
        // Looked up in what initTablet stored: the test relies on the other tablet, TAB-0002,
        // being there.
        Tablet otherTablet = TabletDAO.getInstance().findBySerialNumber("TAB-0002");
        // The test never saves this record itself, so findByUuid below can only find the copy that
        // saveInTransaction made.
        Record other = new Record(otherTablet, TypeRecordDAO.getInstance().findById(1L), EnumWorkflowVersion.VERSION_2);
        other.setState(RecordStateDAO.getInstance().findById(EnumRecordState.SUCCESS.getId()));
        RecordInterTabletBean sent = new RecordInterTabletBean();
        sent.fill(other);

        // Stores the bean's data as a local record. The tablet check below shows that the copy
        // keeps the sending tablet, not this one.
        new RecordInterTabletServiceBean(sent).saveInTransaction();
        Record stored = RecordDAO.getInstance().findByUuid(other.getUuid());
        assertEquals(otherTablet.getId(), stored.getTablet().getId());

        // RecordForm stands for the record as the server answered the other tablet. Its
        // idOnServer, 4242, is what the static save must copy onto the local record with the same
        // uuid.
        RecordForm synchronizedThere = new RecordForm();
        synchronizedThere.fill(stored);
        synchronizedThere.setIdOnServer(4242L);
        RecordInterTabletServiceBean.saveInterTabletSynchronizedInTransaction(synchronizedThere);
        // Reloaded by uuid rather than reusing stored, so the check reads what was persisted. The
        // cast to long selects the assertEquals overload for longs.
        assertEquals(4242L, (long) RecordDAO.getInstance().findByUuid(other.getUuid()).getIdOnServer());
    }

    @Test
    public void keepsTheSurfaceAnsweredOnTheOtherTablet() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            new TabletService(RuntimeEnvironment.getApplication()).initTablet("TAB-0001", "s3cret-0001");
        } finally {
            server.stop();
        }
        Record other = new Record(TabletDAO.getInstance().findBySerialNumber("TAB-0002"), TypeRecordDAO.getInstance().findById(1L), EnumWorkflowVersion.VERSION_2);
        other.setState(RecordStateDAO.getInstance().findById(EnumRecordState.SUCCESS.getId()));
        // The control and its answer are added to the record's lists by hand, so fill sees the
        // whole tree: the record, its control, then the control's surface answer.
        Control control = new Control(TypeControlDAO.getInstance().findById(2L), other);
        control.setState(ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId()));
        other.getControls().add(control);
        ControlResponse answer = new ControlResponse(control, TypeResponseDAO.getInstance().findById(TypeResponse.EnumTypeResponse.SURFACE.getId()));
        // get(0) needs a surface named Sink in the data set up by initTablet; with an empty list
        // it throws IndexOutOfBoundsException.
        Surface sink = SurfaceDAO.getInstance().findBy("Sink").get(0);
        answer.setSurface(sink);
        control.getResponses().add(answer);
        RecordInterTabletBean sent = new RecordInterTabletBean();
        sent.fill(other);

        new RecordInterTabletServiceBean(sent).saveInTransaction();
        // Found by the answer's own uuid, which shows that the stored response kept the uuid it
        // had on the other tablet.
        ControlResponse stored = ControlResponseDAO.getInstance().findByUuid(answer.getUuid());
        assertNotNull(stored.getSurface());
        // Surfaces are compared by id rather than as objects.
        assertEquals(sink.getId(), stored.getSurface().getId());
    }
}
