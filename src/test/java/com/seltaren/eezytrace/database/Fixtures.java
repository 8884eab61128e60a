/*
 * Gives the database tests a manager of their own and the rows a record depends on.
 * freshDatabaseManager is called first in each test. base then saves the client, site, tablet,
 * icon, type record, type control and state rows, keeping the main ones in static fields. record
 * builds on those fields, so base must have run in the same test. The fields are shared by every
 * test class that uses them, and each base call replaces them.
 */
package com.seltaren.eezytrace.database;

import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.EnumTypeRecordFormat;
import com.seltaren.eezytrace.common.enums.workflow.EnumWorkflowVersion;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.common.RecordStateDAO;
import com.seltaren.eezytrace.database.dao.core.ClientDAO;
import com.seltaren.eezytrace.database.dao.core.IconDAO;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.database.dao.core.SiteTypeDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.common.RecordState;
import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.models.core.Icon;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.SiteType;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Builds the rows a record needs, through the DAOs; and gives each test a DatabaseManager on the
 * current application (the manager is a process-wide singleton that outlives a Robolectric test).
 */
class Fixtures {

    /**
     * Clearing the private static mInstance through reflection lets init create a new manager
     * instead of keeping the one left by an earlier test.
     */
    static void freshDatabaseManager() throws Exception {
        Field instance = DatabaseManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        DatabaseManager.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Set by base and read by the tests and by record; null until base runs.
     */
    static Client client;
    static Site site;
    static Tablet tablet;
    static TypeRecord typeRecord;
    static TypeControl typeControl;

    /** Client, site, tablet, a type record with one control type, and the state rows. */
    static void base() throws Exception {
        // Fixed ids (client 1, site 2, tablet 3, icon 4, type record 5, type control 6) let tests
        // refer to these rows and pick ids that do not clash, such as tablet 30.
        client = new Client();
        client.setId(1L);
        client.setCode("C1");
        client.setName("Client");
        ClientDAO.getInstance().createOrUpdate(client);
        SiteType siteType = new SiteType();
        siteType.setId(1);
        siteType.setLabel("Shop");
        // Each row is saved before the rows that refer to it, ending with the type control, which
        // points to both the icon and the type record.
        SiteTypeDAO.getInstance().createOrUpdate(siteType);
        site = new Site();
        site.setId(2L);
        site.setCode("S1");
        site.setName("Site");
        site.setType(siteType);
        site.setClient(client);
        SiteDAO.getInstance().createOrUpdate(site);
        tablet = new Tablet();
        tablet.setId(3L);
        tablet.setSerialNumber("TAB-1");
        tablet.setSite(site);
        tablet.setCreationDate(new Date());
        TabletDAO.getInstance().createOrUpdate(tablet);
        Icon icon = new Icon();
        icon.setId(4L);
        icon.setName("icon.png");
        IconDAO.getInstance().createOrUpdate(icon);
        typeRecord = new TypeRecord();
        typeRecord.setId(5L);
        typeRecord.setName("Reception");
        typeRecord.setCreationDate(new Date());
        typeRecord.setFormat(EnumTypeRecordFormat.STANDARD);
        TypeRecordDAO.getInstance().createOrUpdate(typeRecord);
        typeControl = new TypeControl();
        typeControl.setId(6L);
        typeControl.setName("Temperature");
        typeControl.setCreationDate(new Date());
        typeControl.setPhase(EnumPhaseTypeControl.CONTROL);
        typeControl.setFormat(EnumFormat.TEMPERATURE);
        typeControl.setIcon(icon);
        typeControl.setTypeRecord(typeRecord);
        TypeControlDAO.getInstance().createOrUpdate(typeControl);
        // Record states 1 to 15 and control states 1 to 4 are created with generic labels so that
        // state lookups by id, such as those in record, find a row.
        for (int id = 1; id <= 15; id++) {
            RecordState recordState = new RecordState();
            recordState.setId(id);
            recordState.setLabel("state " + id);
            RecordStateDAO.getInstance().createOrUpdate(recordState);
        }
        for (int id = 1; id <= 4; id++) {
            ControlState controlState = new ControlState();
            controlState.setId(id);
            controlState.setLabel("state " + id);
            ControlStateDAO.getInstance().createOrUpdate(controlState);
        }
    }

    /** A record of the base type record in the given state, with one control. */
    static Record record(int recordStateId) throws Exception {
        // The record is saved before its control because the control refers to it; control state 1
        // is one of the rows base made.
        Record record = new Record(tablet, typeRecord, EnumWorkflowVersion.VERSION_2);
        record.setState(RecordStateDAO.getInstance().findById(recordStateId));
        RecordDAO.getInstance().createOrUpdate(record);
        Control control = new Control(typeControl, record);
        control.setState(ControlStateDAO.getInstance().findById(1));
        ControlDAO.getInstance().createOrUpdate(control);
        return record;
    }
}
