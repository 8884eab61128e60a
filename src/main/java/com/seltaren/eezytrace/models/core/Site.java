/*
 * Maps one row of the core_site table through ORMLite annotations and exposes its columns and
 * relations through plain accessors. Scalar fields and foreign keys are stored as columns. Foreign
 * objects are reloaded from their own tables whenever a site is read. The annotated collections
 * are filled by ORMLite from rows whose foreign key points back at this site. The List fields
 * without annotations are not persisted by ORMLite and hold only what callers put into them.
 */
package com.seltaren.eezytrace.models.core;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.alerts.AlertSites;
import com.seltaren.eezytrace.models.calendar.WorkCalendar;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.printer.SitePrinter;
import com.seltaren.eezytrace.models.printer.TypeRecordPrinterTemplate;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Zone;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Site Model
 */
@DatabaseTable(tableName = Site.TABLE_NAME)
public class Site extends AbstractAuditedEntity {

	/**
	 * These table and column-name constants are the values the annotations below use, so queries
	 * elsewhere can name the same columns, and changing one here changes the schema mapping.
	 */
	public static final String TABLE_NAME = "core_site";
	public static final String CLIENT_ID_FIELD_NAME = "client_id";
	public static final String GROUP_ID_FIELD_NAME = "group_id";
	public static final String SITE_FATHER_ID_FIELD_NAME = "site_father_id";
	public static final String SITE_TYPE_ID_FIELD_NAME = "site_type_id";
	public static final String CALENDAR_FIELD = "calendar";
	public static final String CALENDAR_JOIN_COLUMN = "calendar_id";

	/**
	 * Code and name are NOT NULL columns, so both must be set before the site is created in the
	 * database.
	 */
	@DatabaseField (canBeNull = false, dataType = DataType.STRING)
	private String code;

	@DatabaseField (canBeNull = false, dataType = DataType.STRING)
	private String name;

	/**
	 * LONG_STRING maps to a long text column, so descriptions are not held to the length of a
	 * plain string column.
	 */
	@DatabaseField (canBeNull = true, dataType = DataType.LONG_STRING)
	private String description;

