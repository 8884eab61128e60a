/*
 * ORMLite row for a site type: a required label keyed by an Integer id that the caller sets, not
 * the database.
 */
package com.seltaren.eezytrace.models.core;

import com.seltaren.eezytrace.models.IEezyEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Type of a site; the id comes from the server.
 */
@DatabaseTable(tableName = SiteType.TABLE_NAME)
public class SiteType implements IEezyEntity {

	public static final String TABLE_NAME = "site_type";

	/**
	 * Integer lets an unset id be null, but the column is NOT NULL, so the id must be set before
	 * the row is created.
	 */
	@DatabaseField(dataType = DataType.INTEGER_OBJ, id = true, canBeNull = false)
	private Integer id;

	@DatabaseField(dataType = DataType.STRING, canBeNull = false)
	private String label;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
