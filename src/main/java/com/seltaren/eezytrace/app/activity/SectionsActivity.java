/*
 * Shows the tablet's sections as a selectable list, stores the tapped section in the session, and
 * leads on to the users screen. createListAdapter loads every section from SectionDAO, wraps each
 * in a SectionToConnectBean and hands the list both to a SectionsAdapter and to an
 * AlertEventBellSectionAsyncTask run on the thread pool. The row click handler and the connect
 * button share mSectionTemp: the first sets it, the second requires it before opening the users
 * screen. When there are no sections, the screen clears the session section and forwards to the
 * users screen straight away. onPause cancels the alert task that is still running.
 */
package com.seltaren.eezytrace.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.utils.EezyTraceListActivityWifi;
import com.seltaren.eezytrace.app.adapter.SectionsAdapter;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.app.asynctask.alerts.AlertEventBellSectionAsyncTask;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.beans.SectionToConnectBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.helper.BeanHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Section;

import java.util.ArrayList;
import java.util.List;

public class SectionsActivity extends EezyTraceListActivityWifi {

    private static final Logger mLogger = Logger.getLogger(SectionsActivity.class);

    /**
     * Latest alert task started by executeAlertEventBellAsyncTasks; each refresh replaces it, so
     * onPause can only cancel the most recent one.
     */
    private AlertEventBellSectionAsyncTask mAlertEventBellSectionAsyncTask;

