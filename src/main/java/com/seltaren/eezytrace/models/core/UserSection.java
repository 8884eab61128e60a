/*
 * ORMLite join row giving one User access to one Section; a user with access to several sections
 * has one row per section.
 */
package com.seltaren.eezytrace.models.core;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row giving a User access to a Section.
 */
@DatabaseTable(tableName = UserSection.TABLE_NAME)
public class UserSection extends AbstractAuditedEntity {

	public static final String TABLE_NAME = "core_user_section";
	public static final String USER_ID_FIELD_NAME = "user_id";
	public static final String SECTION_ID_FIELD_NAME = "section_id";

	/**
	 * Both columns are indexed and nullable. foreignAutoRefresh reads the User row and the Section
	 * row whenever a join row is loaded, each one an extra query.
	 */
	@DatabaseField(columnName = USER_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, index = true)
	private User user;

	@DatabaseField(columnName = SECTION_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, index = true)
	private Section section;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Section getSection() {
		return section;
	}

	public void setSection(Section section) {
		this.section = section;
	}
}
