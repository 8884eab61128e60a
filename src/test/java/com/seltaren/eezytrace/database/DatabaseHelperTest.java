/*
 * Opens the database through a reset DatabaseManager and checks two paths. One is a new install
 * built at version 160. The other is an older database made by upgradeFrom and reopened, so the
 * helper upgrades it. The new-install case then saves and reads back records, controls, elements
 * and to-dos through the DAOs. The upgrade cases check that rows written in the old shape survive
 * and that what the upgrade adds can be used; Fixtures.base runs only once the database is at its
 * final version.
 */
package com.seltaren.eezytrace.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.todo.EnumCodeTypeTodo;
import com.seltaren.eezytrace.database.dao.anomalyReason.AnomalyReasonDAO;
import com.seltaren.eezytrace.database.dao.anomalyReason.AnomalyReasonSectionDAO;
import com.seltaren.eezytrace.database.dao.common.FrequenceDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.element.ElementListDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoDAO;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReason;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReasonSection;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.todo.Todo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The database of a new install (createDatabase) and of an install upgraded from version 157.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Each test starts with a manager bound to the current application; the first
     * getWritableDatabase call creates or opens the database file.
     */
    @Before
    public void setUp() throws Exception {
        Fixtures.freshDatabaseManager();
    }

    @Test
    public void newInstallCreatesTheSchemaAndTheDaosRoundTripTheMainEntities() throws Exception {
        // getWritableDatabase is what runs the helper's create or upgrade, so the version read
        // right after is the one the helper built.
        SQLiteDatabase db = DatabaseManager.getInstance().getHelper().getWritableDatabase();
        assertEquals(160, db.getVersion());
        // A lower bound rather than an exact count, so adding a table does not break the test.
        assertTrue(countTables(db) >= 100);

        Fixtures.base();
        // Fixtures.record saves one control, which is why the record reads back with exactly one.
        Record record = Fixtures.record(EnumRecordState.ONGOING.getId());
        Record readRecord = RecordDAO.getInstance().findById(record.getIdOnTablet());
        assertEquals("Reception", readRecord.getTitle());
        assertEquals(Fixtures.tablet.getId(), readRecord.getTablet().getId());
        assertEquals(1, readRecord.getControls().size());
        // Reads the control through its own DAO by the record's idOnTablet, checking its link to
        // the type control as well.
        Control readControl = ControlDAO.getInstance().findByRecord(record.getIdOnTablet()).get(0);
        assertEquals("Temperature", readControl.getTitle());
        assertEquals(Fixtures.typeControl.getId(), readControl.getTypeControl().getId());

        ElementList elementList = new ElementList();
        elementList.setId(10L);
        elementList.setCode("FEEDSTOCK");
        elementList.setLabel("Products");
        elementList.setClient(Fixtures.client);
        ElementListDAO.getInstance().createOrUpdate(elementList);
        Element element = new Element();
        element.setLabel("Milk");
        element.setBarcode("3017620422003");
        element.setClient(Fixtures.client);
        element.setElementList(elementList);
        ElementDAO.getInstance().createOrUpdate(element);
        // The element was saved with no id set, so reading it by getId shows createOrUpdate filled
        // the id in on the object.
        Element readElement = ElementDAO.getInstance().findById(element.getId());
        assertEquals("Milk", readElement.getLabel());
        assertEquals("Products", readElement.getElementList().getLabel());

        Frequence frequence = new Frequence();
        frequence.setLabel("Daily");
        frequence.setCode("QUOTIDIEN");
        FrequenceDAO.getInstance().createOrUpdate(frequence);
        Todo todo = new Todo();
        todo.setId(20L);
        todo.setCodeType(EnumCodeTypeTodo.TODO_ELEMENT);
        todo.setFrequence(frequence);
        todo.setTypeRecord(Fixtures.typeRecord);
        todo.setElement(element);
        TodoDAO.getInstance().createOrUpdate(todo);
        Todo readTodo = TodoDAO.getInstance().findById(20L);
        // The code type comes back as the same enum value after the round trip through its column.
        assertEquals(EnumCodeTypeTodo.TODO_ELEMENT, readTodo.getCodeType());
        assertEquals("QUOTIDIEN", readTodo.getFrequence().getCode());
        assertEquals("Milk", readTodo.getElement().getLabel());
    }

    @Test
    public void databaseAtVersion157IsUpgradedStepByStepTo160() throws Exception {
        // The 157 database gets an anomaly reason row in the old shape, without a code column,
        // which the upgrade must keep.
        SQLiteDatabase db = upgradeFrom(157, "INSERT INTO anomaly_reason (id, label, active) VALUES (30, 'Broken seal', 1)");
        assertEquals(160, db.getVersion());

        Fixtures.base();
        Section section = new Section();
        section.setId(40L);
        section.setLabel("Kitchen");
        section.setSite(Fixtures.site);
        // The section must exist before a reason-section link can point to it.
        SectionDAO.getInstance().createOrUpdate(section);
        AnomalyReason reason = AnomalyReasonDAO.getInstance().findById(30L);
        assertEquals("Broken seal", reason.getLabel());
        // Setting and saving a code works only if the upgrade added the code column back.
        reason.setCode("SEAL");
        AnomalyReasonDAO.getInstance().createOrUpdate(reason);
        AnomalyReasonSection reasonSection = new AnomalyReasonSection();
        reasonSection.setId(50L);
        reasonSection.setAnomalyReason(reason);
        reasonSection.setSection(section);
        // Saving into anomaly_reason_section shows the upgrade recreated the dropped table.
        AnomalyReasonSectionDAO.getInstance().createOrUpdate(reasonSection);
        AnomalyReasonSection read = AnomalyReasonSectionDAO.getInstance().findById(50L);
        assertEquals("SEAL", read.getAnomalyReason().getCode());
        assertEquals("Kitchen", read.getSection().getLabel());
    }

    @Test
    public void upgradeFrom156KeepsTheActiveOneOfTwoSuppliersSharingAServerIdWhenTheLowerIdIsInactive() throws Exception {
        // Dropping supplier_idOnServer_idx first lets two rows share idOnServer 70; row 1, the
        // lower id, is inactive and row 2 is active.
        SQLiteDatabase db = upgradeFrom(156, "DROP INDEX supplier_idOnServer_idx",
                "INSERT INTO supplier (id, idOnServer, label, updated, active) VALUES (1, 70, 'Dairy', 0, 0)",
                "INSERT INTO supplier (id, idOnServer, label, updated, active) VALUES (2, 70, 'Dairy', 0, 1)");
        // After the upgrade exactly one active row with server id 70 is left, and it is row 2
        // rather than the lower id.
        Cursor cursor = db.rawQuery("SELECT id FROM supplier WHERE idOnServer = 70 AND active = 1", null);
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(2, cursor.getInt(0));
        } finally {
            cursor.close();
        }
    }

    /**
     * Turns the current schema into the given older version (without what versions 158 and 159
     * add, plus the given statements) and opens it again, so that it is upgraded to the current one.
     */
    private static SQLiteDatabase upgradeFrom(int version, String... statements) throws Exception {
        // Opening here builds the current schema, which the statements below then cut back.
        DatabaseHelper helper = DatabaseManager.getInstance().getHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Dropping the table and the column removes what the upgrade to 160 is expected to add, so
        // the reopen has to add them again.
        db.execSQL("DROP TABLE anomaly_reason_section");
        db.execSQL("ALTER TABLE anomaly_reason DROP COLUMN code");
        for (String statement : statements) {
            db.execSQL(statement);
        }
        // The version is set last, after every change, so the reopened helper sees an old database
        // and upgrades from this number.
        db.setVersion(version);
        // Closing releases the connection so the next helper reopens the file instead of reusing
        // this one.
        helper.close();

        // A new manager brings a new helper, whose getWritableDatabase sees the lowered version
        // and runs the upgrade.
        Fixtures.freshDatabaseManager();
        return DatabaseManager.getInstance().getHelper().getWritableDatabase();
    }

    private static int countTables(SQLiteDatabase db) {
        // count(*) yields one row, so moveToFirst and column 0 hold the number; finally closes the
        // cursor even if reading throws.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table'", null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }
}
