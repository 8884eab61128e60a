/*
 * A zone type row that ORMLite persists and that Android can pass between components as a
 * Parcelable. The parcel carries the id first and then the label, and the Parcel constructor reads
 * them back in that same order.
 */
package com.seltaren.eezytrace.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltaren.eezytrace.models.IEezyEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Type of a zone; ids match EnumZoneType.
 */
@DatabaseTable(tableName = TypeZone.TABLE_NAME)
public class TypeZone implements IEezyEntity, Parcelable {
    public static final String TABLE_NAME = "type_zone";

    /**
     * Fixed primary key, set by the caller and not generated.
     */
    @DatabaseField(dataType = DataType.INTEGER, id = true, canBeNull = false)
    private int id;

    @DatabaseField(dataType = DataType.STRING, canBeNull = false)
    private String label;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * No-argument constructor that ORMLite uses to build objects when reading rows.
     */
    public TypeZone() {
    }

    //region Parcelable implementation
    public static final Parcelable.Creator<TypeZone> CREATOR = new Parcelable.Creator<TypeZone>() {
        public TypeZone createFromParcel(Parcel in) {
            return new TypeZone(in);
        }

        public TypeZone[] newArray(int size) {
            return new TypeZone[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them, id then label; changing one order
     * without the other mixes up the values.
     */
    public TypeZone(Parcel in) {
        this.id = in.readInt();
        this.label = in.readString();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.label);
    }
    //endregion
}
