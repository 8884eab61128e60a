/*
 * Maps a feedstock row, with its type and its lazily loaded sections, and lets the entity travel
 * between Android components as a Parcelable. writeToParcel flattens the inherited id, server id,
 * label, min and max values, tolerances and edit date, plus the type, into a fixed sequence. The
 * Parcel constructor, reached through CREATOR, reads them back in exactly that order. Missing
 * values travel as sentinels: NaN for the doubles and Long.MIN_VALUE for the server id and date.
 * The reader skips any sentinel, so the field keeps its default.
 */
package com.seltaren.eezytrace.models.feedstock;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltaren.eezytrace.common.enums.EnumTypeFeedstock;
import com.seltaren.eezytrace.models.AbstractAuditedDataProductEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;

@DatabaseTable(tableName = Feedstock.TABLE_NAME)
public class Feedstock extends AbstractAuditedDataProductEntity implements Parcelable {

    public final static String TABLE_NAME = "feedstock";

    public final static String TYPE_COLUMN = "type";

    /**
     * Not loaded with the feedstock; ORMLite fills it with the sections pointing here, sorted by
     * id ascending, when it is first iterated.
     */
    @ForeignCollectionField(eager = false,
            orderAscending = true,
            orderColumnName = "id")
    private Collection<FeedstockSection> feedstockSections;

    /**
     * Stored as the enum constant's name, so renaming a constant stops existing rows from being
     * read back.
     */
    @DatabaseField(columnName = TYPE_COLUMN, dataType = DataType.ENUM_STRING)
    private EnumTypeFeedstock type;

    /**
     * ORMLite uses this constructor before filling in a row; new instances default to RECEIPT with
     * an empty section list.
     */
    public Feedstock() {
        this.type = EnumTypeFeedstock.RECEIPT;
        this.feedstockSections = new ArrayList<FeedstockSection>();
    }

    public Collection<FeedstockSection> getFeedstockSections() {
        return feedstockSections;
    }

    public void setFeedstockSections(Collection<FeedstockSection> feedstockSections) {
        this.feedstockSections = feedstockSections;
    }

    public static final Parcelable.Creator<Feedstock> CREATOR = new Parcelable.Creator<Feedstock>() {
        @Override
        public Feedstock createFromParcel(Parcel parcel) {
            return new Feedstock(parcel);
        }

        @Override
        public Feedstock[] newArray(int i) {
            return new Feedstock[i];
        }
    };

    /**
     * Reads must follow the exact order of writeToParcel. The section collection is not part of
     * the parcel, and this constructor does not run the no-argument one.
     */
    public Feedstock(Parcel parcel) {
        Integer id = parcel.readInt();
        if (id >= 0) {
            this.id = id;
        }
        // A null server id was written as Long.MIN_VALUE, which fails this test, so idOnServer
        // stays unset.
        Long idServer = parcel.readLong();
        if (idServer >= 0) {
            this.idOnServer = idServer;
        }
        this.label = parcel.readString();

        // NaN marks a null value
        Double value;
        // For example, a null maxValue is written as NaN, read back here, fails the isNaN check
        // and leaves maxValue untouched.
        value = parcel.readDouble();
        if (value.isNaN() == false) {
            this.maxValue = value;
        }
        value = parcel.readDouble();
        if (value.isNaN() == false) {
            this.minValue = value;
        }
        value = parcel.readDouble();
        if (value.isNaN() == false) {
            this.minTolerance = value;
        }
        value = parcel.readDouble();
        if (value.isNaN() == false) {
            this.maxTolerance = value;
        }
        // Only positive times are restored, so the Long.MIN_VALUE written for a null date leaves
        // editedDate unset.
        Long edit = parcel.readLong();
        if (edit > 0) {
            Calendar cal = GregorianCalendar.getInstance();
            cal.setTimeInMillis(edit);
            this.editedDate = cal.getTime();
        }
        this.type = EnumTypeFeedstock.valueOf(parcel.readString());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeLong(idOnServer != null ? idOnServer : Long.MIN_VALUE);
        parcel.writeString(label);
        parcel.writeDouble(maxValue != null ? maxValue : Double.NaN);
        parcel.writeDouble(minValue != null ? minValue : Double.NaN);
        parcel.writeDouble(minTolerance != null ? minTolerance : Double.NaN);
        parcel.writeDouble(maxTolerance != null ? maxTolerance : Double.NaN);
        parcel.writeLong(editedDate != null ? editedDate.getTime() : Long.MIN_VALUE);
        // Written by name and restored with valueOf as the last read in the Parcel constructor.
        parcel.writeString(type.name());
    }

    public EnumTypeFeedstock getType() {
        return type;
    }

    public void setType(EnumTypeFeedstock type) {
        this.type = type;
    }


}
