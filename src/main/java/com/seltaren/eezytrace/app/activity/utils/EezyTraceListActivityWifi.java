/*
 * Base list screen that, when its UI is built, logs out the session, shows the tablet's last
 * synchronization date and the number of records waiting to be synchronized, and warns when the
 * tablet is inactive. On the sections and users screens, each resume starts a wifi test thread
 * whose messages reach a static handler that recolors a connection light; pausing detaches that
 * handler and drops the thread. Taps open dialogs for synchronization or parameter update, wifi
 * settings and tablet details. When a sync dialog reports it is done, the pending count is
 * refreshed. initUI depends on checkIfTabletIsActive filling mTablet before it falls back to a
 * lookup by serial number.
 */
package com.seltaren.eezytrace.app.activity.utils;

import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.SectionsActivity;
import com.seltaren.eezytrace.app.activity.UsersActivity;
import com.seltaren.eezytrace.app.asynctask.WifiTestThread;
import com.seltaren.eezytrace.app.dialog.InformationTabletDialog;
import com.seltaren.eezytrace.app.fragment.dialog.SyncOrUpdateDialog;
import com.seltaren.eezytrace.app.fragment.dialog.WifiConnectionDialog;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.common.enums.EnumWifiStates;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.productTracking.ProductTrackingDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.receiver.SynchronizerReceiver;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Each SyncOrUpdateDialog opened here gets this activity as its listener, so onSynchronizeDone
 * recomputes and shows the pending count.
 */
public abstract class EezyTraceListActivityWifi extends EezyTraceListActivity implements SynchronizerReceiver.OnSynchronizeDoneListener{

    /**
     * The tablet record
     */
    protected Tablet mTablet;

    /**
     * Number of records to synchronize
     */
    protected long mToSync;

    /**
     * Date formatter for synchronization display
     */
    private SimpleDateFormat mSimpleDateFormat;

    /**
     * Last synchronization date.
     */
    private TextView mUpdateDate;

    /**
     * Number of records to synchronize.
     */
    private TextView mRecordsToSync;
    /**
     * Indicates if the tablet is active
     */
    protected boolean isActiveTablet;
    /**
     * Wifi connection light
     */
    private TextView mConnectionWifiLight;

    /**
     * Site URL
     */
    private String mSiteURL;

    /**
     * Tablet Code
     */
    private String mCodeTablet;

    /**
     * Wifi Thread
     */
    private WifiTestThread wifiTestThread;

    /**
     * Wifi Connection Dialog
     */
    private WifiConnectionDialog wifiConnectionDialog;

