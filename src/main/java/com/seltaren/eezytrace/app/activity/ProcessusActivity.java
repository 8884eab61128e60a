/*
 * Hosts the process screen and routes fragment events to the right receiver. initUI clears the
 * previous process from the session, caches the section, user and profile from SessionApplication,
 * and places a ProcessusFragment in frame_main_container. Most callbacks then share one pattern.
 * They look up the fragment in frame_main_container, or in extern_view_container when that one is
 * not a record fragment. They remove the finished child fragment by its tag and pass the result
 * on, either to the record fragment's current child or through onActivityResult. Routing uses
 * instanceof checks made at call time, so the receiver depends on which fragments fill the
 * containers at that moment.
 */
package com.seltaren.eezytrace.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.utils.EezyTraceActivity;
import com.seltaren.eezytrace.app.fragment.ActionCorrectiveFragment;
import com.seltaren.eezytrace.app.fragment.AlertsFragment;
import com.seltaren.eezytrace.app.fragment.EezyTraceChecklistRecordMainFragment;
import com.seltaren.eezytrace.app.fragment.EezyTraceMultiRecordMainFragment;
import com.seltaren.eezytrace.app.fragment.EezyTraceRecordMainFragment;
import com.seltaren.eezytrace.app.fragment.ProcessusFragment;
import com.seltaren.eezytrace.app.fragment.control.IngredientsListFragment;
import com.seltaren.eezytrace.app.fragment.control.PhotoAudioTextFragment;
import com.seltaren.eezytrace.app.fragment.control.preRecord.ElementSearchFragment;
import com.seltaren.eezytrace.app.fragment.dialog.MultiActionsCorrectivesDialogFragment;
import com.seltaren.eezytrace.app.fragment.multi.ProductTrackingFragment;
import com.seltaren.eezytrace.app.fragment.utils.IFragmentCommunicatorListener;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.service.alerts.ServiceNotification;

import java.util.List;

/**
 * Child fragments report search, text, camera and photo events through
 * IFragmentCommunicatorListener. This activity picks the receiver for each event, so the fragments
 * do not need references to one another.
 */
