/*
 * Holds one answer recorded against a control and persists it through ORMLite as a row of the
 * control_response table. The answer value sits in whichever typed column fits it (text, bytes,
 * float, boolean, date, JSON) or in one of several foreign links to a chosen entity, and
 * getJoinedElement picks among those links from an element type. The Parcel constructor and
 * writeToParcel let instances cross Android parcels, but only some of the fields travel, in a
 * fixed order that both sides must share.
 */
package com.seltaren.eezytrace.models.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltaren.eezytrace.common.enums.EnumElementList;
import com.seltaren.eezytrace.database.persister.DateSimplePersister;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = ControlResponse.TABLE_NAME)
public class ControlResponse extends AbstractDataEntity implements Parcelable{

	public static final String TABLE_NAME = "control_response";

	/**
	 * Each constant names a column, and the annotations below take their columnName from these, so
	 * changing a constant's value renames the column in the schema and breaks reading existing
	 * rows.
	 */
	public static final String CONTROL_ID_FIELD_NAME = "control_id";
	public static final String TYPE_RESPONSE_ID_FIELD_NAME = "type_response_id";
	public static final String CONTROL_ELEMENT_RESPONSE_ID_FIELD_NAME = "ctrl_element_id";
	public static final String ELEMENT_RESPONSE_ID_FIELD_NAME = "element_id";
	public static final String RESPONSE_FILE_ID_FIELD_NAME = "file_id";
	public static final String MEALS_RESPONSE_ID_FIELD_NAME = "meals_id";
	public static final String FEEDSTOCK_RESPONSE_ID_FIELD_NAME = "feedstock_id";
	public static final String FILTER_RESPONSE_ID_FIELD_NAME = "filter_id";
	public static final String SUPPLIER_RESPONSE_ID_FIELD_NAME = "supplier_id";
	public static final String INGREDIENT_RESPONSE_FIELD_NAME = "ingredient_id";
	public static final String ZONE_RESPONSE_ID_FIELD_NAME = "zone_id";
	public static final String RESIDUAL_RESPONSE_ID_FIELD_NAME = "residual_id";
	public static final String FREQUENCE_RESPONSE_ID_FIELD_NAME = "frequence_id";
	public static final String THING_RESPONSE_ID_FIELD_NAME = "thing_id";
	public static final String RECORD_RESPONSE_ID_FIELD_NAME = "record_id";
	public static final String RECIPE_RESPONSE_ID_FIELD_NAME = "recipe_id";
	public static final String ELEMENT_TYPE_COLUMN_NAME = "element_type";
	public static final String RESPONSE_SURFACE_ID_FIELD_NAME = "surface_id";
	public static final String RESPONSE_TEXT_FIELD_NAME = "textResponse";
	public static final String RESPONSE_BINARY_FIELD_NAME = "binaryResponse";
	public static final String RESPONSE_BOOL_FIELD_NAME = "boolResponse";
	public static final String RESPONSE_NUMERIC_FIELD_NAME = "numResponse";
	public static final String RESPONSE_DATE_FIELD_NAME = "dateResponse";
	private static final String RESPONSE_JSON_FIELD_NAME = "jsonResponse";
    public static final String RESPONSE_SECTION_ID_FIELD_NAME = "section_id";

