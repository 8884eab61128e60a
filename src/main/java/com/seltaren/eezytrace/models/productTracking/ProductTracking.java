/*
 * Maps one row of the product_tracking table through ORMLite annotations, tying a meal to the
 * tablet, site, client and section it was handled on, and to the user, record and date that opened
 * and closed it. The public constants hold each column name and, separately, each matching Java
 * field name, as plain strings. When a row is read, ORMLite also fetches tablet, site, client,
 * section, meals and both records, while the two users come back holding only their ids. The
 * convenience constructor derives site and client from the tablet. The other required fields must
 * be set through setters before the row is saved.
 */
package com.seltaren.eezytrace.models.productTracking;

import com.seltaren.eezytrace.common.enums.EnumProductTrackingState;
import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.record.Record;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = ProductTracking.TABLE_NAME)
public class ProductTracking extends AbstractDataEntity {
    public static final String TABLE_NAME = "product_tracking";

    /**
     * Column names as stored in the table. CLIENT_ID_FIELD_NAME and LOT_FIELD_NAME also hold
     * column names, and the annotations below use them as such.
     */
    public static final String DATE_OPEN_COLUMN_NAME = "date_open";
    public static final String MEALS_ID_COLUMN_NAME = "meals_id";
    public static final String RECORD_OPEN_ID_COLUMN_NAME = "record_open_id";
    public static final String DATE_CLOSE_COLUMN_NAME = "date_close";
    public static final String USER_OPEN_ID_COLUMN_NAME = "user_open_id";
    public static final String USER_CLOSE_ID_COLUMN_NAME = "user_close_id";
    public static final String TABLET_ID_COLUMN_NAME = "tablet_id";
    public static final String SECTION_ID_COLUMN_NAME = "section_id";
    public static final String CLIENT_ID_FIELD_NAME = "client_id";
    public static final String SITE_ID_COLUMN_NAME = "site_id";
    public static final String RECORD_CLOSE_ID_COLUMN_NAME = "record_close_id";
    public static final String DATE_DLV_CALCULATE_COLUMN_NAME = "date_dlv_calculate";
    public static final String DATE_DLC_SUPPLIER_COLUMN_NAME = "date_dlc_supplier";
    public static final String DATE_DLV_CATEGORY_COLUMN_NAME = "date_dlv_category";
    public static final String LOT_FIELD_NAME = "lot";
    public static final String LIMIT_RED_COLUMN_NAME = "limit_red";
    public static final String LIMIT_ORANGE_COLUMN_NAME = "limit_orange";

    /**
     * Each of these strings equals the name of a Java field in this class. UPDATED_FIELD and
     * STATE_FIELD_NAME double as column names, since the annotations below pass them as
     * columnName.
     */
    public static final String MEALS_FIELD_NAME = "meals";
    public static final String DATE_OPEN_FIELD_NAME = "dateOpen";
    public static final String USER_OPEN_FIELD_NAME = "userOpen";
    public static final String DATE_DLC_SUPPLIER_FIELD_NAME = "dateDlcSupplier";
    public static final String DATE_DLV_CALCULATE_FIELD_NAME = "dateDlvCalculate";
    public static final String RECORD_OPEN_FIELD_NAME = "recordOpen";
    public static final String RECORD_CLOSE_FIELD_NAME = "recordClose";
    public static final String USER_CLOSE_FIELD_NAME = "userClose";
    public static final String DATE_CLOSE_FIELD_NAME = "dateClose";
    public static final String LIMIT_RED_FIELD_NAME = "limitRed";
    public static final String LIMIT_ORANGE_FIELD_NAME = "limitOrange";
    public static final String DATE_DLV_CATEGORY_FIELD_NAME = "dateDlvCategory";
    public static final String STATE_FIELD_NAME = "state";
    public static final String SITE_FIELD_NAME = "site";
    public static final String SECTION_FIELD_NAME = "section";
    public static final String TABLET_FIELD_NAME = "tablet";
    public static final String UPDATED_FIELD = "updated";