public class ProcessusActivity extends EezyTraceActivity implements
        IFragmentCommunicatorListener {
    public int currentOpenedViewOfDialogPager=-1;
    /**
     * Tag under which initUI adds the ProcessusFragment, so it can be found again with
     * findFragmentByTag.
     */
    public final static String PROCESSUS_MAIN_FRAGMENT = "processus_main_fragment";
    /**
     * mSection, mUser and mProfile are filled in initUI from SessionApplication and returned by
     * the getters below. They are null until initUI runs, or if the session held no value.
     */
    private Section mSection;
    private User mUser;
    private Profile mProfile;

    /**
     * Tag of the tab to display. Null until setCurrentTabToDisplayTag is called or the public
     * field is assigned directly.
     */
    public String mCurrentTabToDisplayTag;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_processus;
    }

    /**
     * Clearing the session's processus first keeps a choice made on an earlier visit from carrying
     * into this screen.
     */
    @Override
    protected void initUI() throws PlatformException {
        // Clear last processus selected value
        mSession.clearProcessus();

        // Values are read once and cached. initHeaderBar and the getters use these copies, not the
        // session.
        mSection = SessionApplication.getInstance().getSection();
        mUser = SessionApplication.getInstance().getUserLocal();
        mProfile = SessionApplication.getInstance().getProfile();

        // Init fragment main container
        if (UIHelper.isBigScreen(this))
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_main_container,
                            ProcessusFragment.newInstance(),
                            PROCESSUS_MAIN_FRAGMENT)
                    .commitAllowingStateLoss();
        else
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_main_container,
                            ProcessusFragment.newInstance(),
                            PROCESSUS_MAIN_FRAGMENT)
                    .commitAllowingStateLoss();
    }

    @Override
    protected Integer getHeaderBarResourceId() {
        return R.id.headerBarView;
    }

    /**
     * Relies on the fields set in initUI. A null section leaves the label unset, and a null user
     * leaves the name unset. The bell is shown in every case.
     */
    @Override
    protected void initHeaderBar() throws PlatformException {
        if (mSection != null)
            mHeaderBarView.setTextLabel(mSection.getLabel(),
                    mExitSectionClickedHandler);
        if (mUser != null)
            mHeaderBarView.setName(mUser.getFirstName(), mUser.getLastName(),
                    mExitUserClickedHandler);

        mHeaderBarView.setBellVisibility(View.VISIBLE, mAlertClickedHandler);
    }

    /**
     * The footer bar is hidden, and initFooterBar sets nothing up.
     */
    @Override
    protected boolean showFooterBar() {
        return false;
    }

    @Override
    protected void initFooterBar() throws PlatformException {

    }

    /**
     * Opens the users screen through IntentHelper.getUsersIntent with false. It then finishes this
     * activity, so Back does not return to a screen whose session state failed.
     */
    @Override
    public void actionOnError() {
        startActivity(IntentHelper.getUsersIntent(getApplicationContext(),
                false));
        finish();
    }

    /**
     * Bell handler. It looks up the alerts_fragment tag up to three times.
     */
    protected View.OnClickListener mAlertClickedHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // True when no alerts_fragment exists, or when one exists but is not visible. For
            // example, an alerts fragment that is attached but hidden makes this true, while a
            // visible one makes the click do nothing.
            if (getSupportFragmentManager().findFragmentByTag(
                    "alerts_fragment") == null
                    || (getSupportFragmentManager().findFragmentByTag(
                    "alerts_fragment") != null && !getSupportFragmentManager()
                    .findFragmentByTag("alerts_fragment").isVisible())) {
                IntentHelper.getAlertsIntent(ProcessusActivity.this);
            }

        }
    };

    /**
     * Registers this activity with the ServiceNotification singleton, passing true as the second
     * argument. refreshNotification below is the matching callback.
     */
    @Override
    public void initServiceNotification() {
        ServiceNotification.getInstance().addListener(ProcessusActivity.this,
                true);
    }

    /**
     * Forwards the refresh only when a fragment is attached under alerts_fragment. With none
     * attached, nothing happens.
     */
    @Override
    public void refreshNotification() {
        if (getSupportFragmentManager()
                .findFragmentByTag("alerts_fragment") != null) {
            ((AlertsFragment) getSupportFragmentManager().findFragmentByTag(
                    "alerts_fragment")).refreshNotification();
        }

    }

    /**
     * The chosen entity goes through setResultFromElementSearch, which also closes the navigation
     * fragment.
     */
    @Override
    public void onSearchableElementSelected(AbstractAuditedDataComponentEntity element) {
        // Send result
        setResultFromElementSearch(element);
    }

    @Override
    public void onSearchableElementNewElementSelected(String newElement) {
        setResultFromNewElementSearch(newElement);
    }

    /**
     * Cancel uses the same path with null. ElementSearchFragment gets null as both result and
     * selected item, and navigation_fragment is still removed.
     */
    @Override
    public void onSearchableElementCancel() {
        // Send result
        setResultFromElementSearch(null);
    }

    /**
     * Runs when the photo updater closes and reopens the dialog that launched it. A multi-record
     * main fragment whose child is a MultiActionsCorrectivesDialogFragment shows its
     * action-corrective dialog again. A single-record one whose child is an
     * IngredientsListFragment shows the ingredient dialog again. Any other combination, including
     * no fragment in the container, does nothing, because instanceof is false for null.
     */
    @Override
    public void onClosePhotoUpdater() {
        if (getFragmentManager() != null) {
            Fragment mainFragment = getFragmentManager().findFragmentById(
                    R.id.frame_main_container);
            if (mainFragment instanceof EezyTraceMultiRecordMainFragment) {
                if (((EezyTraceMultiRecordMainFragment) mainFragment).currentExternFragment != null

                        && ((EezyTraceMultiRecordMainFragment) mainFragment).currentExternFragment instanceof MultiActionsCorrectivesDialogFragment) {
                    ((EezyTraceMultiRecordMainFragment) mainFragment).showBackActionCorrectiveDialog();
                }
            } else if (mainFragment instanceof EezyTraceRecordMainFragment) {
                if (((EezyTraceRecordMainFragment) mainFragment).currentExternFragment != null

                        && ((EezyTraceRecordMainFragment) mainFragment).currentExternFragment instanceof IngredientsListFragment) {
                    ((IngredientsListFragment) ((EezyTraceRecordMainFragment) mainFragment).currentExternFragment).showBackIngredientDialog();
                }
            }
        }
    }

    /**
     * After a camera capture, the child that started it refreshes its view. In a single-record
     * fragment, that child is either a PhotoAudioTextFragment or an ActionCorrectiveFragment. In a
     * multi-record fragment, a ProductTrackingFragment child shows its back-from-gallery dialog
     * instead.
     */
    @Override
    public void onCameraAddPicture() {
        if (getFragmentManager() != null) {
            Fragment mainFragment = getFragmentManager().findFragmentById(
                    R.id.frame_main_container);
            if (mainFragment instanceof EezyTraceRecordMainFragment) {
                if (((EezyTraceRecordMainFragment) mainFragment).currentExternFragment != null) {
                    if (((EezyTraceRecordMainFragment) mainFragment).currentExternFragment instanceof PhotoAudioTextFragment)
                        ((PhotoAudioTextFragment) ((EezyTraceRecordMainFragment) mainFragment).currentExternFragment).refreshViewAfterCameraUpdate();
                    else if (((EezyTraceRecordMainFragment) mainFragment).currentExternFragment instanceof ActionCorrectiveFragment)
                        ((ActionCorrectiveFragment) ((EezyTraceRecordMainFragment) mainFragment).currentExternFragment).refreshViewAfterCameraUpdate();
                }
            } else if (mainFragment instanceof EezyTraceMultiRecordMainFragment) {
                if (((EezyTraceMultiRecordMainFragment) mainFragment).currentExternFragment != null

                        && ((EezyTraceMultiRecordMainFragment) mainFragment).currentExternFragment instanceof ProductTrackingFragment) {
                    ((ProductTrackingFragment) ((EezyTraceMultiRecordMainFragment) mainFragment).currentExternFragment).showDialogBackFromGallery();
                }


            }
        }
    }

    /**
     * Handles two layouts. When the record fragment fills the main container, the text editor sits
     * under the add_text_fragment tag and is removed. That commit is asynchronous, so the
     * PhotoAudioTextFragment refresh runs before the removal takes effect. Otherwise the editor is
     * on the back stack.
     */
    @Override
    public void onTextAddedOrModify(List<ResponseBean> responseBeans) {
        if (getFragmentManager() != null) {
            Fragment mainFragment = getFragmentManager().findFragmentById(
                    R.id.frame_main_container);
            if (mainFragment instanceof EezyTraceRecordMainFragment) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("add_text_fragment")).commit();
                if (((EezyTraceRecordMainFragment) mainFragment).currentExternFragment != null
                        && ((EezyTraceRecordMainFragment) mainFragment).currentExternFragment instanceof PhotoAudioTextFragment) {
                    ((PhotoAudioTextFragment) ((EezyTraceRecordMainFragment) mainFragment).currentExternFragment)
                            .refreshViewAfterTextAddedOrModified(responseBeans);
                }
            } else {
                // popBackStackImmediate pops the editor synchronously. Flushing pending
                // transactions then means the extern_view_container lookup below sees the state
                // after the pop.
                getFragmentManager().popBackStackImmediate();
                getFragmentManager().executePendingTransactions();
                // In this layout the record fragment lives in extern_view_container. Its
                // PhotoAudioTextFragment child gets the edited ResponseBean list.
                Fragment extern_fgt = getFragmentManager().findFragmentById(R.id.extern_view_container);
                if (extern_fgt instanceof EezyTraceRecordMainFragment) {
                    if (((EezyTraceRecordMainFragment) extern_fgt).currentExternFragment instanceof PhotoAudioTextFragment) {
                        ((PhotoAudioTextFragment) ((EezyTraceRecordMainFragment) extern_fgt).currentExternFragment)
                                .refreshViewAfterTextAddedOrModified(responseBeans);
                    }
                }

            }
        }
    }

    /**
     * Same two removal paths as onTextAddedOrModify, but no view is refreshed because nothing
     * changed.
     */
    @Override
    public void onTextCancel() {
        if (getFragmentManager() != null) {
            Fragment mainFragment = getFragmentManager().findFragmentById(
                    R.id.frame_main_container);
            if (mainFragment instanceof EezyTraceRecordMainFragment) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("add_text_fragment")).commit();

            } else {
                getFragmentManager().popBackStackImmediate();
                getFragmentManager().executePendingTransactions();
            }
        }
    }

    /**
     * Mirrors onTextAddedOrModify step by step, but calls refreshViewAfterTextDeleted, which takes
     * no data.
     */
    @Override
    public void onTextDeleted() {
        if (getFragmentManager() != null) {
            Fragment mainFragment = getFragmentManager().findFragmentById(
                    R.id.frame_main_container);
            if (mainFragment instanceof EezyTraceRecordMainFragment) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("add_text_fragment")).commit();
                if (((EezyTraceRecordMainFragment) mainFragment).currentExternFragment != null
                        && ((EezyTraceRecordMainFragment) mainFragment).currentExternFragment instanceof PhotoAudioTextFragment) {
                    ((PhotoAudioTextFragment) ((EezyTraceRecordMainFragment) mainFragment).currentExternFragment).refreshViewAfterTextDeleted();
                }

            } else {
                getFragmentManager().popBackStackImmediate();
                getFragmentManager().executePendingTransactions();
                Fragment extern_fgt = getFragmentManager().findFragmentById(R.id.extern_view_container);
                if (extern_fgt instanceof EezyTraceRecordMainFragment) {
                    if (((EezyTraceRecordMainFragment) extern_fgt).currentExternFragment instanceof PhotoAudioTextFragment) {
                        ((PhotoAudioTextFragment) ((EezyTraceRecordMainFragment) extern_fgt).currentExternFragment).refreshViewAfterTextDeleted();
                    }
                }
            }
        }
    }

    /**
     * Only an ElementSearchFragment held as currentSearchableFragment of a single-record main
     * fragment receives the element, as both its result and its selected item. navigation_fragment
     * is removed whether or not that match was found, with a plain asynchronous commit.
     */
    private void setResultFromElementSearch(
            AbstractAuditedDataComponentEntity element) {
        if (getFragmentManager() != null) {
            Fragment mainFragment = getFragmentManager().findFragmentById(
                    R.id.frame_main_container);
            if (mainFragment instanceof EezyTraceRecordMainFragment
                    && ((EezyTraceRecordMainFragment) mainFragment).currentSearchableFragment != null
                    && ((EezyTraceRecordMainFragment) mainFragment).currentSearchableFragment instanceof ElementSearchFragment) {
                ((ElementSearchFragment) ((EezyTraceRecordMainFragment) mainFragment).currentSearchableFragment).setResult(element);

                ((ElementSearchFragment) ((EezyTraceRecordMainFragment) mainFragment).currentSearchableFragment).setSelectedItem(element);
            }
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("navigation_fragment")).commit();
        }
    }

    /**
     * Used when the user typed a new value instead of picking one. Only the string is handed over
     * through setResultForNewElement, and no selected item is set.
     */
    private void setResultFromNewElementSearch(
            String newElement) {
        if (getFragmentManager() != null) {
            Fragment mainFragment = getFragmentManager().findFragmentById(
                    R.id.frame_main_container);
            if (mainFragment instanceof EezyTraceRecordMainFragment
                    && ((EezyTraceRecordMainFragment) mainFragment).currentSearchableFragment != null
                    && ((EezyTraceRecordMainFragment) mainFragment).currentSearchableFragment instanceof ElementSearchFragment) {
                ((ElementSearchFragment) ((EezyTraceRecordMainFragment) mainFragment).currentSearchableFragment).setResultForNewElement(newElement);
            }
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("navigation_fragment")).commit();
        }
    }

    /**
     * Closes the first anomaly sheet as a cancel. RESULT_CANCELED, the caller's requestCode and a
     * null Intent are delivered through onActivityResult, so receivers handle it like a cancelled
     * activity result.
     */
    public void setResultCancelFromAnomalySheetOne(int requestCode) {
        if (getFragmentManager() != null) {
            Fragment mainFragment = getFragmentManager().findFragmentById(
                    R.id.frame_main_container);
            if (mainFragment instanceof EezyTraceRecordMainFragment) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("anomaly_sheet_one_fragment")).commit();
                mainFragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);

            } else {
                // In the split layout, the removal is flushed before extern_view_container is
                // read. Both the main fragment and an extern single-record fragment are then given
                // the cancel.
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("anomaly_sheet_one_fragment")).commit();
                getFragmentManager().executePendingTransactions();
                Fragment extern_fgt = getFragmentManager().findFragmentById(R.id.extern_view_container);
                mainFragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                if (extern_fgt instanceof EezyTraceRecordMainFragment) {
                    extern_fgt.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                }
            }
            if (mainFragment instanceof EezyTraceChecklistRecordMainFragment) {
                mainFragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
        }
    }

    /**
     * Same routing as the cancel variant, but passes the caller's resultCode. In the split layout,
     * the extern fragment receives it when it is either a single-record or a checklist record
     * fragment.
     */
    public void setResultFromAnomalySheetOne(int requestCode, int resultCode) {
        if (getFragmentManager() != null) {
            Fragment mainFragment = getFragmentManager().findFragmentById(
                    R.id.frame_main_container);
            if (mainFragment instanceof EezyTraceRecordMainFragment) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("anomaly_sheet_one_fragment")).commit();
                mainFragment.onActivityResult(requestCode, resultCode, null);

            } else {

                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("anomaly_sheet_one_fragment")).commit();
                getFragmentManager().executePendingTransactions();
                Fragment extern_fgt = getFragmentManager().findFragmentById(R.id.extern_view_container);
                mainFragment.onActivityResult(requestCode, resultCode, null);
                if (extern_fgt instanceof EezyTraceRecordMainFragment || extern_fgt instanceof EezyTraceChecklistRecordMainFragment) {
                    extern_fgt.onActivityResult(requestCode, resultCode, null);
                }
            }
        }
    }

    /**
     * Closes anomaly_fragment and flushes the removal in both layouts before delivering the
     * result. The receiving fragment therefore handles onActivityResult after the
     * action-corrective screen is already gone.
     */
    public void setResultFromActionCorrective(int requestCode, int resultCode) {
        if (getFragmentManager() != null) {
            Fragment mainFragment = getFragmentManager().findFragmentById(
                    R.id.frame_main_container);
            if (mainFragment instanceof EezyTraceRecordMainFragment) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("anomaly_fragment")).commit();
                getFragmentManager().executePendingTransactions();
                mainFragment.onActivityResult(requestCode, resultCode, null);

            } else {

                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("anomaly_fragment")).commit();
                getFragmentManager().executePendingTransactions();
                Fragment extern_fgt = getFragmentManager().findFragmentById(R.id.extern_view_container);
                mainFragment.onActivityResult(requestCode, resultCode, null);
                if (extern_fgt instanceof EezyTraceRecordMainFragment || extern_fgt instanceof EezyTraceChecklistRecordMainFragment) {
                    extern_fgt.onActivityResult(requestCode, resultCode, null);
                }
            }
        }
    }

    /**
     * Cancel counterpart of setResultFromActionCorrective, always passing RESULT_CANCELED with a
     * null Intent. In the split layout, only a single-record extern fragment receives it.
     */
    public void setResultCancelFromActionCorrective(int requestCode) {
        if (getFragmentManager() != null) {
            Fragment mainFragment = getFragmentManager().findFragmentById(
                    R.id.frame_main_container);
            if (mainFragment instanceof EezyTraceRecordMainFragment) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("anomaly_fragment")).commit();
                getFragmentManager().executePendingTransactions();
                mainFragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);

            } else {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("anomaly_fragment")).commit();
                getFragmentManager().executePendingTransactions();
                Fragment extern_fgt = getFragmentManager().findFragmentById(R.id.extern_view_container);
                mainFragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                if (extern_fgt instanceof EezyTraceRecordMainFragment) {
                    extern_fgt.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                }
            }
            if (mainFragment instanceof EezyTraceChecklistRecordMainFragment) {
                mainFragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
        }
    }

    /**
     * Returns the section cached in initUI, not a fresh session read.
     */
    public Section getSection() {
        return mSection;
    }

    /**
     * Returns the profile cached in initUI.
     */
    public Profile getProfile() {
        return mProfile;
    }

    /**
     * Returns the local user cached in initUI. It is named session user, while the field is filled
     * from getUserLocal.
     */
    public User getSessionUser() {
        return mUser;
    }

    /**
     * Both fragment lookups happen on the calling thread, so the target is whichever fragment is
     * present when this is called. Only the update itself is posted with runOnUiThread, which runs
     * at once when the caller is already on the UI thread. The main container's record fragment is
     * tried first, then extern_view_container. If neither holds one, nothing is posted.
     */
    public void setResultTextWithState(final String label, final boolean selected) {
        if (getFragmentManager() != null) {
            final Fragment mainFragment = getFragmentManager().findFragmentById(
                    R.id.frame_main_container);

            if (mainFragment instanceof EezyTraceRecordMainFragment) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((EezyTraceRecordMainFragment) mainFragment).setResultTextWithState(label, selected);
                    }
                });

            } else {
                // Fallback for the layout where the record fragment sits in extern_view_container
                // rather than frame_main_container.
                if (getFragmentManager().findFragmentById(R.id.extern_view_container) != null) {
                    final Fragment extern_fgt = getFragmentManager().findFragmentById(R.id.extern_view_container);
                    if (extern_fgt instanceof EezyTraceRecordMainFragment) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((EezyTraceRecordMainFragment) extern_fgt).setResultTextWithState(label, selected);
                            }
                        });

                    }
                }

            }

        }
    }

    /**
     * Same routing and threading as setResultTextWithState. The selected, activated and enabled
     * flags are passed through unchanged.
     */
    public void setResultTextStates(final boolean selected,
                                    final boolean activated, final boolean enabled) {
        if (getFragmentManager() != null) {
            final Fragment mainFragment = getFragmentManager().findFragmentById(
                    R.id.frame_main_container);
            if (mainFragment instanceof EezyTraceRecordMainFragment) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((EezyTraceRecordMainFragment) mainFragment).setResultTextStates(selected, activated, enabled);
                    }
                });

            } else {
                if (getFragmentManager().findFragmentById(R.id.extern_view_container) != null) {
                    final Fragment extern_fgt = getFragmentManager().findFragmentById(R.id.extern_view_container);
                    if (extern_fgt instanceof EezyTraceRecordMainFragment) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((EezyTraceRecordMainFragment) extern_fgt).setResultTextStates(selected, activated, enabled);
                            }
                        });

                    }
                }

            }
        }
    }


    /**
     * Plain accessors for mCurrentTabToDisplayTag. The field is also public, so writes can bypass
     * the setter.
     */
    public String getCurrentTabToDisplayTag() {
        return mCurrentTabToDisplayTag;
    }

    public void setCurrentTabToDisplayTag(String currentTabToDisplayTag) {
        mCurrentTabToDisplayTag = currentTabToDisplayTag;
    }
}
