/*
 * ORMLite row for a right, holding a label and a code; neither column is marked NOT NULL, so
 * either may read back as null.
 */
package com.seltaren.eezytrace.models.core;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Right granted to profiles and users, identified by its code.
 */
@DatabaseTable(tableName = Right.TABLE_NAME)
public class Right extends AbstractAuditedEntity {

	public static final String TABLE_NAME = "core_rights";

	@DatabaseField(dataType = DataType.STRING)
	private String label;

	/**
	 * No unique constraint is declared here, so the table itself does not stop two rights from
	 * sharing a code.
	 */
	@DatabaseField(dataType = DataType.STRING)
	private String code;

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
}
