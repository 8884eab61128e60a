/*
 * Join row in core_employee_role linking an Employee to a Role, both set only by the public
 * constructor since the class has no setters.
 */
package com.seltaren.eezyandroidlib.bean;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable (tableName = "core_employee_role")
public class EmployeeRole extends AbstractAuditedEntity
{
	public static final String EMPLOYEE_ID_COLUMN = "employee_id";
	public static final String ROLE_ID_COLUMN = "role_id";

	// Foreign columns store ids only, so read rows carry objects with just the id filled.
	@DatabaseField(foreign = true, columnName = EMPLOYEE_ID_COLUMN)
	private Employee employee;

	@DatabaseField(foreign = true, columnName = ROLE_ID_COLUMN)
	private Role role;
	
	// Private no-arg constructor that ORMLite uses by reflection when it reads rows.
	@SuppressWarnings("unused")
	private EmployeeRole()
	{
	}
	
	public EmployeeRole(Employee employee, Role role)
	{
		this();
		
		this.employee = employee;
		this.role = role;
	}
	
	public Role getRole()
	{
		return role;
	}

	public Employee getEmployee()
	{
		return employee;
	}
}
