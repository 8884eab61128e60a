/*
 * Workflow node that shows the anomaly sheet fragment for a record. When an unfinished record has
 * failed controls and its type enables anomaly sheets, it first creates an anomaly record. execute
 * builds a Record from the view bean, decides whether to create a sheet, and puts
 * AnomalySheetOneFragment into the external view container. onActivityResult refreshes the
 * existing view bean from the database. It then leaves the current node, follows "back", or
 * returns true.
 */
package com.seltaren.eezytrace.workflow.record.action;

import android.app.Activity;
import android.content.Intent;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.AnomalySheetOneFragment;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.workflow.AbstractNode;
import com.seltaren.eezytrace.workflow.AbstractRecordNode;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

public class AnomalySheetActionNode extends AbstractRecordNode {

    private TypeRecord mTypeRecord;

    public AnomalySheetActionNode(TypeRecord typeRecord) {
        mTypeRecord = typeRecord;
    }

    @Override
    protected void init(ExecutionContext context) {
    }

    @Override
    protected void execute(ExecutionContext context) throws PlatformException {
        RecordViewBean recordViewBean = context.getRecordViewBean();
        // The Record built here is only passed to the anomaly-sheet helper, but it is built even
        // when no sheet gets created.
        Record record = recordViewBean.create();

        final ProcessusActivity mainActivity = (ProcessusActivity) context.getActivity();

        // A finished record can only reopen an existing sheet; a new one is never created for it.
        if (recordViewBean.isFinished()) {
            if (recordViewBean.hasAnomalySheet()) {
                // commitAllowingStateLoss lets the transaction run even after the activity has
                // saved its state, but the change can then be lost on restore.
                mainActivity.getFragmentManager().beginTransaction().replace(R.id.extern_view_container, AnomalySheetOneFragment.newInstance(), "anomaly_sheet_one_fragment").commitAllowingStateLoss();
            }
        } else {
            if (recordViewBean.hasAnomalySheet()) {
                mainActivity.getFragmentManager().beginTransaction().replace(R.id.extern_view_container, AnomalySheetOneFragment.newInstance(), "anomaly_sheet_one_fragment").commitAllowingStateLoss();
            } else if (recordViewBean.hasFailureMajorControls() && mTypeRecord.isAnomalySheet()) {
                // create AnomalyRecord
                RecordHelper.createAnomalySheetFailureRecord(record, EnumConformityLevel.NC_MAJOR);

                // one fragment
                mainActivity.getFragmentManager().beginTransaction().replace(R.id.extern_view_container, AnomalySheetOneFragment.newInstance(), "anomaly_sheet_one_fragment").commitAllowingStateLoss();
            } else if (recordViewBean.hasFailureMinorControls() && mTypeRecord.isAnomalySheet()) {
                // create AnomalyRecord
                RecordHelper.createAnomalySheetFailureRecord(record, EnumConformityLevel.NC_MINOR);

                // one fragment
                mainActivity.getFragmentManager().beginTransaction().replace(R.id.extern_view_container, AnomalySheetOneFragment.newInstance(), "anomaly_sheet_one_fragment").commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onActivityResult(ExecutionContext context, int requestCode, int resultCode, Intent data) throws PlatformException {
        Record record = RecordDAO.getInstance().findById(context.getRecordViewBean().getIdOnTablet());
        RecordViewBean recordViewBean = context.getRecordViewBean();
        // The context's own bean is refilled in place, so the set call below stores the same
        // object again.
        recordViewBean.fill(record);
        context.setRecordViewBean(recordViewBean);

        ProcessusActivity activity = (ProcessusActivity) context.getActivity();

        boolean superOnActivityResult = false;
        if (requestCode == Constants.REQUESTCODE_FINISH_RECORD && resultCode == Constants.RESULTCODE_FINISH_RECORD) {
            // lancement reussi.
            AbstractNode<ExecutionContext> node = context.currentNode();
            // This leaves whichever node is current in the context, and only when it is a record
            // node.
            if (node != null && node instanceof AbstractRecordNode) {
                node.leave(context);
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // lancement echec.
            if (hasTransition("back")) {
                leave(context, "back");
            }
        } else {
            superOnActivityResult = true;
        }

        return superOnActivityResult;
    }
}
