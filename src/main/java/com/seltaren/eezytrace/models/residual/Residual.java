/*
 * Maps the residual table through ORMLite and lets a Residual be passed between Android components
 * as a Parcel. writeToParcel and the Parcel constructor must write and read the same six values in
 * the same order: id, server id, label, active, updated and edit time. Null identifiers and dates
 * travel as MIN_VALUE markers and are skipped on the way back. The section collection is not part
 * of the parcel.
 */
package com.seltaren.eezytrace.models.residual;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltaren.eezytrace.models.AbstractAuditedDataProductEntity;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

@DatabaseTable(tableName = Residual.TABLE_NAME)
public class Residual extends AbstractAuditedDataProductEntity implements Parcelable {

    public static final String TABLE_NAME = "residual";

    @ForeignCollectionField(orderColumnName = "id") // We order by id of entity
    private Collection<ResidualSection> residualSections;

    /**
     * ORMLite builds rows through this no-arg constructor; starting with an empty list keeps
     * getResidualSections non-null on a fresh object.
     */
    public Residual() {
        this.residualSections = new ArrayList<ResidualSection>();
    }

    public Residual(String label) {
        this();
        this.label = label;
    }

    public Collection<ResidualSection> getResidualSections() {
        return residualSections;
    }

    public void setResidualSections(Collection<ResidualSection> residualSections) {
        this.residualSections = residualSections;
    }

    public Residual(Parcel in) {
        Integer id = in.readInt();
        // A null id was written as Integer.MIN_VALUE, so any negative value leaves id unassigned;
        // zero is kept.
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
        // Only positive timestamps rebuild editedDate, so both the Long.MIN_VALUE marker for null
        // and epoch zero leave it unset.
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

    public static final Creator<Residual> CREATOR = new Creator<Residual>() {
        public Residual createFromParcel(Parcel source) {
            return new Residual(source);
        }

        public Residual[] newArray(int size) {
            return new Residual[size];
        }
    };
}
