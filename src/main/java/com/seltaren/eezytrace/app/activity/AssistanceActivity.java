/*
 * Backs up the app's database file to external storage and shows, per data kind, how many rows
 * still wait to be synchronized, with a button that starts a synchronization. initUI wires the
 * views and calls initSynchroData to fill the last-sync and last-update dates and the pending
 * counts. A sync click runs a new SynchroTask, whose onPreExecute starts SynchronizerService with
 * a SynchronizerReceiver that has this activity as its listener. onSynchronizeDone then rebuilds
 * the counts and turns the button back on. mSynchroIntent and receiver are set by the task and
 * read in onDestroy, which stops the service only if one was started.
 */
package com.seltaren.eezytrace.app.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.utils.EezyTraceActivity;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.alert.TabletAlertDAO;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventDAO;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventUserDAO;
import com.seltaren.eezytrace.database.dao.attendance.AttendanceDAO;
import com.seltaren.eezytrace.database.dao.core.FileDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.ctrlElement.ControlElementDAO;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.feedstock.FeedstockDAO;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.database.dao.productTracking.ProductTrackingDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeProducedDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.residual.ResidualDAO;
import com.seltaren.eezytrace.database.dao.supplier.SupplierDAO;
import com.seltaren.eezytrace.database.dao.thing.ThingDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoStatusDAO;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.helper.MultiProductFlavorsHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.receiver.SynchronizerReceiver;
import com.seltaren.eezytrace.service.intent.SynchronizerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Screen reached as a normal activity; it also listens for the end of a synchronization so that it
 * can refresh its counters without being recreated.
 */
public class AssistanceActivity extends EezyTraceActivity implements SynchronizerReceiver.OnSynchronizeDoneListener
{
    private static final Logger mLogger = Logger.getLogger(AssistanceActivity.class);

    /**
     * Name of the backup file, written next to the external storage root: the first argument is
     * the R.string.Environment text and the second the tablet code, so "prod" and "T01" give
     * "backup_eezytrace_prod_T01.db".
     */
    private static final String DATABASE_NAME_BACKUP = "backup_eezytrace_%1$s_%2$s.db";

    /**
     * Extra key under which the receiver is put into the service intent; the sender and any reader
     * of that extra must use the same text.
     */
    private static final String RECEIVER_EXTRAS = "receiver";

    /**
     * Spinner for the database export only; the synchronization has its own spinner in
     * mSyncDataProgressBar.
     */
    private ProgressBar progressBar;

    private ImageView mHelpButton;

    private LinearLayout synchroDataLayout;

    private TextView mLastSyncDate;

    private TextView mLastUpdateDate;

    private TextView mSyncDataButton;

    private ProgressBar mSyncDataProgressBar;

    /**
     * Set in SynchroTask.onPreExecute and cleared in onDestroy; null until the first sync click.
     */
    private SynchronizerReceiver receiver;

    /**
     * Non-null only after a sync has been started, which is how onDestroy knows whether there is a
     * service to stop.
     */
    private Intent mSynchroIntent;

    /**
     * Latest sync task; a new instance is made on each click because an AsyncTask can be executed
     * only once.
     */
    private SynchroTask mSynchroTask;

    private View.OnClickListener mSyncClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A previous task, if any, is cancelled before being replaced so only one task
            // reference is kept.
            if (mSynchroTask != null)
            {
                mSynchroTask.cancel(true);
            }
            mSynchroTask = new SynchroTask();
            mSynchroTask.execute();
            // The listener is removed so repeated taps cannot start overlapping syncs;
            // onSynchronizeDone puts it back once the receiver reports the end.
            mSyncDataButton.setOnClickListener(null);
            mSyncDataProgressBar.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener mGoBackListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

