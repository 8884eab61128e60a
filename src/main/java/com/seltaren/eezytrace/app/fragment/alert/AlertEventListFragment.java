/*
 * Shows a paged list of alert events for the session user and section, built on a list fragment
 * base class. When the activity is created, it reads the user and section from the host activity,
 * counts the matching events and attaches the click and scroll listeners. loadElements starts a
 * LoadAlertEventOnScrollAsyncTask at the current offset while the total count is above that
 * offset. The task reports back through a handler that holds the fragment only weakly; the handler
 * stores the new offset, ends scroll loading after a short page and re-enables loading. Tapping a
 * row opens an AlertFragment for that event, and refreshAlertEventBeans starts the list again from
 * offset zero.
 */
package com.seltaren.eezytrace.app.fragment.alert;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.AlertEventAdapter;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.app.asynctask.alerts.LoadAlertEventOnScrollAsyncTask;
import com.seltaren.eezytrace.app.fragment.utils.EezytraceAlertListFragment;
import com.seltaren.eezytrace.beans.AlertBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.AlertHelper;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertEventUser;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * list of alertEvents
 *
 */

public class AlertEventListFragment extends EezytraceAlertListFragment {

    //region ***VARIABLES

    private List<AlertBean> mAlertBeans;

    /**
     * Read from the host activity in initOnActivityCreated; the count, the async task and
     * refreshAlertEventBeans all rely on it being set first.
     */
    private Section mSection;

    private User mUser;

    /**
     * Compared with the offset in loadElements to decide whether another page remains; recomputed
     * by refreshAlertEventBeans.
     */
    private long mCountTotalElements = 0;

    //endregion

    //region ****CONSTRUCTOR

    /**
     * Creates a new instance for a clean class
     */
    public static AlertEventListFragment newInstance() {
        return new AlertEventListFragment();
    }

    //endregion

    //region ****OVERRIDE

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_alert_event_list;
    }

    @Override
    protected Integer getAnimationRefreshListId() {
        return R.id.swipyrefreshlayout;
    }

    @Override
    protected void initOnCreateView() throws PlatformException {
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        // The host must be a ProcessusActivity, or these casts throw ClassCastException.
        mUser = ((ProcessusActivity) getActivity()).getSessionUser();
        mSection = ((ProcessusActivity) getActivity()).getSection();

        // Retrieve Alerts to print in List View
        mCountTotalElements = AlertHelper.countByProfile(mUser, mSection);

        // The click listener opens the detail fragment; the scroll listener comes from the base
        // class and drives further page loads.
        getListView().setOnItemClickListener(mAlertItemClickListener);

        getListView().setOnScrollListener(mScrollListener);
    }

    @Override
    protected EezyTraceAdapter createListAdapter() throws PlatformException {
        // Created only once, so repeated calls reuse the same list object that
        // refreshAlertEventBeans later clears.
        if (mAlertBeans == null) {
            mAlertBeans = new ArrayList<>();
        }
        return new AlertEventAdapter(getActivity(), R.layout.listitem_alert, mAlertBeans );
    }

    @Override
    protected void loadElements() throws IllegalStateException {
        // A page is requested only while rows remain; for example, with 45 events and offset 40
        // one more task runs, and at offset 45 nothing loads.
        if (mCountTotalElements > mOffset) {
            //Prevents the user from triggering some more on-reload
            mLoadElements = false;

            //set loading message
            mNoAlertText.setText(R.string.loading_message);

            // The task receives the paging offset, the adapter to fill, and the section and user
            // that filter the events.
            LoadAlertEventOnScrollAsyncTask loadOnScrollAsyncTask = new LoadAlertEventOnScrollAsyncTask(mOffset,
                                                                                                        mAdapter,
                                                                                                        mSection,
                                                                                                        mUser);
            loadOnScrollAsyncTask.setNoAlertText(mNoAlertText);
            loadOnScrollAsyncTask.setHandler(getAlertEventListHandler());
            loadOnScrollAsyncTask.execute();
        }
    }

    //endregion

    //region ****ASYNC TASK HANDLER
    protected Handler getAlertEventListHandler() {
        // A new handler is built for each task; it keeps only a weak link to this fragment.
        return new AlertEventListFragmentHandler(this);
    }

    /**
     * Recounts the alert events, clears the list and loads it again from the start
     */
    public void refreshAlertEventBeans() {
        // The order matters: the total is recounted and the offset and end flag are reset before
        // loadElements, so its check uses the fresh values.
        mCountTotalElements = AlertHelper.countByProfile(mUser, mSection);
        mOffset = 0L;
        noMoreScroll = false;
        if (mAlertBeans != null && !mAlertBeans.isEmpty()) {
            mAlertBeans.clear();
            mAdapter.notifyDataSetChanged();
        }
        loadElements();
    }

    /**
     * Being static and holding a WeakReference, the handler does not keep the fragment in memory;
     * a message that arrives after the fragment has been collected is ignored.
     */
    private static class AlertEventListFragmentHandler extends Handler {

        private final WeakReference<AlertEventListFragment> mFragment;

        public AlertEventListFragmentHandler(AlertEventListFragment fragment) {
            mFragment =  new WeakReference<AlertEventListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AlertEventListFragment alertEventListFragment = mFragment.get();
            if (alertEventListFragment == null) {
                return;
            }

            // get offset
            Long tmpOffset = (Long) msg.obj;
            // msg.obj carries the next offset as a Long; a null leaves the current offset
            // unchanged.
            if (tmpOffset != null) {
                alertEventListFragment.setOffset(tmpOffset);
            }

            // check if it was the last scroll
            int result = msg.arg1;
            // A page shorter than the limit means the end was reached. For example, a limit of 20
            // with 7 rows returned stops scroll loading.
            alertEventListFragment.noMoreScroll = result < Constants.ALERTS_LOAD_LIMIT ;

            // Reopens loading, which loadElements closed before starting the task.
            alertEventListFragment.setLoadElements(true);
        }
    }
    //endregion

    /**
     * The listener to select an alertEvent, it will onclick to Alert fragment
     */
    private AdapterView.OnItemClickListener mAlertItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // alert/notification
            AlertFragment alertFragment = new AlertFragment();
            Bundle bundle = new Bundle();
            AlertBean alertBean = (AlertBean) (mAdapter.getItem(position));
            assert alertBean != null;
            AlertEvent alertEvent = alertBean.getAlertEvent();
            // The true "newAlert" flag makes AlertFragment read alertEventId and show an alert
            // event instead of a tablet alert.
            bundle.putBoolean("newAlert", true);
            bundle.putLong("alertEventId", alertEvent.getIdOnTablet().intValue());
            // For an acknowledged event, the acknowledgment id lets AlertFragment show its viewed
            // date. Otherwise AlertFragment records a new acknowledgment when it opens.
            if (alertBean.isAcknowledge()) {
                AlertEventUser alertEventUser = alertBean.getAlertEventUser();
                bundle.putBoolean("alertEventUser", true);
                bundle.putLong("alertEventUserId", alertEventUser.getIdOnTablet().intValue());
            }
            else {
                bundle.putBoolean("alertEventUser", false);
            }
            alertFragment.setArguments(bundle);
            // The detail replaces the list container and goes on the back stack, so Back, or the
            // detail's back arrow that pops the stack, returns to this list.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                    .replace(R.id.alertsFragmentContainer, alertFragment, "alert_view_detail_fragment")
                    .addToBackStack(null).commit();
        }
    };
}
