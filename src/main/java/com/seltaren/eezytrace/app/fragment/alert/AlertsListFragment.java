/*
 * Hosts two alert tabs, one for tablet alerts and one for alert events, each list in its own
 * container, above a bar of three counters. onCreateView looks up the buttons and counters.
 * onActivityCreated then reads the session user and section, attaches the tab listeners, fills the
 * counters and adds both list fragments, showing the tab named by firstScreenToSelect. A tab click
 * only switches container visibility and button selection, so both lists stay loaded.
 * refreshNotification recomputes the counters and asks the alert event list, found by its tag, to
 * reload from the start.
 */
package com.seltaren.eezytrace.app.fragment.alert;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.alert.TabletAlertDAO;
import com.seltaren.eezytrace.helper.AlertHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;

/**
 * Positions itself in 'list alerts' step
 *
 */
public class AlertsListFragment extends Fragment {

    //region ****STATIC FINAL VARIABLES
    // ------------------------------------------------------------------------
    // PUBLIC STATIC FINAL VARIABLE
    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    // PRIVATE STATIC FINAL VARIABLE
    // ------------------------------------------------------------------------
    private static final Logger mLogger = Logger.getLogger(AlertsListFragment.class);
    //endregion

    //region ****VARIABLES
    // ------------------------------------------------------------------------
    // PRIVATE VARIABLES
    // ------------------------------------------------------------------------
    /**
     * A reference of the view display
     */
    private View mRootView;

    /**
     * The two tab buttons, whose selected state marks the visible list.
     */
    private TextView mTabletAlertButton;
    private TextView mAlertEventButton;
    /**
     * Counters for tablet alerts, events for the user's profile and events for other profiles.
     */
    private TextView mNumberOldAlert;
    private TextView mNumberNewAlert;
    private TextView mNumberOtherProfilAlert;

    /**
     * May be null; the two profile counters then show the not-available text instead of numbers.
     */
    private User  mUser;
    private Section mSection;

    /**
     * Select TabletAlert list view in first display
     */
    private boolean firstScreenToSelect = true;

    //endregion

    private AlertFragment.OnSendDataListener listener;
    //region ****LISTENERS

