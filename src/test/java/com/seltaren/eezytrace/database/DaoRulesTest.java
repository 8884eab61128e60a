/*
 * Checks DAO queries against the Robolectric database, with each test starting from a reset
 * manager. setUp lays down the shared base rows and adds a section and an element list. The
 * element, otherTablet and Fixtures.record helpers then add the rows each case needs before the
 * DAO under test is called. Results are read back through the same DAOs, so each case pins what a
 * query or purge returns for a known mix of rows.
 */
package com.seltaren.eezytrace.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.workflow.EnumWorkflowVersion;
import com.seltaren.eezytrace.database.dao.common.RecordStateDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.element.ElementListDAO;
import com.seltaren.eezytrace.database.dao.element.ElementSectionDAO;
import com.seltaren.eezytrace.database.dao.intern.TabletSynchroDataTabletDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.supplier.SupplierDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.element.ElementSection;
import com.seltaren.eezytrace.models.intern.TabletSynchroData;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.service.intertabletsynchroservice.InterTabletHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The DAO rules the jobs rest on: searches keep active rows of the section and match the code
 * client, purge removes only unused inactive rows, synchronization picks unsent or updated
 * finished records.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {

    /**
     * Section 40 of the base site; the element helper links elements to it and the search test
     * filters on it.
     */
    private Section section;
    /**
     * List 10 of the base client; every element made by the helper belongs to it.
     */
    private ElementList elementList;

    /**
     * freshDatabaseManager comes first because base and every DAO call below reach the database
     * through the manager it installs; the section and list are saved after base so they can point
     * at its site and client.
     */
    @Before
    public void setUp() throws Exception {
        Fixtures.freshDatabaseManager();
        Fixtures.base();
        section = new Section();
        section.setId(40L);
        section.setLabel("Kitchen");
        section.setSite(Fixtures.site);
        SectionDAO.getInstance().createOrUpdate(section);
        elementList = new ElementList();
        elementList.setId(10L);
        elementList.setCode("FEEDSTOCK");
        elementList.setLabel("Products");
        elementList.setClient(Fixtures.client);
        ElementListDAO.getInstance().createOrUpdate(elementList);
    }

    @Test
    public void searchKeepsActiveElementsLinkedToTheSectionByAnActiveLink() throws Exception {
        // Only this row is active on both sides: an active element with an active link to the
        // section.
        element("Milk", true, true, "M1");
        // Inactive element with an active link, so only the element's own flag can exclude it.
        element("Butter", false, true, "B1");
        // Active element whose link is inactive, so only the link's flag can exclude it.
        element("Cream", true, false, "C1");
        // Active element with no link at all (null), so it is not in the section.
        element("Flour", true, null, "F1");
        QueryCondition condition = new QueryCondition();
        condition.setSection(section);
        condition.setElementList(elementList);
        // Only Milk of the four comes back, so Butter, Cream and Flour each show one rule the
        // query keeps.
        assertEquals("[Milk]", labels(ElementDAO.getInstance().find(condition)));

        QueryCondition byCode = new QueryCondition();
        byCode.setCodeClient("F1");
        // With only the code client set, Flour is found even though it has no section link, so no
        // link is needed when no section is given.
        assertEquals("[Flour]", labels(ElementDAO.getInstance().find(byCode)));
        for (String code : new String[] {"A1", "B2"}) {
            Supplier supplier = new Supplier();
            supplier.setLabel("Supplier " + code);
            supplier.setCodeClient(code);
            SupplierDAO.getInstance().createOrUpdate(supplier);
        }
        byCode.setCodeClient("B2");
        // The same condition object, now holding B2, is passed to the supplier DAO; the first hit
        // being B2 rather than A1 shows suppliers are matched on the code client too.
        assertEquals("Supplier B2", SupplierDAO.getInstance().find(byCode).get(0).getLabel());
    }

    @Test
    public void purgeRemovesOnlyInactiveElementsThatNoRecordUses() throws Exception {
        // None of the three is linked to the section; only the active flag and use by a record set
        // them apart.
        Element unused = element("Old", false, null, null);
        Element used = element("Used", false, null, null);
        Element active = element("Active", true, null, null);
        // A finished record whose element is the inactive Used one, which puts that element in
        // use.
        Record record = Fixtures.record(EnumRecordState.SUCCESS.getId());
        record.setElement(used);
        RecordDAO.getInstance().createOrUpdate(record);

        // purge returns how many rows it deleted: one here, the Old element, since Used is
        // referenced by the record and Active is still active.
        assertEquals(1, ElementDAO.getInstance().purge());
        assertNull(ElementDAO.getInstance().findById(unused.getId()));
        assertNotNull(ElementDAO.getInstance().findById(used.getId()));
        assertNotNull(ElementDAO.getInstance().findById(active.getId()));
    }

    @Test
    public void purgeKeepsAnInactiveTypeRecordThatARecordUses() throws Exception {
        // The record made here refers to the base type record, so once that type record is
        // deactivated it is inactive but still in use.
        Fixtures.record(EnumRecordState.SUCCESS.getId());
        Fixtures.typeRecord.setActive(false);
        TypeRecordDAO.getInstance().createOrUpdate(Fixtures.typeRecord);

        // Empty: the inactive type record is not purgeable while a record points to it.
        assertEquals(0, TypeRecordDAO.getInstance().findPurgeable().size());
    }

    @Test
    public void purgeKeepsOldRecordsNeverSent() throws Exception {
        Record neverSent = Fixtures.record(EnumRecordState.SUCCESS.getId());
        // idOnServer 0 marks the record as never sent; with the creation date two days back, only
        // the unsent state can keep it.
        neverSent.setIdOnServer(0L);
        neverSent.setCreationDate(new Date(System.currentTimeMillis() - 2 * 86400000L));
        RecordDAO.getInstance().createOrUpdate(neverSent);

        // Both calls leave it: the count is 0 and purgeRecords reports 0 rows removed.
        assertEquals(0, RecordDAO.getInstance().countRecordsToPurge(86400));
        assertEquals(0, RecordDAO.getInstance().purgeRecords(10, 86400));
    }

    @Test
    public void recordListsOfATabletLeaveOutOtherTabletsInEveryState() throws Exception {
        // Tablet 30 on the same site, whose records must not show in the base tablet's lists.
        Tablet other = otherTablet();
        Record own = Fixtures.record(EnumRecordState.SUCCESS.getId());
        Record foreign = new Record(other, Fixtures.typeRecord, EnumWorkflowVersion.VERSION_2);
        // The foreign record is put in CANCELED, one of the two states listed below, so only the
        // tablet filter can leave it out.
        foreign.setState(RecordStateDAO.getInstance().findById(EnumRecordState.CANCELED.getId()));
        RecordDAO.getInstance().createOrUpdate(foreign);

        // The trailing arguments pass the base tablet's id and the SUCCESS and CANCELED states;
        // the other arguments are null, -1 or 0.
        List<Record> found = RecordDAO.getInstance().findByStatesAndProcessusAndProfileOffsetLimit(null, null, null, -1, 0,
                null, null, null, Fixtures.tablet.getId(), EnumRecordState.SUCCESS, EnumRecordState.CANCELED);
        assertEquals(1, found.size());
        // The one row found is the base tablet's SUCCESS record, matched on idOnTablet, the key
        // findById also takes.
        assertEquals(own.getIdOnTablet(), found.get(0).getIdOnTablet());
    }

    @Test
    public void finishedRecordsAreSynchronizedUntilSentAndAgainOnceUpdated() throws Exception {
        Record finished = Fixtures.record(EnumRecordState.SUCCESS.getId());
        // An ONGOING record beside the finished one; it is not counted, so only finished records
        // are picked.
        Fixtures.record(EnumRecordState.ONGOING.getId());
        RecordDAO dao = RecordDAO.getInstance();
        assertEquals(1, dao.countToSynchronize(Fixtures.tablet));
        assertEquals(finished.getIdOnTablet(), dao.findToSynchronize(10, Fixtures.tablet).get(0).getIdOnTablet());

        // The record is marked updated before saveSynchronized stores server id 900; it then drops
        // out of the count, even though updated was set before the send.
        finished.setUpdated(true);
        dao.createOrUpdate(finished);
        finished.setIdOnServer(900L);
        dao.saveSynchronized(finished);
        assertEquals(0, dao.countToSynchronize(Fixtures.tablet));

        // Reloaded by idOnTablet to work on the stored row and marked updated again; being counted
        // once more shows that a sent record returns to the queue when it changes.
        finished = dao.findById(finished.getIdOnTablet());
        finished.setUpdated(true);
        dao.createOrUpdate(finished);
        assertEquals(1, dao.countToSynchronize(Fixtures.tablet));
    }

    /** An item offered to the other tablets has a link, with its own flags, for each of them. */
    @Test
    public void eachTabletKeepsItsOwnLinkToAnItemToSynchronize() throws Exception {
        // Both tablets must exist for each to get its own link row below.
        Tablet other = otherTablet();
        TabletSynchroData item = new TabletSynchroData();
        // The uuid is stored as a string and parsed back with UUID.fromString for the lookup
        // below.
        item.setUuid(UUID.randomUUID().toString());
        item.setObjectType(TabletSynchroData.EnumTabletSynchroType.RECORD);
        item.setCreatedAt(new Date());

        // The same item is offered once per tablet, making one link row for each.
        InterTabletHelper.createBy(item.getUuid(), item, Fixtures.tablet);
        InterTabletHelper.createBy(item.getUuid(), item, other);
        TabletSynchroDataTabletDAO dao = TabletSynchroDataTabletDAO.getInstance();
        // Sets the flag to true on the other tablet's link only; the base tablet's link keeps its
        // own, as the two asserts below show.
        dao.isToSynchronized(item.getUuid(), true, other);

        // Two rows for one uuid: one link per tablet, not one shared row.
        assertEquals(2, dao.findInterTabletDataByUuid(UUID.fromString(item.getUuid())).size());
        assertFalse(dao.findByUuidAndTablet(item.getUuid(), Fixtures.tablet).isNeedsUpdate());
        assertTrue(dao.findByUuidAndTablet(item.getUuid(), other).isNeedsUpdate());
    }

    /** An element of the list; linkActive null means not linked to the section. */
    private Element element(String label, boolean active, Boolean linkActive, String codeClient) throws Exception {
        // The element is saved before the link so that the link can refer to it; elements all
        // share the test's list and the base client.
        Element element = new Element();
        element.setLabel(label);
        element.setActive(active);
        element.setCodeClient(codeClient);
        element.setClient(Fixtures.client);
        element.setElementList(elementList);
        ElementDAO.getInstance().createOrUpdate(element);
        // null skips the link, so false (an inactive link) and null (no link) give different rows.
        if (linkActive != null) {
            ElementSection link = new ElementSection();
            link.setElement(element);
            link.setSection(section);
            link.setActive(linkActive);
            ElementSectionDAO.getInstance().createOrUpdate(link);
        }
        return element;
    }

    private static String labels(List<Element> elements) {
        StringBuilder result = new StringBuilder();
        for (Element element : elements) {
            // A separator goes before every label but the first, so Milk then Flour gives "[Milk,
            // Flour]" and an empty list gives "[]".
            result.append(result.length() == 0 ? "" : ", ").append(element.getLabel());
        }
        return "[" + result + "]";
    }

    /** A second tablet of the same site. */
    private static Tablet otherTablet() throws Exception {
        Tablet other = new Tablet();
        // Id 30 and serial TAB-2 differ from the base tablet's 3 and TAB-1.
        other.setId(30L);
        other.setSerialNumber("TAB-2");
        other.setSite(Fixtures.site);
        other.setCreationDate(new Date());
        TabletDAO.getInstance().createOrUpdate(other);
        return other;
    }
}
