/*
 * Shows the validation summary of the record held in the session. When the activity is created, it
 * reloads the record view bean and derives an overall state: major failure, minor failure,
 * success, or on going. It pushes the matching text and state flags to the hosting
 * ProcessusActivity and passes the derived state to mListener. It then appends one row per
 * supplier, joined element and control into mContent, chosen by the record's workflow version.
 * mListener is only set in onAttach, from the fragment tagged "record_main_fragment", so it must
 * be attached first for the state to reach that fragment.
 */
package com.seltaren.eezytrace.app.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.fragment.utils.IValidationListener;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.workflow.EnumWorkflowVersion;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Fragment du "Manager de validation".<br/>
 * 
 */
public class ValidationFragment extends EezyTraceFragment {

	/**
	 * Used only in catch blocks, so a lookup failure is logged and rendering carries on with the
	 * remaining rows.
	 */
	private static final Logger mLogger = Logger.getLogger(ValidationFragment.class);
	
	/**
	 * {@link LinearLayout} le conteneur de résultats.
	 */
	private LinearLayout mContent;

	/**
	 * {@link IValidationListener} gestionnaire du listener.
	 */
	protected IValidationListener mListener;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_validation;
	}

	@Override
	protected boolean hideResultLayout() {
		return false;
	}

	@Override
	protected void initOnCreateView() {
		// Must be set here, before initOnActivityCreated, because every inflate method appends its
		// rows to this container.
		mContent = (LinearLayout) mRootView.findViewById(R.id.content);
	}

	@Override
	protected void initOnActivityCreated() throws PlatformException {
		
		// Stored in the inherited mRecordViewBean, which every later step reads and which
		// getTitleFragment falls back on when the session has no type record.
		mRecordViewBean = RecordHelper.getRecordWithSession(true);
		
		// Stays null in the on going branch, so setResult then skips the listener and clears all
		// three state flags.
		EnumControlState enumControlState = null;
		// Major failure is tested first and wins. A record with both major and minor failing
		// controls is shown as major non conformity.
		if (!mRecordViewBean.isFinishedOnFailureMajor() && !mRecordViewBean.hasFailureMajorControls()) {
			if (!mRecordViewBean.isFinishedOnFailureMinor() && !mRecordViewBean.hasFailureMinorControls()) {
				// Success is reached when the record finished on success or has no unfinished
				// obligatory controls. For example, an unfinished record whose obligatory controls
				// are all answered shows as conforme.
				if (!mRecordViewBean.isFinishedOnSuccess() && mRecordViewBean.hasUnfinishedObligatoryControls()) {
					// On going
					if (getActivity() != null && !getActivity().isFinishing()) {
						((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.value_on_going), true);			
					}
					
				} else {
					// Ok
					enumControlState = EnumControlState.SUCCESS;					
					
					if (getActivity() != null && !getActivity().isFinishing()) {
						((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.value_conforme), true);			
					}
					
				}

			} else {
				// Non conforme mineur
				enumControlState = EnumControlState.FAILURE_MINOR;
				
				if (getActivity() != null && !getActivity().isFinishing()) {
					((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.value_non_conforme_minor), true);					
				}
				
			}

		} else {
			// Non conforme majeur
			enumControlState = EnumControlState.FAILURE;
			
			if (getActivity() != null && !getActivity().isFinishing()) {
				((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.value_non_conforme), true);				
			}
			
		}

		// Fill fragment
		setResult(enumControlState);
		// Version 1 lists supplier, joined element, then control-phase answers. Version 2 lists
		// pre-record answers, then control-phase answers. Any other version adds no rows.
		EnumWorkflowVersion version = EnumWorkflowVersion.getVersion(mRecordViewBean.getRecordCreationVersion());
		if (version == EnumWorkflowVersion.VERSION_1) {
			this.inflateSupplier();
			this.inflateElement();
			this.inflateControls();

		} else if (version == EnumWorkflowVersion.VERSION_2) {
			this.inflatePreRecordControls();
			this.inflateControls();
		}
		
		// The end date line stays hidden unless the record is finished; the date is formatted with
		// the resource pattern in the device locale.
		if (mRecordViewBean.isFinished()) {
			TextView endate = (TextView) mRootView.findViewById(R.id.endDateRecord);
			endate.setVisibility(View.VISIBLE);
			SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.records_date_format), Locale.getDefault());
			String edStr = getString(R.string.validation_end_date_record, dateFormat.format(mRecordViewBean.getEndDate()));
			endate.setText(edStr);
		}
		
	}

	@Override
	protected String getTitleFragment() throws PlatformException {
		// A type record in the session takes precedence over the one carried by the record bean.
		TypeRecord typeRecord;
		if(SessionApplication.getInstance().getTypeRecord() != null) {
			typeRecord = SessionApplication.getInstance().getTypeRecord();
		} else {
			typeRecord = mRecordViewBean.getTypeRecord();
		}
		return typeRecord.getName();
	}

	@Override
	protected String getSubtitleFragment() throws PlatformException {
		// A blank or whitespace-only subtitle is turned into null, the same as a missing type
		// control.
		return mTypeControl != null && mTypeControl.getSubtitle() != null && !mTypeControl.getSubtitle().trim().isEmpty() ? mTypeControl.getSubtitle()
				: null;
	}

	@Override
	protected boolean showFooterBar() {
		return true;
	}

	/**
	 * Affecte le résultat du fragment au listener.
	 * 
	 * @param pEnumControlState
	 *            {@link EnumControlState} la réponse obtenue.
	 */
	private void setResult(EnumControlState pEnumControlState) {
		// The listener hears only derived states; the on going case never notifies it.
		if (pEnumControlState != null && mListener != null) {
			mListener.onLoadValidation(pEnumControlState);
		}
		
		// At most one of the three flags is true, in the order success, minor, major. A null state
		// clears them all.
		if (pEnumControlState == EnumControlState.SUCCESS) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				((ProcessusActivity) getActivity()).setResultTextStates(true, false, false);	
			}
		} else if(pEnumControlState == EnumControlState.FAILURE_MINOR) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				((ProcessusActivity) getActivity()).setResultTextStates(false, true, false);	
			}
		} else if(pEnumControlState == EnumControlState.FAILURE) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				((ProcessusActivity) getActivity()).setResultTextStates(false, false, true);
			}
		} else if(getActivity() != null && !getActivity().isFinishing()) {
			((ProcessusActivity) getActivity()).setResultTextStates(false, false, false);
		}
	}

	/**
	 * Affiche le fournisseur dans la liste de résultats.
	 */
	private void inflateSupplier() {
		Supplier supplier = mRecordViewBean.getSupplier();

		if (supplier != null) {
			// Inflated without attaching, then added explicitly so rows appear in call order.
			View resultView = mInflater.inflate(R.layout.listitem_validation, mContent, false);
			mContent.addView(resultView);

			// The supplier row is always drawn as a success, whatever the record's overall result.
			ControlHelper.setBackground(resultView, EnumControlState.SUCCESS);
			ControlHelper.setValidationView(getActivity(), resultView, R.drawable.supplier, supplier.getLabel(), EnumControlState.SUCCESS);
		}

	}

	/**
	 * Affiche l'élément dans la liste de résultats.
	 */
	private void inflateElement() {
		AbstractAuditedDataComponentEntity obj = mRecordViewBean.getJoinedElement();

		if (obj != null) {
			View resultView = mInflater.inflate(R.layout.listitem_validation, mContent, false);
			mContent.addView(resultView);

			ControlHelper.setBackground(resultView, EnumControlState.SUCCESS);

			// Stays 0 if the lookup throws; the row is still drawn with label and success state.
			int eltDrawableID = 0;
			try {
				eltDrawableID = TypeControlHelper.getElementDrawableResourceIbByElement(obj);
			} catch (DatabaseException e) {
				mLogger.error(getActivity(), "Issue during getElementDrawableResourceID ", e);
			}
			ControlHelper.setValidationView(getActivity(), resultView, eltDrawableID, obj.getLabel(), EnumControlState.SUCCESS);
		}

	}

	/**
	 * Affiche les réponses aux contrôles de la fiche dans la liste de résultats.
	 */
	private void inflateControls() {
		try {
			List<Control> controls = ControlDAO.getInstance().findByRecordAndPhase(mRecordViewBean.getIdOnTablet(), EnumPhaseTypeControl.CONTROL);

			// Each row is added before its content is filled. If filling throws PlatformException,
			// the empty row stays in the layout and the loop moves to the next control.
			for (Control control : controls) {

				View resultView = mInflater.inflate(R.layout.listitem_validation, mContent, false);
				mContent.addView(resultView);
				Drawable iconDrawable = null;

				try {
					String icon = null;
					// An icon is resolved only when the type control has one with a non-empty
					// name; otherwise a null drawable is passed.
					if (control.getTypeControl().getIcon() != null) {
						icon = control.getTypeControl().getIcon().getName();
					}
					
					if (icon != null && !icon.isEmpty()) {
						iconDrawable = FileHelper.getDrawableIcon(icon);
					}
					ControlViewBean controlViewBean = new ControlViewBean();
					controlViewBean.fill(control);
					String value = ControlHelper.getResponseToString(getActivity(),controlViewBean);
					
					// Unlike the supplier and element rows, each control row takes its own state
					// from the control's state id.
					ControlHelper.setValidationView(getActivity(), resultView, iconDrawable,
							value,
							EnumControlState.getState(control.getState().getId()));

				} catch (PlatformException e) {
					mLogger.error(getActivity(), "Error during inflate controls",e);
				}
			
			}

		} catch (DatabaseException e) {
			// A database failure here drops all control-phase rows but keeps rows already added by
			// earlier inflate methods.
			mLogger.error(getActivity(), "Error during inflate controls",e);
		}
	}
	
	/**
	 * Affiche les réponses aux contrôles pré-réalisés dans la liste de résultats.
	 */
	private void inflatePreRecordControls() {
		try {
			// Same row building as inflateControls, but for controls of the PRE_RECORD phase,
			// which version 2 records list first.
			List<Control> controls = ControlDAO.getInstance().findByRecordAndPhase(mRecordViewBean.getIdOnTablet(), EnumPhaseTypeControl.PRE_RECORD);

			for (Control control : controls) {

				View resultView = mInflater.inflate(R.layout.listitem_validation, mContent, false);
				mContent.addView(resultView);
				Drawable iconDrawable = null;

				try {
					String icon = null;
					if (control.getTypeControl().getIcon() != null) {
						icon = control.getTypeControl().getIcon().getName();
					}
					
					if (icon != null && !icon.isEmpty()) {
						iconDrawable = FileHelper.getDrawableIcon(icon);
					}

					ControlViewBean controlViewBean = new ControlViewBean();
					controlViewBean.fill(control);
					String value = ControlHelper.getResponseToString(getActivity(), controlViewBean);

					ControlHelper.setValidationView(getActivity(), resultView, iconDrawable,
							value,
							EnumControlState.getState(control.getState().getId()));

				} catch (PlatformException e) {
					mLogger.error(getActivity(), "Error during inflate controls",e);
				}
			
			}

		} catch (DatabaseException e) {
			mLogger.error(getActivity(), "Error during inflate controls",e);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The listener is the fragment tagged "record_main_fragment", not the activity. If it is
		// absent or does not implement IValidationListener, attaching fails with
		// ClassCastException.
		if (activity.getFragmentManager().findFragmentByTag("record_main_fragment") == null || !(activity.getFragmentManager().findFragmentByTag("record_main_fragment") instanceof IValidationListener)) {
			throw new ClassCastException(activity.toString() + " must implement " + IValidationListener.class);
		}

		mListener = (IValidationListener) activity.getFragmentManager().findFragmentByTag("record_main_fragment");
	}

}
