/*
 * Workflow node that sends the user to the corrective-action screen for the most severe failed
 * control level of a record, then routes the workflow on that screen's result. execute picks
 * NC_MAJOR before NC_MINOR and passes the level name to IntentHelper. onActivityResult reloads the
 * record from the database into a new view bean in the context. It then leaves the current node,
 * follows the "back" transition, or reports the result by returning true.
 */
package com.seltaren.eezytrace.workflow.record.action;

import android.app.Activity;
import android.content.Intent;

import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.workflow.AbstractNode;
import com.seltaren.eezytrace.workflow.AbstractRecordNode;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

public class ActionCorrectiveActionNode extends AbstractRecordNode {

    @Override
    protected void init(ExecutionContext context) {
    }

    @Override
    protected void execute(ExecutionContext context) throws PlatformException {
        RecordViewBean record = context.getRecordViewBean();
        ProcessusActivity recordActivity = (ProcessusActivity) context.getActivity();

        // Finished and unfinished records take the same path. Major failures win over minor ones.
        // A record with no failed controls launches nothing, and execute does not leave in that
        // case.
        if (!record.isFinished()) {
            // lansement dans Getactioncorrectives
            if (record.hasFailureMajorControls()) {
                IntentHelper.getActionCorrectives(recordActivity, EnumConformityLevel.NC_MAJOR.name());
            } else if (record.hasFailureMinorControls()) {
                IntentHelper.getActionCorrectives(recordActivity, EnumConformityLevel.NC_MINOR.name());
            }
        } else {
            if (record.hasFailureMajorControls()) {
                IntentHelper.getActionCorrectives(recordActivity, EnumConformityLevel.NC_MAJOR.name());
            } else if (record.hasFailureMinorControls()) {
                IntentHelper.getActionCorrectives(recordActivity, EnumConformityLevel.NC_MINOR.name());
            }
        }
    }

    @Override
    public boolean onActivityResult(ExecutionContext context, int requestCode, int resultCode, Intent data) throws PlatformException {
        // The reload comes first so that later nodes see whatever the corrective-action screen
        // saved, through a newly filled view bean.
        Record record = RecordDAO.getInstance().findById(context.getRecordViewBean().getIdOnTablet());
        RecordViewBean recordViewBean = new RecordViewBean();
        recordViewBean.fill(record);
        context.setRecordViewBean(recordViewBean);
        ProcessusActivity activity = (ProcessusActivity) context.getActivity();
        boolean superOnActivityResult = false;
        if (requestCode == Constants.REQUESTCODE_FINISH_RECORD && resultCode == Constants.RESULTCODE_FINISH_RECORD) {
            // lancement reussi.
            AbstractNode<ExecutionContext> node = context.currentNode();
            // This leaves the context's current node, which is not necessarily this one, and only
            // when that node is a record node.
            if (node != null && node instanceof AbstractRecordNode) {
                node.leave(context);
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // lancement echec.
            if (hasTransition("back")) {
                leave(context, "back");
            }

        } else {
            // Any other request and result pair is reported to the caller by returning true
            // instead of being handled here.
            superOnActivityResult = true;
        }

        return superOnActivityResult;
    }

}
