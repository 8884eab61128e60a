package com.seltaren.eezytrace.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.request.target.ViewTarget;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.actor.alerts.CheckConditionsActor;
import com.seltaren.eezytrace.app.actor.alerts.GenerateNotificationsActor;
import com.seltaren.eezytrace.app.actor.alerts.ShowNotificationsActor;
import com.seltaren.eezytrace.app.actor.todo.GenerateTodoEventActor;
import com.seltaren.eezytrace.common.enums.todo.EnumModifyTodo;
import com.seltaren.eezytrace.common.exception.InterceptExceptionHandler;
import com.seltaren.eezytrace.common.exception.UrlException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.helper.MultiProductFlavorsHelper;
import com.seltaren.eezytrace.helper.NetworkHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.receiver.NetworkReceiver;
import com.seltaren.eezytrace.receiver.ScreenReceiver;
import com.seltaren.eezytrace.service.IService;
import com.seltaren.eezytrace.service.ServiceHttp;
import com.seltaren.eezytrace.service.intent.AlertsIntentService;
import com.seltaren.eezytrace.service.intent.DownloadService;
import com.seltaren.eezytrace.service.intent.SynchronizerService;
import com.seltaren.eezytrace.service.intent.TodoIntentService;
import com.seltaren.eezytrace.service.intent.UpdateService;
import com.seltaren.eezytrace.service.intent.UploadService;
import com.seltaren.eezytrace.service.intertabletsynchroservice.DiscoveryService;
import com.seltaren.eezytrace.service.intertabletsynchroservice.TabletSynchronizationService;
import com.seltaren.eezytrace.service.remote.RemoteService;
import com.seltaren.eezytrace.service.server.exponentialBackoff.ExponentialBackOffValue;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

/**
 * Registers itself as the activity lifecycle listener in onCreate, so the callbacks at the end of
 * the class keep mCurrentActivity up to date.
 */
public class EezyTraceApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks
{


    /**
     * Set at the very start of onCreate, so getInstance returns null only before the process has
     * created the application.
     */
    private static EezyTraceApplication mInstance;
    private static Logger mLogger;
    /**
     * Read from a resource once in onCreate; cancelServices checks the same value, so the remote
     * alarm is cancelled only when it could have been scheduled.
     */
    private static boolean REMOTE_SERVICE_ENABLED = false;
    /**
     * Retry counter passed to the back-off delay; it starts at 1 and setRequest puts it back to 1
     * once the delay would exceed the back-off maximum.
     */
    public int request = 1;

    private Context mContext;
    private IService mHttpService;
    private CheckConditionsActor mCheckConditionsActor;
    private GenerateNotificationsActor mGenerateNotificationsActor;
    private ShowNotificationsActor mShowNotificationsActor;
    private GenerateTodoEventActor mGenerateTodoEventActor;
    private TabletSynchronizationService mTabletSynchronizationService;
    /**
     * Holds only what setIsOnlineAndConnectedToServer last stored; it is false until that setter
     * is first called.
     */
    private boolean mIsOnlineAndConnectedToServer;
    /**
     * Most recently created, started or resumed activity, or null when that activity has been
     * stopped or destroyed.
     */
    private Activity mCurrentActivity;

