/*
 * Base for rows created on the device: each subclass gets a generated local id, an optional server
 * id, a creation date, an optional end date and a random UUID. getId returns the local id, which
 * IEezyBean requires and equals uses, so two instances of one subclass match once both hold the
 * same generated id. The local id is left out of JSON through its own accessors but is still
 * written through getId.
 */
package com.seltaren.eezyandroidlib.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

public abstract class BaseCreatedOnTabletBean implements IEezyBean
{
	public static final String ID_ON_TABLET_COLUMN = "id_on_tablet";
	public static final String ID_ON_SERVER_COLUMN = "id_on_server";
	public static final String CREATION_DATE_COLUMN = "creation_date";
	public static final String UUID_COLUMN = "uuid";
	public static final String END_DATE_COLUMN = "end_date";
	
	/**
	 * Nullable, and only setEndDate changes it here.
	 */
	@DatabaseField(columnName = END_DATE_COLUMN, canBeNull = true, dataType = DataType.DATE)
	protected Date endDate;
	
	/**
	 * ORMLite assigns this when the row is created, so it stays null on a new instance until then,
	 * and equals then falls back to identity.
	 */
	@DatabaseField(columnName = ID_ON_TABLET_COLUMN, dataType = DataType.LONG_OBJ, generatedId = true, canBeNull = false)
	protected Long idOnTablet;
	
	@DatabaseField(columnName = ID_ON_SERVER_COLUMN, dataType = DataType.LONG_OBJ, canBeNull = true)
	protected Long idOnServer = null;

	@DatabaseField(columnName = CREATION_DATE_COLUMN, dataType = DataType.DATE, canBeNull = false)
	protected Date creationDate = new GregorianCalendar().getTime();
	
	@DatabaseField(columnName = UUID_COLUMN, dataType=DataType.UUID, canBeNull=true, index=true)
	protected UUID uuid = UUID.randomUUID();
	
	/**
	 * Jackson writes this as an "id" property even though the idOnTablet accessors are ignored, so
	 * the local id still appears in JSON.
	 */
	public Long getId()
	{
		return this.idOnTablet;
	}
	
	@JsonIgnore
	public Long getIdOnTablet()
	{
		return idOnTablet;
	}

	@JsonIgnore
	public void setIdOnTablet(Long idOnTablet)
	{
		this.idOnTablet = idOnTablet;
	}

	public Long getIdOnServer()
	{
		return idOnServer;
	}

	public void setIdOnServer(Long idOnServer)
	{
		this.idOnServer = idOnServer;
	}

	public Date getCreationDate()
	{
		return creationDate;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	public void setCreationDate(Date creationDate)
	{
		this.creationDate = creationDate;
	}

	public UUID getUuid()
	{
		return uuid;
	}

	public void setUuid(UUID uuid)
	{
		this.uuid = uuid;
	}

	@Override
	public boolean equals(Object o)
	{	
		boolean isEquals = false;
		
		// Only an object of exactly the same runtime class is compared by id, once both have one.
		// Any other object falls back to identity through Object.equals.
		if (o != null && o.getClass() == this.getClass())
		{
			BaseCreatedOnTabletBean other = (BaseCreatedOnTabletBean)o;
			// Long.compareTo on both ids: two instances with id 7 match, and if either id is null
			// only the same instance matches.
			isEquals = this == other || (this.getId() != null && other.getId() != null && this.getId().compareTo(other.getId()) == 0);
		}
		else
		{
			isEquals = super.equals(o);
		}
		
		return isEquals;
	}
}
