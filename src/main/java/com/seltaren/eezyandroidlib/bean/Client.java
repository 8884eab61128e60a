package com.seltaren.eezyandroidlib.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The client owning the sites of the tablet.
 */
@DatabaseTable (tableName = "core_client")
public class Client implements IEezyBean
{
	@DatabaseField (canBeNull = false, dataType = DataType.LONG_OBJ, id = true)
	private Long id;

	@DatabaseField (canBeNull = false, dataType = DataType.STRING)
	private String code;

	@DatabaseField (canBeNull = false, dataType = DataType.STRING)
	private String name;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
