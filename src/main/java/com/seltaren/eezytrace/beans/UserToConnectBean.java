/*
 * Wraps a User for a connection list, keeping the user's id and names plus an alert-event count.
 * The count starts at zero and is set only through setAlertEvents.
 */
package com.seltaren.eezytrace.beans;

import com.seltaren.eezytrace.models.core.User;

public class UserToConnectBean extends AbstractBean<User> {
	 
	private User mUser;
	private Long mId;
	private String mFirstName;
	private String mLastName;
	private long mAlertEvents;

	public UserToConnectBean() {
		super();
		mAlertEvents = 0L;
		mFirstName = "";
		mLastName = "";
	}
	
	@Override
	public void fill(User pUser) {
		mUser = pUser;
		mId = pUser.getId();
		// A null first or last name leaves the value set by the constructor in place, so the name
		// getters do not return null after fill.
		if (pUser.getFirstName() != null) {
			mFirstName = pUser.getFirstName();
		}
		if (pUser.getLastName() != null) {
			mLastName = pUser.getLastName();
		}
	}
	
	public long getAlertEvents() {
		return mAlertEvents;
	}

	public Long getId() {
		return mId;
	}

	public String getFirstName() {
		return mFirstName;
	}
	
	public String getLastName() {
		return mLastName;
	}
	
	public User getUser() {
		return mUser;
	}

	public void setAlertEvents(long pAlertEvent) {
		mAlertEvents = pAlertEvent;
	}

}
