/*
 * ORMLite row declaring one attribute of an ElementList: a code, a label, a type and a
 * cardinality, all required. The link to the list is a NOT NULL element_list_id column with its
 * own named index.
 */
package com.seltaren.eezytrace.models.element;

import com.seltaren.eezytrace.common.enums.EnumAttributeType;
import com.seltaren.eezytrace.common.enums.EnumCardinality;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Attribute that the elements of an element list may carry.
 */
@DatabaseTable(tableName = ElementListAttribute.TABLE_NAME)
public class ElementListAttribute extends AbstractAuditedEntity {

    public final static String TABLE_NAME = "element_list_attribute";
    public final static String ELEMENT_LIST_ID_COLUMN = "element_list_id";

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String code;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String label;

    /**
     * Not auto-refreshed, so a loaded attribute holds an ElementList with only its id; refresh it
     * through a DAO before reading its other fields.
     */
    @DatabaseField(columnName = ELEMENT_LIST_ID_COLUMN, canBeNull = false, foreign = true,
            indexName = "element_list_attribute_element_list_id_idx")
    private ElementList elementList;

    /**
     * ENUM_STRING stores the constant's name, so renaming an EnumAttributeType constant breaks the
     * reading of rows saved under the old name.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    private EnumAttributeType type;

    /**
     * EnumCardinality is stored by constant name in the same way.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    private EnumCardinality cardinality;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ElementList getElementList() {
        return elementList;
    }

    public void setElementList(ElementList elementList) {
        this.elementList = elementList;
    }

    public EnumAttributeType getType() {
        return type;
    }

    public void setType(EnumAttributeType type) {
        this.type = type;
    }

    public EnumCardinality getCardinality() {
        return cardinality;
    }

    public void setCardinality(EnumCardinality cardinality) {
        this.cardinality = cardinality;
    }
}