	/**
	 * Attribut pour conserver la relation entre la reponse en cours et le controle a qui elle appartient
	 */
	@JsonIgnore
	@DatabaseField(canBeNull = false, columnName = CONTROL_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, indexName = "control_response_control_idx")
	private Control control;
	/**
	 * The column is non-null and has no auto refresh, so a loaded row holds a TypeResponse with
	 * only its id set until it is refreshed through its DAO; the constructors that take a
	 * TypeResponse satisfy the non-null rule before a create.
	 */
	@DatabaseField(canBeNull = false, columnName = TYPE_RESPONSE_ID_FIELD_NAME, foreign = true, indexName = "control_response_type_idx")
	private TypeResponse typeResponse;
	/**
	 * A refresh depth of 2 lets the control element's own foreign fields load one level further,
	 * while most other links here stop at depth 1 to keep reads bounded.
	 */
	@DatabaseField(columnName = CONTROL_ELEMENT_RESPONSE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
	private ControlElement controlElement;
	@DatabaseField(columnName = RESPONSE_FILE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
	private File file;
	/**
	 * Stored as the enum constant's name, so renaming a constant in EnumElementList stops older
	 * rows from reading back.
	 */
	@DatabaseField(columnName = ELEMENT_TYPE_COLUMN_NAME, dataType = DataType.ENUM_STRING, index = true)
	private EnumElementList elementType;
	/**
	 * No maxForeignAutoRefreshLevel is given, so the library's default refresh depth applies when
	 * the element is loaded.
	 */
	@DatabaseField(columnName = ELEMENT_RESPONSE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, index = true)
	private Element element;
	@DatabaseField(columnName = RESPONSE_TEXT_FIELD_NAME, dataType = DataType.LONG_STRING)
	private String textResponse;
	@DatabaseField(columnName = RESPONSE_BINARY_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
	private byte[] binaryResponse;
	/**
	 * Boxed Float and Boolean keep "no answer" (null) apart from 0 and false, and the parcel code
	 * keeps that difference with sentinels.
	 */
	@DatabaseField(columnName = RESPONSE_NUMERIC_FIELD_NAME, dataType = DataType.FLOAT_OBJ)
	private Float numResponse;
	@DatabaseField(columnName = RESPONSE_BOOL_FIELD_NAME, dataType = DataType.BOOLEAN_OBJ)
	private Boolean boolResponse;

    @DatabaseField(columnName = RESPONSE_SURFACE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, indexName = "control_response_surface_idx", maxForeignAutoRefreshLevel = 1)
	private Surface surface;
	/**
	 * Date time to store date response
	 */
	@DatabaseField(columnName = RESPONSE_DATE_FIELD_NAME, persisterClass = DateSimplePersister.class, format = "yyyy-MM-dd")
	private Date dateResponse;
	/**
	 * Entire Element to Stock there Informations
	 */
	@DatabaseField(columnName = FEEDSTOCK_RESPONSE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, index = true)
	private Feedstock feedstock;
	@DatabaseField(columnName = MEALS_RESPONSE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, index = true)
	private Meals meals;
	@DatabaseField(columnName = SUPPLIER_RESPONSE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, index = true)
	private Supplier supplier;
	@DatabaseField(columnName = ZONE_RESPONSE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, index = true)
	private Zone zone;
	@DatabaseField(columnName = RESIDUAL_RESPONSE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, index = true)
	private Residual residual;
	@DatabaseField(columnName = FREQUENCE_RESPONSE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, index = true)
	private Frequence frequence;
	@DatabaseField(columnName = THING_RESPONSE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, index = true)
	private Thing thing;
	@DatabaseField(columnName = RECIPE_RESPONSE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, index = true)
	private Recipe recipe;
    @DatabaseField(columnName = RESPONSE_SECTION_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, indexName = "control_response_section_idx")
    private Section section;
	/**
	 * Element Json Response to Store informations
	 */
	@DatabaseField(columnName = RESPONSE_JSON_FIELD_NAME, dataType = DataType.LONG_STRING)
	private String jsonResponse;
	@DatabaseField(columnName = FILTER_RESPONSE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, index = true)
	private Filter filter;
	@DatabaseField(columnName = INGREDIENT_RESPONSE_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2, index = true)
	private Ingredient ingredientResponse;
	@DatabaseField(columnName = RECORD_RESPONSE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, index = true)
	private Record recordResponse;

	public ControlResponse(){}

	/**
	 * Leaves control null although its column is non-null, so setControl must be called before the
	 * row is created.
	 */
	public ControlResponse(TypeResponse typeResponse){
		this();
		this.typeResponse = typeResponse;
	}

	/**
	 * Sets both non-null columns, so an instance built this way can be created directly.
	 */
	public ControlResponse(Control control, TypeResponse typeResponse){
		this(typeResponse);
		this.control = control;
	}

	public Control getControl(){
		return control;
	}

	public String getTextResponse(){
		return textResponse;
	}

	public void setTextResponse(String textResponse){
		this.textResponse = textResponse;
	}

	public byte[] getBinaryResponse(){
		return binaryResponse;
	}

	public void setBinaryResponse(byte[] binaryResponse){
		this.binaryResponse = binaryResponse;
	}

	public Date getDateResponse(){
		return dateResponse;
	}

	public void setDateResponse(Date dateResponse){
		this.dateResponse = dateResponse;
	}

	public Float getNumResponse(){
		return numResponse;
	}

	public void setNumResponse(Float numResponse){
		this.numResponse = numResponse;
	}

	public Boolean getBoolResponse(){
		return boolResponse;
	}

	public void setBoolResponse(Boolean boolResponse){
		this.boolResponse = boolResponse;
	}

	public TypeResponse getTypeResponse(){
		return typeResponse;
	}

	public Surface getSurface() {
        return surface;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public ControlElement getControlElement(){
		return controlElement;
	}

	public void setControlElement(ControlElement controlElement){
		this.controlElement = controlElement;
	}

	public File getFile(){
		return file;
	}

	public void setFile(File file){
		this.file = file;
	}

	public void setControl(Control control){
		this.control = control;
	}

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public void setTypeResponse(TypeResponse typeResponse){
		this.typeResponse = typeResponse;
	}

	public String getJsonResponse(){
		return jsonResponse;
	}

	public void setJsonResponse(String jsonResponse){
		this.jsonResponse = jsonResponse;
	}

	/**
	 * Parcel reads go through the Parcel constructor; newArray only allocates.
	 */
	public static final Parcelable.Creator<ControlResponse> CREATOR = new Parcelable.Creator<ControlResponse>(){
		@Override
		public ControlResponse createFromParcel(Parcel in){
			return new ControlResponse(in);
		}

		@Override
		public ControlResponse[] newArray(int size){
			return new ControlResponse[size];
		}
	};

	/**
	 * Reads values in exactly the order writeToParcel writes them, so adding or moving a value on
	 * one side without the other shifts every later read. Values that are not written (control,
	 * file, element, section, elementType and the other links) come back null.
	 */
	public ControlResponse(Parcel in){
		idOnTablet = in.readInt();
		typeResponse = in.readParcelable(TypeResponse.class.getClassLoader());
		// A length of 0 is written for both null and empty arrays, so either comes back as null.
		int length = in.readInt();
		if(length > 0){
			binaryResponse = new byte[length];
			in.readByteArray(binaryResponse);
		}
		String str = in.readString();
		// The empty string stands for null, so a text answer of "" round-trips as null.
		if(!str.isEmpty()){
			textResponse = str;
		}
		// NaN is the null sentinel, so a stored NaN also comes back as null.
		Float fl = in.readFloat();
		if(!fl.isNaN()){
			numResponse = fl;
		}
		// The flag is inverted: 0 means a value follows and 1 means null. For example, true is
		// written as 0 then 1 and read back as true.
		int checkBool = in.readInt();
		if(checkBool == 0){
			boolResponse = in.readInt() == 1;
		}
		// Same inverted flag as the boolean: 0 means a Surface parcelable follows.
		int hasSurface = in.readInt();
		if(hasSurface == 0){
			surface = in.readParcelable(Surface.class.getClassLoader());
		}
		Long date = in.readLong();
		// Only positive epoch milliseconds are kept, so a null date (written as 0) and any date at
		// or before the epoch come back null.
		if(date > 0){
			dateResponse = new Date(date);
		}
		String json = in.readString();
		if(!json.isEmpty()){
			jsonResponse = json;
		}
	}

	@Override
	public int describeContents(){
		return 0;
	}

	/**
	 * Call write-methods on the contained object's instances.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags){
		// idOnTablet comes from the parent entity and is the first value the reader expects.
		dest.writeInt(idOnTablet);
		dest.writeParcelable(typeResponse, flags);
		// Length is written first so the reader can size its array; the bytes follow only when the
		// array is non-null and non-empty.
		dest.writeInt(binaryResponse != null ? binaryResponse.length : 0);
		if(binaryResponse != null && binaryResponse.length > 0){
			dest.writeByteArray(binaryResponse);
		}
		dest.writeString(textResponse != null ? textResponse : "");
		dest.writeFloat(numResponse != null ? numResponse : Float.NaN);
		// 1 marks null so the reader skips the value; the flag must come before the value.
		dest.writeInt(boolResponse == null ? 1 : 0);
		if(boolResponse != null){
			dest.writeInt(boolResponse ? 1 : 0);
		}
		dest.writeInt(surface == null ? 1 : 0);
		if(surface != null){
			dest.writeParcelable(surface, flags);
		}
		// 0 stands for a null date, matching the reader's positive-only check.
		dest.writeLong(dateResponse != null ? dateResponse.getTime() : 0);
		dest.writeString(jsonResponse != null ? jsonResponse : "");
	}

	public void setIngredientResponse(Ingredient ingredientResponse){
		this.ingredientResponse = ingredientResponse;
	}

	public Ingredient getIngredientResponse(){
		return this.ingredientResponse;
	}

	public Record getRecordResponse(){
		return this.recordResponse;
	}

	public void setRecordResponse(Record recordResponse){
		this.recordResponse = recordResponse;
	}

	public Filter getFilter(){
		return filter;
	}

	public void setFilter(Filter filter){
		this.filter = filter;
	}

	public EnumElementList getElementType(){
		return elementType;
	}

	public void setElementType(EnumElementList elementType){
		this.elementType = elementType;
	}

	public Feedstock getFeedstock(){
		return feedstock;
	}

	public void setFeedstock(Feedstock feedstock){
		this.feedstock = feedstock;
	}

	public Meals getMeals(){
		return meals;
	}

	public void setMeals(Meals meals){
		this.meals = meals;
	}

	public Zone getZone(){
		return zone;
	}

	public void setZone(Zone zone){
		this.zone = zone;
	}

	public Residual getResidual(){
		return residual;
	}

	public void setResidual(Residual residual){
		this.residual = residual;
	}

	public Frequence getFrequence(){
		return frequence;
	}

	public void setFrequence(Frequence frequence){
		this.frequence = frequence;
	}

	public Thing getThing(){
		return thing;
	}

	public void setThing(Thing thing){
		this.thing = thing;
	}

	public Recipe getRecipe(){
		return recipe;
	}

	public void setRecipe(Recipe recipe){
		this.recipe = recipe;
	}

	public Supplier getSupplier(){
		return supplier;
	}

	public void setSupplier(Supplier supplier){
		this.supplier = supplier;
	}

	public Element getElement(){
		return this.element;
	}

	public void setElement(Element element){
		this.element = element;
	}

	/**
	 * Uses the given type, not the stored elementType field. ZONE_STANDARD, ZONE_STOCKAGE and
	 * ZONE_MOBILE all map to zone, and seven other constants map to their own link. Any other
	 * constant, or a null argument, falls back to element. For example, ZONE_MOBILE returns zone
	 * and null returns element. The result is null whenever the chosen link is unset; filter,
	 * ingredientResponse, recordResponse and surface are never returned.
	 */
	public AbstractAuditedDataComponentEntity getJoinedElement(EnumElementList elementType){
		AbstractAuditedDataComponentEntity objectToReturn;
		if(elementType != null){
			switch(elementType){
			case ZONE_STANDARD:
			case ZONE_STOCKAGE:
			case ZONE_MOBILE:
				objectToReturn = this.zone;
				break;
			case FREQUENCE:
				objectToReturn = this.frequence;
				break;
			case FEEDSTOCK:
				objectToReturn = this.feedstock;
				break;
			case MEALS:
				objectToReturn = this.meals;
				break;
			case RESIDUAL:
				objectToReturn = this.residual;
				break;
			case SUPPLIER:
				objectToReturn = this.supplier;
				break;
			case RECIPE:
				objectToReturn = this.recipe;
				break;
			case THING:
				objectToReturn = this.thing;
				break;
			// Unlisted types, including constants added to the enum later, fall back to element.
			default:
				objectToReturn = this.element;
				break;
			}
		}else{
			objectToReturn = this.element;
		}
		return objectToReturn;
	}
}
