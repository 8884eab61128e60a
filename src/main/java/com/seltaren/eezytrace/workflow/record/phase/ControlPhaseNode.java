package com.seltaren.eezytrace.workflow.record.phase;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.asynctask.SaveControlAsyncTask;
import com.seltaren.eezytrace.app.fragment.ValidationFragment;
import com.seltaren.eezytrace.app.fragment.control.PhotoAudioTextFragment;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceMainFragment;
import com.seltaren.eezytrace.app.fragment.utils.IEezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.EezyTraceFooterHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.workflow.AbstractNode;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

import java.util.List;
import java.util.Map;

/**
 * Node for the CONTROL phase: builds one tab per control plus an optional "record" summary tab,
 * and picks the tab to open on the first execute after navigation.
 */
public class ControlPhaseNode extends PhaseNode {

	/* ATTRIBUTES ----------------------------------------------------------------------------- */
	private static final Logger mLogger = Logger.getLogger(ControlPhaseNode.class);
	
	/**
	 * Cette variable sert lorsqu'un enregistrement vient d'être instancié, il va alors se rendre 
	 * sur la première fiche de l'enregistrement.
	 */
	private boolean isJustInit = false; 
	
	
	/* CONSTRUCTOR ---------------------------------------------------------------------------- */
	public ControlPhaseNode(TypeRecord typeRecord, AbstractNode<ExecutionContext> parent) {
		super( typeRecord, parent );
	}

	/* METHODS -------------------------------------------------------------------------------- */
	@Override
	protected void init(ExecutionContext executionContext) throws PlatformException {
		if (executionContext.getCustomTab() != null) {
			// adds all tabs for the control phase controls (ControlPhaseNode)
			addControlTabs( executionContext );
			// adds the record summary tab
			addRecordTab( executionContext );
			// Set only when tabs were actually built; execute clears it after one pass so the jump
			// to the first sheet happens once.
			isJustInit = true;
		}	
	}

