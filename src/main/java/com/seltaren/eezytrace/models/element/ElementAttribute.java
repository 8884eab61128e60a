/*
 * Stores one typed attribute value of an element and links the element to the attribute definition
 * taken from its element list. Each kind of value has its own nullable column, and the type column
 * records which kind the row uses. Nothing in this class stops several value columns from being
 * set at once. The field named element is the one that Element's attributes collection joins on.
 */
package com.seltaren.eezytrace.models.element;

import com.seltaren.eezytrace.common.enums.EnumAttributeType;
import com.seltaren.eezytrace.database.persister.DateSimplePersister;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = ElementAttribute.TABLE_NAME)
public class ElementAttribute extends AbstractAuditedEntity {
    public final static String TABLE_NAME = "element_attribute";

    public final static String ELEMENT_JOIN_COLUMN = "element_id";
    public final static String ATTRIBUTE_JOIN_COLUMN = "attribute_id";

    public final static String ID_COLUMN = "id";
    public final static String TYPE_COLUMN = "type";
    public final static String BOOLEAN_VALUE_COLUMN = "boolean_value";
    public final static String DATE_VALUE_COLUMN = "date_value";
    public final static String DATETIME_VALUE_COLUMN = "datetime_value";
    public final static String FLOAT_VALUE_COLUMN = "float_value";
    public final static String INT_VALUE_COLUMN = "int_value";
    public final static String TEXT_VALUE_COLUMN = "text_value";
    public final static String STRING_VALUE_COLUMN = "string_value";
    /**
     * Must stay equal to the name of the element field below, because Element's foreign collection
     * looks the field up by this name.
     */
    public final static String ELEMENT_FIELD_NAME = "element";

    /**
     * Indexed so that loading the attributes of one element filters on an index.
     */
    @DatabaseField(
            canBeNull = false,
            columnName = ELEMENT_JOIN_COLUMN,
            foreign = true,
            index = true)
    private Element element;

    /**
     * Points at the attribute definition, an ElementListAttribute, rather than at another element,
     * and is indexed like the element link.
     */
    @DatabaseField(
            canBeNull = false,
            columnName = ATTRIBUTE_JOIN_COLUMN,
            foreign = true,
            index = true)
    private ElementListAttribute attribute;

    /**
     * Stored as the enum constant's name, so renaming a constant of EnumAttributeType leaves
     * existing rows unreadable by ORMLite.
     */
    @DatabaseField(
            canBeNull = false,
            columnName = TYPE_COLUMN,
            dataType = DataType.ENUM_STRING)
    private EnumAttributeType type;

    /*
     * Attribute Value columns.
     */
    @DatabaseField(
            columnName = BOOLEAN_VALUE_COLUMN,
            dataType = DataType.BOOLEAN_OBJ)
    private Boolean booleanValue;

    @DatabaseField(
            columnName = STRING_VALUE_COLUMN,
            dataType = DataType.STRING)
    private String stringValue;

    /**
     * LONG_STRING maps to a text column rather than the sized string column used for stringValue,
     * so longer values fit here.
     */
    @DatabaseField(
            columnName = TEXT_VALUE_COLUMN,
            dataType = DataType.LONG_STRING)
    private String textValue;

    /**
     * Declared with a yyyy-MM-dd format through DateSimplePersister, unlike datetimeValue, which
     * uses ORMLite's plain DATE type.
     */
    @DatabaseField(
            columnName = DATE_VALUE_COLUMN,
            format = "yyyy-MM-dd",
            persisterClass = DateSimplePersister.class)
    private Date dateValue;

    @DatabaseField(
            columnName = DATETIME_VALUE_COLUMN,
            dataType = DataType.DATE)
    private Date datetimeValue;

    /**
     * Held as a Long, so integer attributes may exceed the int range.
     */
    @DatabaseField(
            columnName = INT_VALUE_COLUMN,
            dataType = DataType.LONG_OBJ)
    private Long intValue;

    @DatabaseField(
            columnName = FLOAT_VALUE_COLUMN,
            dataType = DataType.DOUBLE_OBJ)
    private Double floatValue;

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public ElementListAttribute getAttribute() {
        return attribute;
    }

    public void setAttribute(ElementListAttribute attribute) {
        this.attribute = attribute;
    }

    public EnumAttributeType getType() {
        return type;
    }

    public void setType(EnumAttributeType type) {
        this.type = type;
    }

    public Boolean getBooleanValue() {
        return booleanValue;
    }

    public void setBooleanValue(Boolean booleanValue) {
        this.booleanValue = booleanValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public Date getDateValue() {
        return dateValue;
    }

    public void setDateValue(Date dateValue) {
        this.dateValue = dateValue;
    }

    public Date getDatetimeValue() {
        return datetimeValue;
    }

    public void setDatetimeValue(Date datetimeValue) {
        this.datetimeValue = datetimeValue;
    }

    public Long getIntValue() {
        return intValue;
    }

    public void setIntValue(Long intValue) {
        this.intValue = intValue;
    }

    public Double getFloatValue() {
        return floatValue;
    }

    public void setFloatValue(Double floatValue) {
        this.floatValue = floatValue;
    }
}
