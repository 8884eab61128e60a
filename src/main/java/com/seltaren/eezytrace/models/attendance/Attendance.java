/*
 * Persists, through ORMLite, one attendance entry: its state, the day it applies to, a
 * modification timestamp, six Element references, the tablet, site, client and section it belongs
 * to, and the AttendanceRecord rows that point back to it. Instances come either from the empty
 * constructor, used when reading rows, or from a ConviveBean. The bean path copies the Element
 * references, chooses the date and marks the entry checked. State, lastModifiedDate, tablet, site
 * and client are non-null columns, so they must be set through setters before the row is created.
 * The indexed updated flag is left out of JSON output.
 */
package com.seltaren.eezytrace.models.attendance;

import com.seltaren.eezytrace.beans.convive.ConviveBean;
import com.seltaren.eezytrace.common.enums.EnumAttendanceState;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.element.Element;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = "attendance")
public class Attendance extends AbstractDataEntity {

    public static final String TABLE_NAME = "attendance";
    public static final String UPDATED_FIELD = "updated";
    public static final String STATE_COLUMN_NAME = "state";
    public static final String CONSOMMATION_DATE_COLUMN_NAME = "consommation_date";
    public static final String LAST_MODIFIED_DATE_COLUMN_NAME = "last_modified_date";
    public static final String INSTITUTION_ID_COLUMN_NAME = "institution_id";
    public static final String PRESTATION_ID_COLUMN_NAME = "prestation_id";
    public static final String ATTENDANCE_ID_COLUMN_NAME = "attendance_id";
    public static final String GUEST_ID_COLUMN_NAME = "guest_id";
    public static final String VARIANT_ID_COLUMN_NAME = "variant_id";
    public static final String CHECKED_FIELD_NAME = "checked";
    public static final String TABLET_ID_COLUMN_NAME = "tablet_id";
    public static final String SITE_ID_COLUMN_NAME = "site_id";
    public static final String CLIENT_ID_FIELD_NAME = "client_id";
    public static final String SECTION_ID_COLUMN_NAME = "section_id";
    public static final String RESERVATION_ID_COLUMN_NAME = "reservation_id";

    /**
     * Jackson skips this field when serialising, so the flag stays in the database and never
     * reaches JSON clients.
     */
    @JsonIgnore
    @DatabaseField(columnName = UPDATED_FIELD, canBeNull = false, dataType = DataType.BOOLEAN, index = true)
    protected boolean updated = false;

    /**
     * ENUM_STRING stores the constant's name as text. Renaming an EnumAttendanceState constant
     * therefore leaves existing rows holding a name that no longer matches.
     */
    @DatabaseField(columnName = STATE_COLUMN_NAME, canBeNull = false, dataType = DataType.ENUM_STRING, index = true)
    private EnumAttendanceState state;

