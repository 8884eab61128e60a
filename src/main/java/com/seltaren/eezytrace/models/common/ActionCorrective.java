/*
 * Stores a corrective action as a row in the "action_corrective" table: a required text label tied
 * to a required client. ORMLite maps the two annotated fields to the "client_id" and "label"
 * columns, and the accessors read and replace them.
 */
package com.seltaren.eezytrace.models.common;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "action_corrective")
public class ActionCorrective extends AbstractAuditedEntity {


    public static final String CLIENT_JOIN_COLUMN = "client_id";
    public static final String LABEL_COLUMN = "label";


    /**
     * The Client is saved as a foreign key in "client_id". No auto-refresh is set, so a queried
     * ActionCorrective gets a Client that has only its id filled in until that Client is
     * refreshed.
     */
    @DatabaseField(columnName = ActionCorrective.CLIENT_JOIN_COLUMN, canBeNull = false, foreign=true )
    private Client client;

    @DatabaseField(columnName = ActionCorrective.LABEL_COLUMN, dataType = DataType.STRING, canBeNull = false )
    private String label;


    public String getLabel() {
        return label;
    }

    public Client getClient() {
        return client;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setClient(Client client) {
        this.client = client;
    }

}
