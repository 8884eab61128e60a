/*
 * Workflow node that, when trackings are already open for the record's meals, shows
 * RedirectionProductTrackingDialog and may send the user on to a follow-up type record taken from
 * the TypeAction. With nothing open, it creates the tracking and leaves directly. Positive creates
 * the tracking without closing the open ones, then redirects if a redirect type record is set.
 * Negative creates and leaves without redirecting, and neutral does nothing. The redirect changes
 * shared SessionApplication state, the current type record and meals, before the multi-record
 * intent is requested.
 */
package com.seltaren.eezytrace.workflow.record.action.productTracking;

import android.app.FragmentManager;
import android.widget.Toast;

import com.seltaren.eezyandroidlib.fragment.dialog.EezyDialog;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.dialog.RedirectionProductTrackingDialog;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumTypeRecordFormat;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

import java.util.List;

/**
 * Popup shown when a ProductTracking is already open for the meals
 * This node could generate a ProductTracking
 * If the popup is accepted
 * Then the redirect typerecord is selected
 */
public class ProductTrackingPopupRedirection extends ProductTrackingActionNode {

	private static final Logger mLogger = Logger.getLogger(ProductTrackingPopupRedirection.class);

	/**
	 * Read once from the TypeAction in the constructor; when it is null, the positive button only
	 * creates the tracking and leaves.
	 */
	private TypeRecord mRedirectTypeRecord;
	/**
	 * Constructor
	 * 
	 * @param typeAction the type action
	 */
	public ProductTrackingPopupRedirection(final TypeAction typeAction) {
		super(typeAction);
		mRedirectTypeRecord = typeAction.getRedirectTypeRecord();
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

			final RedirectionProductTrackingDialog dialog = new RedirectionProductTrackingDialog();
			dialog.setListener(new EezyDialog.EezyDialogListener() {

				@Override
				public void onPositiveButtonClicked() {
					dialog.dismiss();
					try {
						// Unlike ProductTrackingPopupActionNode, this positive path never closes
						// the trackings already open, so they stay open next to the new one.
						createProductTracking(tablet, section,user,meals,record, dlvCalculate);
						// With no redirect type record, the node simply leaves after creation.
						if(mRedirectTypeRecord !=null)
						{
							// This is set before the checks below, so the session type record
							// points to the redirect target even when the redirect is then
							// refused.
							SessionApplication.getInstance().setTypeRecord(mRedirectTypeRecord);
							// A redirect needs at least one type control and the MULTI_INPUT
							// format. A target with no controls shows a toast, one with another
							// format logs an error, and both cases still leave.
							if(mRedirectTypeRecord.getTypeControls()!=null && !mRedirectTypeRecord.getTypeControls().isEmpty())
							{
								if(mRedirectTypeRecord.getFormat().compareTo(EnumTypeRecordFormat.MULTI_INPUT)==0)
								{
									// leave runs before the session is updated and the
									// multi-record intent is requested, so this node's step is
									// finished before the redirect.
									leave(executionContext);
									SessionApplication.getInstance().setTypeRecord(mRedirectTypeRecord);
									// The session's current meals are set to this record's meals,
									// together with the redirect type record.
									SessionApplication.getInstance().setCurrentMeals(meals);
									IntentHelper.getMultiRecordIntent(executionContext.getActivity(), mRedirectTypeRecord);
								}
								else
								{
									leave(executionContext);
									// The PlatformException is built only to pass to the logger
									// and is never thrown.
									mLogger.error(executionContext.getActivity(), "error during redirectoring typerecord with id"+mRedirectTypeRecord.getId()+" type record format is not a Multi imput  " , new PlatformException(CodeException.UI_OBJECT_UNKNOWN, "error during redirectoring typerecord with id"+mRedirectTypeRecord.getId()+"type record format is not a Multi imput "));
								}
							}
							else
							{
								leave(executionContext);
								Toast.makeText(executionContext.getActivity(), executionContext.getActivity().getString(R.string.error_login_tab_record) , Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							leave(executionContext);
						}

					} catch(PlatformException ex) {
						// A failed creation skips every redirect step and leave, and the error is
						// only logged.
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

			dialog.show(fragmentManager, "ProductTrackingDialog");
		}
	}
}
