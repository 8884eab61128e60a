/*
 * Shows a dialog with one pager page per record that needs corrective actions, so the user can
 * enter or edit each record's internal non-conformity (NC interne) in turn.
 * getActionsCorrectivesMapFromIntent loads the records from the parent fragment and builds two
 * parallel structures. mComponents gives the page order, and mComponentRecordMap looks up each
 * page's record by the id of its joined element. The footer buttons save the current page through
 * saveCurrentRecord before they move, dismiss or close. The child pages report their edits through
 * onNCInterneModified, and the terminate button updates every record and then notifies
 * OnCloseMultiRecordsListener.
 */
package com.seltaren.eezytrace.app.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.multi.MultiActionsCorrectivesDialogPagerAdapter;
import com.seltaren.eezytrace.app.fragment.EezyTraceMultiRecordMainFragment;
import com.seltaren.eezytrace.app.fragment.dialog.utils.EezyTraceSimpleDialogFragment;
import com.seltaren.eezytrace.app.helper.NCInterneHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.CustomViewPager;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.app.widget.HelpLayout;
import com.seltaren.eezytrace.beans.MultiRecordConformityLevelActionCorrective;
import com.seltaren.eezytrace.beans.todo.TodoClose;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.ged.Node;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.service.ged.NodeService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Fragment manager for actions_correctives
 * 
 */
public class MultiActionsCorrectivesDialogFragment extends EezyTraceSimpleDialogFragment implements ActionsCorrectivesFragmentDialog.OnActionsCorrectivesListener{

    private static final Logger mLogger = Logger.getLogger(MultiActionsCorrectivesDialogFragment.class);

    /**
     * adapter
     */
    private MultiActionsCorrectivesDialogPagerAdapter mActionsCorrectivesAdapter;

    /**
     * Swipe paging is turned off in initOnCreateView, so the page changes only through the footer
     * buttons and setCurrentPosition.
     */
    private CustomViewPager mActionsCorrectivesPager;

    // title
    private LinearLayout mTitlePageLayout;
    private TextView mTextTitle;
    private HelpLayout mHelpLayout;
    private ImageView mHelpButton;

    // footer bar
    private FooterBar mFooterBar;

    /**
     * Joined elements in page order, so index i is pager position i. Each element's id is the key
     * of its record in mComponentRecordMap.
     */
    private List<AbstractAuditedDataComponentEntity> mComponents;
    /**
     * Keyed by joined element id once getActionsCorrectivesMapFromIntent has run; this map is also
     * handed to the pager adapter.
     */
    private Map<Integer, MultiRecordConformityLevelActionCorrective> mComponentRecordMap;
    private User mCurrentUser;
    /**
     * Record shown on the current page, reassigned by updateFooterButtons whenever the position is
     * in range.
     */
    private MultiRecordConformityLevelActionCorrective mRecordConformityLevelCurrent;
    /**
     * NC interne of the current page; the checks in the footer listeners and in saveCurrentRecord
     * read only this instance.
     */
    private NCInterne mNCInterne;
    /**
     * Stays false when there is no local user, and then finished records awaiting validation are
     * not saved.
     */
    private boolean userCanValidateNC = false;
    /**
     * Set by onNCInterneModified and cleared after a successful write in saveCurrentRecord.
     */
    private boolean ncInterneHasBeenModified = false;

