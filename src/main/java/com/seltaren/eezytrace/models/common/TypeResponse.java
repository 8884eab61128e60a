/*
 * Maps the "type_response" table, where each row pairs a primary-key id set by the code with a
 * required label, and can be passed through an Android Parcel. Parceling writes the id and then
 * the label, and the Parcel constructor reads them in that order. The nested EnumTypeResponse
 * names ids 1 to 29, and getState turns a stored int id back into its constant. Two TypeResponse
 * objects are equal when their ids match.
 */
package com.seltaren.eezytrace.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltaren.eezytrace.models.IEezyEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = TypeResponse.TABLE_NAME)
public class TypeResponse implements IEezyEntity, Parcelable {
    public static final String TABLE_NAME = "type_response";

    @DatabaseField(dataType = DataType.INTEGER, id = true, canBeNull = false)
    private int id;

    @DatabaseField(dataType = DataType.STRING, canBeNull = false)
    private String label;

    public TypeResponse() {
        super();
    }

    /**
     * Sets only the label. The id stays 0 until setId is called, which matters because the id is
     * not generated.
     */
    public TypeResponse(String label) {
        this();
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Compares by id alone, so two objects with different labels but the same id are equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean toReturn = false;
        if (obj instanceof TypeResponse) {
            TypeResponse typeObj = (TypeResponse) obj;
            if (typeObj.getId() == this.getId())
                toReturn = true;
        }
        return toReturn;
    }


    public void setLabel(String label) {
        this.label = label;
    }


    //region Parcelable implementation
    public static final Parcelable.Creator<TypeResponse> CREATOR = new Parcelable.Creator<TypeResponse>() {
        public TypeResponse createFromParcel(Parcel in) {
            return new TypeResponse(in);
        }

        public TypeResponse[] newArray(int size) {
            return new TypeResponse[size];
        }
    };


    /**
     * Reads the int id and then the label, mirroring writeToParcel. Any id, including a negative
     * one, is taken as is.
     */
    public TypeResponse(Parcel in) {
        this.id = in.readInt();
        this.label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.label);
    }
    //endregion

    public enum EnumTypeResponse {
        /**
         * Ids run from 1 to 29 in declaration order. Each constant keeps its own explicit number,
         * so reordering the list does not change them.
         */
        PHOTO(1), AUDIO(2), BARCODE(3), TEXT(4),
        DATE(5), HOUR(6), BOOLEAN(7), TEMPERATURE(8), SURFACE(9),
        NUMERIC(10), SIGNATURE(11), CTRL_ELEMENT(12),
        FORMULA_FORMULA(13), FORMULA_RESULT(14), FORMULA_COMPARISON(15), SECTION(16), THRESHOLD(17),
        VALIDATION_START_TEMPERATURE(18), VALIDATION_START_HOUR(19), VALIDATION_START_CONFORMITY(20),
        VALIDATION_STOP_TEMPERATURE(21), VALIDATION_STOP_HOUR(22), VALIDATION_STOP_CONFORMITY(23),
        VALIDATION_RESULT_HOUR(24), VALIDATION_RESULT_CONFORMITY(25), CONNECT_OBJECT_DATA(26),MAINTENANCE(27),INGREDIENT(28),ELEMENT(29);
        private int id;

        private EnumTypeResponse(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Scans all constants and returns the first whose id matches, or null when none does. For
         * example, getState(13) returns FORMULA_FORMULA, while getState(0) or getState(30) returns
         * null.
         */
        public static EnumTypeResponse getState(int id){
            EnumTypeResponse[] states = EnumTypeResponse.values();
            EnumTypeResponse state = null;
            for (int i = 0; i < states.length; i++) {
                if (states[i].getId() == id) {
                    state = states[i];
                    break;
                }
            }
            return state;
        }
    }
}
