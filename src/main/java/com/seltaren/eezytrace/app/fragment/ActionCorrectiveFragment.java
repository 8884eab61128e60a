/*
 * Shows and edits the corrective actions linked to the internal nonconformity (NCInterne) of the
 * record held in the session. initUI loads the record, creates the NCInterne when it is missing,
 * builds one selectable tile per corrective action offered for the record type and conformity
 * level, and hands the record to the ActionsCorrectives widget for state, text and photo edits.
 * Tile clicks write link rows straight through the DAO. The widget listener and the tile handler
 * set ncInterneHasBeenModified, so the next button stamps and saves the NCInterne. initFooterBar
 * reads mRecord and userCanValidateNC, which only initUI sets.
 */
package com.seltaren.eezytrace.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceMainFragment;
import com.seltaren.eezytrace.app.helper.NCInterneHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.ActionsCorrectives;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.app.widget.HelpLayout;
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
import com.seltaren.eezytrace.models.common.ActionCorrective;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.models.record.NCInterneActionCorrectives;
import com.seltaren.eezytrace.models.record.Record;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Built through newInstance with the name of a conformity level; the hosting activity is cast to
 * ProcessusActivity throughout, so it must be one.
 */
public class ActionCorrectiveFragment extends EezyTraceMainFragment {

    private static final Logger mLogger = Logger
            .getLogger(ActionCorrectiveFragment.class);

    private ImageView mHelpButton;

    private HelpLayout mHelpLayout;

    // Views
    private ActionsCorrectives mActionsCorrectives;

    /**
     * View bean of the session record; refreshViewAfterCameraUpdate replaces it with a fresh bean.
     */
    private RecordViewBean mRecord;

    /**
     * Shared by the tile handler, the next handler and the widget listener; it is replaced by the
     * widget's copy on state or text events and by the object returned from updateNCInterne.
     */
    private NCInterne mNCInterne;

    private Section mSection;

    /**
     * Holds the enum constant name passed to newInstance; only NC_MAJOR and NC_MINOR are matched,
     * so any other value leaves mEnumConformityLevel null and the title untouched.
     */
    private String conformityLevel;

    private User mCurrentUser;

    private EnumConformityLevel mEnumConformityLevel;

    /**
     * Stays false when no local user is found, which makes a finished record read-only.
     */
    private boolean userCanValidateNC = false;

    /**
     * Set by tile toggles and by state or text changes in the widget, but not by photo deletion.
     */
    private boolean ncInterneHasBeenModified = false;

