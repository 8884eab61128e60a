package com.seltaren.eezytrace.workflow.record.phase;

import android.view.View;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.IEezyTraceFragment;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.workflow.AbstractNode;
import com.seltaren.eezytrace.workflow.AbstractRecordNode;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

import java.util.Map;

/**
 * Base of the record phase nodes; keeps the record type that drives the end-of-phase rules.
 */
public abstract class PhaseNode extends AbstractRecordNode {

	/* ATTRIBUTES ----------------------------------------------------------------------------- */
	protected TypeRecord mTypeRecord;
	
	
	/* CONSTRUCTOR ---------------------------------------------------------------------------- */
	public PhaseNode( TypeRecord typeRecord, AbstractNode<ExecutionContext> parentNode ) {
		super( parentNode );
		this.mTypeRecord = typeRecord;
	}

	/**
	 * Returns true for success, false for failure, null for no transition. Null happens only for a
	 * finished record with no anomaly sheet, not failing with corrective actions in a tab, and a
	 * non-printable type.
	 */
	protected Boolean treatmentEndControlPhaseNode(ExecutionContext executionContext) throws PlatformException{
		// Read from the database, not from the view bean, so the flags reflect saved controls.
		Record record = RecordDAO.getInstance().findById( executionContext.getRecordViewBean().getIdOnTablet() );
		
		Boolean transitionSuccess = null;
		
		// Unfinished record: an anomaly sheet gives failure even without failing controls; any
		// failing control gives failure; no failing control gives success.
		if(!record.isFinished()){
			// si pas encore terminé et que l'enregistrement a une fiche d'anomalie
			if(record.hasAnomalySheet()){
				transitionSuccess = false;
			}
			// on gère tous les cas où le type d'enregistrement avec les fiches de controles définit une fiche d'anomalie
			else if((record.hasFailureMajorControls() || record.hasFailureMinorControls()) && mTypeRecord.isAnomalySheet()){
				transitionSuccess = false;
			}
			// aucun contrôle en échec
			else if(!record.hasFailureMajorControls() && !record.hasFailureMinorControls()){
				transitionSuccess = true;
			}
			// Si le type d'enregistrement affiche les actions correctives dans un onglet et qu'il y a une anomalie, l'enregistrement est à l'état 'Failure'
			else if((record.hasFailureMajorControls() || record.hasFailureMinorControls()) && mTypeRecord.isShowActionCorrectiveInTab()){
				transitionSuccess = false;
			}
			else{
				transitionSuccess = false;
			}
			
		} else{
			// si terminé et l'enregistrement a une fiche d'anomalie
			if ( record.hasAnomalySheet() ) {
				transitionSuccess = false;
			} 
			// on gère tous les cas où le type d'enregistrement avec les fiches de controles définit une action corrective dans un onglet
			else if ( (record.hasFailureMajorControls() || record.hasFailureMinorControls()) && mTypeRecord.isShowActionCorrectiveInTab() ) {
				transitionSuccess = false;
			} 
			// Ici tout s'est bien passé, on va vers l'état success
			else if(record.getTypeRecord().isPrintable()){
				transitionSuccess = true;
			}
		}
		return transitionSuccess;
	}

	
	/* LOADINGS METHODS ----------------------------------------------------------------------- */
	/**
	 * Updates control/phase information on fragments 
	 * @param typeControl
	 * @param controlSubtitle
	 * @param isMandatory
	 */
	@Override
	public void onLoadingFragment(final ExecutionContext executionContext, String typeControl, String controlSubtitle, Boolean isMandatory, Map<String, ControlViewBean> currentControls, IEezyTraceFragment currentFragment, FooterBar footerBar) {
		// updates the global context title
		final ProcessusActivity recordActivity = (ProcessusActivity) executionContext.getActivity();
		// Title and subtitle views may be absent, hence the null checks.
		if (executionContext.getTitlePageTextView()!=null) executionContext.getTitlePageTextView().setText(typeControl);
		// updates the global description title
		manageSubtitleVisibility( executionContext, controlSubtitle );
		
		// updates mandatory information
		if (isMandatory!=null && isMandatory && executionContext.getTitleMandatory()!=null) {
			executionContext.getTitleMandatory().setVisibility(View.VISIBLE);
			executionContext.getTitleMandatory().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(recordActivity.getApplicationContext(), recordActivity.getString(R.string.mandatory_yes), Toast.LENGTH_SHORT).show();
				}
			});
		}
		else if (executionContext.getTitleMandatory()!=null)
			executionContext.getTitleMandatory().setVisibility(View.GONE);
		
		// memorizes the current fragment
		if (currentFragment!=null) executionContext.setCurrentFragment(currentFragment);

		// memorizes the current footerbar
		if (footerBar!=null) {
			// Stored before the refresh because onRefreshFooter reads getCurrentFooterBar; with no
			// footer bar nothing is refreshed.
			executionContext.setCurrentFooterBar(footerBar);
			onRefreshFooter(executionContext);
		}		
	}


	/**
	 * To display or hide the title of a control.
	 * @param controlSubtitle
	 */
	public void manageSubtitleVisibility(ExecutionContext executionContext, String controlSubtitle) {
		// Null or empty subtitle hides it; the title gets one line when a subtitle shows, two when
		// hidden.
		if (controlSubtitle!=null && controlSubtitle.length()>0) { // display the Description if exists
			if (executionContext.getSubtitlePageTextView()!=null) {
				executionContext.getTitlePageTextView().setMaxLines(1);
				executionContext.getSubtitlePageTextView().setText(controlSubtitle);
				executionContext.getSubtitlePageTextView().setVisibility(View.VISIBLE);
			}
		}	
		else { // hide  the Description if not exists 
			if (executionContext.getSubtitlePageTextView()!=null) {
				executionContext.getSubtitlePageTextView().setVisibility(View.GONE);
				executionContext.getTitlePageTextView().setMaxLines(2);
			}
		}
	}

}
