package com.seltaren.eezytrace.app.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.fragment.dialog.utils.EezyTraceSimpleDialogFragment;
import com.seltaren.eezytrace.app.helper.FixHelper;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.receiver.SynchronizerReceiver;
import com.seltaren.eezytrace.receiver.UpdaterReceiver;
import com.seltaren.eezytrace.service.TabletService;
import com.seltaren.eezytrace.service.intent.DownloadService;
import com.seltaren.eezytrace.service.intent.SynchronizerService;

/**
 * Dialog used to manage information about Synchro and update
 *
 */
public class SyncOrUpdateDialog extends EezyTraceSimpleDialogFragment {


    /**
     * The progress bar which shows the synchronize state
     */
    private ProgressBar mSyncDataProgressBar;
    /**
     * The progress bar which shows the fix state
     */
    private ProgressBar mFixDataProgressBar;
    /**
     * The progress bar which shows the update state
     */
    private ProgressBar mUpdateDataProgressBar;
    /**
     * The button which displays the update information
     */
    private Button mUpdateData;
    /**
     * The button which displays the synchronize information
     */
    private Button mSyncData;
    /**
     * The button which displays fix information
     */
    private Button mFixData;
    /**
     * The button which closes the dialog
     */
    private Button closeButton;
    /**
     * The intent of the DownloadService
     */
    private Intent mUpdateIntent;
    /**
     * The intent of the SynchronizerService
     */
    private Intent mSynchroIntent;
    /**
     * The receiver of the synchronization result
     */
    private SynchronizerReceiver mSynchroResultReceiver;
    /**
     * The SynchroTask
     */
    private SynchroTask mSynchroTask;
    /**
     * The UpdateTask
     */
    private UpdateTask mUpdateTask;
    /**
     * The key of the receiver extra
     */
    private static final String RECEIVER_EXTRAS = "receiver";
    /**
     * the fix task
     */
    private FixTask mFixTask;
    /**
     * This listener is passed to each new SynchronizerReceiver when a sync task runs, so it must
     * be set before sync is clicked.
     */
    private SynchronizerReceiver.OnSynchronizeDoneListener mOnSynchronizeDoneListener;
    /**
     * true if we check the update button or false if we don't
     */
    private boolean mUpdateParams = true;

