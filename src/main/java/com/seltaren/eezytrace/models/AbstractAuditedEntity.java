/*
 * Gives models a Long primary key that ORMLite stores as assigned rather than generating it, plus
 * an indexed active flag that starts true; equality and hashing depend only on that id.
 */
package com.seltaren.eezytrace.models;

import com.seltaren.eezyandroidlib.bean.IEezyBean;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * Base class for all models implementing integer long identifiers and activity
 * 
 */

public abstract class AbstractAuditedEntity implements IActiveEntity, IEezyBean {

	//Fields
	@DatabaseField(canBeNull = false, dataType = DataType.LONG_OBJ, id = true)
	protected Long id;

	@DatabaseField(canBeNull = false, columnName = "active", dataType = DataType.BOOLEAN, index = true)
	protected boolean active = true;

	//Getters/setters
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// An exact class match is required, so two different subclasses with the same id are never
		// equal.
		if (o == null || getClass() != o.getClass())
			return false;

		AbstractAuditedEntity that = (AbstractAuditedEntity) o;

		// Two instances whose ids are both null count as equal, so unsaved objects of one class
		// collapse together in hash sets.
		if (id != null) {
			return id.equals(that.id);
		} else if (that.id != null) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
}