    /**
     * Handler
     */
    private final ActivityWifiHandler mHandler = new ActivityWifiHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Small screens are locked to portrait, and the request is made before super.onCreate
        // runs.
        if(!UIHelper.isBigScreen(this)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initUI() throws PlatformException {
        mSession.logout();

        mSimpleDateFormat = new SimpleDateFormat(getString(R.string.sync_date_format), Locale.getDefault());

        mUpdateDate = (TextView) findViewById(R.id.updateDateAppli);
        mRecordsToSync = (TextView) findViewById(R.id.numberRecordsToSync);

        // This must run before the date display, because it sets mTablet and isActiveTablet, which
        // the following lines read.
        checkIfTabletIsActive();
        // The "-" placeholder stays when there is no tablet or it has never been synchronized.
        String lastSync =  "-";
        if(mTablet != null && mTablet.getLastSynchronizationDate() != null){
            lastSync = mSimpleDateFormat.format(mTablet.getLastSynchronizationDate());
        }
        mUpdateDate.setText(lastSync);
        mUpdateDate.setOnTouchListener(multiTapsTouchListener);

        mToSync = 0;

        // If the session has no tablet, the stored tablet code is used to look it up by serial
        // number; if that also finds nothing, the count stays 0.
        if(mTablet == null) {
        	mCodeTablet = new SessionApplication().getTabletCode(getApplicationContext());

        	mTablet = TabletDAO.getInstance().findBySerialNumber(mCodeTablet);
        }

        if (mTablet != null) {
            refreshRecordCount();
        }
        mRecordsToSync.setText(String.valueOf(mToSync));
        mRecordsToSync.setOnClickListener(OnRefreshCountOfRecordsToSyncClickListener);

        // isActiveTablet starts as true in checkIfTabletIsActive, so this dialog appears only when
        // a tablet was found and both checks reported it inactive.
        if(!isActiveTablet){
            showInactiveTabletDialog();
        }
    }

    /**
     * Refreshes the number of records waiting for synchronization.
     * 
     * @throws PlatformException
     */
    private void refreshRecordCount() throws PlatformException {
        // The total is the sum of two DAO counts, for example 3 unsynchronized records plus 2
        // product trackings shows 5; only the first count is limited to this tablet.
        mToSync = RecordDAO.getInstance().countNotSynchronized(mTablet);
        mToSync += ProductTrackingDAO.getInstance().countToSynchronize();
    }

    /**********************************************************
                onClickListener OnRefreshCountOfRecordsToSyncClickListener 
    **********************************************************/
    private View.OnClickListener OnRefreshCountOfRecordsToSyncClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View pView) {
            // The count itself is not refreshed here: the dialog opens in sync mode, and the label
            // changes only once onSynchronizeDone is called.
            Toast.makeText(EezyTraceListActivityWifi.this, "Start update of records number", Toast.LENGTH_LONG).show();
            
            displaySyncOrUpdateDialog(false);
        }
    };

    /**
     * Class used to handle multiple taps
     */ 
    View.OnTouchListener multiTapsTouchListener = new View.OnTouchListener() {
        Handler handler = new Handler();
        // These counters live in the single listener instance, so they carry over between
        // successive taps on the date label.
        int numberOfTaps = 0;
        long lastTapTimeMs = 0;
        long touchDownMs = 0;
        int NUMBER_OF_TAPS = 5;
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownMs = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacksAndMessages(null);
                
                // A tap joins the current run only if its press starts within the double-tap
                // timeout after the previous release. With a 300 ms timeout and a release at 1000,
                // a press at 1200 gives 200 < 300 and extends the run, while a press at 1400
                // resets it to 1.
                if (numberOfTaps > 0
                        && touchDownMs - lastTapTimeMs < ViewConfiguration.getDoubleTapTimeout()) {
                    numberOfTaps += 1;
                } else {
                    numberOfTaps = 1;
                }

                lastTapTimeMs = System.currentTimeMillis();

                // The fifth tap in a run opens the dialog in update mode, and the reset to 0 makes
                // the next tap start a new run.
                if (numberOfTaps == NUMBER_OF_TAPS) {
                    // enough taps: open the update dialog
                    displaySyncOrUpdateDialog(true);
                    
                    numberOfTaps = 0;
                }

                break;
            }
            // Every event is consumed; returning false on ACTION_DOWN would stop the view from
            // receiving the ACTION_UP that counts the tap.
            return true;
        }
    };
    
    /**
     * Shows the synchronization or update dialog.
     *
     * @param pUpdate If true, update parameters of the tablet.
     */
    private void displaySyncOrUpdateDialog(boolean pUpdate) {
        SyncOrUpdateDialog fDialog = new SyncOrUpdateDialog();
        fDialog.setOnSynchronizeDoneListener(this);
        fDialog.setUpdateParams(pUpdate);
        // The dialog cannot be dismissed with back or an outside touch, so it closes only through
        // its own controls.
        fDialog.setCancelable(false);
        fDialog.show(getFragmentManager(), "SyncOrUpdateDialog");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is detached first, so the old thread no longer delivers states to this
        // activity; footerInit creates a fresh thread on the next resume.
        if(wifiTestThread != null){
            wifiTestThread.setHandler(null);
            wifiTestThread = null;
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only these two subclasses build the wifi footer; other subclasses never set
        // mConnectionWifiLight or wifiConnectionDialog.
        if (this instanceof SectionsActivity || this instanceof UsersActivity) {
            footerInit();
        }
    }

    /**
     * Initialisation of Wifi connection
     */
    private void footerInit(){

        mConnectionWifiLight = (TextView) findViewById(R.id.connectionWifiLight);
        TextView mConnectionWifiText = (TextView) findViewById(R.id.connectionWifiText);
        mSiteURL = getApplication().getResources().getString(R.string.SiteURL);

        // The light's background must be a GradientDrawable, or this cast throws.
        GradientDrawable shape = (GradientDrawable) mConnectionWifiLight.getBackground();

        shape.setColor(getResources().getColor(R.color.wifi_disactivated));

        // A new thread is created on each resume. Its handler is attached before start so that its
        // first reported state can reach the light.
        wifiTestThread = new WifiTestThread(this);
        wifiTestThread.setHandler(mHandler);

        setShapeColor(EnumWifiStates.DISACTIVATED);

        wifiTestThread.start();

        // This single instance is reused by displayWifiConnectionDialog, which therefore needs
        // footerInit to have run first.
        wifiConnectionDialog = new WifiConnectionDialog();

        mConnectionWifiLight.setOnClickListener(mBtnWifiClickListener);
        mConnectionWifiText.setOnClickListener(mBtnWifiClickListener);

    }

    /**
     * Display dialog with Wifi parameters
     */
    protected void displayWifiConnectionDialog()
    {
        FragmentManager fm = getFragmentManager();

        Bundle bundle = new Bundle();
        // The dialog receives the site URL under the key "SiteURL".
        bundle.putString("SiteURL",mSiteURL);
        wifiConnectionDialog.setArguments(bundle);
        wifiConnectionDialog.setRetainInstance(true);
        // States the dialog reports back recolor the same light that the test thread drives.
        wifiConnectionDialog.setWifiListener(mWifiListener);
        wifiConnectionDialog.show(fm, "WifiConnectionDialog");
    }

    /**********************************************************
                onClickListener mBtnWifiClickListener 
    **********************************************************/
    private View.OnClickListener mBtnWifiClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View pView) {
            displayWifiConnectionDialog();
        }
    };

    /**********************************************************
                 Wifi Listener
    **********************************************************/

    private final WifiConnectionDialog.WifiConnectionListener mWifiListener = new WifiConnectionDialog.WifiConnectionListener() {

        @Override
        public void onReturnState(EnumWifiStates state) {

            setShapeColor(state);
        }
    };

    /**
     * Handler updating the wifi light from connection status messages
     */
    private static class ActivityWifiHandler extends Handler
    {

        /**
         * A weak reference keeps the handler from holding on to the activity; messages that arrive
         * after the activity has been collected are ignored.
         */
        private final WeakReference<EezyTraceListActivityWifi> mActivity;

        public ActivityWifiHandler(EezyTraceListActivityWifi activity)
        {
            this.mActivity = new WeakReference<EezyTraceListActivityWifi>(activity);

        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            EezyTraceListActivityWifi activity = mActivity.get();
            
            if (activity != null)
            {
                // msg.obj is cast to EnumWifiStates; a null obj leaves the light unchanged,
                // because setShapeColor ignores null.
                EnumWifiStates tmpWifiInfos = (EnumWifiStates) msg.obj;

                activity.setShapeColor(tmpWifiInfos);

            }
        }
    }

    /**********************************************************
                setShapeColor
    **********************************************************/
    private void setShapeColor(EnumWifiStates states)
    {
        if (states != null)
        {
            GradientDrawable shape = (GradientDrawable) mConnectionWifiLight.getBackground();

            // RESPONSE_200 gives the connected color, DISACTIVATED and NOT_AVAILABLE give the
            // deactivated color, and any other state means wifi is on but the site was not
            // reached.
            switch (states)
            {
                case RESPONSE_200:
                    shape.setColor(getResources().getColor(R.color.wifi_activated_connected));
                    break;
                case DISACTIVATED:
                case NOT_AVAILABLE:
                    shape.setColor(getResources().getColor(R.color.wifi_disactivated));
                    break;
                default:
                    shape.setColor(getResources().getColor(R.color.wifi_activated_not_connected));
                    break;
            }

        }
    }


    protected View.OnClickListener mHelpClickedHandler = new View.OnClickListener() {

        @Override
        public void onClick(View view) {


            FragmentManager fragmentManager = getFragmentManager();

            InformationTabletDialog dialog = new InformationTabletDialog();

            // This default text is shown unchanged when no tablet code is stored or the code is
            // empty.
            StringBuilder tabletBuilder = new StringBuilder(getString(R.string.tablet_details_no_information));

            EezyTraceApplication appli = (EezyTraceApplication) getApplication();

            mCodeTablet = mSession.getTabletCode(getApplicationContext());

            if(mCodeTablet != null && !mCodeTablet.isEmpty()){

                try {
                    // The details come from the SessionApplication tablet, not from mTablet.
                    Tablet tab = SessionApplication.getInstance().getTablet();
                    tabletBuilder = new StringBuilder();
                    tabletBuilder.append(getString(R.string.tablet_details_client, tab.getSite().getClient().getCode(),tab.getSite().getClient().getName()));
                    // Entries are separated with "<br>" tags inside one string passed to
                    // setTextInfo.
                    tabletBuilder.append("<br>");
                    tabletBuilder.append(getString(R.string.tablet_details_site, tab.getSite().getCode(),tab.getSite().getName()));
                    tabletBuilder.append("<br>");
                    tabletBuilder.append(getString(R.string.tablet_details_tablet, tab.getSerialNumber()));
                    tabletBuilder.append("<br>");
                    // This is the mToSync value from the last refresh; it is not recomputed here.
                    tabletBuilder.append(getString(R.string.tablet_details_wait_to_synchronize, mToSync));
                    tabletBuilder.append("<br>");

                    // If the package is not found, the lines already appended are kept and only
                    // the version line is left out.
                    PackageInfo pInfo = EezyTraceListActivityWifi.this.getPackageManager().getPackageInfo(appli.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS);

                    String version = pInfo.versionName;

                    tabletBuilder.append(getString(R.string.tablet_details_version, version));
                } catch (PackageManager.NameNotFoundException nnfe) {
                    // No matter, go to next step
                }

            }
            dialog.setTextInfo(tabletBuilder.toString());
            dialog.show(fragmentManager, "InformationTabletDialog");

        }
    };

    /**
     * Shows a popup dialog to say that the access is invalidated
     */
    protected void showInactiveTabletDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        InformationTabletDialog dialog = new InformationTabletDialog();
        dialog.setTextInfo(getString(R.string.tablet_inactive_message));
        dialog.show(fragmentManager, "TabletInactiveDialog");
    }

    /**
     * Checks if the tablet is active.
     * @throws PlatformException
     */
    protected void checkIfTabletIsActive() throws PlatformException {
        // With no tablet in the session, the tablet counts as active.
        isActiveTablet = true;
        mTablet = SessionApplication.getInstance().getTablet();
        if(mTablet != null){
            isActiveTablet = mTablet.isActive();
            mLogger.info("The tablet is active : " + isActiveTablet);
            if(!isActiveTablet){
                // re-read the tablet from the database
                mTablet = TabletDAO.getInstance().findBySerialNumber(mTablet.getSerialNumber());
                isActiveTablet = mTablet.isActive();
            }
        }
    }

    @Override
    public void onSynchronizeDone() {
        try {
            // If counting throws, the label and toast are skipped, the error is logged and the
            // previous count stays on screen.
            refreshRecordCount();
            mRecordsToSync.setText(String.valueOf(mToSync));
            Toast.makeText(this, "Number of records updated", Toast.LENGTH_LONG).show();
        } catch (PlatformException e) {
            mLogger.error(this, "Error while refreshing count of records to sync", e);
        }
    }
}