    private View.OnClickListener mTabletAlertClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Remembers the chosen tab, so a later run of initAlertsListViews on this instance
            // shows the same list.
            firstScreenToSelect = true;
            // Only visibility changes; neither list fragment is removed, so each keeps its loaded
            // rows.
            mRootView.findViewById(R.id.containerTabletAlertLayout).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.containerAlertEventLayout).setVisibility(View.GONE);

            mTabletAlertButton.setSelected(true);
            mAlertEventButton.setSelected(false);
        }
    };

    private View.OnClickListener mAlertEventClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Records the alert event tab as the one initAlertsListViews should select.
            firstScreenToSelect = false;
            mRootView.findViewById(R.id.containerTabletAlertLayout).setVisibility(View.GONE);
            mRootView.findViewById(R.id.containerAlertEventLayout).setVisibility(View.VISIBLE);

            mAlertEventButton.setSelected(true);
            mTabletAlertButton.setSelected(false);

        }
    };

    //endregion

    //region ****FRAGMENT LIFECYCLE CALLBACK
    // ------------------------------------------------------------------------
    // FRAGMENT - LIFE CYCLE CALLBACKS
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_alerts_list, container, false);

        mTabletAlertButton  = (TextView) mRootView.findViewById(R.id.tabletAlertButton);
        mAlertEventButton   = (TextView) mRootView.findViewById(R.id.alertEventButton);
        mNumberOldAlert     = (TextView) mRootView.findViewById(R.id.numberOldAlert);
        mNumberNewAlert     = (TextView) mRootView.findViewById(R.id.numberNewAlert);
        mNumberOtherProfilAlert     = (TextView) mRootView.findViewById(R.id.numberOtherProfilAlert);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a ProcessusActivity; the user read here decides whether profile counts
        // are computed.
        mUser = ((ProcessusActivity)getActivity()).getSessionUser();
        mSection = ((ProcessusActivity)getActivity()).getSection();

        mTabletAlertButton.setOnClickListener(mTabletAlertClickListener);
        mAlertEventButton.setOnClickListener(mAlertEventClickListener);


        /*///////////////////////////////////////////////////////////*/
        /* Retrieve UnReaden Alerts for information bar  */
        /*///////////////////////////////////////////////////////////*/
        try {
            // The tablet alert counter does not depend on the user, so it is always computed.
            long countOldAlertToAcknowledge = TabletAlertDAO.getInstance().countAllToAcknowledge(false);
            long countNewAlertToAcknowledge = 0;
            // The profile-based counts need a user; without one they stay 0 and are replaced by
            // the not-available text below.
            if (mUser != null) {
                countNewAlertToAcknowledge = AlertHelper.countByProfileWithoutAlertEventUser(mUser, mSection, false);
            }
            long countNewAlertOtherProfile = 0;
            if (mUser != null) {
                countNewAlertOtherProfile = AlertHelper.countByOtherProfile(mUser, mSection, false);
            }

            mNumberOldAlert.setText(String.valueOf(countOldAlertToAcknowledge));
            if (mUser != null) {
                mNumberNewAlert.setText(String.valueOf(countNewAlertToAcknowledge));
                mNumberOtherProfilAlert.setText(String.valueOf(countNewAlertOtherProfile));
            }
            else {
                mNumberNewAlert.setText(getString(R.string.alert_na));
                mNumberOtherProfilAlert.setText(getString(R.string.alert_na));
            }
        }
        catch (PlatformException pe) {
            // On failure, the counters keep whatever text the layout gave them, but the lists
            // below are still set up.
            mLogger.error("Error during init AlertsFragment", pe);
        }

        initAlertsListViews();
    }

    public void setListener(AlertFragment.OnSendDataListener dataListener) {
        listener = dataListener;
    }

    /**
     * Adds the tablet alert and alert event lists and shows the selected one
     */
    private void initAlertsListViews() {
        // Using replace means a repeated call swaps in fresh list instances instead of stacking
        // them. The tags let refreshNotification find the event list later.
        getFragmentManager().beginTransaction()
                .replace(R.id.containerTabletAlertLayout, TabletAlertListFragment.newInstance(), "FragmentTabletAlertList")
                .commit();

        getFragmentManager().beginTransaction()
                .replace(R.id.containerAlertEventLayout, AlertEventListFragment.newInstance(), "FragmentAlertEventList")
                .commit();

        // Buttons and containers are set together so the selected button always matches the
        // visible list.
        if (firstScreenToSelect) {
            mTabletAlertButton.setSelected(true);
            mAlertEventButton.setSelected(false);
            mRootView.findViewById(R.id.containerTabletAlertLayout).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.containerAlertEventLayout).setVisibility(View.GONE);
        }
        else {
            mTabletAlertButton.setSelected(false);
            mAlertEventButton.setSelected(true);
            mRootView.findViewById(R.id.containerTabletAlertLayout).setVisibility(View.GONE);
            mRootView.findViewById(R.id.containerAlertEventLayout).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Refreshes the information bar and the alertEvent list
     */
    public void refreshNotification() {
        // Counters are updated first; the event list is then recounted and reloaded by
        // refreshAlertEventBeans.
        informationBarRecalculate();

        // Specific refresh of the alertEventList fragment
        Fragment fragment = getFragmentManager().findFragmentByTag("FragmentAlertEventList");
        // The lookup uses the tag given in initAlertsListViews and finds nothing before that
        // transaction has run.
        if (fragment != null && fragment instanceof AlertEventListFragment) {
            ((AlertEventListFragment)fragment).refreshAlertEventBeans();
        }
    }

    /**
     * Recomputes the three counters with the same rules as onActivityCreated; a DatabaseException
     * is logged and leaves the earlier values shown.
     */
    public void informationBarRecalculate() {
        try {

            long countOldAlertToAcknowledge = TabletAlertDAO.getInstance().countAllToAcknowledge(false);
            long countNewAlertToAcknowledge = 0;
            long countNewAlertOtherProfile = 0;
            if (mUser != null) {
                countNewAlertToAcknowledge = AlertHelper.countByProfileWithoutAlertEventUser(mUser, mSection, false);
                countNewAlertOtherProfile = AlertHelper.countByOtherProfile(mUser, mSection, false);
            }

            mNumberOldAlert.setText(String.valueOf(countOldAlertToAcknowledge));
            if (mUser != null) {
                mNumberNewAlert.setText(String.valueOf(countNewAlertToAcknowledge));
                mNumberOtherProfilAlert.setText(String.valueOf(countNewAlertOtherProfile));
            }
            else {
                mNumberNewAlert.setText(getString(R.string.alert_na));
                mNumberOtherProfilAlert.setText(getString(R.string.alert_na));
            }
        }
        catch (DatabaseException e) {
            mLogger.error("Error during recalculate count Alerts.", e);
        }
    }

    //endregion
}
