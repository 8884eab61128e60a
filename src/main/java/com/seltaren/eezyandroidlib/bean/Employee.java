/*
 * ORMLite entity for the core_employee table, adding name, tablet access and password fields to
 * the audited base entity; its getters and setters only copy values.
 */
package com.seltaren.eezyandroidlib.bean;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An employee who may log on the tablet.
 */
@DatabaseTable (tableName = "core_employee")
public class Employee extends AbstractAuditedEntity
{
	// No column name is given, so the column is named after the field; null is refused.
	@DatabaseField (canBeNull = false, dataType = DataType.STRING)
	private String firstName;

	@DatabaseField (canBeNull = false, dataType = DataType.STRING)
	private String lastName;

	@DatabaseField (columnName = "access_tablet", canBeNull = false, dataType = DataType.BOOLEAN)
	private boolean accessTablet;

	// Stored as an id in password_info_id and allowed to be null; foreignAutoRefresh loads the
	// full PasswordInfo row whenever an employee is read.
	@DatabaseField (columnName = "password_info_id", foreign = true, foreignAutoRefresh = true)
	private PasswordInfo passwordInfo;

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public boolean isAccessTablet()
	{
		return accessTablet;
	}

	public void setAccessTablet(boolean accessTablet)
	{
		this.accessTablet = accessTablet;
	}

	public PasswordInfo getPasswordInfo()
	{
		return passwordInfo;
	}

	public void setPasswordInfo(PasswordInfo passwordInfo)
	{
		this.passwordInfo = passwordInfo;
	}
}
