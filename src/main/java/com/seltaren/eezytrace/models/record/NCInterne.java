/*
 * Persists one row of nc_interne with a required conformity level, treatment text and state, up to
 * three attached files, the creating user, creation and end dates, and other actions, plus a
 * collection of corrective-action rows that point back to it. It only holds data: ORMLite fills it
 * and callers set fields, and nothing here validates fields or ties them to one another.
 */
package com.seltaren.eezytrace.models.record;

import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumTreatmentState;
import com.seltaren.eezytrace.helper.TimeHelper;
import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.core.User;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Model Non Conformite Interne.
 *
 */
@DatabaseTable(tableName = NCInterne.TABLE_NAME)
public class NCInterne extends AbstractDataEntity{
	public static final String TABLE_NAME = "nc_interne";

	public static final String CONFORMITY_LEVEL_COLUMN = "conformity_level";
	public static final String FILE1_ID_FIELD_NAME = "file1_id";
	public static final String FILE2_ID_FIELD_NAME = "file2_id";
	public static final String FILE3_ID_FIELD_NAME = "file3_id";
	public static final String USER_ID_FIELD_NAME = "user";
	public static final String CREATION_DATE_COLUMN = "creationDate";
	public static final String END_DATE_COLUMN = "endDate";
	public static final String OTHER_ACTIONS_FIELD_NAME = "other_actions";
	public static final String TREATMENT_FIELD_NAME = "treatment";
	public static final String TREATMENT_STATE_ID_FIELD_NAME = "treatment_state_id";

	/**
	 * Three fixed file slots rather than a collection; each loads one level deep when the row is
	 * read.
	 */
	@DatabaseField(columnName = FILE1_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
	private File file1;
	@DatabaseField(columnName = FILE2_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
	private File file2;
	@DatabaseField(columnName = FILE3_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
	private File file3;
	/**
	 * A new instance starts at construction time so the non-null column is filled; ORMLite
	 * overwrites it with the stored value on load.
	 */
	@DatabaseField(canBeNull = false, columnName = CREATION_DATE_COLUMN, dataType = DataType.DATE)
	protected Date creationDate = TimeHelper.getCurrentDate();
	/**
	 * Nullable and left null until a caller sets it.
	 */
	@DatabaseField(columnName = END_DATE_COLUMN, dataType = DataType.DATE)
	protected Date endDate;
	/**
	 * No auto refresh, so a loaded user has only its id set until refreshed.
	 */
	@DatabaseField(columnName = USER_ID_FIELD_NAME, foreign = true)
	private User user;
	@DatabaseField(columnName = TREATMENT_FIELD_NAME, dataType = DataType.LONG_STRING)
	private String treatment;
	/**
	 * Stored as the constant's name, so renaming constants breaks older rows.
	 */
	@DatabaseField(columnName = TREATMENT_STATE_ID_FIELD_NAME, dataType = DataType.ENUM_STRING)
	private EnumTreatmentState treatmentState;
	@DatabaseField(columnName = OTHER_ACTIONS_FIELD_NAME, dataType = DataType.LONG_STRING)
	private String otherActions;
	/**
	 * Ordered by idOnTablet when loaded. The initial ArrayList gives a new instance an empty,
	 * non-null collection, which ORMLite replaces with its own collection on query.
	 */
	@ForeignCollectionField(orderColumnName = "idOnTablet")
	private Collection<NCInterneActionCorrectives> ncInterneActionCorrectives = new ArrayList<NCInterneActionCorrectives>();
	/**
	 * Non-null column: the no-arg constructor leaves it null, so the level constructor or
	 * setConformityLevel must run before the row is created.
	 */
	@DatabaseField(canBeNull = false, columnName = CONFORMITY_LEVEL_COLUMN, dataType = DataType.ENUM_STRING)
	private EnumConformityLevel conformityLevel;

	public NCInterne(EnumConformityLevel level){
		this();
		this.conformityLevel = level;
	}

	/**
	 * ORMLite needs a no-arg constructor to build instances from rows.
	 */
	public NCInterne(){
		super();
	}

	public String getOtherActions(){
		return otherActions;
	}

	public void setOtherActions(String otherActions){
		this.otherActions = otherActions;
	}

	public String getTreatment(){
		return treatment;
	}

	public void setTreatment(String treatment){
		this.treatment = treatment;
	}

	public EnumTreatmentState getTreatmentState(){
		return treatmentState;
	}

	public void setTreatmentState(EnumTreatmentState treatmentState){
		this.treatmentState = treatmentState;
	}

	public Collection<NCInterneActionCorrectives> getNcInterneActionCorrectives(){
		return ncInterneActionCorrectives;
	}

	public void setNcInterneActionCorrectives(Collection<NCInterneActionCorrectives> ncInterneActionCorrectives){
		this.ncInterneActionCorrectives = ncInterneActionCorrectives;
	}

	public Date getEndDate(){
		return endDate;
	}

	public void setEndDate(Date endDate){
		this.endDate = endDate;
	}

	public Date getCreationDate(){
		return creationDate;
	}

	public void setCreationDate(Date creationDate){
		this.creationDate = creationDate;
	}

	public User getUser(){
		return user;
	}

	public void setUser(User user){
		this.user = user;
	}

	public File getFile3(){
		return file3;
	}

	public void setFile3(File file3){
		this.file3 = file3;
	}

	public File getFile2(){
		return file2;
	}

	public void setFile2(File file2){
		this.file2 = file2;
	}

	public File getFile1(){
		return file1;
	}

	public void setFile1(File file1){
		this.file1 = file1;
	}

	public EnumConformityLevel getConformityLevel(){
		return conformityLevel;
	}

	public void setConformityLevel(EnumConformityLevel conformityLevel){
		this.conformityLevel = conformityLevel;
	}

}
