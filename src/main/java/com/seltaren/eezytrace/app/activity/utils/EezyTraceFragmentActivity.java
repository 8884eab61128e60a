/*
 * Base fragment activity that builds each screen from hooks its subclasses supply: a layout id,
 * initUI, an optional header bar id with initHeaderBar, and actionOnError. onCreate runs these in
 * a fixed order inside one try block, so a hook that throws skips every later step. A
 * SessionException is only logged, a PlatformException is handed to actionOnError, and any other
 * exception sends the user to the users screen and closes this one. While visible, the activity is
 * registered as a listener of the ServiceNotification singleton: it is added at creation, removed
 * on pause and re-added on resume if missing. Session validity is checked on every restart and
 * resume.
 */
package com.seltaren.eezytrace.app.activity.utils;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.seltaren.eezyandroidlib.activities.widget.EezyHeaderBarView;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.SessionException;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.service.alerts.ServiceNotification;

/**
 * <p>
 * EezyTrace base Fragment activity
 * </p>
 */
public abstract class EezyTraceFragmentActivity extends FragmentActivity implements ServiceNotification.INotification {

    /************************************************************************************************************
     * ATTRIBUTES
     ***********************************************************************************************************/
    /**
     * Logger
     */
    public static final Logger mLogger = Logger.getLogger(EezyTraceFragmentActivity.class);
    /**
     * Session
     */
    protected SessionApplication mSession;
    /**
     * Boolean is on pause
     */
    protected boolean mIsOnPause = false;
    /**
     * Header bar
     */
    protected EezyHeaderBarView mHeaderBarView;

    /************************************************************************************************************
     * METHODS
     ***********************************************************************************************************/

    /**
     * Gets the layout resource id of this activity
     */
    @LayoutRes
    protected abstract int getLayoutResourceId();

    /**
     * Init headerBar
     */
    protected abstract void initHeaderBar() throws PlatformException;

    /**
     * Gets the id of HeaderBarView
     */
    protected abstract Integer getHeaderBarResourceId();

    /**
     * Init the UI
     */
    protected abstract void initUI() throws PlatformException;

    /**
     * Listener when an error occurs
     */
    protected abstract void actionOnError();

    /****************
     * ACTIVITY LIFECYCLE
     ***************/
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Small screens are locked to portrait before super.onCreate runs, ahead of any view being
        // built; big screens keep the orientation they are given.
        if (!UIHelper.isBigScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        try {
            // A SessionException thrown here or later in the block is caught below and only logged
            // at debug level, leaving the activity open.
            mSession = SessionApplication.getInstance();
            setContentView(getLayoutResourceId());

            //Hide the navigation bar (immersive sticky mode)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            // initUI runs after setContentView, so a subclass's findViewById calls resolve against
            // this layout, and it runs before the header bar is set up.
            initUI();

            Integer headerBarId = getHeaderBarResourceId();
            // A null id means the subclass has no header bar; mHeaderBarView then stays null and
            // getEezyHeaderBarView returns null.
            if(headerBarId != null) {
                mHeaderBarView = (EezyHeaderBarView) findViewById(headerBarId);
                mHeaderBarView.setVisibility(View.VISIBLE);
                initHeaderBar();
            }

            // Registration comes last, so it is skipped if any earlier hook throws; onResume adds
            // the listener when it is missing.
            initServiceNotification();
        } catch (SessionException e) {
            mLogger.debug(e.getMessage(), e);
        } catch (PlatformException e) {
            // A PlatformException from a hook such as initUI or initHeaderBar is logged as a
            // global error, and the subclass decides what to do through actionOnError.
            mLogger.error(getApplicationContext(), getString(R.string.error_global), e);
            actionOnError();
        } catch (Exception e) {
            // Any other exception is wrapped as STANDARD_EXCEPTION for logging, then the user is
            // sent to the users screen and this activity finishes.
            mLogger.error(getApplicationContext(), getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION, getString(R.string.error_global), e));
            startActivity(IntentHelper.getUsersIntent(EezyTraceFragmentActivity.this, false));
            finish();
        }
    }

    /**
     * Pause listener
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Nothing in this class sets mIsOnPause back to false.
        mIsOnPause = true;
        //remove listener from Service
        ServiceNotification.getInstance().removeListener(this);
    }

    /**
     * Restart listener
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mSession.checkValiditySession(this);
    }

    /**
     * Resume listener
     */
    @Override
    protected void onResume() {
        super.onResume();

        mSession.checkValiditySession(this);

        // check if already exists in the listener list of ServiceNotification
        if(!ServiceNotification.getInstance().isAlreadyListener(this)) {
            // Skipped when the activity is already registered, as on the first resume right after
            // onCreate, so no duplicate entry is added.
            initServiceNotificationByDefault();
        }
    }

    /****************
     * EVENT FOR HEADER BAR
     ***************/
    /**
     * Event user button
     */
    protected View.OnClickListener mExitUserClickedHandler = new View.OnClickListener() {
        // Opens the users screen and finishes this activity, so pressing back there does not
        // return here.
        public void onClick(View v) {
            startActivity(IntentHelper.getUsersIntent(EezyTraceFragmentActivity.this, false));
            finish();
        }
    };

    /**
     * Event section button
     */
    protected View.OnClickListener mExitSectionClickedHandler = new View.OnClickListener() {
        // Same as the users handler, but it opens the sections screen instead.
        public void onClick(View v) {
            startActivity(IntentHelper.getSectionsIntent(EezyTraceFragmentActivity.this, false));
            finish();
        }
    };

    /**
     * Event alert button
     */
    protected View.OnClickListener mAlertClickedHandler = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    /****************
     * INOTIFICATION METHODS
     ***************/
    /**
     * Gets the EezyTrace HeaderBar view.
     *
     * @return the EezyTrace HeaderBar view.
     */
    @Override
    public EezyHeaderBarView getEezyHeaderBarView() {
        return mHeaderBarView;
    }

    /**
     * Init ServiceNotification associated to this class
     */
    @Override
    public void initServiceNotification() {
        // Subclasses may override this to register in another way; the default uses the same
        // private helper that onResume calls.
        initServiceNotificationByDefault();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshNotification() {
        // DO NOTHING
    }

    /**
     * Adds the notification listener of Service with the current class.
     */
    private void initServiceNotificationByDefault() {
        ServiceNotification.getInstance().addListener(this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the hardware back button does nothing here;
        // users leave through the header bar handlers instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }
}