    /**
     * Beans shown by the adapter, kept so refreshNotification can rerun the alert task on the same
     * list; stays null while no section has been loaded.
     */
    private List<SectionToConnectBean> mSectionToConnects;
    private View mSelectedItem;
    /**
     * Section of the last row tapped; the connect button refuses to continue while it is null.
     */
    private Section mSectionTemp;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_sections;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.listitem_sections;
    }

    @Override
    protected Integer getAnimationRefreshListId() {
        return null;
    }

    @Override
    protected void initTitleHeaderBar() {
        // there is no title header bar
    }

    @Override
    protected void initUI() throws PlatformException {
        // After the base initialisation the session section is cleared, so a section chosen on an
        // earlier visit is not carried over until a row is tapped again.
        super.initUI();
        // remove section
        mSession.removeSection();

        TextView mTitleSection = (TextView) findViewById(R.id.titleSection);
        RelativeLayout mConnectSection = (RelativeLayout) findViewById(R.id.connectSection);
        mConnectSection.setOnClickListener(mConnectClickedHandler);

        // get on_item_clicked listener from SectionClickedHandler
        AdapterView.OnItemClickListener mSectionClickedHandler = this.mSectionClickedHandler;
        getListView().setOnItemClickListener(mSectionClickedHandler);


        // get the site and client name
        if (mTablet != null) {
            // Title reads client name, a dash, then site name, e.g. "Acme - North" for client Acme
            // and site North.
            mTitleSection.setText(String.format("%s - %s", mTablet.getSite().getClient().getName(),
                    mTablet.getSite().getName()));
            mTitleSection.setAllCaps(false);
        }

        ImageView help = (ImageView) findViewById(R.id.help);

        if (help != null) {
            help.setOnClickListener(mHelpClickedHandler);
        }
    }

    @Override
    protected Integer getHeaderBarResourceId() {
        // there is no header bar
        return null;
    }

    @Override
    protected void initHeaderBar() throws PlatformException {
        // there is no header bar
    }

    @Override
    protected boolean showFooterBar() {
        // there is no footer bar
        return false;
    }

    @Override
    protected void initFooterBar() throws PlatformException {
        // there is no footer bar
    }

    @Override
    protected void actionOnError() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels with interruption only while the task is still pending or running, so a finished
        // task is left alone.
        if (mAlertEventBellSectionAsyncTask != null
                && mAlertEventBellSectionAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAlertEventBellSectionAsyncTask.cancel(true);
        }
    }

    @Override
    protected EezyTraceAdapter createListAdapter() throws PlatformException {
        // While paused no adapter is built and null is returned, which also skips the database
        // read and the alert task.
        if (!mIsOnPause) {
            List<Section> sections = SectionDAO.getInstance().findAll();
            if (sections != null && !sections.isEmpty()) {
                mSectionToConnects = new ArrayList<>();
                for (Section section : sections) {
                    mSectionToConnects.add(BeanHelper.toBean(section, SectionToConnectBean.class));
                }
                SectionsAdapter sectionsAdapter = new SectionsAdapter(this, getItemLayoutId(), mSectionToConnects);
                // The alert task gets the same bean list the adapter shows, so its results concern
                // exactly the displayed rows.
                executeAlertEventBellAsyncTasks(sectionsAdapter, mSectionToConnects);
                return sectionsAdapter;
            } else {
                // With no sections the session section is cleared and the users screen opens
                // directly, so an empty list is never shown.
                mSession.removeSection();
                startActivity(IntentHelper.getUsersIntent(this.getApplicationContext(), false));
                // close this page
                finish();
            }
        }
        return null;
    }

    @Override
    protected void reloadOnResume() {
        Intent intent = getIntent();
        // The extra is read from the intent that started the activity, so the screen is woken only
        // when the launcher asked for it.
        if (intent != null && intent.getBooleanExtra("WAKE_EEZYTRACE", false)) {
            // Wake up
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            // Show over the lock screen
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            // Turn screen on
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            /* SCREEN FULLY ON */
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // 1.0f is the maximum brightness for this window and applies only while it is shown.
            params.screenBrightness = 1.0f;
            getWindow().setAttributes(params);
        }
    }

    @Override
    protected void loadElements() throws IllegalStateException {
        // no elements to load
    }

    /**
     * Refresh the sections list with new notifications if there are some.
     */
    @Override
    public void refreshNotification() {
        // Runs only once an adapter of the right type and a non-empty bean list exist; before the
        // first load this does nothing.
        if (mAdapter != null && mAdapter instanceof SectionsAdapter && mSectionToConnects != null
                && !mSectionToConnects.isEmpty()) {
            executeAlertEventBellAsyncTasks((SectionsAdapter) mAdapter, mSectionToConnects);
        }
    }

    private void executeAlertEventBellAsyncTasks(SectionsAdapter sectionsAdapter, List<SectionToConnectBean> sectionToConnects) {
        mAlertEventBellSectionAsyncTask = new AlertEventBellSectionAsyncTask(sectionsAdapter);
        mAlertEventBellSectionAsyncTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, sectionToConnects);
    }

    /**
     * Click on Section Listener
     */
    private AdapterView.OnItemClickListener mSectionClickedHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
            SectionsAdapter adapter = (SectionsAdapter) getListAdapter();
            // A null item leaves mSectionTemp as it was, so the previously tapped section is what
            // gets stored in the session.
            if (adapter.getItem(position) != null) {
                mSectionTemp = adapter.getItem(position).getSection();
            }
            if (mSelectedItem != null) {
                mSelectedItem.setSelected(false);
            }
            SessionApplication.getInstance().setSection(mSectionTemp);
            mSelectedItem = v;
            // Only one row is highlighted at a time; the previous view is cleared first.
            mSelectedItem.setSelected(true);
        }
    };

    /**
     * Connexion button listener
     */
    private View.OnClickListener mConnectClickedHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                checkIfTabletIsActive();
            } catch (PlatformException e1) {
                mLogger.error("Error during search tablet", e1);
            }

            // isActiveTablet is read after the check above, even when that check threw and was
            // only logged.
            if (isActiveTablet) {
                if (mSectionTemp == null) {
                    Toast.makeText(SectionsActivity.this.getApplicationContext(), R.string.no_section_selected,
                            Toast.LENGTH_LONG).show();
                } else {
                    startActivity(IntentHelper.getUsersIntent(SectionsActivity.this.getApplicationContext(), false));
                    // close this page
                    finish();
                }
            } else {
                showInactiveTabletDialog();
            }
        }
    };
}
