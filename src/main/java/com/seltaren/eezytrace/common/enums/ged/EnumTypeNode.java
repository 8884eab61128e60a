/*
 * Three node kinds with no attached data: one standard and two help variants.
 */
package com.seltaren.eezytrace.common.enums.ged;

public enum EnumTypeNode {

	STANDARD,
	HELP_TYPE_RECORD,
	HELP_RECIPE

}
