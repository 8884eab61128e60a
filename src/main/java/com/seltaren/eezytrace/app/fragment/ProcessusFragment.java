/*
 * Shows the processes available to the current profile as a grid of tiles, with counter panels for
 * ongoing, to-validate, to-do and finished records, and sends taps on them to other screens.
 * onActivityCreated loads the session record and calls initOnActivityCreated, which binds the
 * views, checks the validation right and starts ProcessusAsyncTask. That task's onPostExecute
 * turns the loaded processes into beans and calls setupAdapter, which sizes the grid, wires tile
 * clicks, builds the pastille and starts the count tasks. Running tasks are kept in fields so
 * onStop can cancel unfinished ones. onPause sets a flag that makes onResume restart a cancelled
 * load and refresh every count.
 */
package com.seltaren.eezytrace.app.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.SessionException;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.ProcessusAdapter;
import com.seltaren.eezytrace.app.asynctask.AsyncTaskHelper;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.Pastille;
import com.seltaren.eezytrace.app.widget.SpacesItemDecoration;
import com.seltaren.eezytrace.app.widget.utils.ItemClickSupport;
import com.seltaren.eezytrace.beans.ProcessusBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumItem;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.EnumRight;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.common.FrequenceDAO;
import com.seltaren.eezytrace.database.dao.common.ProcessusDAO;
import com.seltaren.eezytrace.database.dao.core.RightDAO;
import com.seltaren.eezytrace.helper.BeanHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Right;
import com.seltaren.eezytrace.models.core.User;

import java.util.List;

public class ProcessusFragment extends Fragment implements View.OnClickListener {

    private static final Logger mLogger = Logger
            .getLogger(ProcessusFragment.class);

    /**
     * Set only in ProcessusAsyncTask.onPostExecute, so it stays null until the first load
     * finishes. onResume checks it for that reason before refreshing the per-tile counters.
     */
    private List<ProcessusBean> mProcessusList;
    private Profile mProfile;
    private User mUser;
    private ProcessusAdapter adapter;

    protected RecyclerView mRecyclerView;
    protected View mRootView;

    private TextView mToValidateRecordsNumber;
    private TextView mOnGoingRecordsNumberTextView;
    public Button footerBar;
    /**
     * Restarted by onResume when onStop cancelled it before it finished, because isCancelled() is
     * the signal that the grid never got its data.
     */
    private ProcessusAsyncTask asyncTask;
    private SpacesItemDecoration decoration;
    private RelativeLayout loadingView;
    /**
     * Set by onPause and cleared at the end of a successful onResume, so the refresh in onResume
     * runs only when coming back from a pause and not on the first resume.
     */
    protected boolean mIsOnPause = false;
    /**
     * True when FrequenceDAO.countMain() is above zero. It decides between per-frequence pastille
     * counters and the extra per-tile lookup tasks in refreshPastilleToDoOnAdapter.
     */
    private boolean mShowPastilleToDo = false;
    /**
     * Set when the user holds RIGHT_TABLET_VALIDATE_NC; it gates every start of the to-validate
     * count.
     */
    private boolean mCanValidate = false;
    protected RecordViewBean mRecord;
    /**
     * These four fields hold only the most recently started task of each kind.
     * refreshPastilleToDoOnAdapter overwrites the per-tile fields inside its loop, so onStop
     * reaches only the last task started there.
     */
    private AsyncTaskHelper.ShowCountOnGoingListNumberAsyncTask showOnGoingListNumbersTask;
    private AsyncTaskHelper.FindByProfileAndProcessusAsyncTask findByProfileAndProcessusAsyncTask;
    private AsyncTaskHelper.ShowCountNumberAsyncTask showOnGoingRecordsTask;
    private AsyncTaskHelper.ShowCountNumberAsyncTask showToValidateTask;
    private Pastille mFrequencePastille;
    /**
     * Filled by setupPastille at the same time as mFrequencePastille, so onResume's null check on
     * the pastille also guards this list.
     */
    private List<Pastille.PastilleFrequence> mPastilleFrequenceList;

