/*
 * Hosts the alert list in a container and closes itself with the Close button. The list is given
 * this fragment as its listener and reports a chosen alert id through sendDataEvent, which looks
 * up and keeps the first alert returned by findByIdToAcknowledge for that id. On Close, if a
 * fragment tagged alert_view_detail_fragment is present, the kept alert is marked acknowledged and
 * saved. The back stack is then popped.
 */
package com.seltaren.eezytrace.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.alert.AlertFragment;
import com.seltaren.eezytrace.app.fragment.alert.AlertsListFragment;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alert.TabletAlertDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.alert.TabletAlert;

import java.util.Date;
import java.util.List;

public class AlertsFragment extends Fragment implements AlertFragment.OnSendDataListener{

    private static final Logger mLogger = Logger.getLogger(AlertsFragment.class);

    private View mRootView;
    private FrameLayout alertsContainer;
    private Button btnClose;
    /**
     * The alert chosen through sendDataEvent. It stays null until a lookup returns at least one
     * result.
     */
    private TabletAlert mTabletAlert;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AlertsFragment.
     */
    public static AlertsFragment newInstance() {
        AlertsFragment fragment = new AlertsFragment();

        return fragment;
    }

    public AlertsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_alerts, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnClose = (Button) mRootView.findViewById(R.id.close);
        alertsContainer = (FrameLayout) mRootView.findViewById(R.id.alertsFragmentContainer);
        btnClose.setOnClickListener(mBtnCloseListener);
        addAlertsListFragment();
    }

    private void addAlertsListFragment(){
        if (alertsContainer != null) {

            // Create an instance of AlertsList Fragment
            AlertsListFragment alertsListFragment = new AlertsListFragment();
            // Registering this fragment as listener is what routes list selections into
            // sendDataEvent.
            alertsListFragment.setListener(this);

            // Add the fragment to the 'alertsContainer' FrameLayout
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.alertsFragmentContainer, alertsListFragment, "FragmentAlertsList").commit();
        }
    }

    private void getCurrentFragment(){
        // The alert is acknowledged only while the detail fragment is present. Closing from the
        // plain list leaves it untouched.
        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("alert_view_detail_fragment");
        if(f != null){
            closeAcknowledged();
        }
    }

    private void closeAcknowledged(){
        if(mTabletAlert != null){
            try {
                // Alerts that are already acknowledged keep their original acknowledgement date
                // and are not saved again.
                if(!mTabletAlert.isAcknowledged()) {
                    mTabletAlert.setAcknowledged(true);
                    mTabletAlert.setAcknowledgedDate(new Date());
                    TabletAlertDAO.getInstance().createOrUpdate(mTabletAlert);
                }
            }catch (PlatformException e) {
                mLogger.error("Error during updating tablet.", e);
            }
        }
    }

    private void setTabletAlert(Long id){
        // Cleared first, so a failed lookup or an empty result leaves nothing to acknowledge
        // instead of a stale alert. When several alerts come back, only the first is kept.
        mTabletAlert = null;
        try {
            List<TabletAlert> tabletAlerts = TabletAlertDAO.getInstance().findByIdToAcknowledge(id);
            if(tabletAlerts != null && !tabletAlerts.isEmpty()){
                mTabletAlert=tabletAlerts.get(0);
            }
        }catch (PlatformException e) {
            mLogger.error("Error during updating tablet.", e);
        }
    }

    /**
     * The callbacks
     */
    private View.OnClickListener mBtnCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The detail fragment is checked before popping. popBackStackImmediate applies the pop
            // synchronously.
            getCurrentFragment();
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    };

    @Override
    public void sendDataEvent(Long id) {

        // A null id is ignored, and any previously chosen alert is kept.
        if(id != null) {
            setTabletAlert(id);
        }
    }

    public void refreshNotification(){
        // The refresh is passed on only when the tagged fragment exists and is an
        // AlertsListFragment; otherwise nothing happens.
        Fragment fragment = getFragmentManager().findFragmentByTag("FragmentAlertsList");
        if(fragment != null && fragment instanceof AlertsListFragment) {
            ((AlertsListFragment) fragment).refreshNotification();
        }
    }
}
