/*
 * Join row in core_site_employees linking a Site to an Employee, with both links fixed at
 * construction and no setters.
 */
package com.seltaren.eezyandroidlib.bean;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable (tableName = "core_site_employees")
public class SiteEmployee extends AbstractAuditedEntity
{
	public static final String SITE_ID_COLUMN = "site_id";
	public static final String EMPLOYEE_ID_COLUMN = "employee_id";
	
	// Only the site's id is stored, so read rows carry a Site with just its id filled.
	@DatabaseField(columnName = SITE_ID_COLUMN, foreign = true)
	private Site site;
	
	@DatabaseField(columnName = EMPLOYEE_ID_COLUMN, foreign = true)
	private Employee employee;
	
	// Private no-arg constructor that ORMLite uses by reflection when it reads rows.
	@SuppressWarnings("unused")
	private SiteEmployee()
	{
	}
	
	public SiteEmployee(Site site, Employee employee)
	{
		this();
		
		this.site = site;
		this.employee = employee;
	}
	
	public Site getSite()
	{
		return site;
	}

	public Employee getEmployee()
	{
		return employee;
	}
}
