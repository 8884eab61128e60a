/*
 * ORMLite entity for the core_site table: code, name, an optional description and a sensitive
 * flag, tied to the Client it belongs to; the accessors only copy values.
 */
package com.seltaren.eezyandroidlib.bean;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A site of a client, where the tablet is used.
 */
@DatabaseTable (tableName = "core_site")
public class Site extends AbstractAuditedEntity
{
	@DatabaseField (canBeNull = false, dataType = DataType.STRING)
	private String code;

	@DatabaseField (canBeNull = false, dataType = DataType.STRING)
	private String name;

	// LONG_STRING maps to a text column without the default string length limit, and this is the
	// only nullable column of the table.
	@DatabaseField (dataType = DataType.LONG_STRING)
	private String description;

	@DatabaseField (canBeNull = false, dataType = DataType.BOOLEAN)
	private boolean sensitive;

	// Required; stored as client_id, and foreignAutoRefresh loads the whole Client whenever a site
	// is read.
	@DatabaseField (columnName = "client_id", canBeNull = false, foreign = true, foreignAutoRefresh = true)
	private Client client;

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isSensitive()
	{
		return sensitive;
	}

	public void setSensitive(boolean sensitive)
	{
		this.sensitive = sensitive;
	}

	public Client getClient()
	{
		return client;
	}

	public void setClient(Client client)
	{
		this.client = client;
	}
}
