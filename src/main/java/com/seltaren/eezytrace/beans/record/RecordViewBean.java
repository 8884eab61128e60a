package com.seltaren.eezytrace.beans.record;

import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.EnumTypeRecordFormat;
import com.seltaren.eezytrace.common.enums.workflow.EnumWorkflowVersion;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.RecordState;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.record.AnomalySheet;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Editable mirror of a Record. fill copies an entity into the bean, and update writes the bean
 * back onto an entity.
 */
public class RecordViewBean extends AbstractViewDataBean<Record> {
	private static final Logger mLogger = Logger.getLogger(RecordViewBean.class);

	private Tablet tablet;

	private Site site;

	private TypeRecord typeRecord;

	private String title;

	private String description;

	private EnumTypeRecordFormat format;

	/**
	 * Always starts as an empty list. setControls can replace it with null, which update then
	 * treats as "no controls".
	 */
	private List<ControlViewBean> controls = new ArrayList<ControlViewBean>();

	private Thing thing;

	private Element element;

	private NCInterne ncInterne;

	private Meals meals;

	private Residual residual;

	private Recipe recipe;

	private Zone zone;

	private Frequence frequence;

	private Supplier supplier;

	private Feedstock feedstock;

	private User visa;

	private RecordViewBean recordParent;

	private Ingredient ingredient;

	private String recordParentUuid;

	private Filter filter;

	private Filter filterSupplier;

	protected Date endDate;

	/**
	 * The default is the moment the bean is constructed; fill overwrites it with the record's own
	 * date.
	 */
	private Date creationDate = new GregorianCalendar().getTime();

	private String label;

	private EnumConformityLevel enumConformityLevel = null;

	private String visaFirstName;

	private String visaLastName;

	private List<AnomalySheet> anomalySheets;

	private Long controlTime;

	private Double startTemperature;

	private Double stopTemperature;

	private Section section;

	private Long validateBy;
	
	private boolean isOnGoing;
	private boolean isFinishedOnSuccess;
	private RecordState state;
	
	private int recordCreationVersion;

	public RecordViewBean() {
	}

	/**
	 * Tablet, type record and version must be non-null. The site is taken from the tablet. Title,
	 * description and format are copied once from the type record, so later changes to the type
	 * record are not reflected here.
	 */
	public RecordViewBean(Tablet tablet, TypeRecord tRec, EnumWorkflowVersion version) {
		this();
		this.tablet = tablet;
		this.site = tablet.getSite();
		typeRecord = tRec; 
		title = typeRecord.getName();
		description=typeRecord.getDescription();
		format=typeRecord.getFormat();
		this.recordCreationVersion = version.getId();
	}

	/**
	 * @return mLogger
	 */
	public static Logger getmLogger() {
		return mLogger;
	}

	@Override
	protected Record newInstance() throws PlatformException {
		return new Record();
	}

