/*
 * Five bare to-do modification constants carrying no data or behaviour.
 */
package com.seltaren.eezytrace.common.enums.todo;

public enum EnumModifyTodo {

	ACTIVE,
	SITE,
	SECTION,
	PROFILE,
	FREQUENCY

}