    /**
     * Base intervals in milliseconds, loaded from integer resources in attachBaseContext, for the
     * repeating alarms and as the starting point of the back-off delays.
     */
    public long timeBetweenTwoSynchronization;
    public long timeBetweenTwoDownload;
    public long timeBetweenTwoUpload;
    public long timeBetweenTwoUpdate;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context has to be attached before getResources can work, and MultiDex must be
        // installed before classes from secondary dex files are loaded, so both come before the
        // resource reads.
        super.attachBaseContext(base);
        MultiDex.install(this);
        /*** Load times request for exponential back off service ***/
        this.timeBetweenTwoSynchronization = getResources().getInteger(R.integer.timeBetweenTwoSynchronization);
        this.timeBetweenTwoDownload = getResources().getInteger(R.integer.timeBetweenTwoDownload);
        this.timeBetweenTwoUpload = getResources().getInteger(R.integer.timeBetweenTwoUpload);
        this.timeBetweenTwoUpdate = getResources().getInteger(R.integer.timeBetweenTwoUpdate);
    }

    public static EezyTraceApplication getInstance()
    {
        return mInstance;
    }

    @Override
    public void onCreate()
    {
        // Assigned before super.onCreate so that anything reached during start-up can already use
        // getInstance.
        mInstance = this;
        super.onCreate();

        // Cached here so startServices and cancelServices agree on whether the remote service
        // alarm exists.
        REMOTE_SERVICE_ENABLED = remoteServiceEnabled();

        // Must be assigned before the next lines, because getLogLevel and logInFile read resources
        // through mContext and would throw a NullPointerException if it were still null.
        mContext = this;
        // The library logger settings are filled in before Logger.getLogger, so the logger created
        // below is made after level, file flag, directory and file name are set.
        com.seltaren.eezyandroidlib.log.Logger.LEVEL = getLogLevel();
        com.seltaren.eezyandroidlib.log.Logger.LOG_IN_FILE = logInFile();
        com.seltaren.eezyandroidlib.log.Logger.LOG_DIR = MultiProductFlavorsHelper.getDirectory();
        com.seltaren.eezyandroidlib.log.Logger.LOG_FILE = MultiProductFlavorsHelper.getLogFile();

        String mSiteURL = getResources().getString(R.string.SiteURL);
        String mApiURI = getResources().getString(R.string.ApiURI);
        mLogger = Logger.getLogger(EezyTraceApplication.class);

        // Glide requires a custom tag id to be set before any image load, so that it does not
        // clash with view tags the app sets itself.
        ViewTarget.setTagId(R.id.glide_tag);

        // The database is initialised before the session step below, which can throw
        // DatabaseException.
        DatabaseManager.init(getApplicationContext());

        // To handle unhandled exceptions
        InterceptExceptionHandler myHandler = new InterceptExceptionHandler(this);
        // From here on, any uncaught exception on a thread with no handler of its own goes to
        // InterceptExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);

        try
        {
            // A failure is only logged, so the application still starts with whatever session data
            // could be loaded.
            SessionApplication.getInstance().initSessionData();
        }
        catch (DatabaseException e)
        {
            mLogger.error(this, "Error during init session.", e);
        }

        try
        {
            // If the URLs are rejected, mHttpService stays null and getService returns null for
            // the rest of the process.
            mHttpService = new ServiceHttp(this, mSiteURL, mApiURI);
        }
        catch (UrlException e)
        {
            mLogger.error("Impossible to init servicehttp.", e);
        }

        /**
         * ACTORS
         */
        startTodoActor();

        // Must run for onActivity* callbacks to arrive; without it getCurrentActivity would always
        // return null.
        registerActivityLifecycleCallbacks(this);
        /**
         * fin ACTORS
         */

        startNetworkReceiver();
    }

    public void startTodoService(HashMap<Long, Set<EnumModifyTodo>> modifytodos)
    {
        startTodoActor();

        // 2000 ms delay: if called at 10:00:00.000 the alarm is set for 10:00:02.000 wall-clock
        // time.
        startTodoIntentService(2000, modifytodos);
    }

    public void startTodoActor()
    {
        // A Thread cannot be started twice, so a dead actor is replaced by a new instance instead
        // of being restarted.
        if(mGenerateTodoEventActor == null || !mGenerateTodoEventActor.isAlive())
        {
            mGenerateTodoEventActor = new GenerateTodoEventActor();
            mGenerateTodoEventActor.setName("GenerateTodoEventActor");
            mGenerateTodoEventActor.start();
        }
    }

    public void startTodoIntentService(int nextRunMillis)
    {
        startTodoIntentService(nextRunMillis, null);
    }

    public void startTodoIntentService(int nextRunMillis, HashMap<Long, Set<EnumModifyTodo>> modifytodos)
    {
        Intent todoIntent = new Intent(this, TodoIntentService.class);

        if (modifytodos != null && !modifytodos.isEmpty())
        {
            todoIntent.putExtra("TODO_MODIFY", modifytodos);
        }

        PendingIntent pendingIntent = PendingIntent.getService(this, 0, todoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Adds to the current wall-clock time; with nextRunMillis 0 the alarm is due at once.
        calendar.add(Calendar.MILLISECOND, nextRunMillis);

        mLogger.info(":::: NEXT LAUNCH TODO CRON : " + calendar.getTime().toString() + " ::::");

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public void stopTodoIntentService()
    {
        mLogger.info(":::: STOP TODO CRON ::::");

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent todoIntent = new Intent(this, TodoIntentService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, todoIntent, 0);

        // Cancelling the alarm stops future runs, and cancelling the PendingIntent itself makes a
        // later getService call build a fresh one.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    public void startAlertsService()
    {
        startAlertsActor();

        startAlertsIntentService(2000);
    }

    /**
     * Ensures the Check, Generate and Show actors are alive and linked in that order, restarting
     * only those that died and re-linking the live ones to any new instance downstream.
     */
    public void startAlertsActor(){

        boolean showNotificationNewInstance = false, generateNotificationNewInstance = false;

        if(mShowNotificationsActor == null || !mShowNotificationsActor.isAlive())
        {
            mShowNotificationsActor = new ShowNotificationsActor(this);
            mShowNotificationsActor.setName("ShowNotificationsActor");
            mShowNotificationsActor.start();

            showNotificationNewInstance = true;
        }

        // The Show actor is created first, so a new Generate actor is always built with the
        // current Show instance.
        if (mGenerateNotificationsActor == null || !mGenerateNotificationsActor.isAlive())
        {
            mGenerateNotificationsActor = new GenerateNotificationsActor(mShowNotificationsActor);
            mGenerateNotificationsActor.setName("GenerateNotificationsActor");
            mGenerateNotificationsActor.start();

            generateNotificationNewInstance = true;
        }
        else if(showNotificationNewInstance)
        {
            // Generate is still alive but Show was replaced, so the old link would point at a dead
            // thread; for example, if only Show died, Generate is re-linked here and Check is left
            // untouched.
            mGenerateNotificationsActor.setShowNotificationsActor(mShowNotificationsActor);
        }


        // A new Check actor is built with the current Generate actor, so it needs no re-linking.
        if(mCheckConditionsActor == null || !mCheckConditionsActor.isAlive()){
            mCheckConditionsActor = new CheckConditionsActor(mGenerateNotificationsActor);
            mCheckConditionsActor.setName("CheckConditionsActor");
            mCheckConditionsActor.start();
        }
        else
        {
            // Re-link only when Generate was replaced; otherwise Check already points at the live
            // instance.
            if(generateNotificationNewInstance)
            {
                mCheckConditionsActor.setGenerateNotificationsActor(mGenerateNotificationsActor);
            }
        }
    }

    public void startAlertsIntentService(int nextRunMillis)
    {
        Intent alertsIntent = new Intent(this, AlertsIntentService.class);
        // Flags 0 reuse the existing PendingIntent when there is one, so repeated calls replace
        // the pending alarm and do not stack.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, alertsIntent, 0);

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.add(Calendar.MILLISECOND, nextRunMillis);

        mLogger.info("========= NEXT LAUNCH ALERTS CRON : " + calendar.getTime().toString() + " =========");

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public void stopAlertsIntentService()
    {
        mLogger.info("========= STOP ALERTS CRON =========");

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent alertsIntent = new Intent(this, AlertsIntentService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, alertsIntent, 0);

        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Prepares the inter-tablet sync service, then starts DiscoveryService on a repeating alarm
     * about every two minutes.
     */
    private void initInterTabletServer()
    {
        mTabletSynchronizationService = TabletSynchronizationService.getInstance();
        mTabletSynchronizationService.setmContext();
        mTabletSynchronizationService.init();

        mLogger.info("START interTabletService");

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Only the seconds field changes: at 14:05:40 the first trigger becomes 14:05:01, already
        // in the past, so the alarm goes off at once and then repeats.
        cal.set(Calendar.SECOND, 1);

        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent inter = getInterTabletService();
        // Inexact repeating, so the system may batch or shift each run around the 120000 ms
        // (two-minute) period.
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 120000L, inter);
    }

    public void startServicesAfterInit()
    {
        startAlertsService();
        startTodoService(null);
        initInterTabletServer();

        // screen ON - OFF
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        ScreenReceiver mReceiver = new ScreenReceiver();
        // Registered on the application context, so it stays active for the whole process rather
        // than for a single activity.
        registerReceiver(mReceiver, filter);

        startNetworkReceiver();
    }

    /**
     * The connectivity broadcast is delivered to every receiver registered here; each call adds
     * one more receiver instance.
     */
    private void startNetworkReceiver()
    {
        NetworkReceiver mReceiver = new NetworkReceiver();
        registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Schedules the synchronizer, download, upload and update services, and the remote service
     * when it is enabled, as repeating wake-up alarms using the intervals loaded in
     * attachBaseContext.
     */
    public void startServices()
    {
        mLogger.info("START All services");

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Synchronizer and download both start at second 30 of the current minute; if that time
        // has passed, the first run fires at once.
        cal.set(Calendar.SECOND, 30);


        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pintent = getSynchronizerPendingIntent();
        // Inexact repeating, so the system may move each run around timeBetweenTwoSynchronization
        // milliseconds.
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), timeBetweenTwoSynchronization, pintent);

        PendingIntent dintent = getDownloadPendingIntent();
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), timeBetweenTwoDownload, dintent);

        // Upload starts at second 2 of the current minute, for example 09:12:02 when called at
        // 09:12:45, which is in the past and so fires at once.
        cal.set(Calendar.SECOND, 2);
        PendingIntent pUploadIntent = getUploadPendingIntent();
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), timeBetweenTwoUpload, pUploadIntent);

        PendingIntent pUpdateIntent = getUpdatePendingIntent();

        //******** schedule update for the day after at 1.30 am
        Calendar startUpdate = Calendar.getInstance();

        startUpdate.setTimeInMillis(System.currentTimeMillis());

        // When the resource is false, the first update run moves to 01:30 the next day, keeping
        // the current seconds: from day 5 at 14:10:20 it becomes day 6 at 01:30:20.
        if (!getResources().getBoolean(R.bool.startUpdateWithApplication))
        {
            startUpdate.add(Calendar.DAY_OF_MONTH, 1);
            startUpdate.set(Calendar.HOUR_OF_DAY, 1);
            startUpdate.set(Calendar.MINUTE, 30);
        }

        // The period is read again from the resource rather than from timeBetweenTwoUpdate; both
        // come from the same integer resource.
        alarm.setInexactRepeating(
                AlarmManager.RTC_WAKEUP, startUpdate.getTimeInMillis(),
                getResources().getInteger(R.integer.timeBetweenTwoUpdate),
                pUpdateIntent
        );

        // Unlike the others this is an exact repeating alarm every five seconds, sharing the start
        // time of the upload alarm.
        if (REMOTE_SERVICE_ENABLED)
        {
            PendingIntent pRemoteServiceIntent = getRemoteServiceIntent();
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 5000L, pRemoteServiceIntent);
        }
    }

    /**
     * Cancels every alarm that startServices may have set, using the same PendingIntent getters,
     * and cancels the PendingIntents too.
     */
    public void cancelServices()
    {
        mLogger.info("CANCEL All services");
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);

        PendingIntent pintent = getSynchronizerPendingIntent();
        alarm.cancel(pintent);
        pintent.cancel();

        PendingIntent dintent = getDownloadPendingIntent();
        alarm.cancel(dintent);
        dintent.cancel();

        PendingIntent pUploadIntent = getUploadPendingIntent();
        alarm.cancel(pUploadIntent);
        pUploadIntent.cancel();

        PendingIntent pUpdateIntent = getUpdatePendingIntent();
        alarm.cancel(pUpdateIntent);
        pUpdateIntent.cancel();

        if (REMOTE_SERVICE_ENABLED)
        {
            PendingIntent pRemoteServiceIntent = getRemoteServiceIntent();
            alarm.cancel(pRemoteServiceIntent);
            pRemoteServiceIntent.cancel();
        }
    }

    /**
     * Each getter returns the same PendingIntent for its service class on each call, so callers
     * can use it both to schedule and to cancel.
     */
    private PendingIntent getUploadPendingIntent()
    {
        Intent uploadIntent = new Intent(this, UploadService.class);
        return PendingIntent.getService(this, 0, uploadIntent, 0);
    }

    private PendingIntent getSynchronizerPendingIntent()
    {
        Intent intent = new Intent(this, SynchronizerService.class);
        return PendingIntent.getService(this, 0, intent, 0);
    }

    private PendingIntent getDownloadPendingIntent()
    {
        Intent downloadIntent = new Intent(this, DownloadService.class);
        return PendingIntent.getService(this, 0, downloadIntent, 0);
    }

    private PendingIntent getUpdatePendingIntent()
    {
        Intent updateIntent = new Intent(this, UpdateService.class);
        return PendingIntent.getService(this, 0, updateIntent, 0);
    }

    private PendingIntent getInterTabletService()
    {
        Intent interIntent = new Intent(this, DiscoveryService.class);
        return PendingIntent.getService(this, 0, interIntent, 0);
    }

    /**
     * May be null if ServiceHttp creation failed in onCreate.
     */
    public IService getService()
    {
        return mHttpService;
    }

    /**
     * Reads the address from the current Wi-Fi connection info.
     */
    public String getMacAddress()
    {
        WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
        return wifiMgr.getConnectionInfo().getMacAddress();
    }

    /**
     * Uses mContext, so it works only after onCreate has assigned it; remoteServiceEnabled uses
     * getResources directly and has no such requirement.
     */
    public boolean logInFile()
    {
        return mContext.getResources().getBoolean(R.bool.LogInFile);
    }

    public boolean remoteServiceEnabled()
    {
        return getResources().getBoolean(R.bool.RemoteServiceEnabled);
    }

    public boolean logRemote()
    {
        return mContext.getResources().getBoolean(R.bool.LogRemote);
    }

    public String getLogLevel()
    {
        return mContext.getResources().getString(R.string.LogLevel);
    }

    public boolean isExternalBDD()
    {
        return mContext.getResources().getBoolean(R.bool.ExternalBDD);
    }

    public int getMaxLogFileSize()
    {
        return mContext.getResources().getInteger(R.integer.logFileMaxSize);
    }

    public Context getContext()
    {
        return mContext;
    }

    /**
     * The three callbacks for created, started and resumed make the given activity the current
     * one, so the most recent of these calls wins.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        if (mCurrentActivity != activity)
        {
            mCurrentActivity = activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        if (mCurrentActivity != activity)
        {
            mCurrentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        if (mCurrentActivity != activity)
        {
            mCurrentActivity = activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {

    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        // Clears only when the stopped activity is the current one; going from A to B resumes B
        // before A stops, so A stopping leaves B in place.
        if(mCurrentActivity != null && mCurrentActivity == activity)
        {
            mCurrentActivity = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        if(mCurrentActivity != null && mCurrentActivity == activity)
        {
            mCurrentActivity = null;
        }
    }


    /**
     * Enable to get GUI generate by eezyTrace
     */
    public Activity getCurrentActivity()
    {
        return mCurrentActivity;
    }

    /**
     * PUBLIC, famous ACTORS
     */
    public CheckConditionsActor getCheckConditionsActor()
    {
        return this.mCheckConditionsActor;
    }

    /**
     * Calls startAlertsActor first, so the returned actor has been started and is linked into the
     * alert chain; getCheckConditionsActor does not do this and returns null until the alert
     * actors have been started.
     */
    public ShowNotificationsActor getShowNotificationsActor(){
        this.startAlertsActor();
        return this.mShowNotificationsActor;
    }

    public GenerateTodoEventActor getGenerateTodoEventActor()
    {
        this.startTodoActor();
        return mGenerateTodoEventActor;
    }
    /**
     * /fin
     */


    public TabletSynchronizationService getTabletSynchronizationService(){
        return mTabletSynchronizationService;
    }

    public boolean isOnlineAndConnectedToServer(){
        return mIsOnlineAndConnectedToServer;
    }

    public void setIsOnlineAndConnectedToServer(boolean isOnlineAndConnectedToServer){
        mIsOnlineAndConnectedToServer  = isOnlineAndConnectedToServer;
    }

    /**
     * Called when the app launches: starts the local services and then runs the connectivity test
     * on the application context.
     */
    public void startServicesOnLaunchApp()
    {
        startServicesAfterInit();

        NetworkHelper.getInstance().launchConnectivityServiceTest(this.getApplicationContext());
    }

    public PendingIntent getRemoteServiceIntent()
    {
        Intent remoteServiceIntent = new Intent(this, RemoteService.class);
        return PendingIntent.getService(this, 0, remoteServiceIntent, 0);
    }

    /**
     * Replaces the update, synchronizer, download and upload alarms with one-shot alarms whose
     * delays grow with the request count; since each uses the same PendingIntent, any repeating
     * alarm set by startServices for that service is replaced.
     */
    public void startServiceFromExponentialBackOff()
    {
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.SECOND, 30);

        PendingIntent pUpdateIntent = getUpdatePendingIntent();

        //******** schedule update for the day after at 1.30 am
        Calendar startUpdate = Calendar.getInstance();

        startUpdate.setTimeInMillis(System.currentTimeMillis());

        if (!getResources().getBoolean(R.bool.startUpdateWithApplication)) {
            startUpdate.add(Calendar.DAY_OF_MONTH, 1);
            startUpdate.set(Calendar.HOUR_OF_DAY, 1);
            startUpdate.set(Calendar.MINUTE, 30);
        }
        // ELAPSED_REALTIME_WAKEUP measures from boot, so the delay is not affected by changes to
        // the wall clock; the double delay is truncated to whole milliseconds.
        alarm.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                (long)(SystemClock.elapsedRealtime() + ExponentialBackOffValue.calculateNexTry(timeBetweenTwoUpdate,ExponentialBackOffValue.DEFAULT_MULTIPLIER.doubleValue(),request)),
                pUpdateIntent
        );


        PendingIntent pintent = getSynchronizerPendingIntent();
        alarm.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                (long)(SystemClock.elapsedRealtime() + ExponentialBackOffValue.calculateNexTry(timeBetweenTwoSynchronization,ExponentialBackOffValue.DEFAULT_MULTIPLIER.doubleValue(),request)),
                pintent
        );

        PendingIntent dintent = getDownloadPendingIntent();
        alarm.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                (long)(SystemClock.elapsedRealtime() + ExponentialBackOffValue.calculateNexTry(timeBetweenTwoDownload,ExponentialBackOffValue.DEFAULT_MULTIPLIER.doubleValue(),request)),
                dintent
        );

        cal.set(Calendar.SECOND, 2);

        PendingIntent pUploadIntent = getUploadPendingIntent();
        alarm.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                (long)(SystemClock.elapsedRealtime() + ExponentialBackOffValue.calculateNexTry(timeBetweenTwoUpload,ExponentialBackOffValue.DEFAULT_MULTIPLIER.doubleValue(),request)),
                pUploadIntent
        );
    }

    /**
     * Stores the retry count unless the back-off delay for the download interval at that count
     * would exceed MAX_ELAPSED_TIME_MILLIS, in which case the count goes back to 1.
     */
    public void setRequest(int req){
        // Only the download interval is checked, so the longer base intervals can still produce
        // delays above the maximum at the same count.
        if(ExponentialBackOffValue.calculateNexTry(timeBetweenTwoDownload,ExponentialBackOffValue.DEFAULT_MULTIPLIER,req) > ExponentialBackOffValue.MAX_ELAPSED_TIME_MILLIS.longValue()){
            this.request = 1;
        } else {

            this.request = req;
        }
    }

    public int getRequest(){
        return this.request;
    }

}
