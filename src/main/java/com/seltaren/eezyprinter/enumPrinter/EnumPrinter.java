/*
 * Lists the printer models that paper formats refer to.
 */
package com.seltaren.eezyprinter.enumPrinter;

public enum EnumPrinter {
	BROTHER_QL_720, EPSON_LW_600P, BROTHER_QL_820_WIFI, BROTHER_QL_820_BLUETOOTH, BROTHER_TD_2120N_BLUETOOTH
}
