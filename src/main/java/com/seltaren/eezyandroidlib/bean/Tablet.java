/*
 * Row in core_tablet for one device, identified by a unique serial number, tied to a required Site
 * and holding a revision counter as a long.
 */
package com.seltaren.eezyandroidlib.bean;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable (tableName="core_tablet")
public class Tablet extends AbstractAuditedEntity
{
	public static final String SITE_ID_COLUMN = "site_id";
	public static final String SERIALNUMBER_COLUMN = "serialnumber";
	
	// The unique constraint makes a second tablet with the same serial number fail on insert.
	@DatabaseField (canBeNull = false, dataType = DataType.STRING, unique = true)
	private String serialNumber;
	
	// A primitive long, so a new Tablet starts at revision 0 until setCurrentRevision is called.
	@DatabaseField (canBeNull = false, dataType = DataType.LONG)
	private long currentRevision;

	// foreignAutoRefresh makes ORMLite load the whole Site when a tablet is read, not just its id.
	@DatabaseField (canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = SITE_ID_COLUMN)
	private Site site;

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public Site getSite()
	{
		return site;
	}

	
	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public void setSite(Site site)
	{
		this.site = site;
	}

	public long getCurrentRevision()
	{
		return currentRevision;
	}

	public void setCurrentRevision(long currentRevision)
	{
		this.currentRevision = currentRevision;
	}
}
