/*
 * ORMLite row for one element of a ControlElementList: an optional numeric value, its list and its
 * client, stored as ctrl_element_list_id and client_id. The list is loaded with the element, while
 * the client is loaded only as its id.
 */
package com.seltaren.eezytrace.models.ctrlElement;

import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Element of a control element list; elements added on the tablet have no server id yet.
 */
@DatabaseTable(tableName = ControlElement.TABLE_NAME)
public class ControlElement extends AbstractAuditedDataComponentEntity {

    public static final String TABLE_NAME = "ctrl_element";
    public static final String VALUE_COLUMN = "value";
    public static final String CTRL_ELEMENT_LIST_ID_COLUMN = "ctrl_element_list_id";
    public static final String CLIENT_ID_COLUMN = "client_id";

    /**
     * DOUBLE_OBJ keeps the column nullable, so an element with no value reads back as null and not
     * as 0.0.
     */
    @DatabaseField(columnName = VALUE_COLUMN, dataType = DataType.DOUBLE_OBJ)
    private Double value;

    /**
     * Required and indexed, so all elements of one list can be queried by ctrl_element_list_id.
     */
    @DatabaseField(canBeNull = false, columnName = CTRL_ELEMENT_LIST_ID_COLUMN, foreign = true, foreignAutoRefresh = true, index = true)
    private ControlElementList controlElementList;

    /**
     * Required, but without foreignAutoRefresh the loaded Client carries only its id.
     */
    @DatabaseField(canBeNull = false, columnName = CLIENT_ID_COLUMN, foreign = true)
    private Client client;

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public ControlElementList getControlElementList() {
        return controlElementList;
    }

    public void setControlElementList(ControlElementList controlElementList) {
        this.controlElementList = controlElementList;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }
}
