/*
 * Stores a meal definition on top of the audited product base: an ordered collection of
 * MealSection children plus an optional dlv integer. It can also be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order: id, idOnServer, label, active, updated, editedDate and dlv. Absent values are
 * written as MIN_VALUE sentinels and decoded back to null on the way in.
 */
package com.seltaren.eezytrace.models.meals;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltaren.eezytrace.models.AbstractAuditedDataProductEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;

@DatabaseTable(tableName = Meals.TABLE_NAME)
public class Meals extends AbstractAuditedDataProductEntity implements Parcelable{

    public static final String TABLE_NAME = "meals";
    public static final String DLV_COLUMN = "dlv";

    /**
     * ORMLite fills this from MealSection rows that reference this meal, sorted by their id
     * column.
     */
    @ForeignCollectionField(orderColumnName = "id")
    private Collection<MealSection> mealSections;

    public Collection<MealSection> getMealSections() {
        return mealSections;
    }

    public void setMealSections(Collection<MealSection> mealSections) {
        this.mealSections = mealSections;
    }

    @DatabaseField(dataType = DataType.INTEGER_OBJ, columnName = DLV_COLUMN)
    protected Integer dlv;

    /**
     * Starting with an empty list lets a newly built Meals take sections without a null check.
     */
    public Meals() {
        super();
        this.mealSections = new ArrayList<MealSection>();
    }

    /**
     * Delegating to this() keeps the empty section list initialised.
     */
    public Meals(String label) {
        this();
        this.label = label;
    }

    /**
     * Sections are not written to the parcel, and this constructor does not call this(), so
     * mealSections is left null here.
     */
    public Meals(Parcel in) {

        super();
        /*************************************************************************************
         * Si une valeur est différente de celle de la constante par défaut, c'est que la
         * variable a été alimentée.
         *************************************************************************************/
        Integer id = in.readInt();
        // The writer puts Integer.MIN_VALUE in place of a null id, and any negative value is read
        // back as unset. For example, a null id is written as -2147483648, fails the >= 0 test,
        // and stays null; an id of 0 is kept.
        if (id >= 0) {
            this.id = id;
        }

        Long idServer = in.readLong();
        if (idServer >= 0) {
            this.idOnServer = idServer;
        }

        this.label = in.readString();
        this.active = in.readByte() != 0;
        this.updated = in.readByte() != 0;

        
        Long edit = in.readLong();
        // The writer uses Long.MIN_VALUE for a null date, but the test is > 0, so a date at or
        // before the epoch (millis 0 or below) is also read back as null.
        if (edit > 0) {
            Calendar cal = GregorianCalendar.getInstance();
            cal.setTimeInMillis(edit);
            this.editedDate = cal.getTime();
        }

        int dlvValue = in.readInt();
        // Only the exact sentinel is treated as absent, so negative dlv values survive the round
        // trip. For example, -3 is written as -3 and read back as -3, while a null dlv is written
        // as MIN_VALUE and read back as null.
        if (dlvValue != Integer.MIN_VALUE) {
            this.dlv = dlvValue;
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        /*************************************************************************************
         * Si cette valeur n'a pas été alimentée, les valeurs ci-dessous seront égales aux
         * constantes par défaut.
         *************************************************************************************/
        dest.writeInt(this.id != null ? this.id : Integer.MIN_VALUE);
        // The write order must mirror the reads in the Parcel constructor; swapping two writes
        // would shift every later field.
        dest.writeLong(this.idOnServer != null ? this.idOnServer : Long.MIN_VALUE);
        dest.writeString(this.label);
        dest.writeByte((byte) (this.active ? 1 : 0));
        dest.writeByte((byte) (this.updated ? 1 : 0));
        dest.writeLong(this.editedDate != null ? this.editedDate.getTime() : Long.MIN_VALUE);
        dest.writeInt(this.dlv != null ? this.dlv : Integer.MIN_VALUE);
    }

    /**
     * Android looks up this static CREATOR to rebuild Meals objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Meals> CREATOR = new Parcelable.Creator<Meals>() {
        public Meals createFromParcel(Parcel in) {
            return new Meals(in);
        }

        public Meals[] newArray(int size) {
            return new Meals[size];
        }
    };

    public Integer getDlv() {
        return dlv;
    }

    public void setDlv(Integer dlv) {
        this.dlv = dlv;
    }
}
