/*
 * Maps one device registered to a site to the core_tablet table. It holds the device's serial
 * number, its lifecycle and synchronization dates, a revision counter, an hmac value, an upgrade
 * flag and the alerts whose rows point at it. Fields are plain columns or foreign links read and
 * written through simple accessors, and the class keeps no logic of its own.
 */
package com.seltaren.eezytrace.models.core;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.alert.TabletAlert;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;

@DatabaseTable (tableName = Tablet.TABLE_NAME)
public class Tablet extends AbstractAuditedEntity {

	// These are column-name constants for use in queries. The site_id and hmac constants are also
	// the columnName values of their annotated fields, so renaming one renames the column.
	public static final String TABLE_NAME = "core_tablet";
	public static final String SERIALNUMBER_FIELD_NAME = "serialnumber";
	public static final String LAST_SYNCHRONIZATION_DATE_FIELD_NAME = "lastSynchronizationDate";
	public static final String SITE_ID_FIELD_NAME = "site_id";
	public static final String HMAC_COLUMN = "hmac";

	// The column is unique and NOT NULL, so inserting a second tablet with the same serial number
	// fails at the database and the serial identifies one device.
	@DatabaseField (canBeNull = false, dataType = DataType.STRING, unique = true)
	private String serialNumber;

	// Every tablet needs a site, and loading a tablet also loads that site. The site's tablets
	// collection is read back through this site_id column.
	@DatabaseField (canBeNull = false, columnName = SITE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
	private Site site;

	@DatabaseField (dataType = DataType.DATE)
	private Date initDate;

	@DatabaseField (dataType = DataType.DATE)
	private Date lastUpdateDate;

	@DatabaseField (dataType = DataType.DATE)
	private Date lastSynchronizationDate;

	// creationDate and currentRevision are required columns. creationDate must be set before
	// insert, while the primitive currentRevision defaults to 0.
	@DatabaseField (canBeNull = false, dataType = DataType.DATE)
	private Date creationDate;

	@DatabaseField (canBeNull = false, dataType = DataType.LONG)
	private long currentRevision;

	// With no dataType given, ORMLite derives the column type from the String field, and the value
	// may be null.
	@DatabaseField(columnName = HMAC_COLUMN)
	private String hmac;

	// There is no initializer, so this is null on a new tablet until ORMLite sets it when the row
	// is loaded.
	@ForeignCollectionField(orderColumnName = "id")
	private Collection<TabletAlert> tabletAlerts;


	// The flag defaults to false on new instances, so the NOT NULL column always gets a value.
	// upgradeRequiredDate is a separate nullable column that this flag's setter does not touch.
	@DatabaseField (canBeNull = false, dataType = DataType.BOOLEAN)
	private boolean upgradeRequired = false;

	@DatabaseField (dataType = DataType.DATE)
	private Date upgradeRequiredDate;



	public String getSerialNumber() {
		return serialNumber;
	}

	public Site getSite() {
		return site;
	}

	public Date getInitDate() {
		return initDate;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public Date getLastSynchronizationDate() {
		return lastSynchronizationDate;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setSerialNumber(final String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSite(final Site site) {
		this.site = site;
	}

	public void setInitDate(final Date initDate) {
		this.initDate = initDate;
	}

	public void setLastUpdateDate(final Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public void setLastSynchronizationDate(final Date lastSynchronizationDate) {
		this.lastSynchronizationDate = lastSynchronizationDate;
	}

	public void setCreationDate(final Date creationDate) {
		this.creationDate = creationDate;
	}

	public long getCurrentRevision() {
		return this.currentRevision;
	}

	public void setCurrentRevision(final long currentRevision) {
		this.currentRevision = currentRevision;
	}

	public Collection<TabletAlert> getTabletAlerts() {
		return tabletAlerts;
	}

	public void setTabletAlerts(final Collection<TabletAlert> tabletAlerts) {
		this.tabletAlerts = tabletAlerts;
	}

	public boolean isUpgradeRequired() {
		return upgradeRequired;
	}

	public void setUpgradeRequired(final boolean upgradeRequired) {
		this.upgradeRequired = upgradeRequired;
	}

	public Date getUpgradeRequiredDate() {
		return upgradeRequiredDate;
	}

	public void setUpgradeRequiredDate(final Date upgradeRequiredDate) {
		this.upgradeRequiredDate = upgradeRequiredDate;
	}

	public String getHmac() {
		return hmac;
	}

	public void setHmac(final String hmac) {
		this.hmac = hmac;
	}

}
