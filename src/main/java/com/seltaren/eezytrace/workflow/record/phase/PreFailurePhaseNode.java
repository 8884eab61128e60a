/*
 * Phase node that does no setup and skips fragment loading; its only work runs when the node is
 * left, where it builds a record from the context's view bean and then either changes its state or
 * updates it.
 */
package com.seltaren.eezytrace.workflow.record.phase;

import com.seltaren.eezytrace.app.fragment.utils.IEezyTraceFragment;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.workflow.AbstractNode;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

import java.util.Map;

public class PreFailurePhaseNode extends PhaseNode {

	/* CONSTRUCTOR ---------------------------------------------------------------------------- */
	public PreFailurePhaseNode( TypeRecord typeRecord, AbstractNode<ExecutionContext> parentNode ) {
		super(typeRecord, parentNode);
	}

	
	/* METHODS -------------------------------------------------------------------------------- */
	@Override
	protected void init(ExecutionContext executionContext) {
	}

	/**
	 * Empty override, so the base version's title, mandatory marker, fragment and footer bar
	 * bookkeeping and footer refresh never run in this phase.
	 */
	@Override
	public void onLoadingFragment(ExecutionContext executionContext, String typeControl, String controlDescription,Boolean isMandatory, Map<String, ControlViewBean> currentControls, IEezyTraceFragment currentFragment, FooterBar footerBar) {
	}
	
	@Override
    protected void onLeave(ExecutionContext executionContext, String transition) throws PlatformException {
    	RecordViewBean recordViewBean = executionContext.getRecordViewBean();
		Record record = recordViewBean.create();    	    	
		// The transition name is ignored; only the bean's to-validate flag picks between changing
		// the state with the anomaly sheet and internal NC, or a plain update.
		if(!recordViewBean.isToValidate()){
			RecordHelper.changeStateRecord(record, recordViewBean.getAnomalySheet(), recordViewBean.getNcInterne());
		} else {
			RecordHelper.updateRecord(record);
		}
    }
	
}