    private OnCloseMultiRecordsListener mCloseRecordsListener;
    /**
     * Current page index; getPreviousOrNextPosition can set it to -1 when stepping past the last
     * page.
     */
    private int mPosition;
    /**
     * -1 means no position was imposed through setCurrentPosition, so initOnActivityCreated
     * selects mPosition itself.
     */
    private int mPositionToScroll = -1;

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Refreshes the visible child page with the page count, its position, the record's tablet
        // id and its conformity level. The level is converted by constant name, so valueOf throws
        // IllegalArgumentException if EnumConformityLevel has no constant with that name. Nothing
        // happens while the adapter has no current fragment.
        @Override
        public void onPageSelected(int position) {
            if(mActionsCorrectivesAdapter != null && mActionsCorrectivesAdapter.getCurrentFragment() != null){
                mActionsCorrectivesAdapter.getCurrentFragment().refreshRecord(mComponentRecordMap.size(), position,
                        mComponentRecordMap.get(mComponents.get(position).getId()).getRecord().getIdOnTablet().longValue(), EnumConformityLevel.valueOf(mComponentRecordMap.get(mComponents.get(position).getId()).getConformityLevel().name()));
                mActionsCorrectivesAdapter.getCurrentFragment().refreshColorOfHeader();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Click handler for help button
     */
    private View.OnClickListener mHelpClickedHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Assumes the hosting activity is a ProcessusActivity. The help PDF is looked up
                // by the current record's type and the activity's section; when no node exists,
                // the inline help is toggled instead.
                Section section = ((ProcessusActivity) getActivity()).getSection();
                NodeService nodeService = new NodeService();
                Node helpNode = nodeService.getNode(mRecordConformityLevelCurrent.getRecord().getTypeRecord(), section);
                if (helpNode != null) {
                    startActivity(FileHelper.displayPDF(getActivity(), helpNode));
                } else {
                    setHelpVisibility();
                }
            } catch (PlatformException e) {
            	Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Bound to the next button only on the last page. It saves the current page, checks that
     * page's NC interne for at least one action and a treatment state, and then finalizes every
     * record in the map.
     */
    private View.OnClickListener mCloseNCListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
            	saveCurrentRecord();
                // check data conditions to close
                if (mNCInterne != null && (mNCInterne.getNcInterneActionCorrectives() == null || mNCInterne.getNcInterneActionCorrectives().isEmpty()) &&
                        (mNCInterne.getOtherActions() == null || mNCInterne.getOtherActions().trim().isEmpty())) {
                    Toast.makeText(getActivity(), getString(R.string.actions_correctives_no_action), Toast.LENGTH_LONG).show();
                } else if (mNCInterne.getTreatmentState() == null) {
                    Toast.makeText(getActivity(), getString(R.string.actions_correctives_no_state), Toast.LENGTH_LONG).show();
                } else {
                    for (Map.Entry<Integer, MultiRecordConformityLevelActionCorrective> entry: mComponentRecordMap.entrySet()) {
                        MultiRecordConformityLevelActionCorrective recordConformityLevel = entry.getValue();
                        Record record = recordConformityLevel.getRecord();
                        // Records not awaiting validation go through changeStateRecord; records
                        // awaiting validation are only updated, so their state is left to the
                        // validator.
                        if (!record.isToValidate()) {
                            RecordHelper.changeStateRecord(record, null, null);
                        } else {
                            RecordHelper.updateRecord(record);
                        }
                        if(record.isFinished()){
                            new TodoClose(record.getTypeRecord(), record, SessionApplication.getInstance().getSection()).closeTodoEvent();
                        }
                    }
                    // mCloseRecordsListener must have been set through setListener before this
                    // point, since it is called without a null check.
                    dismiss();
                    mCloseRecordsListener.onCloseRecords();
                }

            } catch (PlatformException e) {
                mLogger.debug(getActivity(), "unable to close records");
            }
        }
    };

    private View.OnClickListener mGoNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
            	// Validation toasts inside saveCurrentRecord do not stop the move;
            	// goToPreviousOrNextElement runs its own check before changing the page.
            	saveCurrentRecord();
                goToPreviousOrNextElement(+1);
            } catch (PlatformException e) {
                mLogger.error(getActivity(), "error during getting next element", e);
            }
        }
    };

    private View.OnClickListener mGoBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
            	saveCurrentRecord();
                goToPreviousOrNextElement(-1);
            } catch (PlatformException e) {
                mLogger.error(getActivity(), "error during getting previous element", e);
            }
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_multi_actions_correctives;
    }

    /**
     * Order matters here: the records must be loaded before the adapter is built and before
     * onRefreshView reads mRecordConformityLevelCurrent, which is the first loaded record.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void initOnCreateView() throws PlatformException {
        getActionsCorrectivesMapFromIntent();
        mActionsCorrectivesPager = (CustomViewPager) mRootView.findViewById(R.id.actionsCorrectivesFragmentPager);
        mActionsCorrectivesPager.setPagingEnabled(false);
        mCurrentUser = SessionApplication.getInstance().getUserLocal();
        if(mCurrentUser != null){
            // Decides once per view creation whether this user may save finished records that are
            // awaiting validation (see saveCurrentRecord).
            userCanValidateNC = RecordHelper.isUserCanValidateNC(mCurrentUser.getId());
        }
        mActionsCorrectivesPager.setOffscreenPageLimit(0);
        mActionsCorrectivesAdapter = new MultiActionsCorrectivesDialogPagerAdapter(this, getChildFragmentManager(), mComponentRecordMap);
        mActionsCorrectivesPager.setAdapter(mActionsCorrectivesAdapter);
        mActionsCorrectivesPager.addOnPageChangeListener(mOnPageChangeListener);

        // initialize title
        mTitlePageLayout = (LinearLayout) mRootView.findViewById(R.id.control_title_layout);
        mTextTitle = (TextView) mRootView.findViewById(R.id.control_title);
        mRootView.findViewById(R.id.control_desc).setVisibility(View.GONE);
        // Colours the header for the first record's level; onRefreshView is also called back by
        // the child pages.
        onRefreshView(mRecordConformityLevelCurrent.getConformityLevel());

        RelativeLayout mTextResultLayout = (RelativeLayout) mRootView.findViewById(R.id.resultLayout);
        mTextResultLayout.setVisibility(View.GONE);

        mHelpLayout = new HelpLayout(mRootView);
        mHelpButton = (ImageView) mRootView.findViewById(R.id.helpTitle);
        mHelpButton.setOnClickListener(mHelpClickedHandler);
        ImageView mandatoryView = (ImageView) mRootView.findViewById(R.id.mandatoryTitle);
        mandatoryView.setVisibility(View.GONE);
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        // Skipped when setCurrentPosition has already placed the pager. The posted call runs later
        // on the UI thread, after the pager has had a chance to create its page, so the first page
        // gets the same refresh as a page reached by navigation.
        if(mPositionToScroll == -1){
            mActionsCorrectivesPager.setCurrentItem(mPosition);
            mActionsCorrectivesPager.post(new Runnable() {
                @Override
                public void run() {
                    mOnPageChangeListener.onPageSelected(mActionsCorrectivesPager.getCurrentItem());
                }
            });
        }
    }

    /**
     * Called only when no help PDF exists. The button is marked selected when the help was hidden
     * before the call, and cleared otherwise.
     */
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
    protected boolean showFooterBar() {
        return true;
    }


    /**
     * Must be called before the user can press terminate; see mCloseNCListener.
     */
    public void setListener(OnCloseMultiRecordsListener _listener){
        mCloseRecordsListener = _listener;
    }

    /**
     * Only entries whose record is not null become pages, and the first such entry becomes the
     * current record. Each kept entry is put back under its joined element's id, which is the key
     * used by onPageSelected and updateFooterButtons. A record without an NC interne gets one
     * created first, so every page has an NC interne to edit.
     */
    @SuppressWarnings("unchecked")
	private void getActionsCorrectivesMapFromIntent() throws PlatformException {
        mComponents = new ArrayList<AbstractAuditedDataComponentEntity>();
        // The parent fragment must be an EezyTraceMultiRecordMainFragment. Without a parent, no
        // records are loaded and mComponents stays empty.
        if(getParentFragment() != null){
            mComponentRecordMap = ((EezyTraceMultiRecordMainFragment) getParentFragment()).getActionsCorrectivesRecords();
        }

        if(mComponentRecordMap != null && !mComponentRecordMap.isEmpty()){
            mPosition = 0;
            int position = mPosition;
            for (Map.Entry<Integer, MultiRecordConformityLevelActionCorrective> entry: mComponentRecordMap.entrySet()) {
                MultiRecordConformityLevelActionCorrective recordConformityLevel = entry.getValue();
                if (recordConformityLevel.getRecord() != null) {
                    // create NC interne for generate other actions
                    if (recordConformityLevel.getRecord().getNcInterne() == null) {
                        RecordHelper.createNCInterneRecord(recordConformityLevel.getRecord(), recordConformityLevel.getConformityLevel());
                    }
                    if(position == 0){
                        this.mRecordConformityLevelCurrent = recordConformityLevel;
                    }
                    mComponents.add(recordConformityLevel.getRecord().getJoinedElement());
                    mComponentRecordMap.put(recordConformityLevel.getRecord().getJoinedElement().getId(), recordConformityLevel);
                    position++;
                }
            }
        }
    }

    @Override
    protected void initFooterBar() {
        try {
            mFooterBar = new FooterBar(getActivity(), mRootView);
            // set labels for buttons
            mFooterBar.getGoBackButtonTitle().setText(R.string.footer_button_previous);
            // Uses mComponents and mComponentRecordMap, so the records must already be loaded when
            // the footer is built.
            updateFooterButtons(mPosition);
        } catch (PlatformException e) {
            mLogger.debug(getActivity(), "unable init footer bar");
        }
    }

    @Override
    protected int dialogHeight() {
        // getDimension returns pixels as a float; the cast drops the fraction.
        return (int) getResources().getDimension(R.dimen.dialog_nc_interne_height);
    }

    @Override
    protected int dialogWidth() {
        return (int) getResources().getDimension(R.dimen.dialog_nc_interne_width);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the saved record under its element id and pushes the whole map to the adapter with
     * the current page index.
     */
    private void updateElementRecordMap(AbstractAuditedDataComponentEntity element, MultiRecordConformityLevelActionCorrective recordConformityLevel) {
        mComponentRecordMap.put(element.getId(), recordConformityLevel);
        mActionsCorrectivesAdapter.refreshData(mComponentRecordMap, mActionsCorrectivesPager.getCurrentItem());
    }

    private void updateFooterButtons(int position) throws PlatformException{
        // An out-of-range position (for example -1) keeps the previous current record and NC
        // interne and only reconfigures the buttons.
        if(position>=0 && position< mComponents.size()) {
            mRecordConformityLevelCurrent = mComponentRecordMap.get(mComponents.get(position).getId());
            mNCInterne = mRecordConformityLevelCurrent.getRecord().getNcInterne();
        }
        // On the last page the next button becomes terminate. With 3 pages, position 2 gives 2 + 1
        // >= 3, so it switches to mCloseNCListener; with a single page, position 0 is both first
        // and last.
        if (position + 1 >= mComponents.size()) {
            mFooterBar.getGoNextButton().setOnClickListener(mCloseNCListener);
            mFooterBar.getGoNextButtonTitle().setText(R.string.footer_button_terminate);
            mFooterBar.getGoNextButtonTitle().setTextAppearance(getActivity(), R.style.EezyTraceTheme_Footer_ActionButtonTwoLinesText);
            mFooterBar.getGoNextButtonIcon().setVisibility(View.GONE);
        } else {
            mFooterBar.getGoNextButton().setOnClickListener(mGoNextListener);
            mFooterBar.getGoNextButtonTitle().setText(R.string.footer_button_next);
            mFooterBar.getGoNextButtonIcon().setVisibility(View.VISIBLE);

        }
        // On the first page the back button dismisses the dialog without saving the edits again.
        if (position - 1 < 0) {
            mFooterBar.getGoBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } else {
            mFooterBar.getGoBackButton().setOnClickListener(mGoBackListener);

        }
    }

    private void goToPreviousOrNextElement(int step) throws PlatformException {
        // only move when the current NC interne has a treatment state and at least one action
        if (mNCInterne == null || (mNCInterne.getTreatmentState() == null || (((mNCInterne.getOtherActions() == null || mNCInterne.getOtherActions().isEmpty())) &&
                (mNCInterne.getNcInterneActionCorrectives() == null || mNCInterne.getNcInterneActionCorrectives().isEmpty()))) ) {

        }else{
            // Footer buttons, pager selection and mPosition are updated together, so they keep
            // pointing at the same record.
            mPosition = getPreviousOrNextPosition(step);
            updateFooterButtons(mPosition);
            if (mActionsCorrectivesPager != null) {
                mActionsCorrectivesPager.setCurrentItem(mPosition);
            }
        }
    }

    /**
     * Only the upper bound is handled. With 3 pages, mPosition 2 and step +1 gives 3, which
     * becomes -1, and step -1 from position 0 also gives -1.
     */
    private int getPreviousOrNextPosition(int step) {
        int position = this.mPosition + step;
        if (position >= mComponents.size()) {
            position = -1;
        }
        return position;
    }

    private void saveCurrentRecord(){
        // A record is saved when it is not finished, or when it is finished, awaiting validation
        // and the user may validate NCs. Other records are skipped silently, and any
        // PlatformException is logged here instead of reaching the caller.
        try {
            // save NCInterne for element
            if((mRecordConformityLevelCurrent.getRecord().isFinished() && mRecordConformityLevelCurrent.getRecord().isToValidate() && userCanValidateNC == true) || !mRecordConformityLevelCurrent.getRecord().isFinished()){

                // Toasts are shown only while the activity is alive, because this also runs from
                // refreshActionCorrectiveForCurrentPostion, possibly while the activity is
                // finishing.
                if ((mNCInterne == null || (mNCInterne.getNcInterneActionCorrectives() == null || mNCInterne.getNcInterneActionCorrectives().isEmpty())) &&
                        (mNCInterne.getOtherActions() == null || mNCInterne.getOtherActions().trim().isEmpty()) ) {
                    if(getActivity() != null && !getActivity().isFinishing()){
                        Toast.makeText(getActivity(), getString(R.string.actions_correctives_no_action), Toast.LENGTH_LONG).show();
                    }
                } else if (mNCInterne.getTreatmentState() == null) {
                    if(getActivity() != null && !getActivity().isFinishing()) {
                        Toast.makeText(getActivity(), getString(R.string.actions_correctives_no_state), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Nothing is written unless onNCInterneModified has set this flag. It is
                    // cleared after each write.
                    if (ncInterneHasBeenModified) {
                        // Stamps the end date, then keeps the instance returned by updateNCInterne
                        // and attaches it to the record before the record is written, so the
                        // stored record refers to the updated NC interne.
                        mNCInterne.setEndDate(new Date());
                        mNCInterne = NCInterneHelper.updateNCInterne(mNCInterne, mCurrentUser);
                        mRecordConformityLevelCurrent.getRecord().setNcInterne(mNCInterne);
                        RecordHelper.updateRecord(mRecordConformityLevelCurrent.getRecord());
                        updateElementRecordMap(mRecordConformityLevelCurrent.getRecord().getJoinedElement(), mRecordConformityLevelCurrent);
                        ncInterneHasBeenModified = false;
                    }
                }
            }
        } catch (PlatformException e) {
            mLogger.error(getActivity(), "Error during the update of incident sheet", e);
        }
    }

    @Override
    public void onNCInterneModified(NCInterne ncInterne) {
        // Called by the child page on each edit; the new instance replaces the current NC interne
        // until the next save writes it.
        this.mNCInterne = ncInterne;
        ncInterneHasBeenModified = true;
    }

    @Override
    public void onRefreshView(EnumConformityLevel conformityLevel) {
        // Only NC_MAJOR (red, major title) and NC_MINOR (orange, minor title) change the header;
        // any other level leaves it unchanged.
        if(conformityLevel==EnumConformityLevel.NC_MAJOR){
            mTitlePageLayout.setBackgroundColor(getResources().getColor(R.color.eezyRed));
            mTextTitle.setText(R.string.actions_correctives_title);
        }else if(conformityLevel== EnumConformityLevel.NC_MINOR){
            mTitlePageLayout.setBackgroundColor(getResources().getColor(R.color.eezyOrangeNcMinor));
            mTextTitle.setText(R.string.actions_correctives_title_minor);
        }
    }

    @Override
    public void onDismisDialogToDisplayPhoto() {
        dismiss();
    }

    public void refreshActionCorrectiveForCurrentPostion(){
        if(mActionsCorrectivesAdapter != null){
            // Passes a successful camera result with null data to the visible page for
            // Constants.REQUESTCODE_CAMERA_MULTIPLE, then saves it. The current fragment is used
            // without a null check.
            ActionsCorrectivesFragmentDialog currentFragment = mActionsCorrectivesAdapter.getCurrentFragment();
            currentFragment.onActivityResult(Constants.REQUESTCODE_CAMERA_MULTIPLE, Activity.RESULT_OK, null);
            saveCurrentRecord();
        }
    }

    /**
     * Notified once, after every record has been finalized and the dialog has been dismissed.
     */
    public interface OnCloseMultiRecordsListener{
        public void onCloseRecords();
    }
    /**
     * May return -1 after stepping past the last page (see getPreviousOrNextPosition).
     */
    public int getCurrentPosition() {
        return mPosition;
    }

    /**
     * Passing -1 leaves mPosition unchanged and lets initOnActivityCreated choose the page; any
     * other value moves the footer and, once the view exists, the pager to that index.
     */
    public void setCurrentPosition(int currentPosition) throws PlatformException {
        mPositionToScroll = currentPosition;
        if(mPositionToScroll != -1) {
            this.mPosition = mPositionToScroll;
            updateFooterButtons(mPosition);
            // The pager moves to mPosition itself, so it matches the current record and footer.
            if (mActionsCorrectivesPager != null) {
                mActionsCorrectivesPager.setCurrentItem(mPosition);
            }
        }
    }
}