    /**
     * Stored as text in yyyy-MM-dd form, so only the day survives. A Date holding 14:30 is written
     * as its year-month-day and reads back with no time part.
     */
    @DatabaseField(columnName = CONSOMMATION_DATE_COLUMN_NAME, canBeNull = false, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    private Date consommationDate;

    /**
     * Unlike consommationDate, this column uses DataType.DATE and keeps the full timestamp.
     */
    @DatabaseField(columnName = LAST_MODIFIED_DATE_COLUMN_NAME, canBeNull = false, dataType = DataType.DATE)
    private Date lastModifiedDate;

    /**
     * Institution, prestation and guest are required. Attendance, variant and reservation may be
     * null. All six are refreshed only one level deep, so their own foreign fields hold just ids.
     */
    @DatabaseField(columnName = INSTITUTION_ID_COLUMN_NAME, canBeNull = false, maxForeignAutoRefreshLevel = 1, foreignAutoRefresh = true, foreign = true, index = true)
    private Element institution;
    @DatabaseField(columnName = PRESTATION_ID_COLUMN_NAME, canBeNull = false, maxForeignAutoRefreshLevel = 1, foreignAutoRefresh = true, foreign = true, index = true)
    private Element prestation;
    @DatabaseField(columnName = ATTENDANCE_ID_COLUMN_NAME, foreignAutoRefresh = true, foreign = true, maxForeignAutoRefreshLevel = 1, index = true)
    private Element attendance;
    @DatabaseField(columnName = GUEST_ID_COLUMN_NAME, canBeNull = false, maxForeignAutoRefreshLevel = 1, foreignAutoRefresh = true, foreign = true, index = true)
    private Element guest;
    @DatabaseField(columnName = VARIANT_ID_COLUMN_NAME, foreignAutoRefresh = true, foreign = true, maxForeignAutoRefreshLevel = 1, index = true)
    private Element variant;
    @DatabaseField(columnName = RESERVATION_ID_COLUMN_NAME, foreignAutoRefresh = true, foreign = true, maxForeignAutoRefreshLevel = 1, index = true)
    private Element reservation;

    /**
     * Defaults to false for rows built empty; the ConviveBean constructor sets it to true.
     */
    @DatabaseField(columnName = CHECKED_FIELD_NAME, canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean checked = false;


    /**
     * The ConviveBean constructor does not set tablet, site or client, yet each column is
     * non-null.
     */
    @DatabaseField(columnName = TABLET_ID_COLUMN_NAME, canBeNull = false, foreignAutoRefresh = true, foreign = true)
    private Tablet tablet;

    @DatabaseField(columnName = SITE_ID_COLUMN_NAME, canBeNull = false, foreignAutoRefresh = true, foreign = true)
    private Site site;

    /**
     * Linked through the attendance field of AttendanceRecord. For loaded rows, ORMLite replaces
     * this ArrayList with its own collection of the records pointing here. The ArrayList only
     * serves objects that have not been read from the database.
     */
    @ForeignCollectionField(foreignFieldName = "attendance")
    private Collection<AttendanceRecord> attendanceRecords = new ArrayList<AttendanceRecord>();

    @DatabaseField(columnName = CLIENT_ID_FIELD_NAME, canBeNull = false, foreignAutoRefresh = true, foreign = true)
    private Client client;

    /**
     * Section is the one location reference that may be null. It is indexed for lookups by
     * section.
     */
    @DatabaseField(columnName = SECTION_ID_COLUMN_NAME, foreignAutoRefresh = true, foreign = true, index = true)
    private Section section;

    /**
     * ORMLite needs this no-argument constructor to create instances when reading rows.
     */
    public Attendance() {

    }
    /**
     * The bean must be non-null. When its attendance date is null, dateAttendanceByDefault is used
     * instead. For example, a bean without a date and a default of today yields today, which is
     * stored as its yyyy-MM-dd day. The Element references are copied as they are, nulls included.
     */
    public Attendance(ConviveBean bean, Date dateAttendanceByDefault) throws PlatformException {
        this();
        if(bean.getAttendanceDate()==null) {
            this.consommationDate = dateAttendanceByDefault ;
        }else {
            this.consommationDate = bean.getAttendanceDate();
        }
        this.institution = bean.getInstitution();
        this.prestation = bean.getPrestation();
        this.attendance = bean.getAttendance();
        this.guest = bean.getConvive();
        this.variant = bean.getVariant();
        this.reservation = bean.getReservation();
        this.checked = true;
    }

    public EnumAttendanceState getState() {
        return this.state;
    }

    public void setState(EnumAttendanceState state) {
        this.state = state;
    }

    public Date getConsommationDate() {
        return this.consommationDate;
    }

    public void setConsommationDate(Date consommationDate) {
        this.consommationDate = consommationDate;
    }

    public Element getInstitution() {
        return this.institution;
    }

    public void setInstitution(Element institution) {
        this.institution = institution;
    }

    public Element getPrestation() {
        return this.prestation;
    }

    public void setPrestation(Element prestation) {
        this.prestation = prestation;
    }

    public Element getAttendance() {
        return this.attendance;
    }

    public void setAttendance(Element attendance) {
        this.attendance = attendance;
    }

    public Element getGuest() {
        return this.guest;
    }

    public void setGuest(Element guest) {
        this.guest = guest;
    }

    public Element getVariant() {
        return this.variant;
    }

    public void setVariant(Element variant) {
        this.variant = variant;
    }

    public Element getReservation() {
        return reservation;
    }

    public void setReservation(Element reservation) {
        this.reservation = reservation;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isUpdated() {
        return this.updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Site getSite() {
        return this.site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public Tablet getTablet() {
        return tablet;
    }

    public void setTablet(Tablet tablet) {
        this.tablet = tablet;
    }

    public Collection<AttendanceRecord> getAttendanceRecords() {
        return attendanceRecords;
    }

    /**
     * Which records belong to this entry is decided by each AttendanceRecord's attendance field,
     * not by the collection assigned here.
     */
    public void setAttendanceRecords(Collection<AttendanceRecord> attendanceRecords) {
        this.attendanceRecords = attendanceRecords;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }
}
