package com.seltaren.eezytrace.app.activity.utils;

import android.app.ListActivity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.seltaren.eezyandroidlib.activities.widget.EezyHeaderBarView;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.SessionException;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.service.alerts.ServiceNotification;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

/**
 * <p>
 * EezyTrace base List activity
 * </p>
 */
public abstract class EezyTraceListActivity extends ListActivity implements ServiceNotification.INotification {

    /************************************************************************************************************
     * ATTRIBUTES
     ***********************************************************************************************************/
    /**
     * Logger
     */
    protected static final Logger mLogger = Logger.getLogger(EezyTraceListActivity.class);
    /**
     * The list adapter associated with the list activity
     */
    protected EezyTraceAdapter mAdapter;
    /**
     * sessionApplication
     */
    protected SessionApplication mSession;
    /**
     * Footer bar
     */
    protected FooterBar mFooterBar;
    /**
     * Boolean is on pause
     */
    protected boolean mIsOnPause = false;
    /**
     * No more scroll in the list view
     */
    protected static boolean noMoreScroll = false;
    /**
     * Header bar
     */
    protected EezyHeaderBarView mHeaderBarView;
    /**
     * Offset
     */
    protected long mOffset;
    /**
     * SwipyRefreshLayout
     */
    protected SwipyRefreshLayout mSwipyRefreshLayout;
    /**
     * Indicate this activity must load more elements in the adapter else ignore the load
     */
    protected boolean mLoadElements = true;

    /************************************************************************************************************
     * METHODS
     ***********************************************************************************************************/

    /**
     * Gets the layout resource id of this activity
     */
    @LayoutRes
    protected abstract int getLayoutResourceId();

    /**
     * Reload the list on resume
     */
    protected abstract void reloadOnResume() throws PlatformException;

    /**
     * Gets the SwipeRefreshLayout id of this activity
     */
    @Nullable
    @IdRes
    protected abstract Integer getAnimationRefreshListId();

    /**
     * Gets the layout id displayed in each row of the listing.
     *
     * @return the layout id for each row of the listing
     */
    @LayoutRes
    protected abstract int getItemLayoutId();

    /**
     * Init the title of the headerBar
     */
    protected abstract void initTitleHeaderBar() throws com.seltaren.eezyandroidlib.exception.PlatformException;

    /**
     * Init headerBar
     */
    protected abstract void initHeaderBar() throws PlatformException;

    /**
     * Gets the id of HeaderBarView
     */
    protected abstract Integer getHeaderBarResourceId();

    /**
     * Init footerBar
     */
    protected abstract void initFooterBar() throws PlatformException;

    /**
     * Displays or not the footer bar
     *
     * @return true:to display a footerBar otherwise false
     */
    protected abstract boolean showFooterBar();

    /**
     * Init the UI
     */
    protected abstract void initUI() throws PlatformException;

    /**
     * Listener when an error occurs
     */
    protected abstract void actionOnError();

    /**
     * Creates an adapter for the listing.
     *
     * @return the list adapter for the listing
     */
    protected abstract EezyTraceAdapter createListAdapter() throws PlatformException;

    /**
     * Loads the elements of the listing.
     *
     * @throws IllegalStateException if an error occurs during load of elements
     */
    protected abstract void loadElements() throws IllegalStateException;

    /****************
     * ACTIVITY LIFECYCLE
     ***************/
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Same orientation lock as the other base activities, applied before super.onCreate.
        if (!UIHelper.isBigScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        try {
            // The paging offset restarts at 0 for each new instance.
            mOffset = 0;
            mSession = SessionApplication.getInstance();
            setContentView(getLayoutResourceId());

            //Hide the navigation bar (immersive sticky mode)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            if (getAnimationRefreshListId() != null) {
                // The refresh layout is optional; a null id skips it.
                mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(getAnimationRefreshListId());

                mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh(SwipyRefreshLayoutDirection direction) {
                        // The gesture loads nothing here; the spinner simply stops after 2000 ms.
                        // The Handler runs on the UI thread, so runOnUiThread executes at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSwipyRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        }, 2000);
                    }
                });
            }

            initUI();

            // initTitleHeaderBar throws the library's own PlatformException type. That type is not
            // caught by the PlatformException branch below but by the generic one, which leads to
            // the users screen.
            initTitleHeaderBar();

            Integer headerBarId = getHeaderBarResourceId();
            if(headerBarId != null) {
                mHeaderBarView = (EezyHeaderBarView) findViewById(headerBarId);

                // A missing view is tolerated here, and the header setup is skipped.
                if (mHeaderBarView != null) {
                    mHeaderBarView.setVisibility(View.VISIBLE);
                    initHeaderBar();
                }
            }

            initServiceNotification();

            // The footer is initialised only when the subclass asks for it.
            if (showFooterBar()) {
                initFooterBar();
            }

            try {
                // An adapter failure is only logged, leaving the list empty. A null adapter skips
                // loadElements.
                mAdapter = createListAdapter();

                if (mAdapter != null) {
                    setListAdapter(mAdapter);
                    loadElements();
                }

            } catch (PlatformException e) {
                mLogger.error(getApplicationContext(), "Error during creation adapter for list activity", e);
            }
        } catch (SessionException e) {
            // A session failure is only logged, and the activity stays open.
            mLogger.debug(e.getMessage());
        } catch (PlatformException e) {
            mLogger.error(getApplicationContext(), getString(R.string.error_global), e);
            actionOnError();
        } catch (Exception e) {
            // Any other failure, including runtime errors from loadElements, sends the user to the
            // users screen.
            mLogger.error(getApplicationContext(), getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION, getString(R.string.error_global), e));
            startActivity(IntentHelper.getUsersIntent(EezyTraceListActivity.this, false));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsOnPause = true;
        //remove listener from Service
        ServiceNotification.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        try {
            // super.onResume must run before any early exit. A failed reload is only logged, and
            // the listener is still registered.
            super.onResume();

            mSession.checkValiditySession(this);

            // The list reloads on every resume, including the first one right after onCreate.
            reloadOnResume();
        } catch (PlatformException e) {
            mLogger.debug(e.getMessage());
        }


        // check if already exists in the listener list of ServiceNotification
        if (!ServiceNotification.getInstance().isAlreadyListener(this)) {
            // onPause removes the listener, so it is added back here. The check avoids a second
            // entry after onCreate.
            initServiceNotificationByDefault();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mSession.checkValiditySession(this);
    }

    /**
     * Destroy listener
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // noMoreScroll is static and shared by every list activity, so destroying any one of them
        // resets it for all.
        noMoreScroll = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the offset of the listing
     *
     * @param mOffset the offset of the listing
     */
    public void setOffset(final Long mOffset) {
        // Auto-unboxing means a null argument throws NullPointerException.
        this.mOffset = mOffset;
    }

    /**
     * Indicates this activity must load more elements in the adapter else ignore the load
     *
     * @param mLoadElements true if this activity must load more elements otherwise false
     */
    public void setLoadElements(boolean mLoadElements) {
        // Also stops the refresh spinner, so a finished load hides the indicator before the 2000
        // ms timeout.
        this.mLoadElements = mLoadElements;

        if (mSwipyRefreshLayout != null) {
            mSwipyRefreshLayout.setRefreshing(false);
        }
    }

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
}
