/*
 * Maps a row of core_node_section that links a document Node to a Section. Unlike the audited join
 * rows, it has its own generated id and an active flag from IActiveEntity.
 */
package com.seltaren.eezytrace.models.ged;

import com.seltaren.eezytrace.models.IActiveEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row making a document Node visible in a Section. The id is generated on the tablet, as for
 * Node.
 */
@DatabaseTable(tableName = NodeSection.TABLE_NAME)
public class NodeSection implements IActiveEntity {

    public static final String TABLE_NAME = "core_node_section";
    public static final String NODE_ID_COLUMN = "node_id";
    public static final String SECTION_ID_COLUMN = "section_id";

    /**
     * With generatedId, the database assigns the id on insert, so it stays null until the row is
     * created.
     */
    @DatabaseField(generatedId = true, canBeNull = false, dataType = DataType.INTEGER_OBJ)
    private Integer id;

    /**
     * Only the Node's id is loaded with the row, whereas the Section below is refreshed whole, one
     * level deep.
     */
    @DatabaseField(canBeNull = false, columnName = NODE_ID_COLUMN, foreign = true, index = true)
    private Node node;

    @DatabaseField(canBeNull = false, columnName = SECTION_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Section section;

    /**
     * New rows start active. The column is indexed so that queries restricted to active links can
     * use it, and isActive returns it for IActiveEntity.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN, index = true)
    private boolean active = true;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Node getNode() {
        return node;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
