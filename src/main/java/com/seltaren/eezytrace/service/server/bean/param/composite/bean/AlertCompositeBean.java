/*
 * Pairs the alert beans with the tablet-alert beans in one payload.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.alert.AlertBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.alert.TabletAlertBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the alerts beans that the server sends at init or update.
 */
public class AlertCompositeBean extends AbstractCompositeBean {

	/**
	 * Both lists start empty, so a payload missing one still yields an empty list rather than
	 * null; a setter given null does replace it with null.
	 */
	private List<AlertBean> alerts = new ArrayList<>();
	private List<TabletAlertBean> tabletAlerts = new ArrayList<>();

	public List<AlertBean> getAlerts() {
		return alerts;
	}

	public void setAlerts(List<AlertBean> alerts) {
		this.alerts = alerts;
	}

	public List<TabletAlertBean> getTabletAlerts() {
		return tabletAlerts;
	}

	public void setTabletAlerts(List<TabletAlertBean> tabletAlerts) {
		this.tabletAlerts = tabletAlerts;
	}
}
