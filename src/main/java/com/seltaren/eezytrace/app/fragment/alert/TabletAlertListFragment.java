package com.seltaren.eezytrace.app.fragment.alert;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.TabletAlertAdapter;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.app.asynctask.alert.LoadTabletAlertOnScrollAsyncTask;
import com.seltaren.eezytrace.app.fragment.utils.EezytraceAlertListFragment;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alert.TabletAlertDAO;
import com.seltaren.eezytrace.models.alert.TabletAlert;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class TabletAlertListFragment.
 */
public class TabletAlertListFragment extends EezytraceAlertListFragment {

    /**
     * The tablet alerts.
     */
    private List<TabletAlert> mTabletAlerts;

    /*
     * Count all the alerts found in database.
     */
    private long mCountTotalElements = 0L;

    /**
     * Launch when clicked on an alert item.
     */
    private AdapterView.OnItemClickListener mAlertItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            AlertFragment alertFragment = new AlertFragment();

            // Prepare parameters
            Bundle bundle = new Bundle();
            // Each row is a TabletAlert because the adapter is built from mTabletAlerts. Only the
            // id is passed, under the key "tabletAlertId", so the detail fragment must read that
            // exact key.
            bundle.putLong("tabletAlertId", ((TabletAlert) mAdapter.getItem(position)).getId());
            alertFragment.setArguments(bundle);

            // Modify state of the fragment
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                    .replace(R.id.alertsFragmentContainer, alertFragment, "alert_view_detail_fragment")
                    .addToBackStack(null).commit();

        }
    };

    /**
     * Instantiates a new TabletAlertListFragment.
     */
    public TabletAlertListFragment() {
        super();
    }

    public static TabletAlertListFragment newInstance() {
        return new TabletAlertListFragment();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_tablet_alert_list;
    }

    @Override
    protected Integer getAnimationRefreshListId() {
        return R.id.swipyrefreshlayout;
    }

    @Override
    protected void initOnCreateView() throws PlatformException {
        // Nothing to do
    }

    /**
     * The total is read only here. Alerts stored after this point are not counted, so loadElements
     * stops at the old total.
     */
    @Override
    protected void initOnActivityCreated() throws PlatformException {
        // Get total number of the alerts in database
        mCountTotalElements = TabletAlertDAO.getInstance().countAll();
        // Set the Click listener to the all alert list
        this.getListView().setOnItemClickListener(mAlertItemClickListener);
        // Set the Scroll listener to the list view to load more alert elements when the listView is scrolling
        this.getListView().setOnScrollListener(mScrollListener);
    }

    @Override
    protected EezyTraceAdapter createListAdapter() throws PlatformException {
        // Start with an empty list, elements are loaded on scroll
        if (mTabletAlerts == null) {
            mTabletAlerts = new ArrayList<TabletAlert>();
        }

        // Creation of the adapter
        return new TabletAlertAdapter(this.getActivity(), R.layout.listitem_alert, mTabletAlerts);
    }

    @Override
    protected void loadElements() throws IllegalStateException {
        // Loads only while the offset is below the total. For example, with 45 alerts, offset 40
        // loads one more batch and offset 45 stops. Clearing mLoadElements blocks a second load
        // until the handler sets it back to true.
        if (mCountTotalElements > mOffset) {
            mLoadElements = false;
            mNoAlertText.setText(R.string.loading_message);
            LoadTabletAlertOnScrollAsyncTask loadOnScrollAsyncTask = new LoadTabletAlertOnScrollAsyncTask(mOffset,
                    mAdapter);
            loadOnScrollAsyncTask.setHandler(getTabletAlertListHandler());
            loadOnScrollAsyncTask.execute();

        }
    }

    protected Handler getTabletAlertListHandler() {
        return new TabletAlertListFragmentHandler(this);
    }

    /**
     * Static, with a weak reference, so a pending message does not keep a destroyed fragment
     * alive. The message is dropped if the fragment is gone.
     */
    private static class TabletAlertListFragmentHandler extends Handler {

        private final WeakReference<TabletAlertListFragment> mFragment;

        TabletAlertListFragmentHandler(TabletAlertListFragment fragment) {
            mFragment = new WeakReference<TabletAlertListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            TabletAlertListFragment tabletAlertListFragment = mFragment.get();
            if (tabletAlertListFragment == null) {
                return;
            }

            // Get the new offset
            Long tmpOffset = (Long) msg.obj;
            // Offset need to be set before the setLoadElements call
            // To be sure that the next scroll number will safe
            if (tmpOffset != null) {
                tabletAlertListFragment.setOffset(tmpOffset);
            }
            // Detect if there is another offset to call, on scrolling action
            int result = msg.arg1;

             // A batch smaller than ALERTS_LOAD_LIMIT is taken as the last one, so scrolling asks
             // for no more.
             tabletAlertListFragment.noMoreScroll=(result < Constants.ALERTS_LOAD_LIMIT)?true:false;
            tabletAlertListFragment.setLoadElements(true);
        }
    }

}
