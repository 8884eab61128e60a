/*
 * Numbers the two workflow versions and converts an integer back to its constant, throwing a
 * PlatformException rather than returning null.
 */
package com.seltaren.eezytrace.common.enums.workflow;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;

public enum EnumWorkflowVersion {
	VERSION_1(1),
	VERSION_2(2);

	private int id;

	private EnumWorkflowVersion(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static EnumWorkflowVersion getVersion(int id) throws PlatformException {
		for (EnumWorkflowVersion version : values()) {
			if (version.getId() == id) {
				return version;
			}
		}
		// An unknown id such as 3 ends here with code STANDARD_EXCEPTION.
		throw new PlatformException(CodeException.STANDARD_EXCEPTION, "No version in EnumWorkflowVersion with this id : "
				+ id);
	}

	/**
	 * Compares the raw int directly, so an unknown id gives false instead of throwing.
	 */
	public static boolean isVersion_1(int version) {
		return version == VERSION_1.getId();
	}

}
