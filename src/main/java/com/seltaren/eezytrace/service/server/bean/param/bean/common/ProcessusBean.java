/*
 * Copies a Processus's label, code, color, icon id and position into this bean and back onto an
 * entity in update.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.common;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.IconDAO;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

/**
 * Flat form of a Processus. The icon is held by id and looked up again in update.
 */
public class ProcessusBean extends AbstractAuditedBean<Processus> {

	private String label;
	private String code;
	private String color;
	private Long icon;
	/**
	 * Primitive int, so a bean whose position was never set carries 0 rather than null, and update
	 * then writes 0.
	 */
	private int position;

	@Override
	public void fill(Processus entity) throws PlatformException {
		super.fill(entity);
		label = entity.getLabel();
		code = entity.getCode();
		color = entity.getColor();
		// With no icon the id stays null, which update reads as leaving the icon as it is.
		if (entity.getIcon() != null) icon = entity.getIcon().getId();
		position = entity.getPosition();
	}

	@Override
	public Processus update(Processus entity) throws PlatformException {
		// Label, code, color and position always overwrite the entity; only the icon is guarded by
		// a null check.
		Processus result = super.update(entity);
		result.setLabel(label);
		result.setCode(code);
		result.setColor(color);
		// The icon is found by id through IconDAO, so it must already be stored here for the link
		// to be set.
		if (icon != null) result.setIcon(IconDAO.getInstance().findById(icon));
		result.setPosition(position);
		return result;
	}

	@Override
	protected Processus newInstance() throws PlatformException {
		return new Processus();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public Long getIcon() {
		return icon;
	}

	public void setIcon(Long icon) {
		this.icon = icon;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
