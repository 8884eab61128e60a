/*
 * Persists an element row owned by a client and an element list. Its sections, attributes and the
 * relations where it is source or destination are exposed as ORMLite foreign collections. The same
 * entity moves between Android components as a Parcelable, but the parcel carries only scalar
 * fields inherited from the superclass: both ids, label, the four bounds and the two flags.
 * writeToParcel and the Parcel constructor must write and read those values in the same order,
 * using sentinels to carry nulls.
 */
package com.seltaren.eezytrace.models.element;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltaren.eezytrace.models.AbstractAuditedDataProductEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(tableName = Element.TABLE_NAME)
public class Element extends AbstractAuditedDataProductEntity implements Parcelable {
    public final static String TABLE_NAME = "element";

    public final static String ELEMENT_LIST_ID_JOIN_COLUMN = "element_list_id";
    public final static String CLIENT_ID_JOIN_COLUMN = "client_id";

    /**
     * Only the client id is loaded with the row; without foreignAutoRefresh the other Client
     * fields stay unset until a DAO refreshes them.
     */
    @DatabaseField(
            canBeNull = false,
            columnName = CLIENT_ID_JOIN_COLUMN,
            foreign = true)
    private Client client;

    /**
     * Loading an Element also queries its ElementList, but the refresh stops at one level, so the
     * list's own foreign fields come back holding only their ids.
     */
    @DatabaseField(
            canBeNull = false,
            columnName = ELEMENT_LIST_ID_JOIN_COLUMN,
            foreign = true,
            foreignAutoRefresh = true,
            indexName = "element_element_list_idx",
            maxForeignAutoRefreshLevel = 1)
    private ElementList elementList;

    /**
     * Sections are returned sorted by the id column of their own table.
     */
    @ForeignCollectionField(orderColumnName = "id")
    private Collection<ElementSection> elementSections;

    /**
     * The two relation collections split the rows of element_relation by which foreign field
     * points at this element, using the field names declared on ElementRelation.
     */
    @ForeignCollectionField(foreignFieldName = ElementRelation.SRC_FIELD_NAME)
    private Collection<ElementRelation> srcElementRelations;

    @ForeignCollectionField(foreignFieldName = ElementRelation.DST_FIELD_NAME)
    private Collection<ElementRelation> dstElementRelations;

    @ForeignCollectionField(foreignFieldName = ElementAttribute.ELEMENT_FIELD_NAME)
    private Collection<ElementAttribute> attributes;

    /**
     * Default constructor needed by ORMLite.
     */
    public Element() {
        // Empty lists let code add children to a new, unsaved Element without null checks; when
        // ORMLite loads a row it assigns its own collections to these fields.
        this.elementSections = new ArrayList<>();
        this.srcElementRelations = new ArrayList<>();
        this.dstElementRelations = new ArrayList<>();
        this.attributes = new ArrayList<>();
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public ElementList getElementList() {
        return elementList;
    }

    public void setElementList(ElementList elementList) {
        this.elementList = elementList;
    }

    public Collection<ElementSection> getElementSections() {
        return elementSections;
    }

    public void setElementSections(Collection<ElementSection> elementSections) {
        this.elementSections = elementSections;
    }

    public Collection<ElementRelation> getSrcElementRelations() {
        return srcElementRelations;
    }

    public void setSrcElementRelations(Collection<ElementRelation> srcElementRelations) {
        this.srcElementRelations = srcElementRelations;
    }

    public Collection<ElementRelation> getDstElementRelations() {
        return dstElementRelations;
    }

    public void setDstElementRelations(Collection<ElementRelation> dstElementRelations) {
        this.dstElementRelations = dstElementRelations;
    }

    public Collection<ElementAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(Collection<ElementAttribute> attributes) {
        this.attributes = attributes;
    }

    public static final Parcelable.Creator<Element> CREATOR
            = new Parcelable.Creator<Element>() {
        public Element createFromParcel(Parcel in) {
            return new Element(in);
        }

        public Element[] newArray(int size) {
            return new Element[size];
        }
    };

    /**
     * Collections are not initialised on this path, so an unparcelled Element returns null from
     * the collection getters, and its client and element list are absent as well.
     */
    public Element(Parcel in) {
        /*
         * Ids are never set to a negative value.
         * Thus when reading the Ids we can detect if they have been set or not.
         */
        Integer id = in.readInt();
        // A null id was written as Integer.MIN_VALUE, so it fails this test and the field is left
        // untouched; an id of 5 comes back as 5.
        if (id >= 0) {
            this.id = id;
        }

        Long idServer = in.readLong();
        if (idServer >= 0) {
            this.idOnServer = idServer;
        }

        this.label = in.readString();

        Double value = in.readDouble();
        // NaN marks a null bound: a null maxValue written as NaN is skipped here, while 12.5 is
        // restored; a bound that really held NaN also comes back unset.
        if (!value.isNaN()) {
            this.maxValue = value;
        }

        value = in.readDouble();
        if (!value.isNaN()) {
            this.minValue = value;
        }

        value = in.readDouble();
        if (!value.isNaN()) {
            this.minTolerance = value;
        }

        value = in.readDouble();
        if (!value.isNaN()) {
            this.maxTolerance = value;
        }

        // Each flag travels as one byte, 1 for true and 0 for false.
        this.active = in.readByte() != 0;
        this.updated = in.readByte() != 0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        /*
         * Ids are never set to a negative value.
         * Thus when reading the Ids we can detect if they have been set or not.
         */
        dest.writeInt(id != null ? id : Integer.MIN_VALUE);
        dest.writeLong(idOnServer != null ? idOnServer : Long.MIN_VALUE);
        dest.writeString(label);
        dest.writeDouble(maxValue != null ? maxValue : Double.NaN);
        dest.writeDouble(minValue != null ? minValue : Double.NaN);
        dest.writeDouble(minTolerance != null ? minTolerance : Double.NaN);
        dest.writeDouble(maxTolerance != null ? maxTolerance : Double.NaN);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (updated ? 1 : 0));
    }

    @Override
    public String toString() {
        return "id : " + id + ", label : " + label;
    }
}
