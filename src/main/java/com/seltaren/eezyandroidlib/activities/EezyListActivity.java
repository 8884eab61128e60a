package com.seltaren.eezyandroidlib.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.seltaren.eezyandroidlib.EezySessionApplication;
import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.activities.widget.EezyFooterBarView;
import com.seltaren.eezyandroidlib.activities.widget.EezyHeaderBarView;
import com.seltaren.eezyandroidlib.activities.widget.EezyTitleBarLayout;
import com.seltaren.eezyandroidlib.bean.Employee;
import com.seltaren.eezyandroidlib.database.dao.EmployeeDAO;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.exception.SessionException;
import com.seltaren.eezyandroidlib.log.Logger;

/**
 * Activity for ListView
 * 
 */
public abstract class EezyListActivity extends ListActivity {

    /** Logger **/
    protected static final Logger mLogger = Logger.getLogger(EezyListActivity.class);

    /** HeaderBarView **/
    protected EezyHeaderBarView mHeaderBar;

    /** FooterBarView **/
    protected EezyFooterBarView mFooterBar;

    /** Titlebar **/
    protected EezyTitleBarLayout mTitleBar;

    /** Session **/
    protected EezySessionApplication mSession;

    /** If onPause(true) or not(false) **/
    protected boolean mIsOnPause = false;

    /**
     * Affiche un menu selon le processus choisi.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // Must set mSession before anything that reads it. onResume tolerates a null session;
            // the other readers do not.
            initSessionApplication();

            // The layout must be set before any findViewById below.
            setContentView(getLayoutResourceId());

            /*
             * Set full screen and hide navigation bar while scrolling
             */
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);

            // Set the processus
            initProcessus();

            // create headerbar
            Integer headerBarId = getHeaderBarResourceId();
            // initProcessus has already run at this point, before any bar is bound, so it cannot
            // use mHeaderBar, mTitleBar or mFooterBar.
            if (headerBarId != null) {
                mHeaderBar = (EezyHeaderBarView) findViewById(headerBarId);
                mHeaderBar.setVisibility(View.VISIBLE);
                // connected user
                Long employee = mSession.getUser();
                if (employee != null) {
                    Employee employeeBO = EmployeeDAO.getInstance().findById(employee);
                    // Initial plus dot, upper-cased: "abc" gives "A.". An empty first name throws,
                    // and the generic catch ends in redirectionActivityOnError.
                    StringBuilder uBuild = new StringBuilder(employeeBO
                            .getFirstName().substring(0, 1) + ".");
                    uBuild.setCharAt(0, Character.toUpperCase(uBuild.charAt(0)));
                    // update headerbar information
                    mHeaderBar.setfirstName(uBuild.toString());
                    mHeaderBar.setLastName(employeeBO.getLastName());
                }
            }

            // titilebar
            Integer titleId = getTitleBarResourceId();
            if (titleId != null) {
                mTitleBar = (EezyTitleBarLayout) findViewById(titleId);
                // Only called when the id is non-null, so mTitleBar is set when initTitleBar runs.
                initTitleBar();
            }

            // footerBarView
            Integer footerBarViewId = getFooterBarViewResourceId();
            if (footerBarViewId != null) {
                mFooterBar = (EezyFooterBarView) findViewById(footerBarViewId);
                // Navigation buttons start hidden; initUI runs next and can show them again.
                mFooterBar.setNavigationButtonsVisibility(View.GONE);
            }

            // initUI runs before the adapter is built, so createListAdapter can rely on the views
            // it prepared.
            initUI();

            // Adapter errors are caught here, so they never reach actionOnError; the screen stays
            // up without a list. A null adapter leaves the list unset.
            try {
                ListAdapter adapter = createListAdapter();
                if (adapter != null) {
                    setListAdapter(adapter);
                }
            } catch (PlatformException platformException) {
                mLogger.error(getApplicationContext(),
                        "Error during creation adapter for list activity",
                        platformException);
            }

        } catch (SessionException e) {
            // Only the message is logged for a session failure, without the stack trace, then the
            // user is sent on through redirectionActivityOnError.
            mLogger.debug(e.getMessage());
            redirectionActivityOnError();
        } catch (PlatformException ex) {
            mLogger.error(getApplicationContext(), getString(R.string.error_global), ex);
            actionOnError();
        } catch (Exception e) {
            // Here the original exception is kept as the cause.
            PlatformException ex = new PlatformException(1,
                    getString(R.string.error_global), e);
            mLogger.error(getApplicationContext(), getString(R.string.error_global), ex);
            redirectionActivityOnError();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsOnPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mSession can be null if initSessionApplication did not set it or onCreate threw before
        // it.
        if (mSession != null) {
            mSession.checkValiditySession(this);
        }
        /*
         * Refresh list when onResume
         */
        if (mIsOnPause) {
            // Only after a pause. The first onResume, right after onCreate, does not rebuild the
            // adapter that onCreate just set.
            try {
                ListAdapter adapter = createListAdapter();
                if (adapter != null) {
                    setListAdapter(adapter);
                }
            } catch (PlatformException platformException) {
                mLogger.error(getApplicationContext(),
                        "Error during creation adapter for list activity",
                        platformException);
            }

            // Runs even when building the adapter failed.
            reloadOnResume();

            // Cleared so the list is rebuilt once per pause.
            mIsOnPause = false;
        }

    }

    /**
     * Check if session is always valid
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Checked here and again in the onResume that always follows.
        mSession.checkValiditySession(this);
    }

    /**
     * Deactivate back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming BACK stops the default finish().
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * method init of the process
     */
    protected abstract void initProcessus() throws PlatformException;

    /**
     * Method used for init the progress function
     * 
     * @throws PlatformException
     *             manage error
     */
    protected abstract void initUI() throws PlatformException;

    /**
     * method for reload on resume
     */
    protected abstract void reloadOnResume();

    /**
     * Create the adapter of the list, or null to keep the current one
     * 
     */
    protected abstract ListAdapter createListAdapter() throws PlatformException;

    /**
     * Get the activity resource id..
     * 
     * @return An integer which represents the resource id for converting the
     *         activity.
     */
    protected abstract int getLayoutResourceId();

    /**
     * Init session, user, login, etc.
     */
    protected abstract void initSessionApplication();

    /**
     * for header bar which is not mandatory
     * 
     * @return Integer : ressourceID, or null if not implemented
     */
    protected abstract Integer getHeaderBarResourceId();

    /**
     * for title bar which is not mandatory
     * 
     * @return Integer : ressourceID, or null if not implemented
     */
    protected abstract Integer getTitleBarResourceId();

    /**
     * Initialize the title bar.
     */
    protected abstract void initTitleBar();

    /**
     * for footer view : to next or go back previous view which is not mandatory
     * 
     * @return Integer : ressourceID, or null if not implemented
     */
    protected abstract Integer getFooterBarViewResourceId();

    /**
     * Method which define action on error during creation of activity : show,
     * go back, etc...
     */
    protected abstract void actionOnError();

    /**
     * method which launch activity
     */
    protected abstract void redirectionActivityOnError();
}