	@Override
	protected void execute(final ExecutionContext executionContext) throws PlatformException {
		
		// Tab selection runs only while navigation is not yet manual; it is set to manual below,
		// so later calls skip this block.
		if(!executionContext.isManualNavigation()){
			
			// get record to display information - (re)load it, for later use in this method
			RecordViewBean recordViewBean = executionContext.getRecordViewBean();
			// Reload from the database so the finished flags and control states below come from
			// what is stored, not from the in-memory bean.
			recordViewBean.update( RecordDAO.getInstance().findById( executionContext.getRecordViewBean().getIdOnTablet() ));
			executionContext.setRecordViewBean( recordViewBean );
			
			// get the record control groups
			List<ControlViewBean> controls = recordViewBean.getControlsByPhase(EnumPhaseTypeControl.CONTROL);
			
			String unfinishedTabTag = null;

			// unfinished record - to check if a control is obligatory 
			if ( !recordViewBean.isFinished() ) {
				
				// by default, we go on Validation Screen
				boolean hasUnfinishedControlTab = false;

				// The first unfinished control in list order becomes the default tab; if all are
				// finished, unfinishedTabTag stays null.
				for ( int i=0; i<controls.size(); i++ ) {
					
					ControlViewBean ctrl = controls.get( i );

					// the current tab group = first group not finished or obligatory
					if ( !ctrl.isFinished() ) {
						// memorize..
						hasUnfinishedControlTab = true;
						unfinishedTabTag = ControlHelper.getTabTag( ctrl );
						// end of check
						break;
					}
				}
				/* On affiche l'écran de validation si l'enregistrement n'a pas de tab 
				 * non termines et que l'enregistrement a la propriété showSummary. */
				if (!hasUnfinishedControlTab && recordViewBean.getTypeRecord().isShowSummary()) {
					// A non-null tag from ProcessusActivity means the user left the validation
					// screen through a picto, so that tab is reselected instead of the summary.
					if (executionContext.getCustomTab()!=null) {
						// On regarde si l'on provient d'un picto de la page de Validation ? Si oui on y revient
						if (executionContext.getActivity() instanceof ProcessusActivity && ((ProcessusActivity)executionContext.getActivity()).getCurrentTabToDisplayTag() != null) {
							
							executionContext.getCustomTab().manageDefaultTabSelection(((ProcessusActivity)executionContext.getActivity()).getCurrentTabToDisplayTag(), true, true);
							executionContext.getCustomTab().setCurrentTabPosition(executionContext.getCustomTab().findCurrentFragmentFromTag(((ProcessusActivity)executionContext.getActivity()).getCurrentTabToDisplayTag()));	
							
							// A photo/audio/text tab has its grid refreshed on return so it shows
							// content saved meanwhile.
							if(executionContext.getCustomTab().getCurrentTabFragment(((ProcessusActivity)executionContext.getActivity()).getCurrentTabToDisplayTag()) != null && executionContext.getCustomTab().getCurrentTabFragment(((ProcessusActivity)executionContext.getActivity()).getCurrentTabToDisplayTag()) instanceof PhotoAudioTextFragment){
								
								((PhotoAudioTextFragment)executionContext.getCustomTab().getCurrentTabFragment(((ProcessusActivity)executionContext.getActivity()).getCurrentTabToDisplayTag())).refreshGridLayout();
							}
						}
						// Sinon, on selectionne l'ecran de validation par défaut
						else{
							// "record" is the tag given to the summary tab in addRecordTab.
							executionContext.getCustomTab().manageDefaultTabSelection("record", true, true);
							executionContext.getCustomTab().setCurrentTabPosition(executionContext.getCustomTab().findCurrentFragmentFromTag("record"));
						}
					}
				}
				else{
					// have to focus on a non-finished control
					if (hasUnfinishedControlTab) {
						// Jump to the unfinished control only when no dialog pager view is open
						// (-1) and no return tag is pending; a pending return tag wins otherwise.
						if (executionContext.getCustomTab()!=null && executionContext.getActivity() instanceof ProcessusActivity && ((ProcessusActivity)executionContext.getActivity()).currentOpenedViewOfDialogPager == -1 && ((ProcessusActivity)executionContext.getActivity()).getCurrentTabToDisplayTag() == null) {
							executionContext.getCustomTab().manageDefaultTabSelection(unfinishedTabTag, true, true);
							executionContext.getCustomTab().setCurrentTabPosition(executionContext.getCustomTab().findCurrentFragmentFromTag(unfinishedTabTag));	
						}
						// On regarde si l'on provient d'un picto de la page de Validation ? Si oui on y revient
						else if(executionContext.getActivity() instanceof ProcessusActivity && ((ProcessusActivity)executionContext.getActivity()).getCurrentTabToDisplayTag() != null){
							executionContext.getCustomTab().manageDefaultTabSelection(((ProcessusActivity)executionContext.getActivity()).getCurrentTabToDisplayTag(), true, true);
							executionContext.getCustomTab().setCurrentTabPosition(executionContext.getCustomTab().findCurrentFragmentFromTag(((ProcessusActivity)executionContext.getActivity()).getCurrentTabToDisplayTag()));	
						}
					}
					else{
						// Reached when every control is finished but the record type hides the
						// summary.
						if (executionContext.getCustomTab()!=null) {
							executionContext.getCustomTab().forceValidationScreenDisplay(true);
						}
					}
				}
			} else{
				// Finished record: the summary tab if the type shows it, otherwise the first
				// screen.
				if (executionContext.getCustomTab()!=null) {
					// select the summary tab if shown, otherwise the first screen
					if ((recordViewBean.isFinished() || recordViewBean.isBeingFinalized()) && recordViewBean.getTypeRecord().isShowSummary() && executionContext.getCustomTab()!=null) {
						executionContext.getCustomTab().manageDefaultTabSelection("record", true, true);
						executionContext.getCustomTab().setCurrentTabPosition(executionContext.getCustomTab().findCurrentFragmentFromTag("record"));	
					}
					else
						executionContext.getCustomTab().forceFirstScreenDisplay(true);
				}	
			}
			
			// Marks the initial selection as done so later executes never override the tab the
			// user picked.
			executionContext.setManualNavigation(true);
			isJustInit=false;
		}
		// Si on vient d'être instancié on va sur la premiere fiche de l'enregistrement
		else if(isJustInit && executionContext.getCustomTab()!=null){
			// On regarde si on a des fiches de pré-contrôle
			List<ControlViewBean> preControls = executionContext.getRecordViewBean().getControlsByPhase(EnumPhaseTypeControl.PRE_RECORD);
			
			// Si l'on a des fiches de pré-contrôle, on selectionne l'onglet suivant de l'enregistrement courant car on possède déjà un onglet d'informations.
			if(preControls!=null && !preControls.isEmpty()){
				// With pre-record controls the tab bar already starts with an information tab, so
				// the next tab is selected to land on the first sheet.
				executionContext.getCustomTab().selectNextTab(true);
			}
			
			isJustInit=false;
		}
	}

	@Override
	public void onItemSelected(final ExecutionContext executionContext, EezyTraceMainFragment recordMainFragment, ControlViewBean control, IEezyTraceFragment fragment, List<ResponseBean> responseBeans) {
		
		SaveControlAsyncTask controlAsyncTask;
			
		// Each save is added to the context's task list so validation can refuse to close while
		// saves are pending; SERIAL_EXECUTOR runs them one at a time in submission order.
		controlAsyncTask = new SaveControlAsyncTask( recordMainFragment, fragment, executionContext.getUser(), executionContext.getRecordViewBean(), control, EnumPhaseTypeControl.CONTROL );
		executionContext.getAsyncTasks().add( controlAsyncTask );
		controlAsyncTask.executeOnExecutor( AsyncTask.SERIAL_EXECUTOR, responseBeans );	
	}