    /**
     * Cancels without saving the NCInterne, although tile links already written by
     * mActionClickedHandler stay in the database.
     */
    private View.OnClickListener mBackClickedHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click can arrive after the fragment is detached or while the activity is
            // closing, when there is no host to send a result to.
            if (getActivity() == null
                    || getActivity().isFinishing()) {
                return;
            }
            ((ProcessusActivity) getActivity())
                    .setResultCancelFromActionCorrective(Constants.REQUESTCODE_FINISH_RECORD);
        }
    };

    private View.OnClickListener mNextClickedHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (getActivity() == null
                    || getActivity().isFinishing()) {
                return;
            }

            // && binds tighter than ||, so this reads "not finished, or (to validate and user may
            // validate)". Example: a finished record awaiting validation, seen by a user who
            // cannot validate, gives false and falls through to the plain cancel below.
            if (!mRecord.isFinished()
                    || mRecord.isToValidate()
                    && userCanValidateNC) {

                // With no tile selected, the NC is accepted only if the free text of other actions
                // has something besides whitespace.
                if (mNCInterne.getNcInterneActionCorrectives() == null || mNCInterne.getNcInterneActionCorrectives().isEmpty()) {
                    if(mNCInterne.getOtherActions() !=  null && !mNCInterne.getOtherActions().trim().isEmpty()){
                        // A treatment state is required before finishing, whichever way the
                        // actions were given.
                        if (mNCInterne.getTreatmentState() == null) {
                            Toast.makeText(getActivity(), getString(R.string.actions_correctives_no_state), Toast.LENGTH_LONG).show();
                        } else {
                            // Tile toggles and text or state edits set this flag, so the end date
                            // is stamped and the NC saved only after such an edit.
                            if (ncInterneHasBeenModified) {
                                mNCInterne.setEndDate(new Date());
                                // The helper's return value replaces mNCInterne, so later code
                                // works on the saved object.
                                mNCInterne = NCInterneHelper.updateNCInterne(mNCInterne,
                                        mCurrentUser);
                            }
                            ((ProcessusActivity) getActivity())
                                    .setResultFromActionCorrective(Constants.REQUESTCODE_FINISH_RECORD, Constants.RESULTCODE_FINISH_RECORD);
                        }
                    }else{
                        // Neither a tile nor other-actions text was given, so the screen stays
                        // open.
                        Toast.makeText(getActivity(),getString(R.string.actions_correctives_no_action),Toast.LENGTH_LONG).show();
                    }

                } else {
                    // Same state check and save as the free-text branch, reached when at least one
                    // tile is linked.
                    if (mNCInterne.getTreatmentState() == null) {
                        Toast.makeText(getActivity(), getString(R.string.actions_correctives_no_state), Toast.LENGTH_LONG).show();
                    } else {
                        if (ncInterneHasBeenModified) {
                            mNCInterne.setEndDate(new Date());
                            mNCInterne = NCInterneHelper.updateNCInterne(mNCInterne,
                                    mCurrentUser);
                        }
                        ((ProcessusActivity) getActivity())
                                .setResultFromActionCorrective(Constants.REQUESTCODE_FINISH_RECORD, Constants.RESULTCODE_FINISH_RECORD);
                    }
                }
            } else {
                ((ProcessusActivity) getActivity())
                        .setResultCancelFromActionCorrective(Constants.REQUESTCODE_FINISH_RECORD);
            }
        }
    };

    /**
     * Toggles one corrective action tile and keeps three things in step: the view's selected flag,
     * the link rows in the database and the NCInterne's in-memory link list.
     */
    private View.OnClickListener mActionClickedHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Tiles of a read-only record get no listener in initUI; this repeats the same rule in
            // case the handler is still reached.
            if (mRecord.isFinished()
                    && (!mRecord.isToValidate()
                    || !userCanValidateNC)) {
                return;
            }

            try {

                // The tag is the ActionCorrective set on the tile in initUI.
                ActionCorrective actionCorrective = (ActionCorrective) v.getTag();

                // Existing link rows for this NC and action decide whether a delete is needed or a
                // create is still due.
                List<NCInterneActionCorrectives> ncInterneActionCorrectives = NCInterneActionCorrectiveDAO.getInstance().findNCInterneActionCorrectives(mNCInterne, actionCorrective);

                // The current selected flag gives the toggle direction: selected means unlink,
                // unselected means link.
                if (v.isSelected()) {
                    v.setSelected(false);
                    if (!ncInterneActionCorrectives.isEmpty()) {
                        // Removes every in-memory link whose action id matches, going through the
                        // iterator so that removing while looping does not throw
                        // ConcurrentModificationException.
                        for (Iterator<NCInterneActionCorrectives> iterator = mNCInterne.getNcInterneActionCorrectives().iterator(); iterator.hasNext(); ) {
                            NCInterneActionCorrectives ncInterneActionCorrective = iterator.next();
                            if (ncInterneActionCorrective.getActionCorrective().getId().equals(actionCorrective.getId())) {
                                NCInterneActionCorrectiveDAO.getInstance().delete(ncInterneActionCorrective);
                                iterator.remove();
                            }
                        }
                    }
                } else {
                    v.setSelected(true);
                    // A link row is created only when none exists, so selecting again does not add
                    // a duplicate.
                    if (ncInterneActionCorrectives.isEmpty()) {
                        NCInterneActionCorrectives ncInterneAction = new NCInterneActionCorrectives();
                        ncInterneAction.setActionCorrective(actionCorrective);
                        ncInterneAction.setNcInterne(mNCInterne);
                        NCInterneActionCorrectiveDAO.getInstance().createOrUpdate(ncInterneAction);

                        // Whether the new link is already in the list depends on how
                        // NCInterneActionCorrectives defines equality.
                        if (!mNCInterne.getNcInterneActionCorrectives().contains(ncInterneAction)) {
                            mNCInterne.getNcInterneActionCorrectives().add(ncInterneAction);
                        }
                    }
                }

                // Set after any toggle that got through the database calls, even one that wrote
                // nothing.
                ncInterneHasBeenModified = true;

            } catch (DatabaseException e) {
                // A database error is only logged, and the modified flag is left as it was.
                mLogger.error(getActivity(),
                        "Error during the update of record", e);
            }

        }

    };

    /**
     * Each event copies the widget's NCInterne back, so the next handler saves what the user
     * edited there.
     */
    private ActionsCorrectives.ActionsCorrectivesListener mActionsCorrectivesListener = new ActionsCorrectives.ActionsCorrectivesListener() {
        @Override
        public void onStateTreatmentChanged(EnumTreatmentState state) {
            mNCInterne = mActionsCorrectives.getNCInterne();
            ncInterneHasBeenModified = true;
        }

        @Override
        public void onTextChanged(String text) {
            mNCInterne = mActionsCorrectives.getNCInterne();
            ncInterneHasBeenModified = true;
        }

        // Closing the dialog changes nothing here.
        @Override
        public void onDismisDialog() {

        }

        @Override
        public void onDeletePhoto() {
            // The reference is refreshed, but the modified flag is not set, so a photo deletion
            // alone does not stamp an end date.
            mNCInterne = mActionsCorrectives.getNCInterne();
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment {@link ActionCorrectiveFragment}
     */
    public static ActionCorrectiveFragment newInstance(String param1) {
        ActionCorrectiveFragment fragment = new ActionCorrectiveFragment();
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putString("conformityLevel", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, and the argument
     * bundle then restores conformityLevel.
     */
    public ActionCorrectiveFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When there are no arguments, conformityLevel stays null, and the equals call in
            // initUI would then throw.
            conformityLevel = getArguments().getString("conformityLevel");
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_actions_correctives;
    }

    @Override
    protected void initOnCreateView() throws PlatformException {
        initUI();
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        // The section comes from the host activity once it exists, after the views have been
        // built.
        mSection = ((ProcessusActivity) getActivity()).getSection();
    }

    @Override
    protected String getTitleFragment() throws PlatformException {
        return null;
    }

    @Override
    protected String getSubtitleFragment() throws PlatformException {
        return null;
    }

    @Override
    protected boolean showFooterBar() {
        return true;
    }

    protected void initUI() throws PlatformException {

        LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());

        // The widget is created in code and placed into the layout's frame container.
        mActionsCorrectives = new ActionsCorrectives(getActivity());
        ((FrameLayout) mRootView.findViewById(R.id.actionCorrectivesLayoutContainer)).addView(mActionsCorrectives);

        GridLayout mContent = (GridLayout) mRootView.findViewById(R.id.content);
        TextView elementLabel = (TextView) mRootView.findViewById(R.id.elementLabel);

        mRecord = RecordHelper.getRecordWithSession(true);

        // Get the current user
        mCurrentUser = SessionApplication.getInstance().getUserLocal();
        if (mCurrentUser != null) {
            // Validation rights are looked up by the user's id.
            userCanValidateNC = RecordHelper.isUserCanValidateNC(mCurrentUser.getId());
        }

        // Maps the argument string onto the enum by comparing it with each constant's name, for
        // example "NC_MINOR" gives NC_MINOR.
        if(conformityLevel.equals(EnumConformityLevel.NC_MAJOR.name())){
            mEnumConformityLevel = EnumConformityLevel.NC_MAJOR;
        }else if(conformityLevel.equals(EnumConformityLevel.NC_MINOR.name())){
            mEnumConformityLevel = EnumConformityLevel.NC_MINOR;
        }

        TextView mTextTitle = (TextView) mRootView.findViewById(R.id.action_corrective_title);

        if (mEnumConformityLevel ==  EnumConformityLevel.NC_MAJOR){
            mTextTitle.setText(R.string.actions_correctives_title);
            mTextTitle.setBackgroundColor(getResources().getColor(R.color.eezyRed));
        }else if (mEnumConformityLevel ==  EnumConformityLevel.NC_MINOR){
            mTextTitle.setText(R.string.actions_correctives_title_minor);
            mTextTitle.setBackgroundColor(getResources().getColor(R.color.eezyOrangeNcMinor));
        }

        // Generate a NCInterne object if no one is already assigned to the record
        if (mRecord.getNcInterne() == null) {
            // The bean is turned into a Record, given a new NCInterne for the current level, and
            // copied back into the bean, so the lookup below finds an NCInterne.
            Record record = mRecord.create();
            record = RecordHelper.createNCInterneRecord(record,mEnumConformityLevel);
            mRecord.fill(record);
        }

        mNCInterne = mRecord.getNcInterne();

        if (mRecord.getJoinedElement() != null) {
            elementLabel.setText(mRecord.getJoinedElement().getLabel());
            elementLabel.setVisibility(View.VISIBLE);
        } else {
            elementLabel.setVisibility(View.GONE);
        }

        // The first list gives the tiles to show for this record type and level; the second marks
        // as selected those already linked to this NC, using ActionCorrective equality.
        List<ActionCorrective> actionCorrectivesOfTypeRecord = ActionCorrectiveDAO.getInstance().getActions(mRecord.getTypeRecord(), mEnumConformityLevel);
        List<ActionCorrective> actionCorrectivesOfRecord = ActionCorrectiveDAO.getInstance().getActions(mNCInterne);


        for (int i = 0; i < actionCorrectivesOfTypeRecord.size(); i++) {

            ActionCorrective actionCorrective = actionCorrectivesOfTypeRecord.get(i);
            TextView aTextView = (TextView) mLayoutInflater.inflate(R.layout.action_corrective_item, mContent, false);
            aTextView.setVisibility(View.VISIBLE);
            aTextView.setText(actionCorrective.getLabel());
            aTextView.setTag(actionCorrective);

            // Tiles of a read-only record still show their selection but get no click listener.
            if (!mRecord.isFinished()
                    || mRecord.isToValidate()
                    && userCanValidateNC) {
                aTextView.setOnClickListener(mActionClickedHandler);
            }

            mContent.addView(aTextView);

            if (actionCorrectivesOfRecord.contains(actionCorrective)) {
                aTextView.setSelected(true);
            }
        }

        mContent.setFocusable(true);
        mContent.setFocusableInTouchMode(true);

        // The widget gets its activity, session and record before the listener, so events only
        // start reaching this fragment once it is set up.
        mActionsCorrectives.setActivity(getActivity());
        mActionsCorrectives.setSession(SessionApplication.getInstance());
        mActionsCorrectives.setRecord(mRecord,mEnumConformityLevel);
        mActionsCorrectives.setActionsCorrectivesListener(mActionsCorrectivesListener);
    }

    private void setHelpVisibility() {

        if (mHelpLayout.getHelpVisibility() == View.GONE) {
            mHelpLayout.setHelpVisibility();
            mHelpButton.setSelected(true);
        } else {
            mHelpLayout.setHelpVisibility();
            mHelpButton.setSelected(false);
        }
    }

    @Override
    public void initFooterBar() throws PlatformException {

        mFooterBar = new FooterBar(getActivity(), mRootView);
        mFooterBar.getGoBackButton().setOnClickListener(mBackClickedHandler);
        mFooterBar.getGoBackButtonTitle().setText(R.string.footer_button_previous);

        // Read-only records hide the next button; INVISIBLE keeps its space in the footer, and
        // back stays active.
        if (mRecord.isFinished()
                && (!mRecord.isToValidate()
                || !userCanValidateNC)) {
            mFooterBar.getGoNextButton().setVisibility(View.INVISIBLE);
        } else {
            mFooterBar.getGoNextButton().setOnClickListener(mNextClickedHandler);
            mFooterBar.getGoNextButtonTitle().setText(R.string.footer_button_terminate);
            mFooterBar.getGoNextButtonTitle()
                    .setTextAppearance(getActivity(), R.style.EezyTraceTheme_Footer_ActionButtonTwoLinesText);
        }
    }

    /**
     * Called after a photo is taken: reloads the record and the NCInterne from the database by
     * their tablet ids, then feeds the widget again so the new photo shows.
     */
    public void refreshViewAfterCameraUpdate() {
        try {
            Record record = RecordDAO.getInstance().findById(mRecord.getIdOnTablet());
            if (mRecord != null) {
                mRecord = new RecordViewBean();
            }
            // The fresh bean is filled from the database record, dropping any state held by the
            // old bean.
            mRecord.fill(record);

            mNCInterne = NCInterneDAO.getInstance().findById(mNCInterne.getIdOnTablet());
            // The widget is given the reloaded record at the same conformity level as before.
            mActionsCorrectives.setRecord(mRecord,mEnumConformityLevel);
        } catch (PlatformException e) {
            // Only a PlatformException is caught, and it is logged at debug level.
            mLogger.debug(getActivity(),
                    "Error during refresh grid layout photo nc interne", e);
        }
    }

}
