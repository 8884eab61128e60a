/*
 * Shows the corrective actions available for a record's type and conformity level as a grid of
 * toggleable labels, preselecting those already linked to the record's internal NC, and hosts an
 * ActionsCorrectives widget for the rest of the NC editing. initOnCreateView reads the arguments,
 * loads the record with its element and NC, and builds the grid; initOnActivityCreated then binds
 * the widget to that loaded state. Tapping a label creates or deletes the NC-to-action link in the
 * database. Changes from the grid and from the widget are reported to the parent fragment through
 * onNCInterneModified. refreshRecord and onActivityResult reload the record in place and rebind
 * the widget.
 */
package com.seltaren.eezytrace.app.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.fragment.multi.EezyTraceMultiFragment;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.ActionsCorrectives;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumTreatmentState;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.common.ActionCorrectiveDAO;
import com.seltaren.eezytrace.database.dao.record.NCInterneActionCorrectiveDAO;
import com.seltaren.eezytrace.database.dao.record.NCInterneDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.ActionCorrective;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.models.record.NCInterneActionCorrectives;
import com.seltaren.eezytrace.models.record.Record;

import java.util.List;

public class ActionsCorrectivesFragmentDialog extends EezyTraceMultiFragment {
    private static final Logger mLogger = Logger.getLogger(ActionsCorrectivesFragmentDialog.class);

    /**
     * View bean reused across loads: getElementAndRecordFromPosition and onActivityResult fill it
     * in place instead of replacing it.
     */
    private RecordViewBean mRecord;
    private AbstractAuditedDataComponentEntity mComponent;
    /**
     * May be null when the record has no internal NC, in which case taps on the action grid are
     * ignored.
     */
    private NCInterne mNCInterne;

    /**
     * Used with mPosition to build the header counter, shown one-based.
     */
    private int mTotalNC;
    private int mPosition;
    /**
     * Record id taken from the arguments; it stays null only when no arguments bundle was given,
     * and then the host activity is finished.
     */
    private Long mActionsCorrectivesRecord;
    private EnumConformityLevel mConformityLevel;

    private OnActionsCorrectivesListener mListener;
    private ActionsCorrectives mActionsCorrectives;
    /**
     * Computed once in initOnCreateView from the local user and left false when there is none; it
     * lets taps go through on a finished record that is waiting for validation.
     */
    private boolean userCanValidateNC = false;

    /**
     * Implemented by the parent fragment, which onAttach casts to this type.
     */
    public interface OnActionsCorrectivesListener {
        void onNCInterneModified(NCInterne ncInterne);

        void onDismisDialogToDisplayPhoto();

        void onRefreshView(EnumConformityLevel mConformityLevel);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_actions_correctives;
    }

    @Override
    protected String getTitleFragment() throws PlatformException {
        return null;
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        // Binds the widget created in initOnCreateView to the record loaded there, so this must
        // run after initOnCreateView.
        mActionsCorrectives.setFragment(this);
        mActionsCorrectives.setSession(mSession);
        mActionsCorrectives.setRecord(mRecord, mConformityLevel);
        mActionsCorrectives.setActionsCorrectivesListener(mActionsCorrectivesListener);
    }

