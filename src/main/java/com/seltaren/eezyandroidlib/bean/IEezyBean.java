package com.seltaren.eezyandroidlib.bean;

public interface IEezyBean
{
	/**
	 * Shared id column name. Permission and Role redeclare the same value.
	 */
	public static final String ID_COLUMN = "id";

	/**
	 * <p>
	 * Get the identifier or the data object
	 * </p>
	 * @return the database identifier for the object
	 */
	public Long getId();
}
