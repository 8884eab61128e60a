/*
 * Maps one row of the "frequence" table through ORMLite and lets the same object travel between
 * Android components as a Parcelable. The table side holds a required code, position and main
 * flag, plus optional short label, client code and tag, with code, client code and tag each
 * indexed. The Parcel side carries only the inherited id and label, written by writeToParcel and
 * read back in the same order by the Parcel constructor. Position, main flag, codes, tag and dates
 * set on one side are therefore absent on the other and come back with their defaults.
 */
package com.seltaren.eezytrace.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = Frequence.TABLE_NAME)
public class Frequence extends AbstractAuditedDataComponentEntity implements Parcelable {
    public static final String TABLE_NAME = "frequence";

    public static final String MAIN_FIELD_NAME = "main";
    public static final String LABEL_SHORT_FIELD_NAME = "label_short";
    public static final String CODE_CLIENT_FIELD_NAME = "codeClient";
    public static final String CODE_CLIENT_COLUMN = "code_client";
    public static final String POSITION_FIELD_NAME = "position";
    public static final String CODE_FIELD_NAME = "code";
    public static final String TAG_FIELD_NAME = "tag";

    /**
     * Required, and indexed under "frequence_code_idx".
     */
    @DatabaseField(columnName = Frequence.CODE_FIELD_NAME, dataType = DataType.STRING, canBeNull = false,
            indexName = TABLE_NAME + "_code_idx")
    private String code;


    @DatabaseField(columnName = Frequence.POSITION_FIELD_NAME, dataType = DataType.INTEGER, canBeNull = false )
    private int position;


    @DatabaseField(columnName = Frequence.MAIN_FIELD_NAME, dataType = DataType.BOOLEAN, canBeNull = false )
    private boolean main;


    @DatabaseField(columnName = Frequence.LABEL_SHORT_FIELD_NAME, dataType = DataType.STRING, canBeNull = true)
    private String labelShort;

    /**
     * The field is named codeClient, but its column is "code_client". CODE_CLIENT_FIELD_NAME and
     * CODE_CLIENT_COLUMN hold these two spellings.
     */
    @DatabaseField(columnName = Frequence.CODE_CLIENT_COLUMN, dataType = DataType.STRING, canBeNull = true,
            indexName = TABLE_NAME + "_code_client_idx")
    private String codeClient;


    @DatabaseField(columnName = Frequence.TAG_FIELD_NAME, dataType = DataType.STRING, canBeNull = true,
            indexName = TABLE_NAME + "_tag_idx")
    private String tag;


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns and sets editedDate, a field declared by the parent class, which this class reaches
     * directly.
     */
    @Override
    public Date getEditedDate() {
        return editedDate;
    }

    @Override
    public void setEditedDate(Date editedDate) {
        this.editedDate = editedDate;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public String getLabelShort() {
        return labelShort;
    }

    public void setLabelShort(String labelShort) {
        this.labelShort = labelShort;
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

    //region Parcelable implementation


    public Frequence() {
        // ORMLite builds rows read from the table with this no-argument constructor. The Parcel
        // constructor below is only for unparcelling.
        super();
    }

    /**
     * Android finds this static CREATOR by name to rebuild Frequence objects and arrays of them
     * from a Parcel.
     */
    public static final Parcelable.Creator<Frequence> CREATOR = new Parcelable.Creator<Frequence>() {
        public Frequence createFromParcel(Parcel in) {
            return new Frequence(in);
        }

        public Frequence[] newArray(int size) {
            return new Frequence[size];
        }
    };


    /**
     * Reads in the order writeToParcel writes: first the int id, then the label string. Only an id
     * of zero or more is applied. A negative value, such as -1, leaves id at whatever the parent
     * class sets it to.
     */
    public Frequence(Parcel in) {
        Integer id = in.readInt();
        if (id >= 0)
            this.id = id;

        this.label = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel has no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.label);
    }
    //endregion
}
