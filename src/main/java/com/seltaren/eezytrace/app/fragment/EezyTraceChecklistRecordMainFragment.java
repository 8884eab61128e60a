/*
 * Runs one checklist record through its workflow on a single screen. initOnCreateView binds the
 * views and calls initUi, which resolves the record type and sets up the help button.
 * initOnActivityCreated then colours the title from the process, builds a RecordWorkflow and an
 * ExecutionContext, and initializes the workflow node on a background AsyncTask. When that task
 * completes, the workflow starts, the adapter for the control-phase controls is built and the
 * loading view is hidden. From then on, answers, footer buttons and activity results are passed to
 * the workflow's current node whenever it is an AbstractRecordNode. The workflow's finish callback
 * clears the session record and pops this fragment.
 */
package com.seltaren.eezytrace.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.CheckListControlAdapter;
import com.seltaren.eezytrace.app.adapter.holder.CheckListViewHolder;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceMainFragment;
import com.seltaren.eezytrace.app.fragment.utils.IEezyTraceFragment;
import com.seltaren.eezytrace.app.fragment.utils.IFragmentListener;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.app.widget.HelpLayout;
import com.seltaren.eezytrace.app.widget.VerticalSpaceItemDecoration;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.ProcessusDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.ged.Node;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.service.ged.NodeService;
import com.seltaren.eezytrace.workflow.AbstractExecutionContext;
import com.seltaren.eezytrace.workflow.AbstractNode;
import com.seltaren.eezytrace.workflow.AbstractRecordNode;
import com.seltaren.eezytrace.workflow.NodeListener;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;
import com.seltaren.eezytrace.workflow.record.RecordWorkflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EezyTraceChecklistRecordMainFragment extends EezyTraceMainFragment implements CheckListViewHolder.CheckListControlListener, IFragmentListener {
	private static final Logger mLogger = Logger.getLogger(EezyTraceChecklistRecordMainFragment.class);

	private CheckListControlAdapter mAdapter;
	private RecyclerView mRecyclerView;
	/**
	 * Built in initOnActivityCreated. The handlers below call currentNode on it directly, so they
	 * depend on that step having created it.
	 */
	private ExecutionContext executionContext;
	private TypeRecord mTypeRecord;
	private RelativeLayout mTextResultLayout;
	private RelativeLayout mLoadingView;
	private ImageView mHelpButton;
	private HelpLayout mHelpLayout;
	/**
	 * The document node opened by the help button; when it is null, the button is hidden.
	 */
	private Node mHelpNode = null;
	private TextView titlePageTextView;
	private TextView subTitlePageTextView;
	private LinearLayout mTitlePageLayout;

	public static EezyTraceChecklistRecordMainFragment newInstance() {
		return new EezyTraceChecklistRecordMainFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_checklist_record;
	}

	@Override
	protected void initOnCreateView() throws PlatformException {
		// Registers this fragment as its own IFragmentListener, which is implemented by the
		// loading and footer callbacks further down.
		setListener(this);
		mTextResultLayout = (RelativeLayout) mRootView.findViewById(R.id.resultLayout);
		mTextResultLayout.setVisibility(View.GONE);
		mLoadingView = (RelativeLayout) mRootView.findViewById(R.id.loadingView);
		// The loading view stays visible until onPostExecute hides it, after the workflow has
		// started.
		mLoadingView.setVisibility(View.VISIBLE);
		mTitlePageLayout = (LinearLayout) mRootView.findViewById(R.id.titleLayout);
		titlePageTextView = (TextView) mTitlePageLayout.findViewById(R.id.control_title);
		subTitlePageTextView = (TextView) mTitlePageLayout.findViewById(R.id.control_desc);

		mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.checklist_view);

		// initUi runs here so that mTypeRecord is set before initOnActivityCreated reads it.
		initUi();
	}

	@Override
	protected void initOnActivityCreated() throws PlatformException {
		mHelpLayout = new HelpLayout(mRootView);

		// Without a type record nothing is built, and the loading view stays on screen.
		if (mTypeRecord != null) {
			// The process is read again by id to get its colour. A null or empty colour keeps the
			// default background, and Color.parseColor throws IllegalArgumentException on a string
			// it cannot parse.
			Processus proc =  ProcessusDAO.getInstance().findById(mTypeRecord.getProcessus().getId());
			String color = proc.getColor();
			if (color != null && !color.isEmpty()) {
				mTitlePageLayout.setBackgroundColor(Color.parseColor(color));
			}

			RecordWorkflow recordWorkflow = new RecordWorkflow(mTypeRecord);
			recordWorkflow.addListener(new NodeListener() {
				@Override
				public void onFinish(AbstractExecutionContext executionContext) throws PlatformException {
					// On finish, the session's record is cleared. If the main container holds an
					// OnGoingRecordsFragment, it gets onActivityResult with request 0 and
					// RESULT_OK, and then this fragment is popped.
					SessionApplication.getInstance().clearTabRecord(getActivity());
					if (getActivity().getFragmentManager().findFragmentById(R.id.frame_main_container) != null &&
							getActivity().getFragmentManager().findFragmentById(R.id.frame_main_container) instanceof OnGoingRecordsFragment) {
						getActivity().getFragmentManager().findFragmentById(R.id.frame_main_container).onActivityResult(0, Activity.RESULT_OK, null);
					}
					getFragmentManager().popBackStackImmediate();
				}
			});

			boolean stopPrint = false;

			// A type with no controls shows a toast and throws, so no context is built and the
			// task never runs.
			if (mTypeRecord.getTypeControls().size() <= 0) {
				Toast.makeText(getActivity(), getString(R.string.error_login_tab_record), Toast.LENGTH_LONG).show();
				throw new PlatformException(CodeException.UI_NOT_NULL, getString(R.string.error_login_tab_record));
			}

			titlePageTextView.setText(getTitleFragment());
			subTitlePageTextView.setText(getSubtitleFragment());
			manageSubtitleVisibility(getSubtitleFragment());
			executionContext = new ExecutionContext(recordWorkflow, getActivity(),
					SessionApplication.getInstance().getUserLocal(),
					mRecord, null, titlePageTextView, subTitlePageTextView, null, stopPrint);
			// initNode runs off the UI thread in doInBackground; start runs back on the UI thread
			// in onPostExecute.
			new InitRecordDatadAsyncTask().execute(new RecordWorkflow[]{recordWorkflow});
		}
	}

	public void initUi() throws PlatformException {
		// With a session record, its type is reloaded by id through TypeRecordDAO and stored in
		// the session. Without one, the session's type record is used instead.
		mRecord = RecordHelper.getRecordWithSession(true);
		initFooterBar();
		if (mRecord != null) {
			mTypeRecord = mRecord.getTypeRecord();
			mTypeRecord = TypeRecordDAO.getInstance().findById(mTypeRecord.getId());
			SessionApplication.getInstance().setTypeRecord(mTypeRecord);
		}

		if (mTypeRecord == null) {
			mTypeRecord = SessionApplication.getInstance().getTypeRecord();
		}

		LinearLayout titleLayout = (LinearLayout) mRootView.findViewById(R.id.titleLayout);
		mHelpButton = (ImageView) titleLayout.findViewById(R.id.helpTitle);
		//For managing help button
		NodeService nodeService = new NodeService();
		// The help node is looked up for this type record within the session's section.
		mHelpNode = nodeService.getNode(mTypeRecord, SessionApplication.getInstance().getSection());
		if (mHelpNode != null) mHelpButton.setOnClickListener(mHelpClickedHandler);
		else mHelpButton.setVisibility(View.GONE);
	}

	/**
	 * Change the visibility of subtitle in title area if there is one, set the max lines for the title to 1,
	 * Max is 2 if there is not

	 * @param controlSubtitle string of the subtitle
	 */
	public void manageSubtitleVisibility(String controlSubtitle){
		// For example, a subtitle "Check pumps" limits the title to one line and shows the
		// subtitle. A null or empty subtitle hides it and allows the title two lines. Both
		// branches do nothing if the subtitle view is null.
		if(controlSubtitle != null && controlSubtitle.length() > 0){
			if(subTitlePageTextView != null){
				titlePageTextView.setMaxLines(1);
				subTitlePageTextView.setText(controlSubtitle);
				subTitlePageTextView.setVisibility(View.VISIBLE);
			}
		}else{
			if(subTitlePageTextView != null){
				subTitlePageTextView.setVisibility(View.GONE);
				titlePageTextView.setMaxLines(2);
			}
		}
	}

	/**
	 * The onClick handler for the help button, opens the help node file. Otherwise toggles the help layout
	 */
	private View.OnClickListener mHelpClickedHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// A non-null intent opens the node's file; a null intent toggles the help layout
				// instead. Errors are shown as a toast.
				Intent intent = FileHelper.displayNodeFile(getActivity(), mHelpNode);
				if (intent != null) {
					startActivity(intent);
				} else {
					//display popup
					setHelpVisibility();
				}
			} catch (PlatformException e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Generate CheckListControlAdapter for the RecyclerView, to show on recyclerView the controls
	 * of the control phase of type record
	 */
	private void createListAdapter() {
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(3));
		// If create() fails, the record stays null and the adapter is still built. Only controls
		// of the CONTROL phase are listed.
		Record record = null;
		try {
			record = executionContext.getRecordViewBean().create();
		} catch (PlatformException e) {
			mLogger.error("Error during create record from recordViewbean." , e);

		}
		mAdapter = new CheckListControlAdapter(executionContext.getRecordViewBean().getControlsByPhase(EnumPhaseTypeControl.CONTROL),
				record, R.layout.listitem_checklist_control, this);
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	protected String getTitleFragment() throws PlatformException {

		// Returns the name only when it is non-empty and null otherwise; getSubtitleFragment
		// applies the same rule to the description.
		if ((mTypeRecord != null && mTypeRecord.getName() != null) && mTypeRecord.getName().length() > 0) return mTypeRecord.getName();
		return null;
	}

	@Override
	protected String getSubtitleFragment() throws PlatformException {
		if((mTypeRecord != null && mTypeRecord.getDescription() != null) && mTypeRecord.getDescription().length() > 0)return mTypeRecord.getDescription();
		return null;
	}

	@Override
	protected boolean showFooterBar() { return  true;}


	/**
	 * Both branches toggle the help layout. The button is marked selected when the layout was GONE
	 * before the toggle, so it is selected while help is shown.
	 */
	private void setHelpVisibility() {
		if (mHelpLayout.getHelpVisibility() == View.GONE) {
			mHelpLayout.setHelpVisibility();
			mHelpButton.setSelected(true);
		} else {
			mHelpLayout.setHelpVisibility();
			mHelpButton.setSelected(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super.onActivityResult runs only when the current node returns true. Afterwards, the
		// adapter gets a freshly created record (null if creation fails) and the footer is
		// refreshed.
		AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if (node != null && node instanceof AbstractRecordNode) {
			try {
				if (((AbstractRecordNode) node).onActivityResult(executionContext, requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				}
			} catch (PlatformException e) {
				mLogger.error("Error during onActivityResult.", e);
			}
		}

		if (mAdapter != null) {
			Record record = null;
			try {
				record = executionContext.getRecordViewBean().create();
			} catch (PlatformException e) {
				mLogger.error("Error during create record from record bean.", e);
			}
			mAdapter.setCurrentRecord(record);
		}
		// Refresh Footer
		onRefreshFooter();
	}

	@Override
	public void onTypeControlAnswerDone(ControlViewBean control, boolean answer) {
		// An answer becomes one BOOLEAN response with flag true and the answer as its value, built
		// by getUpdateResponses.
		AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if (node != null && node instanceof AbstractRecordNode) {
			((AbstractRecordNode) node).onItemSelected(executionContext, this, control, null, getUpdateResponses(answer));
		}

	}

	@Override
	public void onTypeControlAnswerUnknown(ControlViewBean control) {
		// reset response
		AbstractNode<ExecutionContext> node = executionContext.currentNode();
		// "Unknown" sends the reset response from getResetResponses, which clears the control's
		// answer.
		if (node != null && node instanceof AbstractRecordNode) {
			((AbstractRecordNode) node).onItemSelected(executionContext, this, control, null, getResetResponses());
		}
	}


	/**
	 * A single BOOLEAN ResponseBean with flag false and a null value, in contrast to
	 * getUpdateResponses, which uses true and the answer.
	 */
	protected List<ResponseBean> getResetResponses() {
		List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
		// RESET
		ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.BOOLEAN, null);
		responseBeans.add(responseBean);
		return responseBeans;
	}

	protected List<ResponseBean> getUpdateResponses(boolean conforme) {
		List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
		ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.BOOLEAN, conforme);
		responseBeans.add(responseBean);
		return responseBeans;
	}

	/**
	 * Returns true only when a record exists and still has unfinished obligatory controls; with no
	 * record, validation is allowed.
	 */
	private boolean checkIfAControlIsMissing() {
		boolean check = false;
		if(mRecord != null){
			if (mRecord.hasUnfinishedObligatoryControls()) {
				check = true;
			}
		}
		return check;
	}

	public class InitRecordDatadAsyncTask extends AsyncTask<RecordWorkflow, Void, RecordWorkflow> {

		@Override
		protected RecordWorkflow doInBackground(RecordWorkflow... recordWorkflows) {
			try {
				// If initNode fails, a toast is posted to the UI thread, and skipped if the
				// fragment is detached. The workflow is still returned, so onPostExecute still
				// runs.
				executionContext.initNode(recordWorkflows[0]);
			} catch (PlatformException e) {
				// a Toast must be shown from the UI thread
				final Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, activity.getString(R.string.error_login_tab_record), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			return recordWorkflows[0];
		}

		@Override
		protected void onPostExecute(RecordWorkflow recordWorkflow) {
			try {

				// start must come after initNode, and createListAdapter reads the record view bean
				// that the started context provides.
				executionContext.start(recordWorkflow);
				createListAdapter();
				mLoadingView.setVisibility(View.GONE);

				if(mListener != null) {
					// The last argument is true when there is no record, which asks for the
					// default state.
					mListener.onLoadingFragment(
							getTitleFragment(),
							getSubtitleFragment(),
							isMandatory(),
							currentControls, EezyTraceChecklistRecordMainFragment.this,
							mFooterBar,
							mRecord == null);
				}
			} catch (PlatformException e) {
				Toast.makeText(getActivity(), getString(R.string.error_login_tab_record), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onItemSelected(ControlViewBean control, IEezyTraceFragment fragment, List<ResponseBean> responseBeans) { }

	@Override
	public void onBackClicked() {
		AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if(node != null && node instanceof AbstractRecordNode) {
			((AbstractRecordNode)node).onBackClicked(executionContext);
		}
	}

	@Override
	public void onNextClicked() {
		AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if(node != null && node instanceof AbstractRecordNode) {
			((AbstractRecordNode)node).onNextClicked(executionContext);
		}
	}

	@Override
	public void onHomeClicked() {
		AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if(node != null && node instanceof AbstractRecordNode) {
			((AbstractRecordNode)node).onHomeClicked(executionContext);
		}
	}

	@Override
	public void onValidationItemSelected() {
		//this function implements the listener on the button terminate
		if (!checkIfAControlIsMissing()) {

			AbstractNode<ExecutionContext> node = executionContext.currentNode();
			if(node != null && node instanceof AbstractRecordNode) {
				try {
					((AbstractRecordNode)node).onValidationItemSelected(executionContext);
				} catch (PlatformException e) {
					mLogger.error("Error during onValidationItemSelected." , e);
				}
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.footer_button_terminate_impossible), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onUnfinishedObligatoryControlsClickListener(){
		AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if(node != null && node instanceof AbstractRecordNode) {
			((AbstractRecordNode)node).onUnfinishedObligatoryControlsClickListener(executionContext);
		}
	}

	@Override
	public void onValidationBackClicked() {
		AbstractNode<ExecutionContext> node = executionContext.currentNode();
		// This handler also calls the node's onHomeClicked.
		if(node != null && node instanceof AbstractRecordNode) {
			((AbstractRecordNode)node).onHomeClicked(executionContext);
		}
	}

	@Override
	public void onLoadingFragment(String typeControl, String controlDescription, Boolean isMandatory,
								  Map<String, ControlViewBean> currentControls, IEezyTraceFragment fragment,
								  FooterBar footerBar, boolean showDefaultState) {
		AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if (node != null && node instanceof AbstractRecordNode) {
			// The footer is refreshed only after the node's onLoadingFragment succeeds; an
			// exception is logged and skips the refresh.
			try {
				((AbstractRecordNode) node).onLoadingFragment(executionContext, typeControl, controlDescription, isMandatory, currentControls, fragment, footerBar);
				//refresh footer
				refreshFooter();
			} catch (PlatformException e) {
				mLogger.error("Error during onLoadingFragment.", e);
			}
		}

	}

	@Override
	public void onRefreshFooter() {
		// Once the record view bean reports it is finished, footer refreshes are skipped.
		if (!executionContext.getRecordViewBean().isFinished()) {
			AbstractNode<ExecutionContext> node = executionContext.currentNode();
			if(node != null && node instanceof AbstractRecordNode) {
				((AbstractRecordNode) node).onRefreshFooter(executionContext);
			}
		}
	}
}
