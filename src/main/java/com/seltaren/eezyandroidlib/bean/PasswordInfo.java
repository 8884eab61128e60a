/*
 * ORMLite entity for core_password_info holding the hasher, password and salt text of an employee;
 * Employee links to it through password_info_id.
 */
package com.seltaren.eezyandroidlib.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Hashed tablet password of an employee.
 */
@DatabaseTable (tableName = "core_password_info")
public class PasswordInfo implements IEezyBean
{
	// This is a plain id rather than a generated one, so it must be set before the row is created;
	// it is also the value an Employee's foreign column stores.
	@DatabaseField (canBeNull = false, dataType = DataType.LONG_OBJ, id = true)
	private Long id;

	@DatabaseField (dataType = DataType.STRING)
	private String hasher;

	@DatabaseField (dataType = DataType.STRING)
	private String password;

	@DatabaseField (dataType = DataType.STRING)
	private String salt;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getHasher()
	{
		return hasher;
	}

	public void setHasher(String hasher)
	{
		this.hasher = hasher;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getSalt()
	{
		return salt;
	}

	public void setSalt(String salt)
	{
		this.salt = salt;
	}
}
