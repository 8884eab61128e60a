/*
 * Links a source Element to a destination Element under an ElementListRelation and carries a
 * display flag; Element reads these rows back through two foreign collections keyed on the src and
 * dst fields.
 */
package com.seltaren.eezytrace.models.element;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ElementRelation.TABLE_NAME)
public class ElementRelation extends AbstractAuditedEntity {
    public final static String TABLE_NAME = "element_relation";

    public final static String SRC_JOIN_COLUMN = "src_id";
    public final static String DST_JOIN_COLUMN = "dst_id";
    public final static String RELATION_JOIN_COLUMN = "relation_id";

    /**
     * These must equal the names of the src and dst fields below, since Element's collections look
     * the fields up by them.
     */
    public final static String SRC_FIELD_NAME = "src";
    public final static String DST_FIELD_NAME = "dst";
    public final static String DISPLAY_COLUMN = "display";

    @DatabaseField(
            canBeNull = false,
            columnName = SRC_JOIN_COLUMN,
            foreign = true,
            index = true)
    private Element src;

    @DatabaseField(
            canBeNull = false,
            columnName = DST_JOIN_COLUMN,
            foreign = true,
            index = true)
    private Element dst;

    /**
     * Primitive and non-null, so a relation built without setDisplay is saved with display false.
     */
    @DatabaseField(
            canBeNull = false,
            columnName = DISPLAY_COLUMN)
    private boolean display;

    /**
     * Each row points at the list-level relation it belongs to, and all three foreign keys are
     * indexed.
     */
    @DatabaseField(
            canBeNull = false,
            columnName = RELATION_JOIN_COLUMN,
            foreign = true,
            index = true)
    private ElementListRelation relation;

    public Element getSrc() {
        return src;
    }

    public void setSrc(Element src) {
        this.src = src;
    }

    public Element getDst() {
        return dst;
    }

    public void setDst(Element dst) {
        this.dst = dst;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public ElementListRelation getRelation() {
        return relation;
    }

    public void setRelation(ElementListRelation relation) {
        this.relation = relation;
    }
}
