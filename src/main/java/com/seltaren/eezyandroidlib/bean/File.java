/*
 * Device-created row in core_file describing a file tied to a Tablet: its name, hash, type, a
 * nullable state and two flags, downloaded and updated. Identity, dates and UUID come from
 * BaseCreatedOnTabletBean, so equality compares local ids. Name, hash, type and tablet are
 * not-null columns, so all four must be set before the row is written.
 */
package com.seltaren.eezyandroidlib.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable (tableName = "core_file")
public class File extends BaseCreatedOnTabletBean
{
	public static final String NAME_COLUMN = "name";
	public static final String HASH_COLUMN = "hash";
	public static final String TYPE_COLUMN = "type";
	public static final String DOWNLOADED_COLUMN = "downloaded";
	// The constant name differs from its value: the foreign key is stored in tablet_id.
	public static final String TABLET_JOIN_COLUMN = "tablet_id";
	public static final String STATE_COLUMN = "state";
	public static final String UPDATED_COLUMN = "updated";
	
	@DatabaseField(columnName = NAME_COLUMN, canBeNull = false, dataType = DataType.STRING)
	private String name;

	@DatabaseField(columnName = HASH_COLUMN, canBeNull = false, dataType = DataType.STRING)
	protected String hash;
	
	@DatabaseField(columnName = TYPE_COLUMN, canBeNull = false, dataType = DataType.STRING)
	protected String type;

	// Starts false on each new instance, and only setDownloaded changes it.
	@DatabaseField(columnName = DOWNLOADED_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
	protected boolean downloaded = false;
	
	// Only the tablet's id is stored, so a read row gets a Tablet with just that id.
	@DatabaseField(columnName = TABLET_JOIN_COLUMN, canBeNull = false, foreign = true)
	protected Tablet tablet;
	
	// The only nullable column declared in this class.
	@DatabaseField(columnName = STATE_COLUMN, canBeNull = true, dataType = DataType.STRING)
	protected String state;

	// Starts false and is set only through setUpdated, independently of downloaded.
	@DatabaseField(columnName = UPDATED_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
	protected boolean updated = false;
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getHash()
	{
		return hash;
	}

	public void setHash(String hash)
	{
		this.hash = hash;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public boolean isDownloaded()
	{
		return downloaded;
	}

	public void setDownloaded(boolean downloaded)
	{
		this.downloaded = downloaded;
	}

	public Tablet getTablet()
	{
		return tablet;
	}

	public void setTablet(Tablet tablet)
	{
		this.tablet = tablet;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public boolean isUpdated()
	{
		return updated;
	}

	public void setUpdated(boolean updated)
	{
		this.updated = updated;
	}
}
