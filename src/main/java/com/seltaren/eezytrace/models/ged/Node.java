/*
 * Maps a node of a tree stored in core_node. Each node is marked as folder or not, may point to a
 * parent node, and may be linked to a recipe and a record type. Besides its name, title, path,
 * uuid and MIME type, it keeps download state in the downloaded flag, downloadedPath and
 * downloadDate. Its sections are loaded together with the node. Equality and hashing rest only on
 * the database id, so both change once the row is created.
 */
package com.seltaren.eezytrace.models.ged;

import com.seltaren.eezytrace.common.enums.ged.EnumTypeNode;
import com.seltaren.eezytrace.models.IActiveEntity;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = "core_node")
public class Node implements IActiveEntity {

    /**
     * The database assigns this when the row is created, and it stays null until then; equals()
     * and hashCode() depend on that.
     */
    @DatabaseField(generatedId = true, canBeNull = false, dataType = DataType.INTEGER_OBJ)
    protected Integer id;

    /**
     * Column names of core_node, shared so queries can refer to them.
     */
    public static final String TYPE_COLUMN = "type";

    public static final String PARENT_COLUMN = "parent";

    public static final String NAME_COLUMN = "name";

    public static final String TITLE_COLUMN = "title";

    public static final String LAST_MODIFIED_COLUMN = "last_modified";
    public static final String DOWNLOADED_COLUMN = "downloaded";

    public static final String UUID_COLUMN = "uuid";

    public static final String DOWNLOAD_DATE_COLUMN = "download_date";

    public static final String PATH_COLUMN = "path";

    public static final String DOWNLOAD_PATH_COLUMN = "download_path";

    public static final String FOLDER_COLUMN = "folder";

    public static final String RECIPE_COLUMN = "recipe_id";

    public static final String TYPE_RECORD_COLUMN = "type_record_id";

    public static final String PUBLIC_NODE_COLUMN = "public_node";

    public static final String MIME_TYPE_COLUMN = "mime_type";

    /**
     * Eager, so ORMLite loads every section, ordered by id, each time the node itself is queried.
     */
    @ForeignCollectionField(eager = true,
            orderColumnName = "id")
    private Collection<NodeSection> nodeSections = new ArrayList<NodeSection>();

    /**
     * Only the referenced id is stored; a loaded node holds a TypeRecord carrying just that id
     * unless it is refreshed.
     */
    @DatabaseField(columnName = TYPE_RECORD_COLUMN, foreign = true, index = true)
    private TypeRecord typeRecord;

    /**
     * Stored by constant name; new nodes default to STANDARD.
     */
    @DatabaseField(columnName = TYPE_COLUMN, dataType = DataType.ENUM_STRING, canBeNull = false)
    private EnumTypeNode type = EnumTypeNode.STANDARD;

    @DatabaseField(columnName = PUBLIC_NODE_COLUMN, dataType = DataType.BOOLEAN, canBeNull = false)
    private boolean publicNode = false;

    @DatabaseField(columnName = RECIPE_COLUMN, foreign = true, index = true)
    private Recipe recipe;

    @DatabaseField(columnName = MIME_TYPE_COLUMN, dataType = DataType.STRING)
    private String mimeType;

    /**
     * Has no initialiser, so new nodes start as non-folders through the primitive default of
     * false.
     */
    @DatabaseField(columnName = FOLDER_COLUMN, dataType = DataType.BOOLEAN, canBeNull = false)
    private boolean folder;

    @DatabaseField(columnName = NAME_COLUMN, dataType = DataType.STRING, canBeNull = false)
    private String name;

    @DatabaseField(columnName = TITLE_COLUMN, dataType = DataType.STRING, canBeNull = false)
    private String title;

    @DatabaseField(columnName = PATH_COLUMN, dataType = DataType.STRING, canBeNull = false)
    private String path;

    /**
     * Required on insert and indexed for lookups by uuid.
     */
    @DatabaseField(columnName = UUID_COLUMN, dataType = DataType.STRING,
            canBeNull = false, index = true)
    private String uuid;

    @DatabaseField(columnName = LAST_MODIFIED_COLUMN, dataType = DataType.DATE)
    private Date lastModified;

    /**
     * Starts false, with downloadedPath null, until the node is marked as downloaded.
     */
    @DatabaseField(columnName = DOWNLOADED_COLUMN, dataType = DataType.BOOLEAN, canBeNull = false, index = true)
    private boolean downloaded = false;

    @DatabaseField(columnName = DOWNLOAD_PATH_COLUMN, dataType = DataType.STRING)
    private String downloadedPath = null;

    /**
     * The column is required but has no default here, so downloadDate must be set before the node
     * is saved.
     */
    @DatabaseField(columnName = DOWNLOAD_DATE_COLUMN, dataType = DataType.DATE, canBeNull = false)
    private Date downloadDate;

    /**
     * Exposed through isActive for IActiveEntity; indexed and true for new nodes.
     */
    @DatabaseField(columnName = "active", dataType = DataType.BOOLEAN, canBeNull = false,
            index = true)
    protected boolean active = true;

    /**
     * Self-reference that builds the tree; null when the node has no parent, and ORMLite stores
     * only the parent's id.
     */
    @DatabaseField(canBeNull = true, columnName = PARENT_COLUMN,
            foreign = true, index = true)
    private Node parent;

    @Override
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Getters & Setters
     */
    public Integer getId() {
        return id;
    }


    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }


    public String getDownloadedPath() {
        return downloadedPath;
    }

    public void setDownloadedPath(String path) {
        this.downloadedPath = path;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastmodified) {
        this.lastModified = lastmodified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public boolean isPublicNode() {
        return publicNode;
    }

    public void setPublicNode(boolean publicNode) {
        this.publicNode = publicNode;
    }

    public TypeRecord getTypeRecord() {
        return typeRecord;
    }

    public void setTypeRecord(TypeRecord typeRecord) {
        this.typeRecord = typeRecord;
    }

    public Collection<NodeSection> getNodeSections() {
        return nodeSections;
    }

    public void setNodeSections(Collection<NodeSection> nodeSections) {
        this.nodeSections = nodeSections;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    public EnumTypeNode getType() {
        return type;
    }

    public void setType(EnumTypeNode type) {
        this.type = type;
    }

    /**
     * Nodes of the same class are equal when their ids are equal; two nodes whose ids are both
     * null also compare equal, and the getClass() check keeps subclasses apart.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Node node = (Node) o;

        if (id != null ? !id.equals(node.id) : node.id != null) return false;

        return true;
    }

    /**
     * Matches equals: it returns 0 while the id is null, so the hash changes once the database
     * assigns an id. A node put in a hash-based collection before saving can't be found there
     * afterwards.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
