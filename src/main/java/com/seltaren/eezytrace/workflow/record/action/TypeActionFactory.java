/*
 * Maps a TypeAction to a new action node chosen by its action type, passing the TypeAction into
 * that node's constructor, so every call returns a fresh instance. Null input, a null action type
 * or a type without a case here ends in a PlatformException instead of a node.
 */
package com.seltaren.eezytrace.workflow.record.action;

import com.seltaren.eezytrace.beans.Factory;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.seltaren.eezytrace.workflow.record.action.attendance.AttendanceActionNode;
import com.seltaren.eezytrace.workflow.record.action.productTracking.ProductTrackingNotReplaceActionNode;
import com.seltaren.eezytrace.workflow.record.action.productTracking.ProductTrackingPopupActionNode;
import com.seltaren.eezytrace.workflow.record.action.productTracking.ProductTrackingPopupRedirection;
import com.seltaren.eezytrace.workflow.record.action.productTracking.ProductTrackingReplaceActionNode;

public class TypeActionFactory extends Factory<AbstractActionNode, TypeAction> {

	@Override
	public AbstractActionNode getInstanceWithCode(TypeAction typeAction) throws PlatformException {
		// Checked before the switch because switching on a null enum throws NullPointerException
		// rather than this PlatformException with OBJECT_NULL.
		if(typeAction == null || typeAction.getActionType() == null){
			throw new PlatformException(CodeException.OBJECT_NULL, "TypeAction is null or typeAction.getActionType() is null.");
		}

		switch(typeAction.getActionType()) {
			
			case PRODUCT_TRACKING_NOT_REPLACE:
				return new ProductTrackingNotReplaceActionNode(typeAction);
			case PRODUCT_TRACKING_REPLACE:
				return new ProductTrackingReplaceActionNode(typeAction);
			case PRODUCT_TRACKING_POPUP:
				return new ProductTrackingPopupActionNode(typeAction);
			case PRODUCT_TRACKING_POPUP_REDIRECTION:
				return new ProductTrackingPopupRedirection(typeAction);
			case CHANGE_ZONE_SECTION:
				return new ChangeZoneSectionActionNode(typeAction);
			case RECIPE_PRODUCED:
				return new RecipeActionNode(typeAction);
			case ATTENDANCE:
				return new AttendanceActionNode(typeAction);
			case RAPID_COOLING_REDIRECTION:
				return new RapidCoolingRedirectionActionNode(typeAction);
			// A new value in the action-type enum lands here until a case is added for it, failing
			// with UI_OBJECT_UNMANAGED.
			default:
				throw new PlatformException(CodeException.UI_OBJECT_UNMANAGED, "TypeAction is unmanaged.");
		}
	}

}
