/*
 * ORMLite row for a section, with a required label, an optional long description, and links to its
 * Site and its WorkCalendar stored as site_id and calendar_id. Loading a section also loads both
 * linked objects.
 */
package com.seltaren.eezytrace.models.core;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.calendar.WorkCalendar;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Section of a site: the unit the tablet works in.
 */
@DatabaseTable(tableName = Section.TABLE_NAME)
public class Section extends AbstractAuditedEntity {

	public static final String TABLE_NAME = "core_section";
	public static final String SITE_ID_FIELD_NAME = "site_id";
	public static final String CALENDAR_JOIN_COLUMN = "calendar_id";

	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	private String label;

	@DatabaseField(dataType = DataType.LONG_STRING)
	private String description;

	/**
	 * Indexed so that the sections of one site can be found by site_id; foreignAutoRefresh fetches
	 * the Site row as each section is read.
	 */
	@DatabaseField(columnName = SITE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, index = true)
	private Site site;

	/**
	 * Nullable and not indexed. Auto-refresh fills the calendar's own columns, while its working
	 * days and exceptions come through its foreign collections.
	 */
	@DatabaseField(columnName = CALENDAR_JOIN_COLUMN, foreign = true, foreignAutoRefresh = true)
	private WorkCalendar calendar;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Site getSite() {
		return site;
	}

	public void setSite(Site site) {
		this.site = site;
	}

	public WorkCalendar getCalendar() {
		return calendar;
	}

	public void setCalendar(WorkCalendar calendar) {
		this.calendar = calendar;
	}
}
