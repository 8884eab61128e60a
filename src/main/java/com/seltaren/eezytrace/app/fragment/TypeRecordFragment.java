/*
 * Shows the record types available for the session processus and profile as a grid, with counters
 * for ongoing, to-validate and to-do records. initOnActivityCreated prepares the title bar, checks
 * the validate right and starts TypeRecordAsyncTask. Its onPostExecute converts the result to
 * beans and calls setupAdapter, which sizes the grid, wires item clicks and starts the counter and
 * per-item to-do tasks. A resume after a pause restarts the counters, and onStop cancels every
 * unfinished task. Tapping an item reloads the type record by id, stores it in the session and
 * opens a screen chosen by the record's format.
 */
package com.seltaren.eezytrace.app.fragment;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezyandroidlib.activities.widget.EezyTitleBarLayout;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.TypeRecordsAdapter;
import com.seltaren.eezytrace.app.asynctask.AsyncTaskHelper;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.app.widget.Pastille;
import com.seltaren.eezytrace.app.widget.SpacesItemDecoration;
import com.seltaren.eezytrace.app.widget.utils.ItemClickSupport;
import com.seltaren.eezytrace.beans.adapter.TypeRecordBean;
import com.seltaren.eezytrace.common.enums.EnumItem;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.EnumRight;
import com.seltaren.eezytrace.common.enums.EnumTypeRecordFormat;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.core.RightDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.helper.BeanHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Right;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TypeRecordFragment extends EezyTraceRecordMainFragment implements View.OnClickListener{

    private static final Logger mLogger = Logger.getLogger(TypeRecordFragment.class);

    private RelativeLayout loadingView;
    protected RecyclerView mRecyclerView;
    TypeRecordsAdapter adapter;
    SpacesItemDecoration decoration;
    /**
     * Loading task for the type records; onResume restarts the load when this task was cancelled
     * before it delivered a list.
     */
    private TypeRecordAsyncTask mAsynckTask;
    /**
     * Stays null until the first load completes; onResume uses that to choose between refreshing
     * the pastilles and reloading.
     */
    private List<TypeRecordBean> typeRecordsList;

    private Processus mProcessus;

    private Pastille mFrequencePastille;
    /**
     * Filled by initPastilleFrequence; when empty, the pastille refreshes one general to-do count
     * instead of one count per frequence.
     */
    private List<Pastille.PastilleFrequence> mPastilleFrequenceList;

    /**
     * Set only when the user holds RIGHT_TABLET_VALIDATE_NC; it gates every start of the
     * to-validate counter task.
     */
    private boolean mCanValidate;
    private TextView mToDoRecordsNumber;

    private AsyncTaskHelper.ShowCountNumberAsyncTask showOnGoingRecordsTask;
    private AsyncTaskHelper.ShowCountNumberAsyncTask showToValidateTask;
    private AsyncTaskHelper.ShowTodoListTypeRecordAsyncTask showTodoListTypeRecordAsyncTask;
    /**
     * Keeps every to-do task started for the grid items so onStop can cancel all of them, not just
     * the last one held in the field above.
     */
    private final List<AsyncTaskHelper.ShowTodoListTypeRecordAsyncTask> showTodoListTypeRecordAsyncTasks = new ArrayList<>();

    private View.OnClickListener mBackClickedHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fragment may already be detached when the click arrives, so navigation happens
            // only while an activity is attached.
            if(getActivity() != null) {
                getActivity().startActivity(IntentHelper.getProcessusIntent(getActivity()));
                getActivity().finish();
            }
        }
    };

    private ItemClickSupport.OnItemClickListener mItemClickedHandler = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            TypeRecordsAdapter trAdapter = (TypeRecordsAdapter) mRecyclerView.getAdapter();
            TypeRecordBean typeRecordBean = trAdapter.getItem(position);

            try {
                // The bean's record is read again by id and stored in the session before any
                // check, so the next screen finds the record there.
                TypeRecord typeRecord = TypeRecordDAO.getInstance().findById(typeRecordBean.getTypeRecord().getId());
                SessionApplication.getInstance().setTypeRecord(typeRecord);
                // Without type controls no record screen opens and only a toast is shown, although
                // the session already holds this type record.
                if(typeRecord.getTypeControls() == null || typeRecord.getTypeControls().isEmpty()) {
                    Toast.makeText(getActivity(),
                            getString(R.string.error_login_tab_record),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Three formats lead to three screens; only the multi-input screen receives
                    // the type record directly, the other two read it from the session.
                    if (typeRecord.getFormat().compareTo(EnumTypeRecordFormat.MULTI_INPUT) == 0) {
                        IntentHelper.getMultiRecordIntent(getActivity(), typeRecord);
                    }else if(typeRecord.getFormat().compareTo(EnumTypeRecordFormat.CHECKLIST) == 0){
                        IntentHelper.getCheckListRecordIntent(getActivity());
                    }else {
                        IntentHelper.getRecordIntent(getActivity());
                    }
                }
            }
            catch (DatabaseException e){
                // A lookup failure is only logged, and the user stays on this screen.
                mLogger.error(getActivity(), "Error during search of type record", e);
            }
        }
    };

    public static TypeRecordFragment newInstance(){
        TypeRecordFragment fragment = new TypeRecordFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutResourceId() { return R.layout.activity_typerecord; }

    @Override
    protected void initOnCreateView() throws PlatformException {

    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {

        SessionApplication.getInstance().clearTabRecord(getActivity());
        mProcessus = SessionApplication.getInstance().getProcessus();

        EezyTitleBarLayout titleBarLayout = (EezyTitleBarLayout) mRootView.findViewById(R.id.titleShadowLayout);
        LinearLayout mToValidateRecordsLayout = (LinearLayout) mRootView.findViewById(R.id.toValidateRecordsLayout);
        mToDoRecordsNumber = (TextView) mRootView.findViewById(R.id.toDoRecordsNumber);
        Integer color = UIHelper.getProcessusColor(SessionApplication.getInstance().getProcessusId());
        if(color != null){
            titleBarLayout.setBackgroundColor(color);
        }
        Drawable icon = UIHelper.getProcessusIcon(SessionApplication.getInstance().getProcessusId());
        if(icon != null){
            titleBarLayout.setIconTitleDrawable(icon);
            titleBarLayout.setIconTitleVisibility(View.VISIBLE);
        }

        if(mProcessus != null){
            titleBarLayout.setNameTitle(mProcessus.getLabel());
        }

        loadingView = (RelativeLayout)mRootView.findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        // Assumes the host is a ProcessusActivity, which supplies the session user whose rights
        // are checked below.
        User mUser =  ((ProcessusActivity)getActivity()).getSessionUser();
        List<Right> userRight = RightDAO.getInstance().findOfUser(mUser);
        // The loop stops at the first matching right; with no match the to-validate layout stays
        // hidden and mCanValidate stays false.
        for (Right right : userRight){
            if (right.getCode().equals(EnumRight.RIGHT_TABLET_VALIDATE_NC.name())){
                mToValidateRecordsLayout.setVisibility(View.VISIBLE);
                mCanValidate = true;
                break;
            }
        }
        // A temporary three-column layout used until the data arrives; setupAdapter replaces it
        // with one sized to the item count.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // profiles stays null when the session has no profile, otherwise it is a one-element list.
        List<Profile> profiles = null;
        if(SessionApplication.getInstance().getProfile() != null) {
            profiles = Collections.singletonList(SessionApplication.getInstance().getProfile());
        }
        adapter = new TypeRecordsAdapter(getActivity(), mProcessus, profiles);
        mRecyclerView.setAdapter(adapter);

        // The loading view stays visible until onPostExecute finishes without a PlatformException.
        createListAdapter();

        mRootView.findViewById(R.id.ongoingRecords).setOnClickListener(this);
        mToValidateRecordsLayout.setOnClickListener(this);
        mRootView.findViewById(R.id.historyRecordsLayout).setOnClickListener(this);
    }

    @Override
    public void initFooterBar() throws PlatformException {

        mFooterBar = new FooterBar(getActivity(), mRootView);

        mFooterBar.getGoBackButton().setOnClickListener(mBackClickedHandler);
        mFooterBar.getGoBackButtonTitle().setText(getString(R.string.footer_button_back));

        //disable button "Next"
        mFooterBar.getGoNextButton().setVisibility(View.INVISIBLE);

    }

    @Override
    protected String getTitleFragment() throws PlatformException {
        return null;
    }

    @Override
    protected boolean showFooterBar() { return true; }

    @Override
    public void onPause() {
        super.onPause();

        // Marks that the next onResume is a return to this screen; the first resume skips the
        // refresh because loading is already under way.
        mIsOnPause = true;
    }

    @Override
    public void onResume() {

        super.onResume();

        if(mIsOnPause) {
            try {

                SessionApplication.getInstance().clearTabRecord(getActivity());
                // With a loaded list only the to-do pastilles are refreshed. If nothing loaded
                // because onStop cancelled the load task, the load starts again. Otherwise the
                // running task will fill the grid.
                if (typeRecordsList != null)
                    refreshPastilleToDoOnAdapter();
                else if (mAsynckTask != null && mAsynckTask.isCancelled())
                    createListAdapter();
                setNumberOnGoingRecord();
                if (mCanValidate)
                    setNumberToValidateRecord();

                //update pastille frequence
                if (mFrequencePastille != null){
                    // Each frequence view gets its own count; an empty list falls back to one
                    // general count.
                    if (mPastilleFrequenceList.size() > 0) {
                        for (Pastille.PastilleFrequence pastilleFrequence : mPastilleFrequenceList) {
                            mFrequencePastille.setNumToDoRecords(pastilleFrequence.getTextView(), pastilleFrequence.getFrequence());
                        }
                    }else {
                        mFrequencePastille.setNumToDoRecords();
                    }
                }

                // Cleared only after every refresh started without a PlatformException, so a
                // failed refresh is retried on the next resume.
                mIsOnPause = false;

            }catch (PlatformException e){
                mLogger.error(getActivity(), e.getMessage(), e);
            }
        }

    }

    @Override
    public void onStop() {

        super.onStop();

        // Unfinished tasks are cancelled with interruption so their results do not reach views of
        // a stopped screen.
        if (showOnGoingRecordsTask != null && showOnGoingRecordsTask.getStatus() != AsyncTask.Status.FINISHED )
            showOnGoingRecordsTask.cancel(true);
        if (showToValidateTask != null && showToValidateTask.getStatus() != AsyncTask.Status.FINISHED )
            showToValidateTask.cancel(true);
        for (AsyncTaskHelper.ShowTodoListTypeRecordAsyncTask todoTask : showTodoListTypeRecordAsyncTasks) {
            if (todoTask.getStatus() != AsyncTask.Status.FINISHED)
                todoTask.cancel(true);
        }
        // The list is emptied so tasks do not pile up across stop and resume cycles; onResume
        // fills it again.
        showTodoListTypeRecordAsyncTasks.clear();
        if (mAsynckTask != null && mAsynckTask.getStatus() != AsyncTask.Status.FINISHED )
            mAsynckTask.cancel(true);
        if (mFrequencePastille != null)
            mFrequencePastille.cancelPastilleTasks();
    }

    private void createListAdapter() throws PlatformException {
        mAsynckTask = new TypeRecordAsyncTask();
        mAsynckTask.execute();
    }

    public class TypeRecordAsyncTask extends AsyncTask<Void, Void, List<TypeRecord>> {

        @Override
        protected List<TypeRecord> doInBackground(Void... params) {

            List<TypeRecord> typeRecords = null;
            try {
                // Queries by processus id, session profile id and session section; on a
                // DatabaseException the error is logged and null is returned.
                typeRecords = TypeRecordDAO.getInstance().findByProfileAndProcessus(mProcessus.getId(),
                   SessionApplication.getInstance().getProfile().getId(),
                   SessionApplication.getInstance().getSection());
            }
            catch (DatabaseException e){
                mLogger.error("Error during search TypeRecords ", e);
            }
            return typeRecords;
        }

        @Override
        protected void onPostExecute(List<TypeRecord> typeRecords) {

            super.onPostExecute(typeRecords);

            try {
                // The loading view is hidden only when bean conversion and setupAdapter succeed;
                // on a PlatformException it stays visible and the error is logged.
                typeRecordsList = BeanHelper.toBeanList(typeRecords, TypeRecordBean.class);
                setupAdapter();
                loadingView.setVisibility(View.GONE);
            }
            catch(PlatformException e){
                mLogger.error("Error during search of type records ", e);
            }
        }
    }

    private void setupAdapter() throws PlatformException {

        // Column count: 0 items give 1, 1 to 3 items give one column per item, 4 give 2, and more
        // give 3. For example, 4 items form a 2x2 grid, and 7 items fill rows of 3, 3 and 1.
        int nbProc = typeRecordsList.size();
        int numCols = nbProc > 0 ? nbProc : 1;
        if (nbProc == 4)
            numCols =2;
        else if(nbProc > 4)
            numCols =3;

        // Any previous decoration is removed so the spacing does not add up when setupAdapter runs
        // again.
        if (decoration != null)
            mRecyclerView.removeItemDecoration(decoration);
        // A new decoration is built for each call because it takes the current column count.
        decoration = new SpacesItemDecoration(4, numCols);
        mRecyclerView.addItemDecoration(decoration);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), numCols);
        mRecyclerView.setLayoutManager(mLayoutManager);

        adapter.setElements(typeRecordsList);
        // The item width comes from the measured width of the grid, for example 900 px over 3
        // columns gives 300 px per item.
        int columnWidth = mRecyclerView.getMeasuredWidth()/numCols;
        adapter.measureItems(columnWidth);

        // Item clicks go to mItemClickedHandler, which works from the adapter's item at the
        // clicked position.
        ItemClickSupport itemClick = ItemClickSupport.addTo(mRecyclerView);
        itemClick.setOnItemClickListener(mItemClickedHandler);

        // Order of steps: the frequence pastille first, then the ongoing and to-validate counters,
        // then one to-do task per grid item.
        setupPastille(); //init pastille frequence
        setNumberOnGoingRecord();
        if (mCanValidate)
            setNumberToValidateRecord();
        refreshPastilleToDoOnAdapter();
    }

    private void setupPastille() throws PlatformException{
        //init pastille frequence
        mFrequencePastille = new Pastille();
        ViewStub viewStub = (ViewStub) mRootView.findViewById(R.id.toDoRecords_stub);
        mPastilleFrequenceList = mFrequencePastille.initPastilleFrequence(viewStub);

        if(mRootView.findViewById(R.id.toDo) != null) {
            mRootView.findViewById(R.id.toDo).setOnClickListener(this);
        }else if(mRootView.findViewById(R.id.todoRecordsLayout) != null) {
            mRootView.findViewById(R.id.todoRecordsLayout).setOnClickListener(this);
        }
    }

    private void refreshPastilleToDoOnAdapter(){
        List<Profile> profiles = null;
        if (SessionApplication.getInstance().getProfile() != null)
            profiles = Collections.singletonList(SessionApplication.getInstance().getProfile());

        // One task runs for each type record, carrying its index i, so each callback updates the
        // grid cell at that position.
        for (int i = 0; i < typeRecordsList.size(); i++) {

            TypeRecordBean typeRecordBean = typeRecordsList.get(i);
            final TypeRecord tRec = typeRecordBean.getTypeRecord();
            showTodoListTypeRecordAsyncTask = new AsyncTaskHelper.ShowTodoListTypeRecordAsyncTask(tRec, i,false ,profiles,
                    new AsyncTaskHelper.ShowTodoListTypeRecordAsyncTask.OnTodoListTypeRecordsListener() {
                        @Override
                        public void onGetTodoListTypeRecords(Long todoListNumber, int position) {
                            //update pastille on adapter
                            if (tRec != null && position != -1 && mRecyclerView.getAdapter() instanceof TypeRecordsAdapter ) {
                                TypeRecordsAdapter adapter = (TypeRecordsAdapter) mRecyclerView.getAdapter();
                                TypeRecordsAdapter.updateDataInView(todoListNumber, mRecyclerView, position);
                            }
                        }
                    });
            showTodoListTypeRecordAsyncTasks.add(showTodoListTypeRecordAsyncTask);
            // Runs on the thread pool so the per-item counts load in parallel instead of waiting
            // on the default serial executor.
            showTodoListTypeRecordAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    private void setNumberOnGoingRecord() throws PlatformException{
        TextView mNbOnGoingRecordsTextView = (TextView) mRootView.findViewById(R.id.onGoingRecordsNumber);
        // Counts the profile's ONGOING records for the processus passed at execution and writes
        // the number into the ongoing counter view.
        showOnGoingRecordsTask = new AsyncTaskHelper.ShowCountNumberAsyncTask(mNbOnGoingRecordsTextView,
        SessionApplication.getInstance().getProfile(), true, EnumItem.ONGOING.name());
        showOnGoingRecordsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mProcessus);
    }

    private void setNumberToValidateRecord() throws PlatformException{
        TextView mNbTovalidateRecordsTextView = (TextView) mRootView.findViewById(R.id.failureToValidateRecordsNumber);
        // Counts records in the failure-to-validate states and writes the number into the
        // to-validate view; it is started only when mCanValidate is true.
        showToValidateTask = new AsyncTaskHelper.ShowCountNumberAsyncTask(mNbTovalidateRecordsTextView,
        SessionApplication.getInstance().getProfile(), true, EnumRecordState.getFailureToValidateStates(), EnumItem.TO_VALIDATE.name());
        showToValidateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mProcessus);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.historyRecordsLayout:
                showFinishedRecordsClicked();
                break;
            case R.id.ongoingRecords:
                showOnGoingRecordsClicked();
                break;
            case R.id.toDo:
            case R.id.todoRecordsLayout:
                showToDoTasksClicked();
                break;
            case R.id.toValidateRecordsLayout:
                showFailureToValidateRecordsClicked();
                break;
            default:
                break;

        }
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

    public void showFinishedRecordsClicked() {
        IntentHelper.getFinishedRecordsIntent(getActivity());
    }
}
