/*
 * Lists employees and logs the selected one in, but only while the tablet matching the session's
 * tablet code is marked active in the local database. initUI wires the list and connect handlers,
 * shows the last synchronization date and the subclass's count of pending records, warns when the
 * tablet is inactive, and adds a help button that opens a tablet details dialog. Tapping a row
 * stores that employee and reveals the connect control. Connect re-reads the tablet state, then
 * logs in, hands off to the subclass and finishes.
 */
package com.seltaren.eezyandroidlib.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezyandroidlib.EezyApplication;
import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.adapter.EezyUsersAdapter;
import com.seltaren.eezyandroidlib.bean.Employee;
import com.seltaren.eezyandroidlib.bean.Site;
import com.seltaren.eezyandroidlib.bean.Tablet;
import com.seltaren.eezyandroidlib.bean.TabletLastRequest;
import com.seltaren.eezyandroidlib.database.dao.EmployeeDAO;
import com.seltaren.eezyandroidlib.database.dao.TabletDAO;
import com.seltaren.eezyandroidlib.database.dao.TabletLastRequestDAO;
import com.seltaren.eezyandroidlib.enumeration.ServiceTabletLastRequest;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.log.Logger;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public abstract class EezyUsersActivity extends EezyListActivityWifi {

    private static final Logger mLogger = Logger.getLogger(EezyUsersActivity.class);

    /**
     * Site of the tablet found in initUI; stays null when no tablet matches or the lookup fails.
     */
    protected Site mSite;

    /**
     * Set by mUserClickedHandler and read by mConnectClickedHandler; null until a row is tapped.
     */
    private Employee mUserTemp;

    /**
     * Hidden connect control, made visible once a user is selected.
     */
    private RelativeLayout mConnectUser;

    /**
     * Set to true in initUI and only set false from a tablet record, so a missing tablet or failed
     * lookup leaves the tablet treated as active.
     */
    private boolean isActiveTablet;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_users;
    }

    @Override
    protected void initProcessus() throws PlatformException {
    }

    @Override
    protected Integer getHeaderBarResourceId() {
        return R.id.headerBarView;
    }

    @Override
    protected Integer getTitleBarResourceId() {
        return null;
    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected Integer getFooterBarViewResourceId() {
        return null;
    }

    @Override
    protected void initUI() throws PlatformException {
        // The date pattern comes from a string resource and uses the device's default locale.
        final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(getString(R.string.tablet_lastSynchro_format),
                Locale.getDefault());
        mConnectUser = (RelativeLayout) findViewById(R.id.connectUser);
        mConnectUser.setOnClickListener(mConnectClickedHandler);

        getListView().setOnItemClickListener(mUserClickedHandler);

        TextView mUpdateDate = (TextView) findViewById(R.id.updateDateAppli);
        TextView mRecordsToSync = (TextView) findViewById(R.id.numberRecordsToSync);

        EezyApplication appli = (EezyApplication) getApplication();
        String codeTablet = appli.getSession().getTabletCode(appli);

        // Shown as the date when no tablet or no synchronization request is found.
        String lastSync = "-";
        isActiveTablet = true;
        try {
            mLogger.debug("Table code : " + codeTablet);
            Tablet tablet = TabletDAO.getInstance().findBySerialNumber(codeTablet);

            if (tablet != null) {
                // Only the latest request for the synchronization service feeds the displayed
                // date.
                TabletLastRequest tabletLastRequest = TabletLastRequestDAO.getInstance().findLastRequestDate(tablet,
                        ServiceTabletLastRequest.SYNCHRONIZATION_SERVICE);
                if (tabletLastRequest != null) {
                    lastSync = mSimpleDateFormat.format(tabletLastRequest.getLastRequestDate());
                }
                isActiveTablet = tablet.isActive();
                mLogger.info("The tablet is active : " + isActiveTablet);

                mSite = tablet.getSite();
            }
        } catch (DatabaseException e) {
            // A database error is only logged; the screen still loads with "-" as the date, the
            // tablet treated as active and mSite null.
            mLogger.error("Error during search tablet or lastRequestDate", e);
        }
        // Any PlatformException thrown by the subclass's count propagates out of initUI.
        mRecordsToSync.setText(String.valueOf(countToSynchronize()));
        mUpdateDate.setText(lastSync);

        if (!isActiveTablet) {
            // The warning does not block selection, because the connect click checks the tablet
            // state again.
            showInactiveTabletDialog();
        }

        mHeaderBar.setUserVisibility(View.GONE);
        mHeaderBar.setHelpVisibility(View.VISIBLE, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EezyUsersActivity.this);
                builder.setTitle(R.string.tablet_details_title);
                StringBuilder tabletBuilder = new StringBuilder(getString(R.string.tablet_details_no_information));

                EezyApplication appli = (EezyApplication) getApplication();
                try {
                    // The tablet code is read again at click time from mSession rather than reused
                    // from initUI.
                    String codeTablet = mSession.getTabletCode(getApplicationContext());

                    // Without a code, the dialog keeps the default no-information text.
                    if (codeTablet != null && !codeTablet.isEmpty()) {
                        Tablet tab = TabletDAO.getInstance().findBySerialNumber(codeTablet);

                        // Replaces the default text once a code exists.
                        tabletBuilder = new StringBuilder();
                        tabletBuilder.append(getString(R.string.tablet_details_client,
                                tab.getSite().getClient().getCode(), tab.getSite().getClient().getName()));
                        tabletBuilder.append("\n");
                        tabletBuilder.append(getString(R.string.tablet_details_site, tab.getSite().getCode(), tab
                                .getSite().getName()));
                        tabletBuilder.append("\n");
                        tabletBuilder.append(getString(R.string.tablet_details_tablet, tab.getSerialNumber()));
                        tabletBuilder.append("\n");

                        PackageInfo pInfo = getPackageManager().getPackageInfo(appli.getPackageName(),
                                16512);
                        String version = pInfo.versionName;
                        tabletBuilder.append(getString(R.string.tablet_details_version, version));
                    }
                } catch (PlatformException e) {
                } catch (PackageManager.NameNotFoundException e1) {
                }

                // If either exception was thrown above, the message is whatever the builder held
                // at that point.
                builder.setMessage(tabletBuilder.toString());
                builder.setPositiveButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog aDialog = builder.create();
                aDialog.show();
            }
        });
    }

    private void checkIfTabletIsActive() throws PlatformException {
        // Reading from the database at click time makes a tablet deactivated after the screen
        // loaded block login; if no tablet matches, the previous value stays.
        String codeTablet = mSession.getTabletCode(getApplicationContext());

        Tablet tablet = TabletDAO.getInstance().findBySerialNumber(codeTablet);
        if (tablet != null) {
            isActiveTablet = tablet.isActive();
        }
    }

    @Override
    protected void actionOnError() {
    }

    @Override
    protected ListAdapter createListAdapter() throws PlatformException {
        // Every employee from the DAO is listed; no filtering happens here.
        List<Employee> users = EmployeeDAO.getInstance().findAll();
        ListAdapter adapter = new EezyUsersAdapter(getApplicationContext(),
                R.layout.listitem_users, users);

        return adapter;
    }

    @Override
    protected void reloadOnResume() {
    }

    /**
     * Number shown in the pending-records field during initUI.
     */
    protected abstract long countToSynchronize() throws PlatformException;

    /**
     * Called after the session login, just before this activity finishes.
     */
    public abstract void redirectOnConnection(Employee user);

    private AdapterView.OnItemClickListener mUserClickedHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                long id) {
            EezyUsersAdapter adapter = (EezyUsersAdapter) EezyUsersActivity.this.getListAdapter();
            // The row's Employee is kept, and the row is marked checked as the visible selection.
            mUserTemp = adapter.getItem(position);
            EezyUsersActivity.this.getListView().setItemChecked(position, true);

            mConnectUser.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener mConnectClickedHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                // A failed check is only logged, so the decision below uses the last known
                // isActiveTablet.
                checkIfTabletIsActive();
            } catch (PlatformException e1) {
                mLogger.error("Error during search tablet", e1);
            }
            if (isActiveTablet) {
                if (mUserTemp == null) {
                    Toast.makeText(getApplicationContext(), R.string.user_no_user_selected, Toast.LENGTH_LONG).show();
                } else {
                    // Login happens before redirectOnConnection, and finish() then closes this
                    // list.
                    mSession.login(mUserTemp);

                    redirectOnConnection(mUserTemp);
                    finish();
                }
            } else {
                showInactiveTabletDialog();
            }
        }
    };

    private void showInactiveTabletDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EezyUsersActivity.this);
        builder.setTitle(R.string.tablet_inactive_title);
        // The dialog can be dismissed with back or with its single close button.
        builder.setCancelable(true);
        builder.setNeutralButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage(getString(R.string.tablet_inactive_message));
        AlertDialog aDialog = builder.create();
        aDialog.show();
    }

    @Override
    public void redirectionActivityOnError() {

    }

    @Override
    protected boolean canReceiveWifi() {
        return true;
    }

}
