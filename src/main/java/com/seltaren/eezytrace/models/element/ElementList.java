/*
 * Persists an element list for a client: its label, code and description, an addElement flag, an
 * optional dlc_secondaire value, and optional value bounds and tolerances. Its elements, attribute
 * definitions and the list relations where it is source or destination are exposed as ORMLite
 * foreign collections. A Parcel constructor, CREATOR and writeToParcel cover only the id, label
 * and the four bounds, which must be written and read in one order.
 */
package com.seltaren.eezytrace.models.element;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = ElementList.TABLE_NAME)
public class ElementList extends AbstractAuditedEntity {
    public final static String TABLE_NAME = "element_list";

    public final static String CLIENT_ID_JOIN_COLUMN = "client_id";
    public final static String ADD_ELEMENT_COLUMN = "add_element";
    public final static String CODE_COLUMN = "code";
    public final static String MAX_VALUE_COLUMN = "max_value";
    public final static String MIN_VALUE_COLUMN = "min_value";
    public final static String MIN_TOLERNCE_COLUMN = "min_tolerance";
    public final static String MAX_TOLERNCE_COLUMN = "max_tolerance";

    /**
     * Private, unlike the other column names, so queries in other classes cannot refer to this
     * column through the constant.
     */
    private static final String DLC_SECONDAIRE_COLUMN = "dlc_secondaire";

    /**
     * A primitive non-null column, so a list created without setAddElement reads and saves as
     * false.
     */
    @DatabaseField(
            canBeNull = false,
            columnName = ADD_ELEMENT_COLUMN,
            dataType = DataType.BOOLEAN)
    private boolean addElement;

    /**
     * With no columnName, ORMLite uses the field name, label, as the column name.
     */
    @DatabaseField(
            canBeNull = false,
            dataType = DataType.STRING)
    private String label;

    @DatabaseField(dataType = DataType.LONG_STRING)
    private String description;

    @DatabaseField(
            canBeNull = false,
            columnName = CODE_COLUMN,
            dataType = DataType.STRING)
    private String code;

    @DatabaseField(
            canBeNull = false,
            columnName = CLIENT_ID_JOIN_COLUMN,
            foreign = true)
    private Client client;

    /**
     * Boxed and null by default, so an unset value is stored as SQL NULL rather than 0.
     */
    @DatabaseField(
            columnName = DLC_SECONDAIRE_COLUMN,
            dataType = DataType.INTEGER_OBJ)
    private Integer dlcSecondaire = null;

    /**
     * The bounds are boxed so that null can mean no bound; the parcel methods below encode that
     * null as NaN.
     */
    @DatabaseField(
            columnName = MAX_VALUE_COLUMN,
            dataType = DataType.DOUBLE_OBJ)
    private Double maxValue = null;

    @DatabaseField(
            columnName = MIN_VALUE_COLUMN,
            dataType = DataType.DOUBLE_OBJ)
    private Double minValue = null;

    @DatabaseField(
            canBeNull = true,
            columnName = MIN_TOLERNCE_COLUMN,
            dataType = DataType.DOUBLE_OBJ)
    private Double minTolerance = null;

    @DatabaseField(
            canBeNull = true,
            columnName = MAX_TOLERNCE_COLUMN,
            dataType = DataType.DOUBLE_OBJ)
    private Double maxTolerance = null;

    /**
     * Elements come back sorted by their label column; with no foreignFieldName, ORMLite finds the
     * link by type, which is Element's elementList field.
     */
    @ForeignCollectionField(orderColumnName = "label")
    private Collection<Element> elements;

    /**
     * Relation rows are split by which of ElementListRelation's src and dst fields references this
     * list.
     */
    @ForeignCollectionField(foreignFieldName = "src")
    private Collection<ElementListRelation> srcElementListRelations;

    @ForeignCollectionField(foreignFieldName = "dst")
    private Collection<ElementListRelation> dstElementListRelations;

    /**
     * Joins on the field named elementList in ElementListAttribute; the string must match that
     * field name.
     */
    @ForeignCollectionField(foreignFieldName = "elementList")
    private Collection<ElementListAttribute> attributes;

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public Double getMinValue() {
        return minValue;
    }

    public Double getMinTolerance() {
        return minTolerance;
    }

    public void setMinTolerance(Double minTolerance) {
        this.minTolerance = minTolerance;
    }

    public Double getMaxTolerance() {
        return maxTolerance;
    }

    public void setMaxTolerance(Double maxTolerance) {
        this.maxTolerance = maxTolerance;
    }

    public String getCode() {
        return code;
    }

    public Client getClient() {
        return client;
    }

    public Integer getDlcSecondaire() {
        return dlcSecondaire;
    }

    public boolean isAddElement() {
        return addElement;
    }

    /**
     * Default constructor needed by ORMLite.
     */
    public ElementList() {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setDlcSecondaire(Integer dlcSecondaire) {
        this.dlcSecondaire = dlcSecondaire;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public void setAddElement(boolean addElement) {
        this.addElement = addElement;
    }

    public Collection<Element> getElements() {
        return elements;
    }

    public void setElements(Collection<Element> elements) {
        this.elements = elements;
    }

    public Collection<ElementListRelation> getSrcElementListRelations() {
        return srcElementListRelations;
    }

    public void setSrcElementListRelations(Collection<ElementListRelation> srcElementListRelations) {
        this.srcElementListRelations = srcElementListRelations;
    }

    public Collection<ElementListRelation> getDstElementListRelations() {
        return dstElementListRelations;
    }

    public void setDstElementListRelations(Collection<ElementListRelation> dstElementListRelations) {
        this.dstElementListRelations = dstElementListRelations;
    }

    public Collection<ElementListAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(Collection<ElementListAttribute> attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return "id : " + id + ", label : " + label;
    }

    /**
     * Only the id, label and four bounds are restored; code, client, description and the
     * collections stay null, addElement stays false and dlcSecondaire stays null.
     */
    public ElementList(Parcel in) {
        // Unlike Element, the id has no sentinel: it is read back exactly as writeToParcel wrote
        // it.
        this.id = in.readLong();
        this.label = in.readString();

        // Same NaN convention as writeToParcel: a null bound was written as NaN and stays null
        // here, while a maxValue of 3.0 is restored as 3.0.
        Double value = in.readDouble();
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
    }

    public static final Parcelable.Creator<ElementList> CREATOR
            = new Parcelable.Creator<ElementList>() {
        public ElementList createFromParcel(Parcel in) {
            return new ElementList(in);
        }

        public ElementList[] newArray(int size) {
            return new ElementList[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The order id, label, maxValue, minValue, minTolerance, maxTolerance must match the reads
        // in the Parcel constructor; a new field has to be added at the same position in both.
        dest.writeLong(id);
        dest.writeString(label);
        dest.writeDouble(maxValue != null ? maxValue : Double.NaN);
        dest.writeDouble(minValue != null ? minValue : Double.NaN);
        dest.writeDouble(minTolerance != null ? minTolerance : Double.NaN);
        dest.writeDouble(maxTolerance != null ? maxTolerance : Double.NaN);
    }
}