    public static ProcessusFragment newInstance() {
        return new ProcessusFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_processus, container,
                false);
        return mRootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A SessionException is only logged and the inflated layout stays as it is. A
        // PlatformException finishes the activity. Any other failure is wrapped, logged, and sends
        // the user back to the users screen before finishing.
        try {
            mRecord = RecordHelper.getRecordWithSession(true);
            initOnActivityCreated();
        } catch (SessionException e) {
            mLogger.debug(e.getMessage(), e);
        } catch (PlatformException e) {
            mLogger.error(getActivity(), getString(R.string.error_global), e);
            getActivity().finish();
        } catch (Exception e) {
            mLogger.error(getActivity(), getString(R.string.error_global),
                    new PlatformException(CodeException.STANDARD_EXCEPTION, getString(R.string.error_global), e));
            startActivity(IntentHelper.getUsersIntent(getActivity(), false));
            getActivity().finish();
        }

    }

    protected void initOnActivityCreated() throws PlatformException {
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        LinearLayout mToValidateRecordsLayout = (LinearLayout) mRootView.findViewById(R.id.toValidateRecordsLayout);
        mToValidateRecordsNumber = (TextView) mRootView.findViewById(R.id.toValidateRecordsNumber);
        mOnGoingRecordsNumberTextView = (TextView) mRootView.findViewById(R.id.onGoingRecordsNumber);
        loadingView = (RelativeLayout) mRootView.findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        mProfile = ((ProcessusActivity) getActivity()).getProfile();
        mUser = ((ProcessusActivity) getActivity()).getSessionUser();

        // The first matching right shows the to-validate panel and enables its count. The break
        // makes duplicate rights harmless.
        List<Right> userRight = RightDAO.getInstance().findOfUser(mUser);

        for (Right right : userRight) {
            if (right.getCode().equals(EnumRight.RIGHT_TABLET_VALIDATE_NC.name())) {
                mToValidateRecordsLayout.setVisibility(View.VISIBLE);
                mCanValidate = true;
                break;
            }
        }

        mRootView.findViewById(R.id.gedLayout).setOnClickListener(this);
        mRootView.findViewById(R.id.onGoingRecordsLayout)
                .setOnClickListener(this);
        mRootView.findViewById(R.id.toValidateRecordsLayout)
                .setOnClickListener(this);
        mRootView.findViewById(R.id.historyRecordsLayout)
                .setOnClickListener(this);

        mShowPastilleToDo = FrequenceDAO.getInstance().countMain() > 0;

        // Placeholder grid of three columns; setupAdapter replaces it with a layout manager sized
        // to the number of processes once they are loaded.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // If the fragment is detached, adapter stays null and the RecyclerView is given a null
        // adapter.
        if(getActivity() != null) {
            adapter = new ProcessusAdapter(getActivity(), mProfile, mShowPastilleToDo);
        }
        mRecyclerView.setAdapter(adapter);
        // The load runs in the background, so initFooterBar runs before any process arrives. The
        // tiles and counters appear later, from onPostExecute.
        createListAdapter();
        initFooterBar();
    }

    private void initFooterBar() {
        footerBar = (Button) mRootView.findViewById(R.id.footerBar);
        footerBar.setOnClickListener(this);
    }

    public void disconnectClicked() {

        Intent intent = IntentHelper.getUsersIntent(getActivity(), false);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsOnPause = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each unfinished task is cancelled with interruption. onResume relies on
        // asyncTask.isCancelled() to know whether the list load must be restarted.
        if (showOnGoingRecordsTask != null
                && showOnGoingRecordsTask.getStatus() != AsyncTask.Status.FINISHED) {
            showOnGoingRecordsTask.cancel(true);
        }
        if (showToValidateTask != null
                && showToValidateTask.getStatus() != AsyncTask.Status.FINISHED) {
            showToValidateTask.cancel(true);
        }
        if (findByProfileAndProcessusAsyncTask != null
                && findByProfileAndProcessusAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            findByProfileAndProcessusAsyncTask.cancel(true);
        }
        if (asyncTask != null
                && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            asyncTask.cancel(true);
        }
        if (showOnGoingListNumbersTask != null
                && showOnGoingListNumbersTask.getStatus() != AsyncTask.Status.FINISHED) {
            showOnGoingListNumbersTask.cancel(true);
        }
        // The pastille runs its own count tasks, which are cancelled through it.
        if (mFrequencePastille != null) {
            mFrequencePastille.cancelPastilleTasks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mIsOnPause) {
            try {
                // A restarted load calls setupAdapter again from its onPostExecute, which itself
                // starts the count tasks.
                if (asyncTask != null && asyncTask.isCancelled()) {
                    createListAdapter();
                }
                if (mProcessusList != null) {
                    refreshPastilleToDoOnAdapter();
                }
                if (mFrequencePastille != null) {
                    // With main frequences, each frequence's TextView is refreshed with its own
                    // to-do count. Otherwise the pastille refreshes its single to-do counter.
                    if (mShowPastilleToDo) {
                        for (Pastille.PastilleFrequence pastilleFrequence : mPastilleFrequenceList) {
                            mFrequencePastille.setNumToDoRecords(
                                    pastilleFrequence.getTextView(),
                                    pastilleFrequence.getFrequence());
                        }
                    } else {
                        mFrequencePastille.setNumToDoRecords();
                    }
                }
                setNumOnGoingRecords();
                if (mCanValidate) {
                    setNumToValidateRecords();
                }
                // Cleared only after every refresh succeeds. If a PlatformException is thrown, the
                // flag stays set and the next onResume tries again.
                mIsOnPause = false;
            } catch (PlatformException e) {
                mLogger.error(getActivity().getApplicationContext(),
                        e.getMessage(), e);
            }

        }
    }



    private void createListAdapter() throws PlatformException {
        //Run on separate thread
        asyncTask = new ProcessusAsyncTask(mProfile);
        // The pool executor lets this load run alongside the many count tasks instead of waiting
        // behind them on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Picks the column count from the number of processes. For example, 0 gives 1 column and 1 to
     * 3 give that many columns. Exactly 4 gives 2, for a 2x2 grid, and 5 or more give 3. A null
     * list is treated as 9, which gives 3 columns.
     */
    private void setupAdapter() throws PlatformException {
        int nbProc;
        if(mProcessusList != null) {
            nbProc = mProcessusList.size();
        } else {
            nbProc = 9;
        }
        int numCols = 1;
        if (nbProc > 0) {
            numCols = nbProc;
        }
        if (nbProc == 4) {
            numCols = 2;
        } else if (nbProc > 4) {
            numCols = 3;
        }
        // Removes the previous decoration so that repeated loads, for example after onResume
        // restarts the task, do not stack the spacing.
        if (decoration != null) {
            mRecyclerView.removeItemDecoration(decoration);
        }
        decoration = new SpacesItemDecoration(4, numCols);
        mRecyclerView.addItemDecoration(decoration);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), numCols);
        mRecyclerView.setLayoutManager(mLayoutManager);
        adapter.setElements(mProcessusList);
        // The column width comes from the width already measured. For example, 900 px over 3
        // columns gives items 300 px wide. Before the view has been laid out, the measured width
        // is 0.
        int columnWidth = mRecyclerView.getMeasuredWidth() / numCols;
        if (adapter != null) {
            adapter.measureItems(columnWidth);
        }
        ItemClickSupport itemClick = ItemClickSupport.addTo(mRecyclerView);
        itemClick.setOnItemClickListener(mItemClickedHandler);
        // The pastille is built before any count starts, so mFrequencePastille and its list exist
        // once onStop or onResume reach them.
        setupPastille();
        setNumOnGoingRecords();
        if (mCanValidate) {
            setNumToValidateRecords();
        }
        refreshPastilleToDoOnAdapter();
    }

    private void setupPastille() throws PlatformException {
        mFrequencePastille = new Pastille();
        ViewStub viewStub = (ViewStub) mRootView.findViewById(
                R.id.toDoRecords_stub);
        mPastilleFrequenceList = mFrequencePastille.initPastilleFrequence(viewStub);
        if (mRootView.findViewById(R.id.toDo) != null) {
            mRootView.findViewById(R.id.toDo).setOnClickListener(this);
        } else if (mRootView.findViewById(
                R.id.todoRecordsLayout) != null) {
            mRootView.findViewById(R.id.todoRecordsLayout)
                    .setOnClickListener(this);
        }
    }

    /**
     * For each tile position i, starts a task that counts the ongoing records of that process and
     * updates the item at i. With no main frequence, a second lookup task also starts per tile, so
     * 5 processes start 5 or 10 tasks. It needs mProcessusList to be non-null.
     */
    private void refreshPastilleToDoOnAdapter() {
        for (int i = 0; i < mProcessusList.size(); i++) {
            ProcessusBean processusBean = mProcessusList.get(i);
            showOnGoingListNumbersTask = new AsyncTaskHelper.ShowCountOnGoingListNumberAsyncTask(
                    mProfile, mRecyclerView, i,
                    EnumItem.ONGOING.name());
            showOnGoingListNumbersTask
                    .executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            processusBean);

            if (!mShowPastilleToDo) {
                findByProfileAndProcessusAsyncTask = new AsyncTaskHelper.FindByProfileAndProcessusAsyncTask(
                        mProfile, mRecyclerView, i);
                findByProfileAndProcessusAsyncTask
                        .executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                processusBean);
            }
        }
    }

    /**
     * @throws PlatformException
     */
    private void setNumOnGoingRecords() throws PlatformException {
        // Counts the profile's ONGOING records in the background and writes the number into the
        // ongoing panel's TextView.
        showOnGoingRecordsTask = new AsyncTaskHelper.ShowCountNumberAsyncTask(
                mOnGoingRecordsNumberTextView, mProfile, true,
                EnumItem.ONGOING.name());
        showOnGoingRecordsTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * @throws PlatformException
     */
    private void setNumToValidateRecords() throws PlatformException {
        // Counts the profile's records in the failure-to-validate states and writes the number
        // into the to-validate panel. It is started only when mCanValidate is set.
        showToValidateTask = new AsyncTaskHelper.ShowCountNumberAsyncTask(
                mToValidateRecordsNumber, mProfile, true,
                EnumRecordState.getFailureToValidateStates(),
                EnumItem.TO_VALIDATE.name());
        showToValidateTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the tapped process in SessionApplication, where the next screen can read it, and then
     * asks IntentHelper to open the record types screen.
     */
    private ItemClickSupport.OnItemClickListener mItemClickedHandler = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View v) {

            ProcessusAdapter procAdapter = (ProcessusAdapter) recyclerView.getAdapter();
            SessionApplication.getInstance().setProcessus(procAdapter.getItem(position).getProcessus());
            IntentHelper.getTypeRecordsIntent((ProcessusActivity) getActivity());
        }
    };

    public void documentsClicked() {
        IntentHelper.getDocumentsIntent(getActivity(), -1);
    }

    public void showFailureToValidateRecordsClicked() {
        IntentHelper.getValidationNCIntent(getActivity());
    }

    public void showOnGoingRecordsClicked() {
        IntentHelper.getOnGoingRecordsIntent(getActivity());
    }

    public void showToDoTasksClicked() {
        IntentHelper.getToDoTasksIntent(getActivity());
    }

    /**
     * Start history activity
     */
    public void showFinishedRecordsClicked() {
        IntentHelper.getFinishedRecordsIntent(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gedLayout:
                documentsClicked();
                break;
            case R.id.toDo:
            case R.id.todoRecordsLayout:
                showToDoTasksClicked();
                break;
            case R.id.toValidateRecordsLayout:
                showFailureToValidateRecordsClicked();
                break;
            case R.id.onGoingRecordsLayout:
                showOnGoingRecordsClicked();
                break;
            case R.id.historyRecordsLayout:
                showFinishedRecordsClicked();
                break;
            case R.id.footerBar:
                disconnectClicked();
                break;
        }
    }

    /**
     * An inner, non-static class, so onPostExecute can write the fragment's fields and views
     * directly. It keeps the profile that was current when it was created.
     */
    public class ProcessusAsyncTask extends AsyncTask<Void, Void, List<Processus>> {
        private Profile mProfile;

        public ProcessusAsyncTask(Profile profile){
            mProfile = profile;
        }

        @Override
        protected List<Processus> doInBackground(Void... params) {
            List<Processus> processus = null;
            try {
                // With no profile, every process is loaded. Otherwise the list is filtered by the
                // profile's id and the section held in the session.
                if (mProfile != null) {
                    processus = ProcessusDAO.getInstance().findByProfile(mProfile.getId(), SessionApplication.getInstance().getSection());
                } else {
                    processus = ProcessusDAO.getInstance().findAll();
                }
            } catch ( DatabaseException e ) {
                mLogger.error("Error during search of processus ", e);
            }
            return processus;
        }

        @Override
        protected void onPostExecute(List<Processus> processus) {
            super.onPostExecute(processus);
            try {
                mProcessusList = BeanHelper.toBeanList(processus, ProcessusBean.class);
                setupAdapter();
                // The loading overlay is hidden only after setupAdapter succeeds. On a
                // PlatformException it stays visible.
                loadingView.setVisibility(View.GONE);
            } catch (PlatformException e) {
                mLogger.error("Error during display views in processus ", e);
            }
        }

    }
}
