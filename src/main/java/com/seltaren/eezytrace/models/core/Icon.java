/*
 * ORMLite row describing one icon file: its name, whether it has been fetched, when it was
 * fetched, its hash and its MIME type. Every column name is a public constant, so queries can
 * select, for example, the icons still marked as not downloaded.
 */
package com.seltaren.eezytrace.models.core;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Icon of a process, type record or type control, downloaded from the server by name.
 */
@DatabaseTable(tableName = Icon.TABLE_NAME)
public class Icon extends AbstractAuditedEntity {

	public static final String TABLE_NAME = "core_icon";
	public static final String NAME_COLUMN = "name";
	public static final String DOWNLOADED_COLUMN = "downloaded";
	public static final String DOWNLOAD_DATE_COLUMN = "download_date";
	public static final String HASH_COLUMN = "hash";
	public static final String MIME_TYPE_COLUMN = "mime_type";

	@DatabaseField(columnName = NAME_COLUMN, dataType = DataType.STRING)
	private String name;

	/**
	 * A new icon is still to be downloaded.
	 */
	@DatabaseField(columnName = DOWNLOADED_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
	private boolean downloaded = false;

	/**
	 * Nullable date that stays empty until a download is recorded through setDownloadDate.
	 */
	@DatabaseField(columnName = DOWNLOAD_DATE_COLUMN, dataType = DataType.DATE)
	private Date downloadDate;

	/**
	 * Holds whatever string the caller sets and may be null; the same applies to mimeType.
	 */
	@DatabaseField(columnName = HASH_COLUMN, dataType = DataType.STRING)
	private String hash;

	@DatabaseField(columnName = MIME_TYPE_COLUMN, dataType = DataType.STRING)
	private String mimeType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	/**
	 * This does not record a date. setDownloadDate is a separate call, so callers set both to keep
	 * the two columns in step.
	 */
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public void setDownloadDate(Date downloadDate) {
		this.downloadDate = downloadDate;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
