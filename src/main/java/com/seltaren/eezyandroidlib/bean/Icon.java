package com.seltaren.eezyandroidlib.bean;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * An icon file of the server, downloaded to the tablet by its name.
 */
@DatabaseTable (tableName = "core_icon")
public class Icon extends AbstractAuditedEntity
{
	@DatabaseField (canBeNull = false, dataType = DataType.STRING)
	private String name;

	@DatabaseField (canBeNull = false, dataType = DataType.BOOLEAN)
	private boolean downloaded;

	@DatabaseField (dataType = DataType.DATE)
	private Date downloadDate;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDownloaded(boolean downloaded)
	{
		this.downloaded = downloaded;
	}

	public void setDownloadDate(Date downloadDate)
	{
		this.downloadDate = downloadDate;
	}
}
