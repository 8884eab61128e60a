/*
 * ORMLite row for a list of control elements: a required label, an optional code, an optional
 * client link and a flag read through isAddElement. ControlElement rows point to a list through
 * their ctrl_element_list_id column.
 */
package com.seltaren.eezytrace.models.ctrlElement;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * List of control elements a control can pick from; addElement lets the user add new ones.
 */
@DatabaseTable(tableName = ControlElementList.TABLE_NAME)
public class ControlElementList extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "ctrl_element_list";
    public static final String CODE_COLUMN = "code";
    public static final String CLIENT_ID_COLUMN = "client_id";
    public static final String ADD_ELEMENT_COLUMN = "add_element";

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String label;

    @DatabaseField(columnName = CODE_COLUMN, dataType = DataType.STRING)
    private String code;

    /**
     * Unlike the client column of ControlElement, this one may be null; when a list is loaded,
     * only the client's id is filled.
     */
    @DatabaseField(columnName = CLIENT_ID_COLUMN, foreign = true)
    private Client client;

    /**
     * New lists accept added elements, as the column default says.
     */
    @DatabaseField(columnName = ADD_ELEMENT_COLUMN, canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean addElement = true;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * Returns true for a list created in code unless setAddElement(false) was called; a loaded row
     * returns the stored value.
     */
    public boolean isAddElement() {
        return addElement;
    }

    public void setAddElement(boolean addElement) {
        this.addElement = addElement;
    }
}
