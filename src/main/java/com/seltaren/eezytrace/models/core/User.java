/*
 * Maps an operator account to core_user. It holds name, contact and avatar fields, creation and
 * modification dates, a required profile and an optional tablet password record. It also has two
 * lazy collections of section and right assignments read from rows that point back at the user.
 * Accessors only read and write fields, and nothing here keeps the dates or links consistent with
 * each other.
 */
package com.seltaren.eezytrace.models.core;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

@DatabaseTable (tableName = User.TABLE_NAME)
public class User extends AbstractAuditedEntity {

	public static final String TABLE_NAME = "core_user";

	// These constants name columns for queries. The first- and last-name ones match the field
	// names that ORMLite uses as column names, and the profile and password constants are the
	// columnName values below.
	public static final String FIRSTNAME_FIELD_NAME = "firstName";
	public static final String LASTNAME_FIELD_NAME = "lastName";
	public static final String PROFILE_ID_FIELD_NAME = "profile_id";
	public static final String PASSWORD_TABLET_JOIN_COLUMN = "passwordTablet_id";

	// First and last name are NOT NULL, so both must be set before the user is created.
	@DatabaseField (canBeNull = false, dataType = DataType.STRING)
	private String firstName;

	@DatabaseField (canBeNull = false, dataType = DataType.STRING)
	private String lastName;

	// Both dates may be null and change only through their setters. Nothing in this class updates
	// lastModifiedDate when other fields change.
	@DatabaseField (canBeNull = true, dataType = DataType.DATE)
	private Date creationDate;

	@DatabaseField (canBeNull = true, dataType = DataType.DATE)
	private Date lastModifiedDate;

	@DatabaseField (canBeNull = true, dataType = DataType.STRING)
	private String email;

	@DatabaseField (canBeNull = true, dataType = DataType.STRING)
	private String avatarUrl;

	// The profile link is required. It is stored as profile_id and indexed as user_profile_idx so
	// lookups of users by profile can use the index, and the Profile row is loaded along with the
	// user.
	@DatabaseField (canBeNull = false,
			foreign = true,
			foreignAutoRefresh = true,
			indexName = "user_profile_idx",
			columnName = PROFILE_ID_FIELD_NAME)
	private Profile profile;

	// userSections starts as an empty list while userRights starts null, so code handling a new,
	// unsaved user must check userRights for null. On a loaded user, ORMLite supplies both as lazy
	// collections ordered by id.
	@ForeignCollectionField (eager = false, orderAscending = true, orderColumnName = "id")
	private Collection<UserSection> userSections = new ArrayList<>();

	@ForeignCollectionField (eager = false, orderAscending = true, orderColumnName = "id")
	private Collection<UserRight> userRights;

	// This optional foreign link points to a PasswordInfo row through passwordTablet_id. Null
	// means the user has no tablet password record, and when one is present it is loaded with the
	// user.
	@DatabaseField(canBeNull = true, columnName = PASSWORD_TABLET_JOIN_COLUMN , foreign = true, foreignAutoRefresh = true)
	private PasswordInfo passwordTablet;

	// Getters / Setters
	public String getAvatarUrl () {
		return avatarUrl;
	}

	public Date getCreationDate () {
		return creationDate;
	}

	public Date getLastModifiedDate () {
		return lastModifiedDate;
	}

	public String getFirstName () {
		return firstName;
	}

	public String getLastName () {
		return lastName;
	}

	public String getEmail () {
		return email;
	}

	public Profile getProfile () {
		return profile;
	}

	public void setFirstName (final String firstName) {
		this.firstName = firstName;
	}

	public void setLastName (final String lastName) {
		this.lastName = lastName;
	}

	public void setCreationDate (final Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setLastModifiedDate (final Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;

	}

	public void setEmail (final String email) {
		this.email = email;
	}

	public void setAvatarUrl (final String url) {
		avatarUrl = url;
	}

	public void setProfile (final Profile profile) {
		this.profile = profile;
	}

	public Collection<UserSection> getUserSections() {
		return userSections;
	}

	public void setUserSections(final Collection<UserSection> userSections) {
		this.userSections = userSections;
	}

	public Collection<UserRight> getUserRights() {
		return userRights;
	}

	public void setUserRights(final Collection<UserRight> userRights) {
		this.userRights = userRights;
	}

	public PasswordInfo getPasswordTablet() {
		return passwordTablet;
	}

	public void setPasswordTablet(final PasswordInfo passwordTablet) {
		this.passwordTablet = passwordTablet;
	}

}
