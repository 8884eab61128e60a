/*
 * Row in core_node for one entry in a tree of files and folders, each entry able to point to a
 * parent Node through a nullable self-referencing foreign key. Besides path, name, title and a
 * string uuid, it records whether the entry is a folder, whether it is public, whether it was
 * downloaded, where it was downloaded to and when. Audit fields come from AbstractAuditedEntity.
 * All fields are plain getters and setters, so the caller must keep downloaded, downloadedPath and
 * downloadDate in step.
 */
package com.seltaren.eezyandroidlib.bean;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable (tableName = "core_node")
public class Node extends AbstractAuditedEntity
{
	public static final String PATH_COLUMN = "path";
	public static final String NAME_COLUMN = "name";
	public static final String FOLDER_COLUMN = "folder";
	public static final String LAST_MODIFIED_COLUMN = "last_modified";
	public static final String DOWNLOADED_COLUMN = "downloaded";
	public static final String DOWNLOAD_DATE_COLUMN = "download_date";
	public static final String PARENT_COLUMN = "parent";
	public static final String UUID_COLUMN = "uuid";
	public static final String TITLE_COLUMN = "title";
	public static final String PUBLIC_NODE_COLUMN = "public_node";
	public static final String DOWNLOAD_PATH_COLUMN = "download_path";
	
	@DatabaseField(columnName = PATH_COLUMN, canBeNull = false, dataType = DataType.STRING)
	private String path;
	
	@DatabaseField(columnName = NAME_COLUMN, canBeNull = false, dataType = DataType.STRING)
	private String name;
	
	// Marks folders versus files, and as a primitive it is false until set.
	@DatabaseField(columnName = FOLDER_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
	private boolean folder;
	
	// Nullable, unlike downloadDate.
	@DatabaseField(columnName = LAST_MODIFIED_COLUMN, canBeNull = true, dataType = DataType.DATE)
	private Date lastModified;
	
	// Starts false on each new instance.
	@DatabaseField(columnName = DOWNLOADED_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
	private boolean downloaded = false;
	
	// The field is downloadedPath but the column is download_path, and the value stays null until
	// setDownloadedPath is called.
	@DatabaseField(columnName = DOWNLOAD_PATH_COLUMN, canBeNull = true, dataType = DataType.STRING)
	private String downloadedPath = null;

	@DatabaseField(columnName = PUBLIC_NODE_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
	private boolean publicNode = false;
	
	// Declared not null with no default, so it must be set before the row is written, even for a
	// node not yet downloaded, or the insert fails.
	@DatabaseField(columnName = DOWNLOAD_DATE_COLUMN, canBeNull = false, dataType = DataType.DATE)
	private Date downloadDate;
	
	// Stored as the parent's id only, so on read only that id is filled, and walking up the tree
	// needs a refresh at each level.
	@DatabaseField(columnName = PARENT_COLUMN, foreign = true, canBeNull = true)
	private Node parent;
	
	// Stored as a plain required string, unlike the UUID type in BaseCreatedOnTabletBean.
	@DatabaseField(columnName = UUID_COLUMN, canBeNull = false, dataType = DataType.STRING)
	private String uuid;

	@DatabaseField(columnName = TITLE_COLUMN, canBeNull = false, dataType = DataType.STRING)
	private String title;
	
	public boolean isDownloaded()
	{
		return downloaded;
	}

	public void setDownloaded(boolean downloaded)
	{
		this.downloaded = downloaded;
	}

	public String getDownloadedPath()
	{
		return downloadedPath;
	}
	
	// Sets downloadedPath, not the path column.
	public void setDownloadedPath(String path)
	{
		this.downloadedPath = path;
	}

	public boolean isFolder()
	{
		return folder;
	}

	public void setFolder(boolean folder)
	{
		this.folder = folder;
	}

	public Date getLastModified()
	{
		return lastModified;
	}

	public void setLastModified(Date lastmodified)
	{
		this.lastModified = lastmodified;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public Node getParent()
	{
		return parent;
	}

	public void setParent(Node parent)
	{
		this.parent = parent;
	}

	public Date getDownloadDate()
	{
		return downloadDate;
	}

	public void setDownloadDate(Date downloadDate)
	{
		this.downloadDate = downloadDate;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public boolean isPublicNode()
	{
		return publicNode;
	}

	public void setPublicNode(boolean publicNode)
	{
		this.publicNode = publicNode;
	}
}