	@Override
	public void fill(Record record) {
		super.fill(record);
		// Fields are assigned one by one, so a PlatformException part way through leaves a mixed
		// bean. Fields before the failure hold the new record's values, and later fields keep
		// their previous ones. The exception is logged and never rethrown.
		try {
			title = record.getTitle();
			typeRecord = record.getTypeRecord();
			section = record.getSection();
			site = record.getSite();
			tablet = record.getTablet();
			state = record.getState();
			description=record.getDescription();
			endDate=record.getEndDate();
			// The visa user is copied as is, and its first and last name are copied after a
			// fresh lookup by id.
			this.visa = record.getVisa();
			if (record.getVisa() != null) {
				final User visa = UserDAO.getInstance().findById(record.getVisa().getId());
				visaFirstName=visa.getFirstName();
				visaLastName=visa.getLastName();

			}
			// Only the id of the validating user is kept.
			if (record.getValidateBy() != null) {
				validateBy=record.getValidateBy().getId();
			}
			supplier=record.getSupplier();
			zone=record.getZone();
			meals=record.getMeals();
			thing=record.getThing();
			residual=record.getResidual();
			element=record.getElement();
			frequence=record.getFrequence();
			ingredient=record.getIngredient();
			controlTime=record.getControlTime();
			startTemperature=record.getStartTemperature();
			stopTemperature=record.getStopTemperature();
			feedstock=record.getFeedstocks();
			format=record.getFormat();
			creationDate=record.getCreationDate();
			filter=record.getFilter();
			filterSupplier=record.getFilterSupplier();
			isOnGoing=record.isOnGoing();
			recipe=record.getRecipe();
			isFinishedOnSuccess=record.isFinishedOnSuccess();
			// Any record not finished on success gets NC_MAJOR if it failed major, otherwise
			// NC_MINOR. This includes records that are still ongoing. On success the level is left
			// as it was, which is null for a fresh bean.
			if(!isFinishedOnSuccess){
				if(record.isFinishedOnFailureMajor()){
					enumConformityLevel=EnumConformityLevel.NC_MAJOR;
				}
				else{
					enumConformityLevel=EnumConformityLevel.NC_MINOR;
				} 	
			}
			recordCreationVersion = record.getRecordCreationVersion();
			// The anomaly sheets are copied into a new list, so adding to or removing from the
			// bean's list does not change the entity's collection. A null collection stays null.
			if(record.getAnomalySheets() != null) {
				this.anomalySheets = new ArrayList<AnomalySheet>(record.getAnomalySheets());
			}
			else {
				anomalySheets = null;
			}

			ingredient=record.getIngredient();
			// The parent is filled recursively into its own bean. A chain of parents therefore
			// builds one bean per level.
			if (record.getRecordParent() != null) {
				recordParent = new RecordViewBean();
				recordParent.fill(record.getRecordParent());
				recordParentUuid=record.getRecordParentUuid();
			}
			else {
				recordParent=null;
				recordParentUuid=null;
			}
			// The bean's controls are rebuilt from scratch on every fill. record.getControls()
			// must not be null.
			controls.clear();
			// An empty control collection leaves the bean's list empty after the clear above.
			if(!record.getControls().isEmpty()){
				for (Control control : record.getControls() ) {
					ControlViewBean controlViewBean = new ControlViewBean();
					controlViewBean.fill(control);
					controls.add(controlViewBean);
				}
			}
			ncInterne=record.getNcInterne();
		}
		catch (PlatformException e) {
			mLogger.error("Error during treate record", e);
		}
	}

	@Override
	public Record update(Record record) throws PlatformException {
		// The superclass writes its own fields first; the rest of the record's fields follow here.
		super.update(record);

		record.setControlTime(controlTime);
		record.setCreationDate(creationDate);
		record.setDescription(description);
		record.setEndDate(endDate);
		record.setFilter(filter);
		record.setFilterSupplier(filterSupplier);
		record.setFormat(format);
		record.setNcInterne(ncInterne);
		record.setFrequence(frequence);
		record.setRecipe(recipe);
		// A null parent bean clears the parent link. recordParentUuid is written in either case,
		// so the two can be set independently.
		if (recordParent!=null) {
			Record parentRecord = recordParent.create();
			record.setRecordParent(parentRecord);
		}
		else {
			record.setRecordParent(null);
		}
		record.setRecordParentUuid(recordParentUuid);
		record.setTitle(title);
		record.setState(state);
		record.setTypeRecord(typeRecord);
		record.setSection(section);
		record.setSite(site);
		record.setTablet(tablet); 
		record.setVisa(visa);
		record.setSupplier(supplier);
		record.setZone(zone);
		record.setMeals(meals);
		record.setThing(thing);
		record.setResidual(residual);
		record.setFeedstocks(feedstock);
		record.setElement(element);
		record.setIngredient(ingredient);
		record.setStartTemperature(startTemperature);
		record.setStopTemperature(stopTemperature);
		record.setAnomalySheets(anomalySheets);
		record.setRecordCreationVersion(recordCreationVersion);
		// Controls are merged by UUID, not replaced. A control already on the entity that is
		// missing from this bean's list stays on the entity. The entity's list is cleared only
		// when the bean's list is null or empty. Each existing control's UUID must be non-null,
		// because compareTo is called on it.
		if (controls != null && !controls.isEmpty()) {
			for (ControlViewBean controlViewBean : controls) {
				boolean found = false;
				for (Control control : record.getControls() ) {
					//If we already have a line with the same UUID, we just update it
					if (control.getUuid().compareTo(controlViewBean.getUuid()) == 0) {
						controlViewBean.update(control);
						found = true;
						break;
					}
				}
				//If it doesn't exists, then it's a new control and we get it's model from the bean
				if (!found) {
					// An unmatched bean becomes a new Control. It gets its back-reference to the
					// record before it is added to the record's collection.
					Control control = controlViewBean.create();
					control.setRecord(record);
					record.getControls().add(control);
				}
			}
		}
		else { //If we have no control, then clear the list
			record.getControls().clear();
		}
		return record;
	}
	/**
	 * Get Controls by phase, sorted by position
	 * 
	 * @param phaseTypeControl the phase to keep
	 * @return the controls of this phase
	 */
	public List<ControlViewBean> getControlsByPhase(EnumPhaseTypeControl phaseTypeControl) {
		// The result is a new list with the phase compared by identity. Reordering or editing it
		// does not change this bean's controls.
		final ArrayList<ControlViewBean> controlsByPhase = new ArrayList<ControlViewBean>();
		for(ControlViewBean controlViewBean : this.controls){
			if(controlViewBean.getPhase() == phaseTypeControl){
				controlsByPhase.add(controlViewBean);
			}
		}
		// Position must be non-null, since it is unboxed for the comparison. The sort is stable,
		// so controls with equal positions keep their order in the controls list.
		Collections.sort(controlsByPhase,  new Comparator<ControlViewBean>() {
			@Override
			public int compare(ControlViewBean c1, ControlViewBean c2) {
				return Integer.valueOf(c1.getPosition().intValue()).compareTo(c2.getPosition());
			}
		});
		return controlsByPhase;
	}

