/*
 * Persists a Thing in the thing table with ORMLite and flattens its audited fields into an Android
 * Parcel and back. The Parcel constructor reads id, server id, label, active, updated and edit
 * time in exactly the order writeToParcel writes them, and treats MIN_VALUE markers as absent
 * values. Only these fields travel; thingSections is left out of the parcel.
 */
package com.seltaren.eezytrace.models.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltaren.eezytrace.models.AbstractAuditedDataProductEntity;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

@DatabaseTable(tableName = Thing.TABLE_NAME)
public class Thing extends AbstractAuditedDataProductEntity implements Parcelable {

    public static final String TABLE_NAME = "thing";

    @ForeignCollectionField(orderColumnName = "id")// We order by id of entity
    private Collection<ThingSection> thingSections;

    /**
     * Starting with an empty list means a Thing made in code, or by ORMLite through this no-arg
     * constructor, returns a non-null collection from getThingSections.
     */
    public Thing() {
        this.thingSections = new ArrayList<ThingSection>();
    }

    public Thing(String label) {
        this();
        this.label = label;
    }

    public Collection<ThingSection> getThingSections() {
        return thingSections;
    }

    public void setThingSections(Collection<ThingSection> thingSections) {
        this.thingSections = thingSections;
    }

    public Thing(Parcel in) {
        Integer id = in.readInt();
        // Example: a Thing with no id writes Integer.MIN_VALUE, which fails this test, so id keeps
        // its default.
        if(id>=0){
            this.id = id;
        }
        Long idServer = in.readLong();
        if(idServer>=0){
            this.idOnServer = idServer;
        }
        this.label = in.readString();
        this.active = in.readByte() != 0;

        this.updated = in.readByte() != 0;

        Long edit = in.readLong();
        // editedDate is rebuilt only for a positive millisecond value; the null marker
        // Long.MIN_VALUE and any time at or before the epoch leave it unset.
        if(edit>0){
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(edit);
            this.editedDate = cal.getTime();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt((id != null ? id : Integer.MIN_VALUE));
        dest.writeLong((idOnServer != null ? idOnServer : Long.MIN_VALUE));
        dest.writeString(this.label);
        dest.writeByte((byte) (this.active ? 1 : 0));
        dest.writeByte((byte) (this.updated ? 1 : 0));
        dest.writeLong((editedDate != null ? editedDate.getTime() : Long.MIN_VALUE));
    }

    public static final Creator<Thing> CREATOR = new Creator<Thing>() {
        public Thing createFromParcel(Parcel source) {
            return new Thing(source);
        }

        public Thing[] newArray(int size) {
            return new Thing[size];
        }
    };
}
