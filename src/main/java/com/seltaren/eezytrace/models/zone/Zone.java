/*
 * Stores one row of the zone table through ORMLite and lets a zone pass between Android components
 * as a Parcelable. The annotated fields map to columns: site and zone type are required foreign
 * keys that load automatically, section is an optional foreign key, surfaces is an ordered child
 * collection, and code, tag and barcode are indexed text. The Parcel constructor must read fields
 * in exactly the order writeToParcel writes them. Only the id, label, the four temperature and
 * tolerance bounds, and the type cross that boundary.
 */
package com.seltaren.eezytrace.models.zone;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.TypeZone;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName=Zone.TABLE_NAME)
public class Zone extends AbstractAuditedDataComponentEntity implements Parcelable {

    /**
     * These strings repeat the literal column names used in the annotations below, so renaming a
     * column means changing both. CODE_CLIENT_FIELD_NAME holds the Java field name and
     * CODE_CLIENT_COLUMN holds the column name.
     */
    public static final String TABLE_NAME = "zone";
    public static final String SITE_ID_FIELD_NAME = "site_id";
    public static final String ZONE_TYPE_ID_FIELD_NAME = "zone_type_id";
    public static final String SECTION_ID_FIELD_NAME = "section_id";
    public static final String CODE_CLIENT_FIELD_NAME = "codeClient";
    public static final String TAG_FIELD_NAME = "tag";
    public static final String CODE_CLIENT_COLUMN = "code_client";
    public static final String MAX_TOLERNCE_COLUMN = "max_tolerance";
    public static final String MIN_TOLERNCE_COLUMN = "min_tolerance";
    public static final String BARCODE_FIELD_NAME = "barcode";


    /**
     * Required foreign key; foreignAutoRefresh makes ORMLite load the whole Site when a zone is
     * queried, not only its id.
     */
    @DatabaseField(canBeNull = false, columnName = "site_id", foreign = true, foreignAutoRefresh = true)
    private Site site;

    /**
     * DOUBLE_OBJ lets the column hold null when no limit is set, which a primitive double could
     * not represent.
     */
    @DatabaseField(dataType= DataType.DOUBLE_OBJ)
    private Double temperatureMin = null;

    @DatabaseField(dataType=DataType.DOUBLE_OBJ)
    private Double temperatureMax = null;

    @DatabaseField(columnName = "max_tolerance", dataType=DataType.DOUBLE_OBJ)
    private Double maxTolerance = null;

    @DatabaseField(columnName = "min_tolerance", dataType=DataType.DOUBLE_OBJ)
    private Double minTolerance = null;

    @DatabaseField(columnName = "zone_type_id", canBeNull = false, foreign = true, foreignAutoRefresh = true, indexName = "zone_type_idx")
    private TypeZone type;

    /**
     * Surfaces whose foreign key points at this zone, ordered by their id column.
     */
    @ForeignCollectionField(orderColumnName="id")
    private Collection<Surface> surfaces;

    /**
     * Without foreignAutoRefresh, a queried zone's Section holds only its id until it is
     * refreshed.
     */
    @DatabaseField(columnName = "section_id", foreign = true, indexName = "zone_section_idx")
    private Section section;


    @DatabaseField(columnName = "code_client", dataType = DataType.STRING, indexName = "zone_code_client_idx")
    private String codeClient;

    @DatabaseField(columnName = "tag", dataType = DataType.STRING, indexName = "zone_tag_idx")
    private String tag;

    @DatabaseField(columnName = "barcode", dataType = DataType.STRING, index = true)
    private String barcode;

    /**
     * Starts with an empty list, so a zone built in code has an empty rather than null surface
     * collection.
     */
    public Zone() {
        this.surfaces = new ArrayList<Surface>();
    }

    public Site getSite() {
        return site;
    }

    public TypeZone getType() {
        return type;
    }

    public Collection<Surface> getSurfaces() {
        return surfaces;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public void setTemperatureMin(Double temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    public void setTemperatureMax(Double temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    public void setType(TypeZone type) {
        this.type = type;
    }

    public void setSurfaces(Collection<Surface> surfaces) {
        this.surfaces = surfaces;
    }

    public Integer getDlcSecondaire() {
        return null;
    }


    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public Double getTemperatureMax() {
        return temperatureMax;
    }

    public Double getTemperatureMin() {
        return temperatureMin;
    }

    @Override
    public Date getEditedDate() {
        return editedDate;
    }

    @Override
    public void setEditedDate(Date editedDate) {
        this.editedDate = editedDate;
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

    public Double getMaxTolerance() {
        return maxTolerance;
    }

    public void setMaxTolerance(Double maxTolerance) {
        this.maxTolerance = maxTolerance;
    }

    public Double getMinTolerance() {
        return minTolerance;
    }

    public void setMinTolerance(Double minTolerance) {
        this.minTolerance = minTolerance;
    }

    /**
     * Rebuilds a zone from a parcel. A negative id leaves the id unset. Site, section, surfaces,
     * code, tag and barcode are not in the parcel and keep their defaults.
     */
    public Zone(Parcel in) {
        this.surfaces = new ArrayList<Surface>();
        Integer id = in.readInt();
        if (id >= 0) {
            this.id = id;
        }
        this.label = in.readString();
        // NaN marks a null value
        Double temp = in.readDouble();
        if (!temp.isNaN()) {
            this.temperatureMax = temp;
        }
        // Example: a zone whose temperatureMin was null wrote NaN in second position, so this read
        // leaves temperatureMin null. A real NaN bound would also come back as null.
        temp = in.readDouble();
        if (!temp.isNaN()) {
            this.temperatureMin = temp;
        }
        temp = in.readDouble();
        if (!temp.isNaN()) {
            this.maxTolerance = temp;
        }
        temp = in.readDouble();
        if (!temp.isNaN()) {
            this.minTolerance = temp;
        }

        // Passing the TypeZone class loader lets the nested Parcelable be found; the type is
        // rebuilt from the parcel, not reloaded from the database.
        this.type = in.readParcelable(TypeZone.class.getClassLoader());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(label);
        // A null bound becomes NaN because writeDouble takes a primitive, and unboxing a null here
        // would throw.
        dest.writeDouble(temperatureMax != null ? temperatureMax : Double.NaN);
        dest.writeDouble(temperatureMin != null ? temperatureMin : Double.NaN);
        dest.writeDouble(maxTolerance != null ? maxTolerance : Double.NaN);
        dest.writeDouble(minTolerance != null ? minTolerance : Double.NaN);
        dest.writeParcelable(type, flags);


    }

    /**
     * Required by the Parcelable contract so Android can rebuild zones and arrays of zones from a
     * parcel.
     */
    public static final Parcelable.Creator<Zone> CREATOR = new Parcelable.Creator<Zone>() {
        @Override
        public Zone createFromParcel(Parcel source) {
            return new Zone(source);
        }

        @Override
        public Zone[] newArray(int size) {
            return new Zone[size];
        }
    };
}
