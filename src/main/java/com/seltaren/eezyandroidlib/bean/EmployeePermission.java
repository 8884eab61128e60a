/*
 * Join row in core_employee_permission linking one Employee to one Permission through two
 * foreign-key columns, with audit fields from AbstractAuditedEntity. The public constructor sets
 * both links, and the setters can replace either one later.
 */
package com.seltaren.eezyandroidlib.bean;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable (tableName = "core_employee_permission")
public class EmployeePermission extends AbstractAuditedEntity
{
	public static final String EMPLOYEE_ID_COLUMN = "employee_id";
	public static final String PERMISSION_ID_COLUMN = "permission_id";

	// Only the employee's id is stored, so a row read back has an Employee with just that id
	// filled.
	@DatabaseField(foreign = true, columnName = EMPLOYEE_ID_COLUMN)
	private Employee employee;

	@DatabaseField(foreign = true, columnName = PERMISSION_ID_COLUMN)
	private Permission permission;
	
	// Private no-arg constructor that ORMLite calls by reflection when it reads rows.
	@SuppressWarnings("unused")
	private EmployeePermission()
	{
	}
	
	public EmployeePermission(Employee employee, Permission permission)
	{
		this();
		
		this.employee = employee;
		this.permission = permission;
	}
	
	public Permission getPermission()
	{
		return permission;
	}

	public Employee getEmployee()
	{
		return employee;
	}
	
	public void setPermission(Permission permission)
	{
		this.permission = permission;
	}

	public void setEmployee(Employee employee)
	{
		this.employee = employee;
	}
}