    /**
     * Jackson leaves this property out of JSON in both directions, so it exists only in memory and
     * in the table. Every new instance starts with it false. The named index supports queries that
     * filter on the flag.
     */
    @JsonIgnore
    @DatabaseField(columnName = UPDATED_FIELD, canBeNull = false, dataType = DataType.BOOLEAN, indexName = "product_tracking_updated_idx")
    protected boolean updated = false;

    /**
     * Stored as the enum constant's name text, so rows holding a name that is later renamed no
     * longer match any constant. A new instance starts in ON_GOING.
     */
    @DatabaseField(columnName = STATE_FIELD_NAME, canBeNull = false, dataType = DataType.ENUM_STRING, indexName = "product_tracking_state_idx")
    private EnumProductTrackingState state = EnumProductTrackingState.ON_GOING;

    /**
     * Required link. On read, ORMLite fetches the meal as well, but only one level deep, so the
     * meal's own foreign objects hold just their ids.
     */
    @DatabaseField(columnName = MEALS_ID_COLUMN_NAME, foreign = true, canBeNull = false, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private Meals meals;

    /**
     * Required and fetched with the row. The three-argument constructor derives site and client
     * from this tablet, so the three agree when it is used.
     */
    @DatabaseField(columnName = TABLET_ID_COLUMN_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Tablet tablet;

    @DatabaseField(columnName = SITE_ID_COLUMN_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Site site;

    /**
     * Column is client_id. The constructor fills it from the tablet's site rather than taking it
     * as an argument.
     */
    @DatabaseField(columnName = CLIENT_ID_FIELD_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Client client;

    /**
     * The only location link that may be null. It is indexed for lookups by section.
     */
    @DatabaseField(columnName = SECTION_ID_COLUMN_NAME, foreign = true, foreignAutoRefresh = true, indexName = "product_tracking_section_id_idx")
    private Section section;

    /**
     * Required but not auto-refreshed: after a read, this User holds only its id until it is
     * refreshed through its own DAO.
     */
    @DatabaseField(columnName = USER_OPEN_ID_COLUMN_NAME, canBeNull = false, foreign = true)
    private User userOpen;

    /**
     * Optional. Like userOpen, it is read back with only its id filled in.
     */
    @DatabaseField(columnName = USER_CLOSE_ID_COLUMN_NAME, foreign = true)
    private User userClose;

    /**
     * Required, yet the constructor does not set it, so it must be assigned before insert.
     */
    @DatabaseField(columnName = DATE_OPEN_COLUMN_NAME, canBeNull = false, dataType = DataType.DATE)
    private Date dateOpen;

    @DatabaseField(columnName = DATE_DLV_CATEGORY_COLUMN_NAME, dataType = DataType.DATE)
    private Date dateDlvCategory;

    /**
     * Required and not set by the constructor. On read it is fetched one level deep, and it is
     * indexed for lookups by the opening record.
     */
    @DatabaseField(columnName = RECORD_OPEN_ID_COLUMN_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true, indexName = "product_tracking_record_open_id_idx", maxForeignAutoRefreshLevel = 1)
    private Record recordOpen;

    /**
     * Optional, like userClose and recordClose. This class sets none of the three and does not
     * check that they are set together.
     */
    @DatabaseField(columnName = DATE_CLOSE_COLUMN_NAME, dataType = DataType.DATE)
    private Date dateClose;

    @DatabaseField(columnName = RECORD_CLOSE_ID_COLUMN_NAME, foreign = true, indexName = "product_tracking_record_close_id_idx", foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private Record recordClose;

    @DatabaseField(columnName = DATE_DLV_CALCULATE_COLUMN_NAME, dataType = DataType.DATE)
    private Date dateDlvCalculate;

    @DatabaseField(columnName = DATE_DLC_SUPPLIER_COLUMN_NAME, dataType = DataType.DATE)
    private Date dateDlcSupplier;

    @DatabaseField(columnName = LOT_FIELD_NAME, dataType = DataType.STRING)
    private String lot;

    /**
     * DOUBLE_OBJ keeps null distinct from 0.0, so an unset limit reads back as null. Callers must
     * null-check before unboxing; the same holds for limitOrange.
     */
    @DatabaseField(columnName = LIMIT_RED_COLUMN_NAME, dataType = DataType.DOUBLE_OBJ)
    private Double limitRed;

    @DatabaseField(columnName = LIMIT_ORANGE_COLUMN_NAME, dataType = DataType.DOUBLE_OBJ)
    private Double limitOrange;

    /**
     * ORMLite needs this no-arg constructor to build instances when it reads rows. Fields keep
     * their initializer values, so state is ON_GOING and updated is false.
     */
    public ProductTracking() {
    }

    /**
     * Sets tablet, section and the opening user, then takes the site from the tablet and the
     * client from that site. A null tablet, or a tablet whose site is null, throws
     * NullPointerException. Section may be null. Meals, recordOpen and dateOpen stay null and must
     * be set before insert, because their columns are non-null.
     */
    public ProductTracking(Tablet tablet, Section section, User user) {
        this();
        this.tablet = tablet;
        this.site = tablet.getSite();
        this.client = this.site.getClient();
        this.section = section;
        this.userOpen = user;
    }

    public Meals getMeals() {
        return meals;
    }

    public void setMeals(Meals meals) {
        this.meals = meals;
    }

    public Record getRecordOpen() {
        return recordOpen;
    }

    public void setRecordOpen(Record recordOpen) {
        this.recordOpen = recordOpen;
    }

    public Date getDateOpen() {
        return dateOpen;
    }

    public void setDateOpen(Date dateOpen) {
        this.dateOpen = dateOpen;
    }

    public User getUserOpen() {
        return userOpen;
    }

    public void setUserOpen(User userOpen) {
        this.userOpen = userOpen;
    }

    public Record getRecordClose() {
        return recordClose;
    }

    public void setRecordClose(Record recordClose) {
        this.recordClose = recordClose;
    }

    public Date getDateClose() {
        return dateClose;
    }

    public void setDateClose(Date dateClose) {
        this.dateClose = dateClose;
    }

    public User getUserClose() {
        return userClose;
    }

    public void setUserClose(User userClose) {
        this.userClose = userClose;
    }

    public Date getDateDlvCalculate() {
        return dateDlvCalculate;
    }

    public void setDateDlvCalculate(Date dateDlvCalculate) {
        this.dateDlvCalculate = dateDlvCalculate;
    }

    public Date getDateDlcSupplier() {
        return dateDlcSupplier;
    }

    public void setDateDlcSupplier(Date dateDlcSupplier) {
        this.dateDlcSupplier = dateDlcSupplier;
    }

    public Date getDateDlvCategory() {
        return dateDlvCategory;
    }

    public void setDateDlvCategory(Date dateDlvCategory) {
        this.dateDlvCategory = dateDlvCategory;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public EnumProductTrackingState getState() {
        return state;
    }

    /**
     * Accepts null, but the state column is non-null, so a null state must be replaced before the
     * row is written.
     */
    public void setState(EnumProductTrackingState state) {
        this.state = state;
    }

    public Double getLimitRed() {
        return limitRed;
    }

    public void setLimitRed(Double limitRed) {
        this.limitRed = limitRed;
    }

    public Double getLimitOrange() {
        return limitOrange;
    }

    public void setLimitOrange(Double limitOrange) {
        this.limitOrange = limitOrange;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Site getSite() {
        return site;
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

    public boolean isUpdated() {
        return updated;
    }

    /**
     * Changes only the in-memory flag; the table sees the new value when this entity is next
     * saved.
     */
    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
