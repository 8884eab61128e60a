package com.seltaren.eezyandroidlib.bean;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * Activated bean whose local changes are marked by the "updated" column until they are synchronized.
 */
public abstract class BaseUpdatableBean extends AbstractAuditedEntity
{
	@DatabaseField (canBeNull = false, columnName = "updated", dataType = DataType.BOOLEAN)
	protected boolean updated;
}