	@Override
	public void onValidationItemSelected(ExecutionContext executionContext) throws PlatformException {
		/** CHECK ASYNCTASK INFO HERE 
		 * (IF ALL ASYNC TASKS HAVE BEEN DONE, YOU CAN LEAVE EXECUTION FOR THE NEXT ONE)*/
		if ( !executionContext.asynctaskFinished() ) {
			// While a save is still running the record cannot be closed; no transition is taken.
			Toast.makeText( executionContext.getActivity().getApplicationContext(), executionContext.getActivity().getString(R.string.async_control_impossible_close_record), Toast.LENGTH_LONG).show();
		} 

		// all async tasks are done: leave with the matching transition
		else {		

			// true leaves by "success", false by "failure"; null leaves nothing, so the node stays
			// where it is.
			Boolean transitionSuccess = treatmentEndControlPhaseNode(executionContext);
			
			if (transitionSuccess != null && transitionSuccess) leave( executionContext, "success" );
			else if (transitionSuccess != null) leave( executionContext, "failure" );
		}
	}

	@Override
	public void onUnfinishedObligatoryControlsClickListener(ExecutionContext executionContext) {
		// Same pending-save check as validation, so the message tells pending saves apart from
		// unfinished obligatory controls.
		if ( !executionContext.asynctaskFinished() ) {
			Toast.makeText( executionContext.getActivity().getApplicationContext(), executionContext.getActivity().getString(R.string.async_control_impossible_close_record), Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(executionContext.getActivity().getApplicationContext(), executionContext.getActivity().getString(R.string.footer_button_terminate_impossible), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRefreshFooter(ExecutionContext executionContext) {
		try {
			// get record to display information - (re)load it, for later use in this method
			if (executionContext.getRecordViewBean().getIdOnTablet()!=null) {
				RecordViewBean recordViewBean = executionContext.getRecordViewBean();
				recordViewBean.fill(RecordDAO.getInstance().findById(executionContext.getRecordViewBean().getIdOnTablet()));
				executionContext.setRecordViewBean(recordViewBean );
			}
		} catch (DatabaseException e) {
			// A database error is only logged; the footer below is still refreshed from the bean
			// as it was.
			mLogger.error( executionContext.getActivity(), "Error during refresh FooterBar in ControlPhaseNode", e );
		}
		// refreshes footer bar for the functionalities (f4/f5/"terminate" button screen)
		EezyTraceFooterHelper.refreshFooter( executionContext.getCurrentNextCtrl(), executionContext.getRecordViewBean(), executionContext.getCurrentFooterBar(), executionContext.getCurrentFragment() );
	}
	
	@Override
	public void onLoadingFragment(ExecutionContext executionContext, String typeControl, String controlDescription,Boolean isMandatory, Map<String, ControlViewBean> currentControls, IEezyTraceFragment currentFragment, FooterBar footerBar) {
		if (currentControls != null && !currentControls.isEmpty()) {
			// we memorize the current controls
			executionContext.setCurrentControl( currentControls.get("Control") );
			executionContext.setCurrentNextCtrl( currentControls.get("NextControl") );
			executionContext.setCurrentPreviousCtrl( currentControls.get("PreviousControl") );
		}
		// Must come after the controls are stored: the base method refreshes the footer, which
		// reads getCurrentNextCtrl.
		super.onLoadingFragment(executionContext, typeControl, controlDescription, isMandatory, currentControls, currentFragment, footerBar);
	}

	@Override
	public void onValidationBackClicked(ExecutionContext executionContext) throws PlatformException {

		// get record to display information - (re)load it, for later use in this method
		RecordViewBean recordViewBean = executionContext.getRecordViewBean();
		try {
			recordViewBean.update( RecordDAO.getInstance().findById( executionContext.getRecordViewBean().getIdOnTablet() ));
			executionContext.setRecordViewBean( recordViewBean );
			
			// Order: finished goes home, unfinished obligatory controls go back, a record with no
			// failures and no anomaly sheet whose type uses anomaly sheets gets a success sheet
			// and leaves by "success_with_anomaly_sheet", anything else goes back.
			if ( recordViewBean.isFinished() )
            {
               onHomeClicked(executionContext);
            }		
			else if (recordViewBean.hasUnfinishedObligatoryControls()) {
				onBackClicked(executionContext);
			}
			else if(!recordViewBean.hasAnomalySheet() && 
					!recordViewBean.hasFailureMajorControls() && 
					!recordViewBean.hasFailureMinorControls() && 
					mTypeRecord.isAnomalySheet()){
				
				RecordHelper.createAnomalySheetSuccessRecord(recordViewBean);
				
				leave(executionContext, "success_with_anomaly_sheet");
			}
			else{
				onBackClicked(executionContext);
			}
		} catch (DatabaseException e) {
			// On a database error no navigation happens.
			mLogger.error( executionContext.getActivity(), "Error during the end of record (ControlPhaseNode)", e );
		}
	}
	
	
	/* HELPER METHODS ------------------------------------------------------------------------- */
	/**
	 * Creates a tab element for all controls of this phase
	 */
	private void addControlTabs(final ExecutionContext executionContext) throws PlatformException {
		
		// gets control iterator
		RecordViewBean record = executionContext.getRecordViewBean();
		List<ControlViewBean> controls = record.getControlsByPhase( EnumPhaseTypeControl.CONTROL );
		List<ControlViewBean> preControls = record.getControlsByPhase( EnumPhaseTypeControl.PRE_RECORD );
		
		// Neighbours are null at the ends: with 3 controls, index 0 has no previous and index 2
		// has no next.
		for ( int i=0; i<controls.size(); i++ ) {
			
			// information from control to add a tab
			ControlViewBean ctrl = controls.get( i );
			ControlViewBean previousCtrl = null;
			ControlViewBean nextCtrl = null;
			
			if ( i > 0) previousCtrl = controls.get( i-1 );
			if ( i < controls.size()-1) nextCtrl = controls.get( i+1 );
			
			// gets required data
			String tagTab = ControlHelper.getTabTag( ctrl );
			String icon = null;
			String iconHash = null;
			if(ctrl.getTypeControl().getIcon()!=null) {
				icon = ctrl.getTypeControl().getIcon().getName();
				iconHash = ctrl.getTypeControl().getIcon().getHash();
			}
			Class<? extends Fragment> classFragment = ControlHelper.getFragmentClass( ctrl, record.getJoinedElement() );			
			Bundle arguments = ControlHelper.getArguments( ctrl, previousCtrl, nextCtrl );			
						
			// adds the control tab
			executionContext.getCustomTab().addControlTab( tagTab, classFragment, arguments, icon, iconHash, -1, EnumControlState.getState( ctrl.getState().getId() ) , 0);
			
			// adds tab to current record tabs
			addTab(executionContext, tagTab, EnumControlState.getState( ctrl.getState().getId() ) );
		}
		// No pre-record controls forces the first screen; with pre-record controls, or a null
		// list, it is forced only when the bar holds a single tab.
		if ( preControls!=null && preControls.size() == 0) {// always first screen display
			executionContext.getCustomTab().forceFirstScreenDisplay(true);
		} else {
			if (record.getState().getId()==EnumRecordState.ONGOING.getId()) {
				// not the case when there are more than 1 tab (ex: informations + pre controls)
				if (executionContext.getCustomTab().getCountOfTabs() == 1) {				
					executionContext.getCustomTab().forceFirstScreenDisplay(true);
				}	
			} else {
				// not the case when there are more than 1 tab (ex: informations + pre controls)
				if (executionContext.getCustomTab().getCountOfTabs() == 1) {				
					executionContext.getCustomTab().forceFirstScreenDisplay(true);
				}	
			}	
		}
	}

	/**
	 * Creates a tab element for record summary
	 */
	private void addRecordTab(final ExecutionContext executionContext) {
			
		// The summary tab exists only when the record type shows a summary.
		if (mTypeRecord.isShowSummary()) {
			// summary tab : SUCCESS/FAILURE 
			EnumControlState enumControlState = null;

			// sets the summary tab state
			RecordViewBean record = executionContext.getRecordViewBean();
			if ( record.isFinishedOnSuccess() ) {
				// State stays null while the record is not finished on success, major or minor
				// failure.
				enumControlState = EnumControlState.SUCCESS;
			} else if ( record.isFinishedOnFailureMajor() ) {
				enumControlState = EnumControlState.FAILURE;
			}
			else if ( record.isFinishedOnFailureMinor() ) {
				enumControlState = EnumControlState.FAILURE_MINOR;
			}
			// creates and adds the summary tab
			executionContext.getCustomTab().addControlTab( "record", ValidationFragment.class, null, null, null, R.drawable.validation, enumControlState, 0 ); 
			addTab(executionContext, "record", enumControlState);
			// force the record screen
			if (executionContext.getCustomTab()!=null) {	// if there somes tabs
				// A finished or finalizing record opens on the validation screen.
				if (record.isFinished()||record.isBeingFinalized()) executionContext.getCustomTab().forceValidationScreenDisplay(true);
			}
		}
	}

}
