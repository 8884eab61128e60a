package com.seltaren.eezytrace.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * Base class for audited entities using integer identifiers
 * 
 */
public abstract class AbstractAuditedDataEntity implements IActiveEntity {

	// Columns
	public static final String ID_ON_SERVER_COLUMN = "idOnServer";

	// Primary key
	@DatabaseField(canBeNull = false, columnName = "id", dataType = DataType.INTEGER_OBJ, generatedId = true)
	protected Integer id;

	// Secondary key only used on the server side
	@DatabaseField(columnName = ID_ON_SERVER_COLUMN, dataType = DataType.LONG_OBJ, uniqueIndex = true)
	protected Long idOnServer = null;

	/**
	 * The column name is the literal "active". New entities start active.
	 */
	@DatabaseField(canBeNull = false, columnName = "active", dataType = DataType.BOOLEAN, index = true)
	protected boolean active = true;

	// Getters/setters
	/**
	 * @return the id on server
	 */
	public Long getIdOnServer() {
		return idOnServer;
	}

	/**
	 * Sets the id on server
	 * 
	 * @param idOnServer
	 *            the idOnServer to set
	 */
	public void setIdOnServer(Long idOnServer) {
		// The unique index rejects two rows with the same server id. Rows not yet known to the
		// server may all keep null.
		this.idOnServer = idOnServer;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * Sets the id, generated locally
	 * 
	 * @param id
	 *            the id to set
	 */
	public void setId(Integer id) {
		// Normally left null and filled in by the database on insert (generatedId).
		this.id = id;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Equal when of the same concrete class with the same id. Two unsaved entities, both with a
	 * null id, count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		AbstractAuditedDataEntity that = (AbstractAuditedDataEntity) o;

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
