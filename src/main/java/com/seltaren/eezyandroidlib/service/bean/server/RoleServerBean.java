/*
 * Carries a Role's id, name, code and active flag between the server and the local entity, in the
 * same way as the permission bean.
 */
package com.seltaren.eezyandroidlib.service.bean.server;

import com.seltaren.eezyandroidlib.bean.Role;

public class RoleServerBean extends AbstractServerBean<Role> {
	private Long id;
	private String name;
	private String code;
	private boolean active;

	public RoleServerBean() {
	}

	@Override
	public void fill(Role entity) {
		this.id = entity.getId();
		this.name = entity.getName();
		this.code = entity.getCode();
		this.active = entity.isActive();
	}

	/**
	 * A new Role gets the server's id, then update copies name, code and active; update alone
	 * never changes the id of a Role already stored.
	 */
	@Override
	public Role create() {
		Role entity = new Role();
		entity.setId(id);
		return update(entity);
	}

	@Override
	public Role update(Role entity) {
		entity.setName(name);
		entity.setCode(code);
		entity.setActive(active);
		return entity;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
