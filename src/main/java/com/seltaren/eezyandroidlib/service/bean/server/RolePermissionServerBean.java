/*
 * Converts a RolePermission link to and from a flat form that holds the role and the permission as
 * numeric ids rather than objects. fill flattens an existing entity into the fields. create builds
 * a new entity by looking both ids up through the DAO singletons. update copies only the active
 * flag onto an entity it is given.
 */
package com.seltaren.eezyandroidlib.service.bean.server;

import com.seltaren.eezyandroidlib.bean.Permission;
import com.seltaren.eezyandroidlib.bean.Role;
import com.seltaren.eezyandroidlib.bean.RolePermission;
import com.seltaren.eezyandroidlib.database.dao.PermissionDAO;
import com.seltaren.eezyandroidlib.database.dao.RoleDAO;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.seltaren.eezyandroidlib.exception.PlatformException;

public class RolePermissionServerBean extends AbstractServerBean<RolePermission>{
	private Long id;
	private Long role;
	private Long permission;
	private boolean active;

	public RolePermissionServerBean() {
		
	}
	
	public RolePermissionServerBean(RolePermission entity) throws PlatformException {
		super(entity);
	}

	@Override
	public void fill(RolePermission entity) {
		this.id = entity.getId();
		// The entity must already have a role and a permission attached, or this dereference
		// throws NullPointerException.
		this.role = entity.getRole().getId();
		this.permission = entity.getPermission().getId();
		this.active = entity.isActive();
	}

	@Override
	public RolePermission create() {
		Role roleBean = null;
		Permission permissionBean = null;
		try {
			roleBean = RoleDAO.getInstance().findById(role);
			// The catch below handles only DatabaseException, so this IllegalArgumentException
			// reaches the caller as it is.
			if(roleBean == null)
				throw new IllegalArgumentException("Role with id " + role + " does not exists or has been deleted.");
			permissionBean = PermissionDAO.getInstance().findById(permission);
			if(permissionBean == null)
				throw new IllegalArgumentException("Permission with id " + permission + " does not exists or has been deleted.");
		} catch (DatabaseException e) {
			mLogger.error("Error in search bean.", e);
			// After logging, a database failure is rethrown unchecked, so create needs no throws
			// clause.
			throw new IllegalStateException("Error in search bean.", e);
		}
		RolePermission entity = new RolePermission(roleBean, permissionBean);
		entity.setActive(this.active);
		entity.setId(this.id);
		return entity;
	}

	@Override
	public RolePermission update(RolePermission entity) {
		entity.setActive(this.active);
		return entity;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getRole() {
		return role;
	}

	public void setRole(Long role) {
		this.role = role;
	}

	public Long getPermission() {
		return permission;
	}

	public void setPermission(Long permission) {
		this.permission = permission;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
