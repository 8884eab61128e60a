/*
 * Workflow node that shows a notice telling the user to alert their manager, and moves the
 * workflow on only when the dialog's neutral button is pressed. The message comes from the type
 * record's NC message when one is set, otherwise from a string resource. The positive and negative
 * buttons do nothing, so the node stays current until the neutral button is used.
 */
package com.seltaren.eezytrace.workflow.record.action;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.annotation.NonNull;

import com.seltaren.eezyandroidlib.fragment.dialog.EezyDialog;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.dialog.AlertYourManagerDialog;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.workflow.AbstractRecordNode;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

public class AlertYourManagerActionNode extends AbstractRecordNode {

    private static final Logger mLogger = Logger.getLogger(AlertYourManagerActionNode.class);

    private TypeRecord mTypeRecord;

    public AlertYourManagerActionNode(TypeRecord typeRecord) {
        mTypeRecord = typeRecord;
    }

    @Override
    protected void init(ExecutionContext context) {
    }

    @Override
    protected void execute(ExecutionContext context) throws PlatformException {
        showDialog(context, this);
    }

    /**
     * Builds, configures and shows the dialog under the tag "AlertYourManagerDialog", then returns
     * it to the caller.
     */
    @NonNull
    protected AlertYourManagerDialog showDialog(final ExecutionContext context, final AlertYourManagerActionNode alertYourManagerActionNode) {
        Activity recordActivity = context.getActivity();
        FragmentManager fragmentManager = recordActivity.getFragmentManager();
        final AlertYourManagerDialog dialog = new AlertYourManagerDialog();
        String message = context.getActivity().getString(R.string.alert_your_manager);
        // A null or empty NC message falls back to the default resource text.
        if (mTypeRecord.getNcMessage() != null && !mTypeRecord.getNcMessage().isEmpty()) {
            message = mTypeRecord.getNcMessage();
        }
        dialog.setTextInfo(message);
        dialog.setListener(new EezyDialog.EezyDialogListener() {

            @Override
            public void onPositiveButtonClicked() {
            }

            @Override
            public void onNeutralButtonClicked() {
                // The dialog is dismissed before leaving so it is gone before the next node runs.
                // A failed leave is only logged, and the workflow stays on this node.
                dialog.dismiss();
                try {
                    AlertYourManagerActionNode.this.leave(context);
                } catch (PlatformException e) {
                    mLogger.error(context.getActivity(), "Impossible to leave AlertYourManagerNode", e);
                }
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
        dialog.show(fragmentManager, "AlertYourManagerDialog");
        return dialog;
    }
}
