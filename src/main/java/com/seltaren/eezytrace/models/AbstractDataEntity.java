package com.seltaren.eezytrace.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.UUID;

/**
 * Base class for all entities
 * 
 */
public abstract class AbstractDataEntity implements IEezyEntity {

	// Columns name for filtering use inside DAO
	public static final String ID_ON_TABLET_COLUMN = "idOnTablet";
	public static final String ID_ON_SERVER_COLUMN = "idOnServer";
	/**
	 * Unique and non-null in the table.
	 */
	public static final String UUID_COLUMN = "uuid";

	// Primary key
	@DatabaseField(canBeNull = false, columnName = ID_ON_TABLET_COLUMN, dataType = DataType.INTEGER_OBJ, generatedId = true)
	protected Integer idOnTablet;

	// Secondary key only used on the server side
	@DatabaseField(columnName = ID_ON_SERVER_COLUMN, dataType = DataType.LONG_OBJ, uniqueIndex = true)
	protected Long idOnServer = null;

	// UUID
	@DatabaseField(canBeNull = false, columnName = UUID_COLUMN, dataType = DataType.STRING, uniqueIndex = true)
	protected String uuid = UUID.randomUUID().toString();

	/**
	 * @return the idOnTablet
	 */
	public Integer getIdOnTablet() {
		return idOnTablet;
	}

	/**
	 * Sets the id on tablet, generated locally
	 * 
	 * @param idOnTablet
	 *            the id on tablet
	 */
	public void setIdOnTablet(Integer idOnTablet) {
		// Normally filled in by the database on insert (generatedId), so it is null before the
		// first save.
		this.idOnTablet = idOnTablet;
	}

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
		this.idOnServer = idOnServer;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Any replacement must stay unique and non-null, since the uuid column has a unique index. A
	 * fresh instance gets a random UUID that ORMLite overwrites with the stored one on load.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Entities of the same class are compared by idOnTablet once both have one; an unsaved entity
	 * equals only itself.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o.getClass() == this.getClass()) {
			AbstractDataEntity other = (AbstractDataEntity) o;
			result = this == other || (getIdOnTablet() != null && other.getIdOnTablet() != null && getIdOnTablet().compareTo(other.getIdOnTablet()) == 0);
		} else {
			// For null or a different class this is Object.equals, which yields false here.
			result = super.equals(o);
		}
		return result;
	}

}
