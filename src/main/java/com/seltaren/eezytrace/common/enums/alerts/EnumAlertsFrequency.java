/*
 * Six alert frequencies with no attached data, declared from LIVE to MONTHLY.
 */
package com.seltaren.eezytrace.common.enums.alerts;

public enum EnumAlertsFrequency {

	LIVE,
	INSTANTLY,
	HOURLY,
	DAILY,
	WEEKLY,
	MONTHLY

}
