/*
 * Maps one alert row: a required label, owning client and severity, plus an optional long
 * description and send date. It is a plain ORMLite entity with no logic of its own, and the public
 * name constants let query code refer to its columns without repeating literals.
 */
package com.seltaren.eezytrace.models.alert;

import com.seltaren.eezytrace.common.enums.EnumSeverity;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "alert")
public class Alert extends AbstractAuditedEntity {

    public static final String LABEL_COLUMN = "label";
    public static final String DESCRIPTION_FIELD_NAME = "description";
    public static final String SEVERITY_FIELD_NAME = "severity";
    public static final String DATE_SENT_FIELD_NAME = "dateSent";
    public static final String CLIENT_JOIN_COLUMN = "client_id";
    public static final String DATE_SENT_COLUMN = "date_sent";

    @DatabaseField(canBeNull = false, dataType = DataType.STRING, columnName = LABEL_COLUMN)
    private String label;

    /**
     * Not auto-refreshed, so a loaded alert's client holds only its id until the caller refreshes
     * it through its own DAO.
     */
    @DatabaseField(canBeNull = false, foreign = true, columnName = CLIENT_JOIN_COLUMN)
    private Client client;

    /**
     * LONG_STRING lets the description exceed the length limit of the plain STRING type.
     */
    @DatabaseField(canBeNull = true, columnName = DESCRIPTION_FIELD_NAME, dataType = DataType.LONG_STRING)
    private String description;

    /**
     * Stored by the enum constant's name, so renaming a constant in EnumSeverity leaves existing
     * rows unreadable.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING, columnName = SEVERITY_FIELD_NAME)
    private EnumSeverity severity;

    /**
     * Nullable column; a new alert has no value here until setDateSent is called.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.DATE, columnName = DATE_SENT_COLUMN)
    private Date dateSent;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public EnumSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(EnumSeverity severity) {
        this.severity = severity;
    }

    public Date getDateSent() { return dateSent; }

    public void setDateSent(Date dateSent) { this.dateSent = dateSent; }

}