	/**
	 * Only the site type id is stored. With foreignAutoRefresh, ORMLite queries the SiteType row
	 * whenever a Site is loaded, so the getter returns a filled object rather than one holding
	 * only the id.
	 */
	@DatabaseField (canBeNull = false, columnName = SITE_TYPE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
	private SiteType type;

	@DatabaseField (canBeNull = false, columnName = CLIENT_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
	private Client client;

	/**
	 * This self-reference builds a tree of sites, and null marks a top-level site. Each loaded
	 * site also loads its father. ORMLite caps how deep such chained refreshes go, so an ancestor
	 * several levels up may hold only its id.
	 */
	@DatabaseField(canBeNull = true, columnName = SITE_FATHER_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
	private Site father;

	/**
	 * This is an optional link to a grouping, and the grouping's sites collection is read back
	 * through this group_id column.
	 */
	@DatabaseField (canBeNull = true, columnName = GROUP_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
	private SitesGrouping group;

	/**
	 * These list fields carry no ORMLite annotation, so they are neither written to nor read from
	 * core_site. They start empty on every instance, including ones loaded from the database.
	 */
	private List<Meals> meals = new ArrayList<Meals>();

	private List<Thing> things = new ArrayList<Thing>();

	private List<Residual> residuals = new ArrayList<Residual>();

	private List<Feedstock> feedstocks = new ArrayList<Feedstock>();

	private List<Supplier> suppliers = new ArrayList<Supplier>();

	private List<User> users = new ArrayList<User>();

	private List<TypeRecord> typeRecords = new ArrayList<TypeRecord>();

	/**
	 * These are lazy foreign collections. Once a site is loaded, ORMLite replaces the empty list
	 * with a collection that queries the child rows pointing at this site, ordered by ascending
	 * id, each time it is iterated. On a new, unsaved site it stays the plain empty list.
	 */
	@ForeignCollectionField(eager = false, orderAscending = true, orderColumnName = "id")
    private Collection<Zone> zones = new ArrayList<Zone>();

	@ForeignCollectionField(eager = false, orderAscending = true, orderColumnName = "id")
    private Collection<Tablet> tablets = new ArrayList<Tablet>();

	@ForeignCollectionField(eager = false, orderAscending = true, orderColumnName = "id")
    private Collection<Section> sections = new ArrayList<Section>();

	@ForeignCollectionField(eager = false, orderAscending = true, orderColumnName = "id")
	private Collection<SitePrinter> sitePrinters = new ArrayList<SitePrinter>();

	@ForeignCollectionField(eager = false, orderAscending = true, orderColumnName = "id")
	private Collection<TypeRecordPrinterTemplate> typeRecordPrinterTemplates = new ArrayList<TypeRecordPrinterTemplate>();

	/**
	 * Only an order column is given here, so this collection uses ORMLite's default non-eager
	 * loading, like the collections above.
	 */
	@ForeignCollectionField(orderColumnName = "id")
	private Collection<AlertSites> alertSites = new ArrayList<AlertSites>();

    /**
     * Because this is a primitive long, a new site starts at revision 0 until setRevision is
     * called.
     */
    @DatabaseField(dataType = DataType.LONG)
    private long revision;

	/**
	 * The working calendar is optional. It is joined through calendar_id and, like the other
	 * foreign fields, is refreshed when the site loads.
	 */
	@DatabaseField(canBeNull = true, columnName = CALENDAR_JOIN_COLUMN, foreign = true, foreignAutoRefresh = true)
	private WorkCalendar calendar;


	// Getters / Setters
	public void setCode(final String code) {
		this.code = code;
	}

	public void setGroup(final SitesGrouping group) {
		this.group = group;
	}

	public String getCode() {
		return this.code;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public SiteType getType() {
		return this.type;
	}

	public Client getClient() {
		return this.client;
	}

	/**
	 * This returns whatever the auto-refresh filled in, or null for a top-level site.
	 */
	public Site getFather() {
		return this.father;
	}

	public Collection<Tablet> getTablets() {
		return this.tablets;
	}

	public List<User> getUsers() {
		return this.users;
	}

	public List<TypeRecord> getTypeRecords() {
		return this.typeRecords;
	}

	public List<Supplier> getSuppliers() {
		return this.suppliers;
	}

	public Collection<Zone> getZones() {
		return this.zones;
	}

	public List<Feedstock> getFeedstocks() {
		return this.feedstocks;
	}

	public List<Meals> getMeals() {
		return this.meals;
	}

	public List<Residual> getResiduals() {
		return this.residuals;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setType(final SiteType siteType) {
		this.type = siteType;
	}

	public void setClient(final Client client) {
		this.client = client;
	}

	public void setFather(final Site father) {
		this.father = father;
	}

	/**
	 * The private collection setters can be called only from inside this class. Outside code can
	 * still change the contents through the getters, which hand out the live collections rather
	 * than copies.
	 */
	private void setTablets(final Collection<Tablet> tablets) {
		this.tablets = tablets;
	}

	private void setUsers(final List<User> users) {
		this.users = users;
	}

	private void setTypeRecords(final List<TypeRecord> typeRecords) {
		this.typeRecords = typeRecords;
	}

	private void setSuppliers(final List<Supplier> suppliers) {
		this.suppliers = suppliers;
	}

	private void setZones(final Collection<Zone> zones) {
		this.zones = zones;
	}

	private void setFeedstocks(final List<Feedstock> feedstocks) {
		this.feedstocks = feedstocks;
	}

	private void setMeals(final List<Meals> meals) {
		this.meals = meals;
	}

	private void setResiduals(final List<Residual> residuals) {
		this.residuals = residuals;
	}

	public SitesGrouping getGroup() {
		return this.group;
	}

	public long getRevision() {
		return this.revision;
	}

	public void setRevision(final long revision) {
		this.revision = revision;
	}

    public List<Thing> getThings() {
        return this.things;
    }

    public void setThings(final List<Thing> things) {
        this.things = things;
    }

    public Collection<Section> getSections() {
        return this.sections;
    }

    public void setSections(final Collection<Section> sections) {
	    this.sections = sections;
    }

	public WorkCalendar getCalendar() {
		return this.calendar;
	}

	public void setCalendar(final WorkCalendar calendar) {
		this.calendar = calendar;
	}

	public Collection<SitePrinter> getSitePrinters() {
		return sitePrinters;
	}

	public void setSitePrinters(final Collection<SitePrinter> sitePrinters) {
		this.sitePrinters = sitePrinters;
	}

	public Collection<TypeRecordPrinterTemplate> getTypeRecordPrinterTemplates() {
		return typeRecordPrinterTemplates;
	}

	public void setTypeRecordPrinterTemplates(final Collection<TypeRecordPrinterTemplate> typeRecordPrinterTemplates) {
		this.typeRecordPrinterTemplates = typeRecordPrinterTemplates;
	}

	public Collection<AlertSites> getAlertSites() {
		return alertSites;
	}

	public void setAlertSites(final Collection<AlertSites> alertSites) {
		this.alertSites = alertSites;
	}

}
