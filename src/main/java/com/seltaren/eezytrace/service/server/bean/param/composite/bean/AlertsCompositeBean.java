/*
 * Holds five lists of alert beans: parameters, sites, sections, notifications and notification
 * profiles. Each is a plain list with a getter and a setter, and the bean does no conversion of
 * its own.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.alerts.AlertNotificationProfilesBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.alerts.AlertNotificationsBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.alerts.AlertParamBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.alerts.AlertSectionsBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.alerts.AlertSitesBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the alerts (parameters, places and notifications) beans that the server sends at init or update.
 */
public class AlertsCompositeBean extends AbstractCompositeBean {

	/**
	 * Every list starts empty, so a payload that leaves one out gives an empty list, not null.
	 */
	private List<AlertParamBean> alertParams = new ArrayList<>();
	private List<AlertSitesBean> alertSites = new ArrayList<>();
	private List<AlertSectionsBean> alertSections = new ArrayList<>();
	/**
	 * Notifications and their profiles also travel as separate lists, one bean type per list.
	 */
	private List<AlertNotificationsBean> alertNotifications = new ArrayList<>();
	private List<AlertNotificationProfilesBean> alertNotificationProfiles = new ArrayList<>();

	/**
	 * Getters return the stored list itself, so changes made through it change this bean.
	 */
	public List<AlertParamBean> getAlertParams() {
		return alertParams;
	}

	public void setAlertParams(List<AlertParamBean> alertParams) {
		// Setters replace the whole list, keeping nothing from the old one; passing null leaves
		// the field null.
		this.alertParams = alertParams;
	}

	public List<AlertSitesBean> getAlertSites() {
		return alertSites;
	}

	public void setAlertSites(List<AlertSitesBean> alertSites) {
		this.alertSites = alertSites;
	}

	public List<AlertSectionsBean> getAlertSections() {
		return alertSections;
	}

	public void setAlertSections(List<AlertSectionsBean> alertSections) {
		this.alertSections = alertSections;
	}

	public List<AlertNotificationsBean> getAlertNotifications() {
		return alertNotifications;
	}

	public void setAlertNotifications(List<AlertNotificationsBean> alertNotifications) {
		this.alertNotifications = alertNotifications;
	}

	public List<AlertNotificationProfilesBean> getAlertNotificationProfiles() {
		return alertNotificationProfiles;
	}

	public void setAlertNotificationProfiles(List<AlertNotificationProfilesBean> alertNotificationProfiles) {
		this.alertNotificationProfiles = alertNotificationProfiles;
	}
}