    private View.OnClickListener mHelpClickedHandler = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

        }
    };

    /**
     * Runs the whole copy inside the click callback, on the main thread; every exit path either
     * hides progressBar itself or goes through showExportFailed, which hides it.
     */
    private View.OnClickListener mExportBddClickedHandler = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            progressBar.setVisibility(View.VISIBLE);

            // The tablet code comes from the SessionApplication singleton, so two tablets
            // exporting from the same environment get distinct file names.
            String backupDBPath = String.format(DATABASE_NAME_BACKUP, getResources().getString(R.string.Environment), SessionApplication.getInstance().getTabletCode(AssistanceActivity.this));

            File sd = Environment.getExternalStorageDirectory();
            // When external storage cannot be written the export stops here with a logged error
            // and the failure toast.
            if (sd.canWrite())
            {
                File currentDB;
                // The source file depends on where the application keeps its database: at the
                // external storage root when isExternalBDD is true, otherwise in the app's private
                // database folder; both use the flavor-specific name.
                if (((EezyTraceApplication) getApplication()).isExternalBDD())
                {
                    currentDB = new File(sd, MultiProductFlavorsHelper.getDatabaseName());
                }
                else
                {
                    currentDB = getDatabasePath(MultiProductFlavorsHelper.getDatabaseName());
                }

                // An existing backup with the same name is overwritten, since FileOutputStream
                // truncates the file on opening.
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists())
                {
                    // The try-with-resources closes both channels on every path, including when
                    // the copy throws.
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel())
                    {
                        // Copies src.size() bytes, starting at position 0 of the destination, in a
                        // single call.
                        dst.transferFrom(src, 0, src.size());
                        // The success toast is shown only when the copy returns without an
                        // exception.
                        Toast.makeText(AssistanceActivity.this, getString(R.string.assistance_export_database_done), Toast.LENGTH_LONG).show();
                        // Hidden here only on success; the catch blocks rely on showExportFailed
                        // to hide it.
                        progressBar.setVisibility(View.GONE);
                    }
                    catch (FileNotFoundException e)
                    {
                        mLogger.error(AssistanceActivity.this, "Le fichier n'existe pas ");
                        showExportFailed();
                    }
                    catch (IOException e)
                    {
                        mLogger.error(AssistanceActivity.this, "IOException " + e.getMessage());
                        showExportFailed();
                    }
                }
                else
                {
                    // Reached when the expected database file is absent, for example if the
                    // external/internal choice does not match where the database really lives.
                    mLogger.error(AssistanceActivity.this, "DB does not exists: " + currentDB.getAbsolutePath());
                    showExportFailed();
                }
            }
            else
            {
                mLogger.error(AssistanceActivity.this, "Can't write sdcard.");
                showExportFailed();
            }
        }
    };

    /**
     * Common failure exit for the export: hides the spinner first, then shows a fixed English
     * message, regardless of which check failed.
     */
    private void showExportFailed()
    {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, "Export failed", Toast.LENGTH_LONG).show();
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.activity_assistance;
    }

    /**
     * No header bar resource is supplied and initHeaderBar is empty; the page title is instead
     * built in initUI from R.id.titleLayout.
     */
    @Override
    protected Integer getHeaderBarResourceId()
    {
        return null;
    }

    @Override
    protected void initHeaderBar() throws PlatformException
    {
    }

    @Override
    protected boolean showFooterBar()
    {
        return true;
    }

    /**
     * The footer only offers a way back, which closes this activity through mGoBackListener.
     */
    @Override
    protected void initFooterBar() throws PlatformException
    {
        mFooterBar = new FooterBar(this);
        mFooterBar.getGoBackButtonTitle().setText(getString(R.string.footer_button_back));
        // INVISIBLE rather than GONE keeps the space of the hidden next button so the footer
        // layout does not shift.
        mFooterBar.getGoNextButton().setVisibility(View.INVISIBLE);
        mFooterBar.getGoBackButton().setOnClickListener(mGoBackListener);
    }

    /**
     * Must run before initSynchroData, which it calls last, because that method writes into
     * synchroDataLayout and the two date views looked up here.
     */
    @Override
    protected void initUI() throws PlatformException
    {
        LinearLayout mTitlePageLayout = (LinearLayout) findViewById(R.id.titleLayout);

        TextView titlePageTextView = (TextView) mTitlePageLayout.findViewById(R.id.control_title);
        ImageView titleMandatory = (ImageView) mTitlePageLayout.findViewById(R.id.mandatoryTitle);
        mHelpButton = (ImageView) mTitlePageLayout.findViewById(R.id.helpTitle);
        mHelpButton.setVisibility(View.GONE);
        titleMandatory.setVisibility(View.GONE);

        // The result area of the shared layout is hidden since this screen shows no result.
        findViewById(R.id.resultLayout).setVisibility(View.GONE);

        //To change color of pageLayout
        mTitlePageLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.eezyBlue));

        //Action on help button
        mHelpButton.setOnClickListener(mHelpClickedHandler);

        //TextView title
        titlePageTextView.setText("ASSISTANCE");

        TextView export_bdd = (TextView) findViewById(R.id.export_bdd);
        export_bdd.setOnClickListener(mExportBddClickedHandler);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        synchroDataLayout = (LinearLayout)findViewById(R.id.synchro_data_layout);
        mLastUpdateDate = (TextView)findViewById(R.id.last_update_date);
        mLastSyncDate = (TextView)findViewById(R.id.last_synchro_date);
        mSyncDataButton = (TextView)findViewById(R.id.sync_data);
        mSyncDataProgressBar = (ProgressBar)findViewById(R.id.progressBar_sync);
        // Tints the indeterminate spinner white; SRC_IN keeps the drawable's shape and replaces
        // its colors.
        mSyncDataProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.eezyWhite), PorterDuff.Mode.SRC_IN);
        mSyncDataButton.setOnClickListener(mSyncClickListener);

        // Fills the dates and pending counts once at start; onSynchronizeDone calls the same
        // method again after each sync.
        initSynchroData();
    }

    /**
     * Builds the status panel from the database: the two date labels, then one inflated row per
     * data kind with its title and its number of rows still to synchronize.
     */
    private void initSynchroData()
    {
        // "-" is shown for a date when no tablet matches the code or when the tablet has no such
        // date.
        String lastSync = "-", lastUpdate = "-";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.sync_date_format), Locale.getDefault());
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        // The tablet code is used below as the serial number to look up the Tablet row.
        String codeTablet = new SessionApplication().getTabletCode(getApplicationContext());

        // Clearing first lets this method be called again after a sync without duplicating the
        // rows.
        synchroDataLayout.removeAllViews();
        try
        {
            // If any DAO call throws, the catch below only prints the trace: rows added before the
            // failure stay and later rows are missing, and if the lookup itself throws the date
            // labels keep their previous text.
            Tablet tablet = TabletDAO.getInstance().findBySerialNumber(codeTablet);
            if(tablet != null)
            {
                if(tablet.getLastSynchronizationDate() != null)
                {
                    lastSync = simpleDateFormat.format(tablet.getLastSynchronizationDate());
                }
                if(tablet.getLastUpdateDate() != null)
                {
                    lastUpdate = simpleDateFormat.format(tablet.getLastUpdateDate());
                }
            }
            // Each resource string is a format with one placeholder that receives the formatted
            // date or "-".
            mLastSyncDate.setText(String.format(getString(R.string.assistance_last_synchro), lastSync));
            mLastUpdateDate.setText(String.format(getString(R.string.assistance_last_update), lastUpdate));

            // Rows are inflated without a parent, so addView gives them the default layout
            // parameters of synchroDataLayout.
            View viewMeals = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewMeals.findViewById(R.id.sync_data_title)).setText("Meals");
            ((TextView) viewMeals.findViewById(R.id.sync_data_value)).setText(String.valueOf(MealsDAO.getInstance().countToSynchronize()));
            synchroDataLayout.addView(viewMeals);

            View viewResidual = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewResidual.findViewById(R.id.sync_data_title)).setText("Residual");
            ((TextView) viewResidual.findViewById(R.id.sync_data_value)).setText(String.valueOf(ResidualDAO.getInstance().countToSynchronize()));
            synchroDataLayout.addView(viewResidual);

            View viewThing = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewThing.findViewById(R.id.sync_data_title)).setText("Thing");
            ((TextView) viewThing.findViewById(R.id.sync_data_value)).setText(String.valueOf(ThingDAO.getInstance().countToSynchronize()));
            synchroDataLayout.addView(viewThing);

            View viewElement = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewElement.findViewById(R.id.sync_data_title)).setText("Element");
            ((TextView) viewElement.findViewById(R.id.sync_data_value)).setText(String.valueOf(ElementDAO.getInstance().countToSynchronize()));
            synchroDataLayout.addView(viewElement);

            View viewCtrlElement = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewCtrlElement.findViewById(R.id.sync_data_title)).setText("CtrlElement");
            ((TextView) viewCtrlElement.findViewById(R.id.sync_data_value)).setText(String.valueOf(ControlElementDAO.getInstance().countToSynchronize()));
            synchroDataLayout.addView(viewCtrlElement);

            View viewSupplier = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewSupplier.findViewById(R.id.sync_data_title)).setText("Supplier");
            ((TextView) viewSupplier.findViewById(R.id.sync_data_value)).setText(String.valueOf(SupplierDAO.getInstance().countToSynchronize()));
            synchroDataLayout.addView(viewSupplier);

            View viewZone = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewZone.findViewById(R.id.sync_data_title)).setText("Zone");
            ((TextView) viewZone.findViewById(R.id.sync_data_value)).setText(String.valueOf(ZoneDAO.getInstance().countToSynchronize()));
            synchroDataLayout.addView(viewZone);

            View viewFeedstocks = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewFeedstocks.findViewById(R.id.sync_data_title)).setText("Feedstocks");
            ((TextView) viewFeedstocks.findViewById(R.id.sync_data_value)).setText(String.valueOf(FeedstockDAO.getInstance().countToSynchronize()));
            synchroDataLayout.addView(viewFeedstocks);

            // Unlike most rows, the Record count is scoped by the tablet, which may be null when
            // no tablet matched the code.
            View viewRecord = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewRecord.findViewById(R.id.sync_data_title)).setText("Record");
            ((TextView) viewRecord.findViewById(R.id.sync_data_value)).setText(String.valueOf(RecordDAO.getInstance().countToSynchronize(tablet)));
            synchroDataLayout.addView(viewRecord);

            View viewRecipeProduced = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewRecipeProduced.findViewById(R.id.sync_data_title)).setText("RecipeProduced");
            ((TextView) viewRecipeProduced.findViewById(R.id.sync_data_value)).setText(String.valueOf(RecipeProducedDAO.getInstance().countToSynchronize()));
            synchroDataLayout.addView(viewRecipeProduced);

            View viewProductTracking = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewProductTracking.findViewById(R.id.sync_data_title)).setText("ProductTracking");
            ((TextView) viewProductTracking.findViewById(R.id.sync_data_value)).setText(String.valueOf(ProductTrackingDAO.getInstance().countToSynchronize()));
            synchroDataLayout.addView(viewProductTracking);

            View viewAlert = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewAlert.findViewById(R.id.sync_data_title)).setText("Alert");
            ((TextView) viewAlert.findViewById(R.id.sync_data_value)).setText(String.valueOf(TabletAlertDAO.getInstance().countToSynchronize()));
            synchroDataLayout.addView(viewAlert);

            View viewAlertEvent = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewAlertEvent.findViewById(R.id.sync_data_title)).setText("AlertEvent");
            ((TextView) viewAlertEvent.findViewById(R.id.sync_data_value)).setText(String.valueOf(AlertEventDAO.getInstance().countToSynchronize()));
            synchroDataLayout.addView(viewAlertEvent);

            View viewAlertEventUser = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewAlertEventUser.findViewById(R.id.sync_data_title)).setText("AlertEventUser");
            ((TextView) viewAlertEventUser.findViewById(R.id.sync_data_value)).setText(String.valueOf(AlertEventUserDAO.getInstance().countToSynchronize()));
            synchroDataLayout.addView(viewAlertEventUser);

            View viewTodoStatus = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewTodoStatus.findViewById(R.id.sync_data_title)).setText("TodoStatus");
            ((TextView) viewTodoStatus.findViewById(R.id.sync_data_value)).setText(String.valueOf(TodoStatusDAO.getInstance().countToSynchronize()));
            synchroDataLayout.addView(viewTodoStatus);

            View viewTodoEvent = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewTodoEvent.findViewById(R.id.sync_data_title)).setText("TodoEvent");
            ((TextView) viewTodoEvent.findViewById(R.id.sync_data_value)).setText(String.valueOf(TodoEventDAO.getInstance().countToSynchronize(tablet)));
            synchroDataLayout.addView(viewTodoEvent);

            View viewAttendance = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewAttendance.findViewById(R.id.sync_data_title)).setText("Attendance");
            ((TextView) viewAttendance.findViewById(R.id.sync_data_value)).setText(String.valueOf(AttendanceDAO.getInstance().countToSynchronize()));
            synchroDataLayout.addView(viewAttendance);

            // This row shows the size of the list returned by findToUpload, called with the
            // R.integer.uploadBatchSize value and the tablet, rather than a dedicated count.
            View viewFileToDownload = mLayoutInflater.inflate(R.layout.synchro_data_list_item, null);
            ((TextView) viewFileToDownload.findViewById(R.id.sync_data_title)).setText("Files to upload");
            ((TextView) viewFileToDownload.findViewById(R.id.sync_data_value)).setText(String.valueOf(FileDAO.getInstance().findToUpload(getResources().getInteger(R.integer.uploadBatchSize), tablet).size()));
            synchroDataLayout.addView(viewFileToDownload);
        }
        catch (DatabaseException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void actionOnError()
    {

    }

    /**
     * super.onDestroy runs first; then the receiver reference is dropped and the sync service, if
     * one was started here, is stopped.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (receiver != null)
        {
            receiver = null;
        }

        if(mSynchroIntent != null)
        {
            stopService(mSynchroIntent);
        }
    }

    /**
     * Called through the listener registered in SynchroTask.onPreExecute; it reloads every count
     * and date, then restores the click listener removed when the sync was started.
     */
    @Override
    public void onSynchronizeDone()
    {
        initSynchroData();
        mSyncDataButton.setOnClickListener(mSyncClickListener);
    }

    /**
     * Used only for its onPreExecute, which runs on the main thread before the background step;
     * the service does the actual synchronization.
     */
    private class SynchroTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            // These fields are written here and read in onDestroy(), both on the main thread.
            mSynchroIntent = new Intent(AssistanceActivity.this, SynchronizerService.class);
            // The receiver is given the sync spinner, and this activity is set as its listener in
            // the next step, so it reports back through onSynchronizeDone.
            receiver = new SynchronizerReceiver(null, AssistanceActivity.this, mSyncDataProgressBar);
            receiver.setListener(AssistanceActivity.this);
            // Attached under RECEIVER_EXTRAS so that whoever handles the intent can find it under
            // the same key.
            mSynchroIntent.putExtra(RECEIVER_EXTRAS, receiver);
            // Each click starts the service again with a fresh intent and receiver; mSynchroIntent
            // then refers to the latest one, which onDestroy stops.
            startService(mSynchroIntent);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
        }
    }
}