    @Override
    protected void initOnCreateView() throws PlatformException {
        // Must run first because getElementAndRecordFromPosition needs the record id and
        // conformity level read here.
        getArgumentsFromActivity();

        mActionsCorrectives = new ActionsCorrectives(this.getActivity());
        FrameLayout root = (FrameLayout) mRootView.findViewById(R.id.actionCorrectivesLayoutContainer);
        root.addView(mActionsCorrectives);

        // Element informations
        TextView mElementLabel = (TextView) mRootView.findViewById(R.id.elementLabel);
        TextView mElementPosition = (TextView) mRootView.findViewById(R.id.elementPosition);

        // Actions correctives
        LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
        GridLayout mContent = (GridLayout) mRootView.findViewById(R.id.content);

        // Loads mComponent and mNCInterne before the header label and the NC lookups below use
        // them.
        getElementAndRecordFromPosition();

        // With mPosition 0 and mTotalNC 3 the header shows "1/3".
        String stringPosition = (mPosition + 1) + "/" + mTotalNC;

        mElementLabel.setText(mComponent.getLabel());
        mElementPosition.setText(stringPosition);

        User mUser = SessionApplication.getInstance().getUserLocal();
        if (mUser != null) {
            // Rights are checked once here and are not rechecked by refreshRecord.
            userCanValidateNC = RecordHelper.isUserCanValidateNC(mUser.getId());
        }

        // Actions correctives
        List<ActionCorrective> actionCorrectivesOfTypeRecord = ActionCorrectiveDAO.getInstance().getActions(
                mRecord.getTypeRecord(), mConformityLevel);
        // Stays null when there is no NC, so no label is preselected.
        List<ActionCorrective> actionCorrectivesOfRecord = null;
        if (mNCInterne != null) {
            actionCorrectivesOfRecord = ActionCorrectiveDAO.getInstance().getActions(mNCInterne);
        }

        // One label per action of the record type; the tag keeps the action so the click handler
        // can recover it from the view.
        for (int i = 0; i < actionCorrectivesOfTypeRecord.size(); i++) {
            ActionCorrective actionCorrective = actionCorrectivesOfTypeRecord.get(i);

            TextView aTextView = (TextView) mLayoutInflater
                    .inflate(R.layout.action_corrective_item, mContent, false);
            aTextView.setVisibility(View.VISIBLE);
            aTextView.setText(actionCorrective.getLabel());
            aTextView.setTag(actionCorrective);
            aTextView.setOnClickListener(mActionClickedHandler);

            mContent.addView(aTextView);
            if (actionCorrectivesOfRecord != null) {
                // Preselection depends on List.contains, so it uses ActionCorrective equality.
                if (actionCorrectivesOfRecord.contains(actionCorrective)) {
                    aTextView.setSelected(true);
                }
            }
        }

        // Take focus on those view
        mContent.setFocusable(true);
        mContent.setFocusableInTouchMode(true);
    }

    // Allow to refresh color of header
    public void refreshColorOfHeader() {
        if (mListener != null) {
            mListener.onRefreshView(mConformityLevel);
        }
    }

