/*
 * Row in core_tablet_last_request recording, for one Tablet and one ServiceTabletLastRequest
 * value, when the last request happened; the date stays null until set. It implements IEezyBean
 * directly and keeps its own id, which is not generated.
 */
package com.seltaren.eezyandroidlib.bean;

import com.seltaren.eezyandroidlib.enumeration.ServiceTabletLastRequest;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable (tableName="core_tablet_last_request")
public class TabletLastRequest implements IEezyBean
{
	public static final String TABLET_ID_COLUMN = "tablet_id";
	public static final String SERVICE_NAME_COLUMN = "service_name";
	public static final String LAST_REQUEST_DATE_COLUMN = "last_request_date";
	
	// Set as id but not generatedId, so setId must give a value before the row is created, and
	// getId returns that value.
	@DatabaseField(canBeNull = false, id = true, dataType = DataType.LONG_OBJ)
	private Long id;

	// foreignAutoRefresh loads the full Tablet on read, and Tablet declares its Site the same way.
	@DatabaseField(columnName = TABLET_ID_COLUMN, canBeNull = false, foreignAutoRefresh = true, foreign = true)
	private Tablet tablet;

	// ENUM_STRING stores the constant's name, so renaming a constant leaves older rows unreadable
	// as that value.
	@DatabaseField(columnName = SERVICE_NAME_COLUMN, canBeNull = false, dataType = DataType.ENUM_STRING)
	private ServiceTabletLastRequest serviceName;

	// Nullable, so a row can exist before any request date is recorded.
	@DatabaseField(columnName = LAST_REQUEST_DATE_COLUMN, canBeNull = true, dataType = DataType.DATE)
	private Date lastRequestDate;

	@Override
	public Long getId()
	{
		return id;
	}

	public Tablet getTablet()
	{
		return tablet;
	}

	public void setTablet(Tablet tablet)
	{
		this.tablet = tablet;
	}

	public ServiceTabletLastRequest getServiceName()
	{
		return serviceName;
	}

	public void setServiceName(ServiceTabletLastRequest serviceName)
	{
		this.serviceName = serviceName;
	}

	public Date getLastRequestDate()
	{
		return lastRequestDate;
	}

	public void setLastRequestDate(Date lastRequestDate)
	{
		this.lastRequestDate = lastRequestDate;
	}

	public void setId(Long id)
	{
		this.id = id;
	}
}
