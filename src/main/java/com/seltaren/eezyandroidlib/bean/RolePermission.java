/*
 * Join row in core_role_permission linking a Role to a Permission, with both links set only
 * through the public constructor since the class has no setters.
 */
package com.seltaren.eezyandroidlib.bean;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable (tableName = "core_role_permission")
public class RolePermission extends AbstractAuditedEntity
{
	public static final String ROLE_ID_COLUMN = "role_id";
	public static final String PERMISSION_ID_COLUMN = "permission_id";

	// Foreign columns hold ids only, so read rows carry objects with just the id filled.
	@DatabaseField(foreign = true, columnName = ROLE_ID_COLUMN)
	private Role role;

	@DatabaseField(foreign = true, columnName = PERMISSION_ID_COLUMN)
	private Permission permission;
	
	// Private no-arg constructor that ORMLite needs to create instances from rows.
	@SuppressWarnings("unused")
	private RolePermission()
	{
	}
	
	public RolePermission(Role role, Permission permission)
	{
		this();
		
		this.role = role;
		this.permission = permission;
	}
	
	public Permission getPermission()
	{
		return permission;
	}

	public Role getRole()
	{
		return role;
	}

}
