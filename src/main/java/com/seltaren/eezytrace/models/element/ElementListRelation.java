/*
 * ORMLite row for a relation between two element lists, stored as src_id and dst_id. Each end has
 * its own label, cardinality, propagation flag and navigable flag, so the relation can be
 * described differently from the src list and from the dst list. The relation also has its own
 * code and label, and every column is NOT NULL.
 */
package com.seltaren.eezytrace.models.element;

import com.seltaren.eezytrace.common.enums.EnumCardinality;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Relation between two element lists, described from each end.
 */
@DatabaseTable(tableName = ElementListRelation.TABLE_NAME)
public class ElementListRelation extends AbstractAuditedEntity {

    public final static String TABLE_NAME = "element_list_relation";
    /**
     * These are the columns used to look up relations, e.g. every relation whose src_id is a given
     * list, served by the named indexes below.
     */
    public final static String SRC_ID_COLUMN = "src_id";
    public final static String DST_ID_COLUMN = "dst_id";

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String code;

    /**
     * maxForeignAutoRefreshLevel = 1 fills the src list itself on load but stops there, so the
     * foreign fields of that list hold only their ids. This keeps the reading of relations from
     * chaining into further queries.
     */
    @DatabaseField(columnName = SRC_ID_COLUMN, canBeNull = false, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, indexName = "element_list_relation_src_id_idx")
    private ElementList src;

    /**
     * The dst end loads to the same single level. No check here stops src and dst from naming the
     * same list, which would give a relation from a list to itself.
     */
    @DatabaseField(columnName = DST_ID_COLUMN, canBeNull = false, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, indexName = "element_list_relation_dst_id_idx")
    private ElementList dst;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String label;

    @DatabaseField(columnName = "src_label", canBeNull = false, dataType = DataType.STRING)
    private String srcLabel;

    @DatabaseField(columnName = "dst_label", canBeNull = false, dataType = DataType.STRING)
    private String dstLabel;

    /**
     * ENUM_STRING stores each EnumCardinality by constant name; a stored name that no longer
     * matches a constant cannot be read back.
     */
    @DatabaseField(columnName = "src_cardinality", canBeNull = false, dataType = DataType.ENUM_STRING)
    private EnumCardinality srcCardinality;

    @DatabaseField(columnName = "dst_cardinality", canBeNull = false, dataType = DataType.ENUM_STRING)
    private EnumCardinality dstCardinality;

    /**
     * Primitive booleans default to false in objects built in code, so a relation created without
     * calling these setters saves both propagation flags and both navigable flags as false.
     */
    @DatabaseField(columnName = "src_propagation", canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean srcPropagation;

    @DatabaseField(columnName = "dst_propagation", canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean dstPropagation;

    @DatabaseField(columnName = "src_navigable", canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean srcNavigable;

    @DatabaseField(columnName = "dst_navigable", canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean dstNavigable;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ElementList getSrc() {
        return src;
    }

    public void setSrc(ElementList src) {
        this.src = src;
    }

    public ElementList getDst() {
        return dst;
    }

    public void setDst(ElementList dst) {
        this.dst = dst;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSrcLabel() {
        return srcLabel;
    }

    public void setSrcLabel(String srcLabel) {
        this.srcLabel = srcLabel;
    }

    public String getDstLabel() {
        return dstLabel;
    }

    public void setDstLabel(String dstLabel) {
        this.dstLabel = dstLabel;
    }

    public EnumCardinality getSrcCardinality() {
        return srcCardinality;
    }

    public void setSrcCardinality(EnumCardinality srcCardinality) {
        this.srcCardinality = srcCardinality;
    }

    public EnumCardinality getDstCardinality() {
        return dstCardinality;
    }

    public void setDstCardinality(EnumCardinality dstCardinality) {
        this.dstCardinality = dstCardinality;
    }

    public boolean isSrcPropagation() {
        return srcPropagation;
    }

    public void setSrcPropagation(boolean srcPropagation) {
        this.srcPropagation = srcPropagation;
    }

    public boolean isDstPropagation() {
        return dstPropagation;
    }

    public void setDstPropagation(boolean dstPropagation) {
        this.dstPropagation = dstPropagation;
    }

    public boolean isSrcNavigable() {
        return srcNavigable;
    }

    public void setSrcNavigable(boolean srcNavigable) {
        this.srcNavigable = srcNavigable;
    }

    public boolean isDstNavigable() {
        return dstNavigable;
    }

    public void setDstNavigable(boolean dstNavigable) {
        this.dstNavigable = dstNavigable;
    }
}
