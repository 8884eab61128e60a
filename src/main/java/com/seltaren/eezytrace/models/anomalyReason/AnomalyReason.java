/*
 * Maps the anomaly_reason table. Each reason has a required label, an optional code, its
 * TypeAnomalyReason and a Client.
 */
package com.seltaren.eezytrace.models.anomalyReason;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.common.TypeAnomalyReason;
import com.seltaren.eezytrace.models.core.Client;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Reason that can be given on an anomaly sheet, of one TypeAnomalyReason.
 */
@DatabaseTable(tableName = AnomalyReason.TABLE_NAME)
public class AnomalyReason extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "anomaly_reason";
    public static final String TYPE_REASON_ID_COLUMN = "typeReason_id";
    public static final String CLIENT_ID_COLUMN = "client_id";

    /**
     * No column name is given, so the column takes the field name, label; the same holds for code.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String label;

    @DatabaseField(dataType = DataType.STRING)
    private String code;

    /**
     * Indexed and auto-refreshed, so the type's own fields are loaded with each reason.
     */
    @DatabaseField(columnName = TYPE_REASON_ID_COLUMN, foreign = true, foreignAutoRefresh = true, index = true)
    private TypeAnomalyReason typeReason;

    /**
     * Not auto-refreshed, so after a read only the Client's id is set and its other fields stay
     * empty until refreshed. Neither foreign field sets canBeNull, so both may be null.
     */
    @DatabaseField(columnName = CLIENT_ID_COLUMN, foreign = true)
    private Client client;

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

    public TypeAnomalyReason getTypeReason() {
        return typeReason;
    }

    public void setTypeReason(TypeAnomalyReason typeReason) {
        this.typeReason = typeReason;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }
}
