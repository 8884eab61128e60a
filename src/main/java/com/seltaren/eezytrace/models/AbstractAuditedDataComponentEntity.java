package com.seltaren.eezytrace.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Base class for audited data components with a label, a description, a sync
 * status and the last edition date
 */
public abstract class AbstractAuditedDataComponentEntity extends AbstractAuditedDataEntity {
	
	//COLUMNS
	public static final String LABEL_FIELD_NAME = "label";
	public static final String DESCRIPTION_FIELD_NAME = "description";
	public static final String EDITED_DATE = "editedDate";
	/**
	 * Sync status field : true if the object has been updated but not posted
	 */
	public static final String UPDATED_COLUMN = "updated";
	/**
	 * Same string as UPDATED_COLUMN, because the column and the Java field share the name.
	 */
	public static final String UPDATED_FIELD = "updated";

	// Fields
	@DatabaseField(canBeNull = false, columnName = LABEL_FIELD_NAME, dataType = DataType.STRING)
	protected String label;
	/**
	 * LONG_STRING rather than STRING, so descriptions are not held to the short string column
	 * width.
	 */
	@DatabaseField(columnName = DESCRIPTION_FIELD_NAME, dataType = DataType.LONG_STRING)
	protected String description;
	/**
	 * New objects start not pending. The column is indexed so rows still waiting to be posted can
	 * be found quickly.
	 */
	@DatabaseField(canBeNull = false, columnName = UPDATED_COLUMN, dataType = DataType.BOOLEAN, index = true)
	protected boolean updated = false;
	// last modification on the server
	@DatabaseField(columnName = EDITED_DATE, dataType = DataType.DATE)
	protected Date editedDate = null;

	// Getters, setters
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public Date getEditedDate() {
		return editedDate;
	}

	public void setEditedDate(Date editedDate) {
		this.editedDate = editedDate;
	}

}
