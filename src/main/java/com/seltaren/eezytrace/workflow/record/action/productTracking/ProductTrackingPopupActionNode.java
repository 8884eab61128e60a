/*
 * Workflow node that asks the user what to do when trackings are already open for the record's
 * meals. With none open, it creates the new tracking and leaves at once. Otherwise it shows
 * ReplaceProductTrackingDialog and returns, and the button callbacks finish the step later.
 * Positive marks every open tracking SOLD and closes it, then creates the new one; negative
 * creates the new one without closing any; neutral changes nothing.
 */
package com.seltaren.eezytrace.workflow.record.action.productTracking;

import android.app.FragmentManager;

import com.seltaren.eezyandroidlib.fragment.dialog.EezyDialog;
import com.seltaren.eezytrace.app.dialog.ReplaceProductTrackingDialog;
import com.seltaren.eezytrace.app.helper.ProductTrackingHelper;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumProductTrackingState;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

import java.util.List;

/**
 * Popup asking if the product is sold
 * This node could generate a ProductTracking
 * 
 */
public class ProductTrackingPopupActionNode extends ProductTrackingActionNode {
	
	 private static final Logger mLogger = Logger.getLogger(ProductTrackingPopupActionNode.class);

	/**
	 * Constructor
	 * 
	 * @param typeAction the type action
	 */
	public ProductTrackingPopupActionNode(final TypeAction typeAction) {
		super(typeAction);
	}

	/**
	 * Create a popup
	 */
	@Override
	protected void replaceProductTracking(final ExecutionContext executionContext, final Tablet tablet, final Section section, final User user, final AbstractAuditedDataComponentEntity meals, final RecordViewBean record, final ControlViewBean dlvCalculate) throws PlatformException {
		
		List<ProductTracking> productTrackingsExist = checkIfProductTrackingIsOpen(meals);
		
		if((productTrackingsExist == null) || productTrackingsExist.isEmpty()) {
			
			createProductTracking(tablet, section,user,meals,record, dlvCalculate);
			leave(executionContext);
			
		} else {
			
			final FragmentManager fragmentManager = executionContext.getActivity().getFragmentManager();

			final ReplaceProductTrackingDialog dialog = new ReplaceProductTrackingDialog();
			dialog.setListener(new EezyDialog.EezyDialogListener() {
				
				@Override
				public void onPositiveButtonClicked() {
					dialog.dismiss();
					try {
						// Each open tracking is set to SOLD before it is closed. If one close
						// throws, the loop stops, no new tracking is created and the node does not
						// leave.
						for(ProductTracking productTrackingExist : productTrackingsExist)	{
							productTrackingExist.setState(EnumProductTrackingState.SOLD);
							
							ProductTrackingHelper.closeProductTracking(productTrackingExist, user, false);
						}
						
						createProductTracking(tablet, section,user,meals,record, dlvCalculate);
						leave(executionContext);
					} catch(PlatformException ex) {
						// Errors are only logged here, so after a failure the workflow stays on
						// this node without leaving.
						mLogger.error(executionContext.getActivity(), "Error during replaceProductTracking And Create in ProductTrackingPopupActionNode.", ex);
					}
				}
				
				@Override
				public void onNegativeButtonClicked() {
					dialog.dismiss();
					try {
						createProductTracking(tablet, section,user,meals,record, dlvCalculate);
						leave(executionContext);
					} catch(PlatformException ex) {
						mLogger.error(executionContext.getActivity(), "Error during createProductTracking in ProductTrackingPopupActionNode.", ex);
					}
				}
				
				@Override
				public void onNeutralButtonClicked() {
					// Do nothing
				}
			});

			// The method returns right after showing the dialog, so in this branch leave runs only
			// from a button callback.
			dialog.show(fragmentManager, "ProductTrackingDialog");
		}
	}

}
