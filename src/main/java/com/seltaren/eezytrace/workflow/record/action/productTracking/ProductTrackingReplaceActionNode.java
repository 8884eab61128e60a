/*
 * Workflow node that replaces open trackings without asking the user. Every tracking still open
 * for the record's meals is set to SOLD and closed, then a new tracking is created and the node
 * leaves.
 */
package com.seltaren.eezytrace.workflow.record.action.productTracking;

import com.seltaren.eezytrace.app.helper.ProductTrackingHelper;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumProductTrackingState;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

import java.util.List;

/**
 * Automatically replace ProductTracking
 * 
 */
public class ProductTrackingReplaceActionNode  extends ProductTrackingActionNode {

	/**
	 * Constructor
	 * @param typeAction the type action
	 */
	public ProductTrackingReplaceActionNode(final TypeAction typeAction) {
		super(typeAction);
	}

	@Override
	protected void replaceProductTracking(final ExecutionContext executionContext, final Tablet tablet, final Section section, final User user, final AbstractAuditedDataComponentEntity meals, final RecordViewBean record, final ControlViewBean dlvCalculate) throws PlatformException {

		List<ProductTracking> productTrackingsExist = checkIfProductTrackingIsOpen(meals);
		
		// Null and empty lists both mean nothing is open, so creation goes ahead directly.
		if(productTrackingsExist != null && !productTrackingsExist.isEmpty())	{
			
			// If a close throws, the exception propagates, and neither the new tracking is created
			// nor does the node leave.
			for(ProductTracking productTrackingExist : productTrackingsExist) {
				productTrackingExist.setState(EnumProductTrackingState.SOLD);
				
				ProductTrackingHelper.closeProductTracking(productTrackingExist, user, false);
			}
		}
		
		createProductTracking(tablet, section, user, meals, record, dlvCalculate);
		leave(executionContext);
	}
}
