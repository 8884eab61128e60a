/*
 * Wraps a Section for a connection list, keeping its id and label plus an alert-event count. The
 * count starts at zero and is set only from outside through setAlertEvents.
 */
package com.seltaren.eezytrace.beans;

import com.seltaren.eezytrace.models.core.Section;

public class SectionToConnectBean extends AbstractBean<Section> {
	 
	private Section mSection;
	private Long mId;
	private String mLabel;
	private long mAlertEvents;
	
	public SectionToConnectBean() {
		super();
		mAlertEvents = 0L;
		mLabel = "";
	}
	
	@Override
	public void fill(Section pSection) {
		mSection = pSection;
		mId = pSection.getId();
		// A null label leaves the label set by the constructor in place.
		if (pSection.getLabel() != null) {
			mLabel = pSection.getLabel();
		}
	}
	
	public long getAlertEvents() {
		return mAlertEvents;
	}

	public Long getId() {
		return mId;
	}

	public String getLabel() {
		return mLabel;
	}

	public Section getSection() {
		return mSection;
	}

	public void setAlertEvents(long pAlertEvent) {
		mAlertEvents = pAlertEvent;
	}
	
	
	
	
	
}
