/*
 * Builds the view of an alert event for one user. fill stores the event, marks it acknowledged
 * when AlertEventUserDAO finds a link between that event and that user, copies the creation date,
 * and takes the label from the title of the event's JSON message parsed into DefaultMessage.
 * Database errors and JSON read errors are both rethrown as PlatformException. The getters only
 * return what the last fill call stored.
 */
package com.seltaren.eezytrace.beans;

import com.seltaren.eezytrace.beans.alerts.alertEvent.type.message.DefaultMessage;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventUserDAO;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertEventUser;
import com.seltaren.eezytrace.models.core.User;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Date;

public class AlertBean {

	private AlertEventUser mAlertEventUser;

	private Date mCreationDate;

	private String mLabel;

	private boolean isAcknowledge;

	private AlertEvent mAlertEvent;

	public void fill(AlertEvent alertEvent, User user) throws PlatformException {
		mAlertEvent = alertEvent;
		// Reset on every fill, so a null user or a missing link leaves the alert unacknowledged.
		isAcknowledge = false;
		if (user != null) {
			try {
				AlertEventUser alertEventUser = AlertEventUserDAO.getInstance().findByAlertEventAndUser(alertEvent,
						user);
				if (alertEventUser != null) {
					isAcknowledge = true;
					mAlertEventUser = alertEventUser;
				}
			} catch (DatabaseException e) {
				// The DAO's code and message are kept, so callers see the original database error
				// code.
				throw new PlatformException(e.getCodeException(), e.getMessage(), e);
			}
		}
		mCreationDate = alertEvent.getCreationDate();

		// Read the json and init it
		DefaultMessage defaultMessageJson;
		try {
			// A new ObjectMapper is created for each call. The message must be JSON that Jackson
			// can map onto DefaultMessage, or an IOException becomes an IO_ERROR
			// PlatformException.
			defaultMessageJson = (new ObjectMapper()).readValue(alertEvent.getMessage(), DefaultMessage.class);
		} catch (IOException e) {
			throw new PlatformException(CodeException.IO_ERROR, "Error during generate java from json.", e);
		}
		// Jackson returns null for a JSON null literal. In that case the label is not touched.
		if (defaultMessageJson != null) {
			mLabel = defaultMessageJson.getTitle();
		}
	}

	/**
	 * @return the mCreationDate
	 */
	public Date getCreationDate() {
		return mCreationDate;
	}

	/**
	 * @return the mLabel
	 */
	public String getLabel() {
		return mLabel;
	}

	/**
	 * @return the isAcknowledge
	 */
	public boolean isAcknowledge() {
		return isAcknowledge;
	}

	/**
	 * @return the mAlertEvent
	 */
	public AlertEvent getAlertEvent() {
		return mAlertEvent;
	}

	/**
	 * @return the mAlertEventUser
	 */
	public AlertEventUser getAlertEventUser() {
		return mAlertEventUser;
	}
}
