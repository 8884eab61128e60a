package com.seltaren.eezytrace.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * Abstract class for all entities representing physical objects, devices,
 * readers, products, ... that can be accessed either via their barcodes or code
 * tags
 * 
 */
public abstract class AbstractAuditedDataProductEntity extends AbstractAuditedDataComponentEntity {

	/**
	 * Barcode and tag are both indexed, for lookup by scan or by tag read.
	 */
	public static final String BARCODE_FIELD_NAME = "barcode";
	/**
	 * The column is named "tag"; it has no link with the Logger tag.
	 */
	public static final String TAG_FIELD_NAME = "tag";

	//COLUMNS
	public static final String MIN_VALUE_COLUMN = "min_value";
	/**
	 * The four Double limits and dlcSecondaire are nullable objects. Null means no value was set,
	 * which differs from 0.
	 */
	public static final String MAX_VALUE_COLUMN = "max_value";
	public static final String MIN_TOLERNCE_COLUMN = "min_tolerance";
	public static final String MAX_TOLERNCE_COLUMN = "max_tolerance";
	public static final String DLC_SECONDAIRE_COLUMN = "dlc_secondaire";
	public static final String CODE_CLIENT_COLUMN = "code_client";
	/**
	 * CODE_CLIENT_COLUMN is the database column and CODE_CLIENT_FIELD_NAME the Java field. ORMLite
	 * query builders expect the column name.
	 */
	public static final String CODE_CLIENT_FIELD_NAME = "codeClient";

	// Fields
	/**
	 * Min Value of the device
	 */

	@DatabaseField(columnName = MIN_VALUE_COLUMN, dataType = DataType.DOUBLE_OBJ)
	protected Double minValue;
	/**
	 * Max Value of the device
	 */

	@DatabaseField(columnName = MAX_VALUE_COLUMN, dataType = DataType.DOUBLE_OBJ)
	protected Double maxValue;
	/**
	 * Min Acceptable value of the device
	 */

	@DatabaseField(columnName = MIN_TOLERNCE_COLUMN, dataType = DataType.DOUBLE_OBJ)
	protected Double minTolerance;
	/**
	 * Max acceptable Value of the device
	 */

	@DatabaseField(columnName = MAX_TOLERNCE_COLUMN, dataType = DataType.DOUBLE_OBJ)
	protected Double maxTolerance;
	/**
	 * Secondary DLC of the product
	 */

	@DatabaseField(columnName = DLC_SECONDAIRE_COLUMN, dataType = DataType.INTEGER_OBJ)
	protected Integer dlcSecondaire;
	/**
	 * Internal code of the product (different of the official EAN code)
	 */

	@DatabaseField(columnName = CODE_CLIENT_COLUMN, dataType = DataType.STRING, index = true)
	protected String codeClient;
	/**
	 * RFID Tag to use in case of custom RFID use
	 */
	@DatabaseField(columnName = TAG_FIELD_NAME, dataType = DataType.STRING, index = true)
	protected String tag;
	/** product's barcode, depends on eezytrace client */
	@DatabaseField(columnName = BARCODE_FIELD_NAME, dataType = DataType.STRING, index = true)
	protected String barcode;

	// Getters/setters
	public Double getMinValue() {
		return minValue;
	}

	public void setMinValue(Double minValue) {
		this.minValue = minValue;
	}

	public Double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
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

	public Integer getDlcSecondaire() {
		return dlcSecondaire;
	}

	public void setDlcSecondaire(Integer dlcSecondaire) {
		this.dlcSecondaire = dlcSecondaire;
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
}