	/**
	 * The list of all obligatory Controls which are not finished
	 * 
	 * @return the unfinished obligatory controls
	 */
	public List<ControlViewBean> getUnfinishedObligatoryControls() {
		final List<ControlViewBean> results = new ArrayList<ControlViewBean>();
		// Only controls of the CONTROL phase are considered. Each one needs a non-null type
		// control for the mandatory check.
		for (ControlViewBean control : getControlsByPhase(EnumPhaseTypeControl.CONTROL)) {
			if (!control.isFinished() && control.getTypeControl().isMandatory()) {
				results.add(control);
			}
		}
		return results;
	}
	/**
	 * @return the joined element
	 */
	public AbstractAuditedDataComponentEntity getJoinedElement(){
		// The first non-null link wins, in this order: feedstock, meals, zone, residual,
		// frequence, thing, recipe, ingredient. Supplier is never returned. If none is set, the
		// element field is returned, which may itself be null.
		AbstractAuditedDataComponentEntity element;
		if(this.feedstock!=null){
			element=feedstock;
		}
		else if(this.meals!=null){
			element=meals;
		}
		else if(this.zone!=null){
			element=zone;
		}
		else if(this.residual!=null){
			element=residual;
		}
		else if(this.frequence!=null){
			element=frequence;
		}
		else if(this.thing!=null){
			element=thing;
		}
		else if(this.recipe!=null){
			element=recipe;
		}
		else if(this.ingredient!=null){
			element=ingredient;
		}
		else{
			element=this.element;
		}

		return element;
	}

	/**
	 * Return true if this record has unfinished obligatory controls
	 */
	public boolean hasUnfinishedObligatoryControls() {
		return ! getUnfinishedObligatoryControls().isEmpty();
	}

	/**
	 * Return true if this record has an anomaly sheet
	 */
	public boolean hasAnomalySheet() {
		return getAnomalySheets() != null && !getAnomalySheets().isEmpty();
	}

	/**
	 * True if the state of this record is one of the on going states
	 */
	public boolean isOnGoing() {
		// The result is derived from the current state, not from the isOnGoing field set by fill
		// or setOnGoing. State must be non-null. States are matched by id, not by reference.
		boolean onGoing=false;
		for(EnumRecordState rs:EnumRecordState.getOnGoingStates()){
			if(this.state.getId()==rs.getId()){
				onGoing=true;
				break;
			}
		}	
		return onGoing;
	}

	/**
	 * @param onGoing the isOnGoing to set
	 */
	public void setOnGoing(boolean onGoing) {
		this.isOnGoing = onGoing;
	}

