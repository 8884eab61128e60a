/*
 * Maps a surface of a Zone, with client code, tag and barcode lookup keys, the to-dos that point
 * at it, and an Android Parcelable form. A database read fills in the Zone one level deep and
 * leaves the to-dos as a lazy collection. A Parcel round trip carries the inherited scalar fields,
 * the keys and the Zone, but not the to-dos. writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package com.seltaren.eezytrace.models.zone;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltaren.eezytrace.common.enums.todo.EnumCodeTypeTodo;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.todo.Todo;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;

/**
 * Surface of a zone, to be cleaned or controlled.
 */
@DatabaseTable(tableName = Surface.TABLE_NAME)
public class Surface extends AbstractAuditedDataComponentEntity implements Parcelable {

    public static final String TABLE_NAME = "surface";
    public static final String ZONE_ID_COLUMN = "zone_id";
    public static final String CODE_CLIENT_COLUMN = "code_client";
    public static final String TAG_COLUMN = "tag";
    public static final String BARCODE_COLUMN = "barcode";

    /**
     * NOT NULL: every surface belongs to a zone, and that zone is loaded whole on read.
     */
    @DatabaseField(canBeNull = false, columnName = ZONE_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Zone zone;

    @DatabaseField(columnName = CODE_CLIENT_COLUMN, dataType = DataType.STRING, index = true)
    private String codeClient;

    @DatabaseField(columnName = TAG_COLUMN, dataType = DataType.STRING, index = true)
    private String tag;

    @DatabaseField(columnName = BARCODE_COLUMN, dataType = DataType.STRING, index = true)
    private String barcode;

    /**
     * To-dos pointing at this surface, loaded lazily.
     */
    @ForeignCollectionField(eager = false, foreignFieldName = "surface")
    private Collection<Todo> todos;

    /**
     * @return the active to-do of type TODO_SURFACE on this surface, or null if there is none
     */
    public Todo getTodoTypeSurface() {
        if (todos != null) {
            for (Todo todo : todos) {
                if (todo.isActive() && todo.getCodeType() == EnumCodeTypeTodo.TODO_SURFACE) {
                    return todo;
                }
            }
        }
        return null;
    }

    public Zone getZone() {
        return zone;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }

    public String getCodeClient() {
        return codeClient;
    }

    public void setCodeClient(String codeClient) {
        this.codeClient = codeClient;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * ORMLite needs this no-argument constructor to build the rows it reads.
     */
    public Surface() {
    }

    //region Parcelable implementation
    public static final Parcelable.Creator<Surface> CREATOR = new Parcelable.Creator<Surface>() {
        // Android looks up CREATOR to rebuild a Surface from a Parcel. newArray only allocates,
        // leaving every slot null.
        public Surface createFromParcel(Parcel in) {
            return new Surface(in);
        }

        public Surface[] newArray(int size) {
            return new Surface[size];
        }
    };

    /**
     * Reads what writeToParcel writes, in the same order. Negative ids and times stand for null;
     * the zone is carried by itself.
     */
    public Surface(Parcel in) {
        int id = in.readInt();
        // A null id was written as Integer.MIN_VALUE, which fails this check, so id stays null,
        // while a stored id of 0 or more is kept.
        if (id >= 0) {
            this.id = id;
        }
        long idServer = in.readLong();
        if (idServer >= 0) {
            this.idOnServer = idServer;
        }
        this.label = in.readString();
        this.description = in.readString();
        this.active = in.readByte() != 0;
        this.updated = in.readByte() != 0;
        long edit = in.readLong();
        // A null date was written as Long.MIN_VALUE, which is not above 0, so editedDate stays
        // null.
        if (edit > 0) {
            this.editedDate = new Date(edit);
        }
        this.codeClient = in.readString();
        this.tag = in.readString();
        this.barcode = in.readString();
        // writeParcelable recorded the Zone's class, and Zone's own class loader lets it be
        // rebuilt here.
        this.zone = in.readParcelable(Zone.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must match a read in the Parcel constructor in the same position; adding
        // a field on one side only shifts every later value.
        dest.writeInt(id != null ? id : Integer.MIN_VALUE);
        dest.writeLong(idOnServer != null ? idOnServer : Long.MIN_VALUE);
        dest.writeString(label);
        dest.writeString(description);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (updated ? 1 : 0));
        dest.writeLong(editedDate != null ? editedDate.getTime() : Long.MIN_VALUE);
        dest.writeString(codeClient);
        dest.writeString(tag);
        dest.writeString(barcode);
        dest.writeParcelable(zone, flags);
    }
    //endregion
}
