/*
 * Maps the "type_anomaly_reason" table: an id chosen by the code, never generated, and a required
 * label. The nested enum gives fixed names to ids 1 and 2. Equality is decided by id alone.
 */
package com.seltaren.eezytrace.models.common;

import com.seltaren.eezytrace.models.IEezyEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = TypeAnomalyReason.TABLE_NAME)
public class TypeAnomalyReason implements IEezyEntity {
    public static final String TABLE_NAME = "type_anomaly_reason";

    /**
     * id = true makes this the primary key, with no generatedId, so the caller must set it before
     * the row is created.
     */
    @DatabaseField(dataType = DataType.INTEGER, id = true, canBeNull = false)
    private int id;

    @DatabaseField(dataType = DataType.STRING, canBeNull = false)
    private String label;


    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Two reasons are equal when their ids match, whatever their labels. A non-TypeAnomalyReason,
     * including null, is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean toReturn = false;
        if (obj instanceof TypeAnomalyReason) {
            TypeAnomalyReason typeObj = (TypeAnomalyReason) obj;
            if (typeObj.getId() == this.getId())
                toReturn = true;
        }
        return toReturn;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * WITH_CAUTION carries id 1 and REFUSAL id 2, and getId() returns them for comparison with a
     * row's getId().
     */
    public enum EnumTypeAnomalyReason {
        WITH_CAUTION(1),/** avec réserve **/
        REFUSAL(2);/** refus **/
        private int id;

        private EnumTypeAnomalyReason(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

    }

}