    /**
     * Action update listener
     */
    private View.OnClickListener mUpdateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View pV) {
            // The bar is hidden in onPostExecute only when no tablet comes back. Otherwise the
            // UpdaterReceiver holds it.
            mUpdateDataProgressBar.setVisibility(View.VISIBLE);
            // Cancelling a previous task does not stop a service it has already started.
            if (mUpdateTask != null) {
                mUpdateTask.cancel(true);
            }
            mUpdateTask = new UpdateTask();
            mUpdateTask.execute();
        }
    };

    /**
     * Action sync listener
     */
    private View.OnClickListener mSyncClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View pV) {
            if (mSynchroTask != null) {
                mSynchroTask.cancel(true);
            }
            mSynchroTask = new SynchroTask();
            mSynchroTask.execute();
            // The bar stays visible after the task ends. It is handed to the SynchronizerReceiver,
            // which receives the result.
            mSyncDataProgressBar.setVisibility(View.VISIBLE);
        }
    };


    /**
     * Action fix listener
     */
    private View.OnClickListener mFixClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View pV) {
            if (mFixTask != null) {
                mFixTask.cancel(true);
            }
            mFixTask = new FixTask();
            mFixTask.execute();
            mFixDataProgressBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Action close listener
     */
    private View.OnClickListener mCloseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View pV) {

            // Each service is stopped only if its intent was created, that is, only if its task
            // ran.
            mSynchroResultReceiver = null;

            if (mUpdateIntent != null) {
                getActivity().stopService(mUpdateIntent);
            }
            if (mSynchroIntent != null) {
                getActivity().stopService(mSynchroIntent);
            }

            getDialog().dismiss();
        }
    };


    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_sync_or_update;
    }

    @Override
    protected int dialogHeight() {
        // The height is a fixed 480, while the width comes from a dimension resource.
        return 480;
    }

    @Override
    protected int dialogWidth() {
        return (int) getResources().getDimension(R.dimen.dialog_width);
    }

    @Override
    protected void initOnCreateView() throws PlatformException {
        mUpdateData = (Button) mRootView.findViewById(R.id.update_data);
        mSyncData = (Button) mRootView.findViewById(R.id.sync_data);
        mFixData = (Button) mRootView.findViewById(R.id.fix_data);
        closeButton = (Button)mRootView.findViewById(R.id.closeButton);
        mSyncDataProgressBar = ((ProgressBar) mRootView.findViewById(R.id.progressBar_sync));
        mFixDataProgressBar = ((ProgressBar) mRootView.findViewById(R.id.progressBar_fix));
        mUpdateDataProgressBar = ((ProgressBar) mRootView.findViewById(R.id.progressBar_update));
    }

    public boolean isUpdateParams() {
        return mUpdateParams;
    }

    public void setUpdateParams(boolean updateParams) {
        this.mUpdateParams = updateParams;
    }

    public void setOnSynchronizeDoneListener(SynchronizerReceiver.OnSynchronizeDoneListener pOnSynchronizeDoneListener) {
        mOnSynchronizeDoneListener = pOnSynchronizeDoneListener;
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {

        // setUpdateParams must be called before this runs. When false, the update button is hidden
        // and gets no listener.
        if (mUpdateParams) {
            mUpdateData.setVisibility(View.VISIBLE);
            mUpdateData.setOnClickListener(mUpdateClickListener);
        } else {
            mUpdateData.setVisibility(View.GONE);
        }
        mFixData.setOnClickListener(mFixClickListener);
        mSyncData.setOnClickListener(mSyncClickListener);

        closeButton.setOnClickListener(mCloseClickListener);

        // SRC_IN tints each spinner white while keeping its shape.
        mUpdateDataProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.eezyWhite), PorterDuff.Mode.SRC_IN);
        mSyncDataProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.eezyWhite), PorterDuff.Mode.SRC_IN);
        mFixDataProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.eezyWhite), PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected boolean showFooterBar() {
        // The footer bar is hidden, so initFooterBar stays empty; the dialog has its own close
        // button.
        return false;
    }

    @Override
    protected void initFooterBar() {
    }


    /**
     * Update the app data without blocking the UI Thread
     */
    private class UpdateTask extends AsyncTask<Object, Object, Tablet> {
        /**
         * Carries a failure from the background thread to onPostExecute.
         */
        PlatformException mException = null;

        @Override
        protected Tablet doInBackground(Object... pParams) {
            Tablet aTabletReceived = null;
            try {
                TabletService aTabletService = new TabletService(EezyTraceApplication.getInstance());

                aTabletReceived = aTabletService.updateTablet();

                Activity activity = getActivity();
                if (aTabletReceived != null && activity != null) {
                    // The download starts only when updateTablet returns a tablet and the dialog
                    // is still open.
                    mUpdateIntent = new Intent(activity, DownloadService.class);
                    mUpdateIntent.putExtra("receiver", new UpdaterReceiver(null, activity, mUpdateDataProgressBar));
                    activity.startService(mUpdateIntent);
                }
            } catch (PlatformException pE) {
                mException = pE;
            }
            return aTabletReceived;
        }

        @Override
        protected void onPostExecute(Tablet pTabletReceived) {
            // A null result with no exception means nothing to update. With an exception, the
            // error is logged instead. In both cases the bar is hidden. Nothing is shown once the
            // dialog is detached.
            if (pTabletReceived == null && getActivity() != null) {
                if (mException == null) {
                    Toast.makeText(getActivity(), "No Update needed", Toast.LENGTH_LONG)
                            .show();
                } else {
                    mLogger.error(getActivity(), "Error while updating data", mException);
                }
                mUpdateDataProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Synchronize the app data without blocking the UI Thread
     */
    private class SynchroTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... pParams) {
            // This task only starts the service, and only while the dialog is still open. Its
            // onPostExecute does nothing, because the result comes back through the receiver.
            Activity activity = getActivity();
            if (activity != null) {
                mSynchroIntent = new Intent(activity, SynchronizerService.class);

                mSynchroResultReceiver = new SynchronizerReceiver(null, activity, mSyncDataProgressBar);
                mSynchroResultReceiver.setListener(mOnSynchronizeDoneListener);
                mSynchroIntent.putExtra("receiver", mSynchroResultReceiver);

                activity.startService(mSynchroIntent);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void pVoid) {
        }
    }


    /**
     * Fix the app data without blocking the UI Thread
     */
    private class FixTask extends AsyncTask<Void, Void, Void> {
        PlatformException mException = null;

        @Override
        protected Void doInBackground(Void... pParams) {

            try {
                // Both fixes run on the writable database in this order. An exception from the
                // first skips the second.
                FixHelper.fixDuplicateElements(DatabaseManager.getInstance().getHelper().getWritableDatabase());
                FixHelper.fixMultiRelationSections(DatabaseManager.getInstance().getHelper().getWritableDatabase());
            } catch (PlatformException pException) {
                mException = pException;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void pVoid) {

            // The dialog may already be detached when the task finishes, so nothing is shown then.
            if (getActivity() != null) {
                if (mException != null) {
                    mLogger.error(getActivity(),
                            "Error while updating data",
                            mException);
                } else {
                    Toast.makeText(getActivity(), "Data updated", Toast.LENGTH_LONG).show();
                }
                if (mFixDataProgressBar != null) {
                    mFixDataProgressBar.setVisibility(View.GONE);
                }
            }

        }

    }


}