	/**
	 * True if this record is marked as finished and with failure major.
	 */
	public boolean isFinishedOnFailureMajor() {
		// State must be non-null. The result comes only from the state's id, not from any stored
		// flag.
		boolean finished=false;
		for(EnumRecordState rs:EnumRecordState.getFinishedOnFailureMajorStates()){
			if(this.state.getId()==rs.getId()){
				finished=true;
				break;
			}
		}		

		return finished;
	}

	/**
	 * True if this record is marked as finished and with failure minor.
	 */
	public boolean isFinishedOnFailureMinor() {
		boolean finished=false;
		for(EnumRecordState rs:EnumRecordState.getFinishedOnFailureMinorStates()){
			if(this.state.getId()==rs.getId()){
				finished=true;
				break;
			}
		}		
		return finished;
	}

	/**
	 * True if this record is marked as finished and with success.
	 */
	public boolean isFinishedOnSuccess() {
		// The result is derived from the state. The isFinishedOnSuccess field is what fill uses
		// for the conformity level, and the two can differ after setFinishedOnSuccess.
		boolean finished=false;
		for(EnumRecordState rs:EnumRecordState.getFinishedOnSuccessStates()){
			if(this.state.getId()==rs.getId()){
				finished=true;
				break;
			}
		}		
		return finished;
	}

	/**
	 * @param finishedOnSuccess the isFinishedOnSuccess to set
	 */
	public void setFinishedOnSuccess(boolean finishedOnSuccess) {
		this.isFinishedOnSuccess = finishedOnSuccess;
	}

	/**
	 * True if this record is marked as finished.
	 */
	public boolean isFinished() {
		boolean finished=false;
		for(EnumRecordState rs:EnumRecordState.getFinishedStates()){
			if(this.state.getId()==rs.getId()){
				finished=true;
				break;
			}
		}		
		return finished;
	}

	/**
	 * True if this record is marked as finished with failure and needs to be validated.
	 */
	public boolean isToValidate() {
		// State must be non-null, and the result depends only on its id.
		boolean finished=false;
		for(EnumRecordState rs:EnumRecordState.getFailureToValidateStates()){
			if(this.state.getId()==rs.getId()){
				finished=true;
				break;
			}
		}		
		return finished;
	}

	/**
	 * True if this record is marked as being finalized but it is still open  
	 */
	public boolean isBeingFinalized() {
		boolean finished=false;
		for(EnumRecordState rs:EnumRecordState.getBeingFinalizedStates()){
			if(this.state.getId()==rs.getId()){
				finished=true;
				break;
			}
		}		
		return finished;
	}

	/**
	 * True if this record has at least one control which is in state "FAILURE".
	 */
	public boolean hasFailureMajorControls() {
		boolean hasFailure = false;
		// Only controls of the CONTROL phase are checked, and each must have a non-null state.
		for (ControlViewBean control : getControlsByPhase(EnumPhaseTypeControl.CONTROL))	{
			if (control.getState().getId() == EnumControlState.FAILURE.getId()) {
				hasFailure = true;
				break;
			}
		}
		return hasFailure;
	}
	/**
	 * True if this record has at least one control which is in state "FAILURE_MINOR".
	 */
	public boolean hasFailureMinorControls() {
		boolean hasFailure = false;
		// Only CONTROL-phase controls count here too; each needs a non-null state.
		for (ControlViewBean control : getControlsByPhase(EnumPhaseTypeControl.CONTROL))	{
			if (control.getState().getId() == EnumControlState.FAILURE_MINOR.getId()) {
				hasFailure = true;
				break;
			}
		}
		return hasFailure;
	}
	/**
	 * @return the creationDate
	 */
	public Date getCreationDate() {
		return creationDate;
	}

	/**
	 * @param creationDate the creationDate to set
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the enumConformityLevel
	 */
	public EnumConformityLevel getEnumConformityLevel() {
		return this.enumConformityLevel;
	}

	/**
	 * @param enumConformityLevel the enumConformityLevel to set
	 */
	public void setEnumConformityLevel(EnumConformityLevel enumConformityLevel) {
		this.enumConformityLevel = enumConformityLevel;
	}
	/**
	 * @return the visaFirstName
	 */
	public String getVisaFirstName() {
		return visaFirstName;
	}

	/**
	 * @param visaFirstName the visaFirstName to set
	 */
	public void setVisaFirstName(String visaFirstName) {
		this.visaFirstName = visaFirstName;
	}

