/*
 * ORMLite row holding the three values stored for a password (a hasher name, the password value
 * and a salt), keyed by an id the caller assigns.
 */
package com.seltaren.eezytrace.models.core;

import com.seltaren.eezytrace.models.IEezyEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Hashed password of a user on the tablet, checked offline at login.
 */
@DatabaseTable(tableName = PasswordInfo.TABLE_NAME)
public class PasswordInfo implements IEezyEntity {

	public static final String TABLE_NAME = "core_passwordInfo";

	/**
	 * Primary key with no generation. As an Integer it can be null in memory, but the key column
	 * is NOT NULL, so it must be set before create.
	 */
	@DatabaseField(dataType = DataType.INTEGER_OBJ, id = true, canBeNull = false)
	private Integer id;

	@DatabaseField(dataType = DataType.STRING)
	private String hasher;

	@DatabaseField(dataType = DataType.STRING)
	private String password;

	@DatabaseField(dataType = DataType.STRING)
	private String salt;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getHasher() {
		return hasher;
	}

	public void setHasher(String hasher) {
		this.hasher = hasher;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}
}
