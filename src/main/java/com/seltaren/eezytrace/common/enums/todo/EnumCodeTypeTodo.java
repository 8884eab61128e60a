/*
 * Five to-do code types, each a bare constant with no data.
 */
package com.seltaren.eezytrace.common.enums.todo;

public enum EnumCodeTypeTodo {

	TODO_TYPE_RECORD,
	TODO_ELEMENT,
	TODO_ZONE,
	TODO_SURFACE,
	TODO_MEALS

}
