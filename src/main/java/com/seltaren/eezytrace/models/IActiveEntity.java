package com.seltaren.eezytrace.models;

/**
 * Entity carrying an "active" flag; inactive rows are left out of the audited DAO searches.
 */
public interface IActiveEntity extends IEezyEntity {

	boolean isActive();
}
