/*
 * Maps a named, client-owned grouping of sites to core_sites_grouping. Groupings can nest through
 * an optional father link. The sites collection is filled from core_site rows whose group_id
 * points here.
 */
package com.seltaren.eezytrace.models.core;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Sites Grouping model for client
 */
@DatabaseTable(tableName = SitesGrouping.TABLE_NAME)
public class SitesGrouping extends AbstractAuditedEntity {

	public static final String TABLE_NAME = "core_sites_grouping";
	public static final String CLIENT_ID_FIELD_NAME = "client_id";
	public static final String GROUP_FATHER_ID_FIELD_NAME = "father_id";

	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	private String name;

	@DatabaseField(dataType = DataType.LONG_STRING)
	private String description;

	@DatabaseField(canBeNull = false, columnName = CLIENT_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
	private Client client;

	/**
	 * This is a nullable self-reference, and a top-level grouping has no father.
	 */
	@DatabaseField(columnName = GROUP_FATHER_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
	private SitesGrouping father;

	/**
	 * The field has no initializer. It is null after the no-argument constructor and is set only
	 * by the name constructor or by ORMLite when a grouping is loaded, so getListSites and addSite
	 * throw NullPointerException on a bare new instance.
	 */
	@ForeignCollectionField(orderColumnName = "id")
	private Collection<Site> sites;

	/**
	 * ORMLite calls this no-argument constructor to build instances when it reads rows.
	 */
	public SitesGrouping() {
		super();
	}

	public SitesGrouping(final String nameGroup) throws PlatformException {
		this();
		this.name = nameGroup;
		this.sites = new ArrayList<Site>();
	}

	// Getters / Setters
	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public Collection<Site> getSites() {
		return this.sites;
	}

	/**
	 * This returns a copy, so adding to or removing from the returned list does not change the
	 * sites collection, and later changes to the collection do not show in the copy.
	 */
	public List<Site> getListSites() {
		return new ArrayList<Site>(sites);
	}

	/**
	 * On a loaded grouping the collection is ORMLite's foreign collection, where adding a site
	 * also writes it to the database. On a grouping built in memory it only appends to the list.
	 */
	public void addSite(final Site site) {
		this.sites.add(site);
	}

	public SitesGrouping getFather() {
		return this.father;
	}

	public void setFather(final SitesGrouping father) {
		this.father = father;
	}

	public void setClient(final Client client) {
		this.client = client;
	}

	public Client getClient() {
		return this.client;
	}

}
