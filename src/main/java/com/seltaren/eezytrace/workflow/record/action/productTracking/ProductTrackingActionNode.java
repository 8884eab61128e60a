/*
 * Base workflow node that builds and stores a ProductTracking for a record's joined meals, once
 * the record's calculated DLV control is finished. execute passes an already finished record
 * straight on; otherwise treatmentProductTracking checks the DLV_CALCULATE control and reads
 * tablet, section and user from the SessionApplication singleton. It then hands everything to
 * replaceProductTracking, where subclasses decide what happens to trackings already open for the
 * same meals. The base replaceProductTracking is empty, so each subclass calls
 * createProductTracking and leave itself. checkIfProductTrackingIsOpen gives subclasses the
 * trackings still open for the meals.
 */
package com.seltaren.eezytrace.workflow.record.action.productTracking;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumProductTrackingState;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.productTracking.ProductTrackingDAO;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.intern.TabletSynchroData;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.seltaren.eezytrace.service.intertabletsynchroservice.InterTabletHelper;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;
import com.seltaren.eezytrace.workflow.record.action.AbstractActionNode;

import java.util.Date;
import java.util.List;

/**
 * ProductTracking action node
 * 
 */
abstract class ProductTrackingActionNode extends AbstractActionNode {

	/**
	 * Constructor
	 * 
	 * @param typeAction the type action
	 */
	ProductTrackingActionNode(final TypeAction typeAction) {
		super(typeAction);
	}

	@Override
	protected void init(final ExecutionContext executionContext) {
		// Nothing
	}

	@Override
	protected void execute(final ExecutionContext executionContext) throws PlatformException {
		final RecordViewBean record = executionContext.getRecordViewBean();


		// A finished record is only passed on, so going back through a completed record creates no
		// further tracking.
		if (record.isFinished()) {
			leave(executionContext);
		} else {
			treatmentProductTracking(executionContext);
		}
	}

	/**
	 * Treatment of the creation ProductTracking
	 * 
	 * @param executionContext
	 * @throws PlatformException
	 */
	protected void treatmentProductTracking(final ExecutionContext executionContext) throws PlatformException {
		final RecordViewBean recordViewBean = executionContext.getRecordViewBean();
		final ControlViewBean dlvCalculate = ControlHelper.getControlFormat(recordViewBean, EnumFormat.DLV_CALCULATE);

		// The calculated DLV date and both limits come from this control, so a missing or
		// unfinished one stops the node with a PlatformException before anything is stored.
		if (dlvCalculate == null || !dlvCalculate.isFinished()) {
			throw new PlatformException(CodeException.UI_OBJECT_UNMANAGED, "ProductTracking not created.");
		}

		final Tablet tablet = SessionApplication.getInstance().getTablet();
		final Section section = SessionApplication.getInstance().getSection();
		final User user = SessionApplication.getInstance().getUserLocal();
		// This element is later cast to Meals in createProductTracking and in the DAO lookup, so a
		// non-null element of another type fails there with a ClassCastException.
		final AbstractAuditedDataComponentEntity meals = recordViewBean.getJoinedElement();
		replaceProductTracking(executionContext, tablet, section, user, meals, recordViewBean, dlvCalculate);

	}

	/**
	 * Handles existing ProductTrackings and creates the new one; does nothing unless overridden
	 */
	protected void replaceProductTracking(ExecutionContext executionContext, Tablet tablet, final Section section, final User user, final AbstractAuditedDataComponentEntity meals, final RecordViewBean record, final ControlViewBean dlvCalculate) throws PlatformException	{}

	/**
	 * Create ProductTracking
	 * 
	 * @param tablet
	 * @param section
	 * @param user
	 * @param meals
	 * @param recordViewBean
	 * @throws PlatformException
	 */
	protected void createProductTracking(final Tablet tablet, final Section section, final User user, final AbstractAuditedDataComponentEntity meals,
			final RecordViewBean recordViewBean, final ControlViewBean dlvCalculate) throws PlatformException {

		final ProductTracking productTracking = new ProductTracking(tablet, section, user);
		productTracking.setMeals((Meals) meals);
		// The record bean is turned into a Record through create() and linked as the record that
		// opened this tracking.
		final Record recordOpen = recordViewBean.create();
		productTracking.setRecordOpen(recordOpen);
		// The supplier DLC date is optional: with no CALENDAR_DLC_SUPPLIER control the field is
		// left unset.
		ControlViewBean controlViewBeanCalandar = ControlHelper.getControlFormat(recordViewBean, EnumFormat.CALENDAR_DLC_SUPPLIER);

		if(controlViewBeanCalandar != null) {
			Date date = (Date) ControlHelper.getResponse(controlViewBeanCalandar, TypeResponse.EnumTypeResponse.DATE);
			productTracking.setDateDlcSupplier(date);
		}

		// The retail DLV date comes from DLV_RETAIL when that control exists, else from
		// CALENDAR_DLV_RETAIL_SECONDAIRE; with neither control it stays unset. The same variable
		// is reused for each lookup.
		controlViewBeanCalandar = ControlHelper.getControlFormat(recordViewBean, EnumFormat.DLV_RETAIL);

		if(controlViewBeanCalandar != null ) {
			Date date = (Date) ControlHelper.getResponse(controlViewBeanCalandar, TypeResponse.EnumTypeResponse.DATE);
			productTracking.setDateDlvCategory(date);
		} else {
			controlViewBeanCalandar = ControlHelper.getControlFormat(recordViewBean, EnumFormat.CALENDAR_DLV_RETAIL_SECONDAIRE);

			if(controlViewBeanCalandar != null) {
				Date date = (Date) ControlHelper.getResponse(controlViewBeanCalandar, TypeResponse.EnumTypeResponse.DATE);
				productTracking.setDateDlvCategory(date);
			}
		}

		Date date = (Date) ControlHelper.getResponse(dlvCalculate, TypeResponse.EnumTypeResponse.DATE);
		productTracking.setDateDlvCalculate(date);
		// The control's min value becomes the orange limit and its max value the red limit; a
		// control with min 2 and max 5 gives limitOrange 2 and limitRed 5.
		productTracking.setLimitOrange(dlvCalculate.getMinValue());
		productTracking.setLimitRed(dlvCalculate.getMaxValue());

		// Only a failed DLV control changes the state here; in every other case the tracking keeps
		// the state its constructor gave it.
		if(EnumControlState.FAILURE.getId() == dlvCalculate.getState().getId()) {
			productTracking.setState(EnumProductTrackingState.FAILURE);
		}

		// The open time is also the timestamp sent with the inter-tablet entry below, so both
		// carry the same instant.
		productTracking.setDateOpen(new Date());

		// The tracking is stored first and the PRODUCT_TRACKING inter-tablet entry is made
		// afterwards under its uuid; if storing throws, no entry is created.
		ProductTrackingDAO.getInstance().createOrUpdate(productTracking);
		InterTabletHelper.createInterTablet(productTracking.getUuid(), productTracking.getDateOpen(), TabletSynchroData.EnumTabletSynchroType.PRODUCT_TRACKING);
	}

	/**
	 * Function that found listOfProductTracking with this meals
	 * 
	 * @param meals
	 * @return List of ProductTracking if OK
	 * @throws DatabaseException
	 */
	protected List<ProductTracking> checkIfProductTrackingIsOpen(final AbstractAuditedDataComponentEntity meals) throws DatabaseException {
		// The result may be null or empty when nothing is open, and every caller checks for both.
		return ProductTrackingDAO.getInstance().findProductTrackingAlreadyOpenMeals((Meals)meals);
	}
}
