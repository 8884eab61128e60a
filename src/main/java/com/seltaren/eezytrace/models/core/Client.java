/*
 * ORMLite row for a client: a required code and name, plus an optional description stored as long
 * text.
 */
package com.seltaren.eezytrace.models.core;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Client owning the tablet's sites.
 */
@DatabaseTable(tableName = Client.TABLE_NAME)
public class Client extends AbstractAuditedEntity {

	public static final String TABLE_NAME = "core_client";

	/**
	 * canBeNull = false makes the column NOT NULL, so creating a client without a code fails in
	 * the database.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	private String code;

	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	private String name;

	/**
	 * LONG_STRING maps to a text column without the length limit of a plain STRING column.
	 */
	@DatabaseField(dataType = DataType.LONG_STRING)
	private String description;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