	/**
	 * @return the visaLastName
	 */
	public String getVisaLastName() {
		return visaLastName;
	}

	/**
	 * @param visaLastName the visaLastName to set
	 */
	public void setVisaLastName(String visaLastName) {
		this.visaLastName = visaLastName;
	}
	/**
	 * @return the recordParentUuid
	 */
	public String getRecordParentUuid() {
		return recordParentUuid;
	}

	/**
	 * @param recordParentUuid the recordParentUuid to set
	 */
	public void setRecordParentUuid(String recordParentUuid) {
		this.recordParentUuid=recordParentUuid;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the format
	 */
	public EnumTypeRecordFormat getFormat() {
		return format;
	}

	/**
	 * @param format the format to set
	 */
	public void setFormat(EnumTypeRecordFormat format) {
		this.format = format;
	}

	/**
	 * @return the endDate
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * @return the validateBy
	 */
	public Long getValidateBy() {
		return validateBy;
	}

	/**
	 * @param validateBy the validateBy to set
	 */
	public void setValidateBy(Long validateBy) {
		this.validateBy = validateBy;
	}
	/**
	 * @return the frequence
	 */
	public Frequence getFrequence() {
		return frequence;
	}

	/**
	 * @param frequence the frequence to set
	 */
	public void setFrequence(Frequence frequence) {
		this.frequence = frequence;
	}

	/**
	 * @return the supplier
	 */
	public Supplier getSupplier() {
		return supplier;
	}

	/**
	 * @param supplier the supplier to set
	 */
	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	/**
	 * @return the zone
	 */
	public Zone getZone() {
		return zone;
	}

	/**
	 * @param zone the zone to set
	 */
	public void setZone(Zone zone) {
		this.zone = zone;
	}

	/**
	 * @return the startTemperature
	 */
	public Double getStartTemperature() {
		return startTemperature;
	}

	/**
	 * @param startTemperature the startTemperature to set
	 */
	public void setStartTemperature(Double startTemperature) {
		this.startTemperature = startTemperature;
	}

	/**
	 * @return the element
	 */
	public Element getElement() {
		return element;
	}

	/**
	 * @param element the element to set
	 */
	public void setElement(Element element) {
		this.element = element;
	}

	/**
	 * @return the meals
	 */
	public Meals getMeals() {
		return meals;
	}

	/**
	 * @param meals the meals to set
	 */
	public void setMeals(Meals meals) {
		this.meals = meals;
	}

	/**
	 * @return the residual
	 */
	public Residual getResidual() {
		return residual;
	}

	/**
	 * @param residual the residual to set
	 */
	public void setResidual(Residual residual) {
		this.residual = residual;
	}

	/**
	 * @return the thing
	 */
	public Thing getThing() {
		return thing;
	}

	/**
	 * @param thing the thing to set
	 */
	public void setThing(Thing thing) {
		this.thing = thing;
	}

	/**
	 * @return the Feedstock
	 */
	public Feedstock getFeedstock() {
		return feedstock;
	}

	/**
	 * @param feedstock the Feedstock to set
	 */
	public void setFeedstock(Feedstock feedstock) {
		this.feedstock = feedstock;
	}
	/**
	 * @return the recipe
	 */
	public Recipe getRecipe() {
		return this.recipe;
	}

	/**
	 * @param recipe the recipe to set
	 */
	public void setRecipe(Recipe recipe) {
		this.recipe = recipe;
	}

	/**
	 * @return the ingredient
	 */
	public Ingredient getIngredient() {
		return this.ingredient;
	}

	/**
	 * @param ingredient the ingredient to set
	 */
	public void setIngredient(Ingredient ingredient) {
		this.ingredient = ingredient;
	}

	/**
	 * @return the controlTime
	 */
	public Long getControlTime() {
		return controlTime;
	}

	/**
	 * @param controlTime the controlTime to set
	 */
	public void setControlTime(Long controlTime) {
		this.controlTime = controlTime;
	}

	/**
	 * @return the stopTemperature
	 */
	public Double getStopTemperature() {
		return stopTemperature;
	}

	/**
	 * @param stopTemperature the stopTemperature to set
	 */
	public void setStopTemperature(Double stopTemperature) {
		this.stopTemperature = stopTemperature;
	}

	/**
	 * @return the filter
	 */
	public Filter getFilter() {
		return filter;
	}

	/**
	 * @param filter the filter to set
	 */
	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	/**
	 * @return the filterSupplier
	 */
	public Filter getFilterSupplier() {
		return filterSupplier;
	}

	/**
	 * @param filterSupplier the filterSupplier to set
	 */
	public void setFilterSupplier(Filter filterSupplier) {
		this.filterSupplier = filterSupplier;
	}

	/**
	 * @return the recordCreationVersion
	 */
	public int getRecordCreationVersion() {
		return recordCreationVersion;
	}

	/**
	 * @param recordCreationVersion the recordCreationVersion to set
	 */
	public void setRecordCreationVersion(int recordCreationVersion) {
		this.recordCreationVersion = recordCreationVersion;
	}

	/**
	 * @return the state
	 */
	public RecordState getState() {
		return state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(RecordState state) {
		this.state = state;
	}

	/**
	 * @return the controls
	 */
	public List<ControlViewBean> getControls() {
		return controls;
	}

	/**
	 * @param controls the controls to set
	 */
	public void setControls(List<ControlViewBean> controls) {
		this.controls = controls;
	}

	/**
	 * @return the anomalySheets
	 */
	public List<AnomalySheet> getAnomalySheets() {
		return anomalySheets;
	}

	/**
	 * @param anomalySheets the anomalySheets to set
	 */
	public void setAnomalySheets(List<AnomalySheet> anomalySheets) {
		this.anomalySheets = anomalySheets;
	}
	/**
	 * @return the typeRecord
	 */
	public TypeRecord getTypeRecord() {
		return typeRecord;
	}

	/**
	 * @param typeRecord the typeRecord to set
	 */
	public void setTypeRecord(TypeRecord typeRecord) {
		this.typeRecord = typeRecord;
	}

	/**
	 * Return the first anomaly sheet
	 * 
	 * @return anomaly sheet, or null if there is none
	 */
	public AnomalySheet getAnomalySheet() {
		// The first sheet follows list order, which for a filled bean is the order of the entity's
		// collection.
		return hasAnomalySheet() ? getAnomalySheets().iterator().next() : null;
	}
	/**
	 * @return the Section
	 */
	public Section getSection() {
		return section;
	}

	/**
	 * @param section the section to set
	 */
	public void setSection(Section section) {
		this.section = section;
	}

	/**
	 * Specify if this record is in pre-record phase or not
	 * 
	 * @return true if it is in prerecord phase, false if not
	 */
	public boolean isInPreRecordPhase() {
		// The bean stays in the pre-record phase as long as idOnTablet is unset.
		return idOnTablet == null; 
	}

	/**
	 * Return the ncInterne
	 * 
	 * @return the ncInterne
	 */
	public NCInterne getNcInterne() {
		return ncInterne;
	}

	/**
	 * Set the ncInterne
	 * 
	 * @param ncInterne the ncInterne to set
	 */
	public void setNcInterne(NCInterne ncInterne) {
		this.ncInterne = ncInterne;
	}

	/**
	 * Return the recordParent
	 * 
	 * @return the recordParent
	 */
	public RecordViewBean getRecordParent() {
		return recordParent;
	}

	/**
	 * Set the recordParent
	 * 
	 * @param recordParent the recordParent to set
	 */
	public void setRecordParent(RecordViewBean recordParent) {
		this.recordParent = recordParent;
	}
	/**
	 * Return the site
	 * 
	 * @return the site
	 */
	public Site getSite() {
		return site;
	}

	/**
	 * Set the site
	 * 
	 * @param site the site to set
	 */
	public void setSite(Site site) {
		this.site = site;
	}
	/**
	 * Return the tablet
	 * 
	 * @return the tablet
	 */
	public Tablet getTablet() {
		return tablet;
	}

	/**
	 * Set the tablet
	 * 
	 * @param tablet the tablet to set
	 */
	public void setTablet(Tablet tablet) {
		this.tablet = tablet;
	}

	/**
	 * Return the visa user
	 * 
	 * @return the visa user
	 */
	public User getVisa() {
		return visa;
	}

	/**
	 * Set the visa user
	 * 
	 * @param visa the visa user to set
	 */
	public void setVisa(User visa) {
		this.visa = visa;
	}

	/**
	 * Return the title
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Set the title
	 * 
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
