/*
 * ORMLite join row granting one Right to one User; both ends are loaded as full objects when the
 * row is read.
 */
package com.seltaren.eezytrace.models.core;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row granting a Right to a User.
 */
@DatabaseTable(tableName = UserRight.TABLE_NAME)
public class UserRight extends AbstractAuditedEntity {

	public static final String TABLE_NAME = "core_user_right";
	public static final String USER_ID_FIELD_NAME = "user_id";
	public static final String RIGHT_ID_FIELD_NAME = "right_id";

	/**
	 * Neither column is declared NOT NULL. Both are indexed, for example to list every right of a
	 * user by user_id.
	 */
	@DatabaseField(columnName = USER_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, index = true)
	private User user;

	@DatabaseField(columnName = RIGHT_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, index = true)
	private Right right;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Right getRight() {
		return right;
	}

	public void setRight(Right right) {
		this.right = right;
	}
}
