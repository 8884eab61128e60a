/*
 * Row in core_permission with a required name and code plus audit fields from
 * AbstractAuditedEntity, where equals matches by id.
 */
package com.seltaren.eezyandroidlib.bean;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable (tableName = "core_permission")
public class Permission extends AbstractAuditedEntity
{
	public static final String NAME_COLUMN = "name";
	public static final String CODE_COLUMN = "code";
	public static final String ID_COLUMN = "id";
	
	// Both name and code are not-null columns, so each must be set before insert.
	@DatabaseField(columnName = NAME_COLUMN, canBeNull = false, dataType = DataType.STRING)
	private String name;

	@DatabaseField(columnName = CODE_COLUMN, canBeNull = false, dataType = DataType.STRING)
	private String code;
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;
		// instanceof also admits subclasses of Permission, while null and other types give false.
		if (obj instanceof Permission)
		{
			Permission stateObj = (Permission)obj;
			// Compares the values returned by getId, which comes from AbstractAuditedEntity.
			equals = stateObj.getId() == this.getId();
		}
				
		return equals;
	}
}