    private View.OnClickListener mActionClickedHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A finished record is read-only unless it is waiting for validation and the user may
            // validate NCs: finished and to-validate with the right goes on, finished without
            // to-validate returns.
            if (mRecord.isFinished()) {
                if (!(mRecord.isToValidate() && userCanValidateNC)) {
                    return;
                }
            }
            // Without an NC there is nothing to link the action to.
            if (mNCInterne == null) {
                return;
            }
            try {
                ActionCorrective actionCorrective = (ActionCorrective) v.getTag();
                // Existing link rows between this NC and the tapped action.
                List<com.seltaren.eezytrace.models.record.NCInterneActionCorrectives> ncInterneActionCorrectives =
                        NCInterneActionCorrectiveDAO.getInstance().findNCInterneActionCorrectives(mNCInterne, actionCorrective);
                // The view's selected state is the toggle; deselecting deletes the first link row
                // and also removes it from the NC's in-memory list.
                if (v.isSelected()) {
                    v.setSelected(false);
                    if (!ncInterneActionCorrectives.isEmpty()) {
                        NCInterneActionCorrectiveDAO.getInstance().delete(ncInterneActionCorrectives.get(0));
                        mNCInterne.getNcInterneActionCorrectives().remove(ncInterneActionCorrectives.get(0));
                    }
                } else {
                    v.setSelected(true);
                    // A link is created only when none exists, so repeated selection does not add
                    // duplicate rows.
                    if (ncInterneActionCorrectives.isEmpty()) {
                        com.seltaren.eezytrace.models.record.NCInterneActionCorrectives ncInterneAction =
                                new com.seltaren.eezytrace.models.record.NCInterneActionCorrectives();
                        ncInterneAction.setActionCorrective(actionCorrective);
                        ncInterneAction.setNcInterne(mNCInterne);
                        NCInterneActionCorrectiveDAO.getInstance().createOrUpdate(ncInterneAction);
                    }
                }
                // Reached after either branch; on a DatabaseException the listener is not called
                // and the error is only logged.
                mListener.onNCInterneModified(mNCInterne);
            } catch (DatabaseException e) {
                mLogger.error(getActivity(), "Error during the update of record", e);
            }
        }
    };

    private ActionsCorrectives.ActionsCorrectivesListener mActionsCorrectivesListener = new
            ActionsCorrectives.ActionsCorrectivesListener() {
                @Override
                public void onStateTreatmentChanged(EnumTreatmentState newData) {
                    // Each widget event re-reads the NC from the widget before forwarding it, so
                    // mNCInterne follows the widget's current instance.
                    mNCInterne = mActionsCorrectives.getNCInterne();
                    mListener.onNCInterneModified(mNCInterne);
                }

                @Override
                public void onTextChanged(String text) {
                    mNCInterne = mActionsCorrectives.getNCInterne();
                    mListener.onNCInterneModified(mNCInterne);
                }

                @Override
                public void onDeletePhoto() {
                    mNCInterne = mActionsCorrectives.getNCInterne();
                    mListener.onNCInterneModified(mNCInterne);
                }

                @Override
                public void onDismisDialog() {
                    // Null when there is no parent fragment.
                    if (mListener != null) {
                        mListener.onDismisDialogToDisplayPhoto();
                    }
                }
            };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For REQUESTCODE_CAMERA_MULTIPLE and REQUESTCODE_PHOTO_VIEWER, the record and NC are
        // reloaded from the database and the widget is rebound to the stored state.
        if (requestCode == Constants.REQUESTCODE_CAMERA_MULTIPLE
                || requestCode == Constants.REQUESTCODE_PHOTO_VIEWER) {
            try {
                Record record = RecordDAO.getInstance().findById(mRecord.getIdOnTablet());
                if (mRecord == null) {
                    mRecord = new RecordViewBean();
                }
                mRecord.fill(record);

                // The NC is reloaded by its tablet id so that changes made in the camera or photo
                // viewer are picked up.
                mNCInterne = NCInterneDAO.getInstance().findById(mNCInterne.getIdOnTablet());
                mActionsCorrectives.setRecord(mRecord, mConformityLevel);

                mListener.onNCInterneModified(mNCInterne);
            } catch (PlatformException e) {
                mLogger.debug(getActivity(), "Error during refresh grid layout photo nc interne", e);
            }
        }
    }

    /**
     * Reads the count, position, record id and conformity level under fixed keys; Enum.valueOf
     * throws if the stored level name is missing or does not match a constant.
     */
    private void getArgumentsFromActivity() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mTotalNC = bundle.getInt("FragmentActionsCorrectivesCount");
            mPosition = bundle.getInt("FragmentActionsCorrectivesPosition");
            mActionsCorrectivesRecord = bundle.getLong("FragmentActionsCorrectivesRecordId");
            mConformityLevel =
                    EnumConformityLevel.valueOf(bundle
                            .getString("FragmentActionsCorrectivesConformityLevel"));
        }
        if (mActionsCorrectivesRecord == null) {
            getActivity().finish();
        }
    }

    /**
     * Fills the existing bean from the database; when no record id is set nothing is loaded and
     * the fields keep their previous values.
     */
    private void getElementAndRecordFromPosition() throws DatabaseException {
        if (mActionsCorrectivesRecord != null) {
            Record record = RecordDAO.getInstance().findById(mActionsCorrectivesRecord);
            if (mRecord == null) {
                mRecord = new RecordViewBean();
            }
            mRecord.fill(record);
            // The element and the NC both come from the filled bean, and the NC may be null.
            mComponent = mRecord.getJoinedElement();
            mNCInterne = mRecord.getNcInterne();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is the parent fragment, and a parent that does not implement the
            // interface fails here at attach time. With no parent fragment, mListener is null.
            mListener = (OnActionsCorrectivesListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnActionsCorrectivesListener");
        }
    }

    /**
     * Points the fragment at another record without recreating it; only the widget is rebound,
     * while the header text and action grid keep what initOnCreateView built.
     */
    public void refreshRecord(int TotalNC, int position, Long recordId, EnumConformityLevel conformityLevel) {
        try {
            mTotalNC = TotalNC;
            mPosition = position;
            mActionsCorrectivesRecord = recordId;
            mConformityLevel = conformityLevel;
            getElementAndRecordFromPosition();
            mActionsCorrectives.setRecord(mRecord, mConformityLevel);
        } catch (DatabaseException e) {
            mLogger.debug(getActivity(), "Error during refresh fragment record", e);
        }
    }
}
