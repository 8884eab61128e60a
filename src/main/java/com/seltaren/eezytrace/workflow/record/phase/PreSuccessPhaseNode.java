/*
 * Ends a record workflow at the success phase. Init and fragment loading do nothing here. On
 * leave, a record whose view bean is not finished is closed: the bean is turned into a Record
 * entity, and RecordHelper changes that entity's state.
 */
package com.seltaren.eezytrace.workflow.record.phase;

import com.seltaren.eezytrace.app.fragment.utils.IEezyTraceFragment;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.workflow.AbstractNode;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

import java.util.Map;

public class PreSuccessPhaseNode extends PhaseNode {

    public PreSuccessPhaseNode(TypeRecord typeRecord, AbstractNode<ExecutionContext> parentNode) {
        super(typeRecord, parentNode);
    }

    @Override
    protected void init(ExecutionContext executionContext) {

    }

    @Override
    protected void onLeave(ExecutionContext executionContext, String transition) throws PlatformException {
        //on cloture l'enregistrement s'il n'est pas encore terminé.
        if (!executionContext.getRecordViewBean().isFinished()) {
            closeRecord(executionContext);
        }
    }

    @Override
    public void onLoadingFragment(ExecutionContext executionContext, String typeControl, String controlDescription, Boolean isMandatory, Map<String, ControlViewBean> currentControls, IEezyTraceFragment currentFragment, FooterBar footerBar) {

    }

    private void closeRecord(ExecutionContext executionContext) throws PlatformException {
        // create() builds the entity from the view bean. changeStateRecord then receives null for
        // both of its other arguments.
        Record record = executionContext.getRecordViewBean().create();
        RecordHelper.changeStateRecord(record, null, null);
    }

}
