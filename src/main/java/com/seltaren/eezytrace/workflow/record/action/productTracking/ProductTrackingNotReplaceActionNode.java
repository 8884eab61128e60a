/*
 * Workflow node that always creates a new ProductTracking and then leaves. It never looks up or
 * closes trackings already open for the same meals, so several open trackings can exist side by
 * side for one meals.
 */
package com.seltaren.eezytrace.workflow.record.action.productTracking;

import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

public class ProductTrackingNotReplaceActionNode extends ProductTrackingActionNode {

	/**
	 * Constructor
	 * @param typeAction the type action
	 */
	public ProductTrackingNotReplaceActionNode(final TypeAction typeAction) {
		super(typeAction);
	}

	@Override
	protected void replaceProductTracking(ExecutionContext executionContext, Tablet tablet, final Section section, final User user, final AbstractAuditedDataComponentEntity meals, final RecordViewBean record, final ControlViewBean dlvCalculate) throws PlatformException
	{
		// Creation runs before leave, so if it throws, the exception reaches the caller and the
		// node does not leave.
		createProductTracking(tablet, section, user,meals,record, dlvCalculate);
		leave(executionContext);
	}

}
