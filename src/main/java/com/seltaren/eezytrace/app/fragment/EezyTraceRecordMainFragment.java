/*
 * Hosts the screen where a record is filled in. It builds a RecordWorkflow for the session's
 * record type and runs it through an ExecutionContext that holds the custom tab, the title views,
 * the user and the record. Most UI callbacks (footer buttons, validation, tab changes, activity
 * results) are passed on to the workflow's current node when that node is an AbstractRecordNode,
 * and most of them do nothing while no context exists. When the workflow finishes, a listener on
 * the UI thread clears the tab record, removes the finished record's fragment, notifies an
 * OnGoingRecordsFragment and pops the back stack. The fragment also manages the help button and
 * the result text banner, and it releases the printer service on pause and on destroy.
 */
package com.seltaren.eezytrace.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezyprinter.IPrinterService;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.control.IngredientsListFragment;
import com.seltaren.eezytrace.app.fragment.control.PhotoAudioTextFragment;
import com.seltaren.eezytrace.app.fragment.control.preRecord.ElementSearchFragment;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceMainFragment;
import com.seltaren.eezytrace.app.fragment.utils.IEezyTraceFragment;
import com.seltaren.eezytrace.app.fragment.utils.IFragmentListener;
import com.seltaren.eezytrace.app.fragment.utils.IValidationListener;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.EezyTraceCustomTab;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.app.widget.HelpLayout;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.common.ProcessusDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.ged.Node;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.service.ged.NodeService;
import com.seltaren.eezytrace.workflow.AbstractExecutionContext;
import com.seltaren.eezytrace.workflow.AbstractNode;
import com.seltaren.eezytrace.workflow.AbstractRecordNode;
import com.seltaren.eezytrace.workflow.NodeListener;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;
import com.seltaren.eezytrace.workflow.record.RecordWorkflow;

import java.util.List;
import java.util.Map;

/**
 * The record Main Fragment of the application.
 * 
 */
public class EezyTraceRecordMainFragment extends EezyTraceMainFragment implements IFragmentListener,
		IValidationListener, EezyTraceCustomTab.OnTabChangedListener {

	private static final Logger mLogger = Logger.getLogger(EezyTraceRecordMainFragment.class);

	private EezyTraceCustomTab mCustomTab;
	/**
	 * Set by the delayed lookup in onTabChanged when the fragment shown for the selected tab is an
	 * ElementSearchFragment.
	 */
	public Fragment currentSearchableFragment;
	/**
	 * Set by the same delayed lookup when the shown tab fragment is a PhotoAudioTextFragment or an
	 * IngredientsListFragment.
	 */
	public Fragment currentExternFragment;
	private Section mSection;
	private User mUser;
	/**
	 * Resolved in initUi from the session record, reloaded from the database, or taken from the
	 * session when there is no record.
	 */
	public TypeRecord mTypeRecord;
	private RelativeLayout mTextResultLayout;
	private TextView mTextResult;
	/**
	 * Stays null until initUi starts a workflow, so the forwarding callbacks below check it first.
	 */
	private ExecutionContext executionContext;
	private HelpLayout mHelpLayout;
	private ImageView mHelpButton;
	/**
	 * Filled by loadHelpNode and read by the help click handler.
	 */
	private Node mHelpNode = null;

	private RecordWorkflow recordWorkflow;

	public static EezyTraceRecordMainFragment newInstance() {
		return new EezyTraceRecordMainFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_record;
	}

	@Override
	protected void initOnCreateView() throws PlatformException {
		// Passes this fragment to setListener before initUi starts the workflow.
		setListener(this);
		// get custom tab layout by id
		mCustomTab = (EezyTraceCustomTab) mRootView.findViewById(R.id.main_custom_tab_layout);
		// initialisation of custom tab
		mCustomTab.init(getActivity(), this);
		// Result layout
		mTextResultLayout = (RelativeLayout) mRootView.findViewById(R.id.resultLayout);
		mTextResult = (TextView) mRootView.findViewById(R.id.result);
		// Runs last because the ExecutionContext built in initUi receives mCustomTab, which must
		// already be looked up and initialised.
		initUi();
	}

	@Override
	protected void initOnActivityCreated() throws PlatformException {
		// Built only once the activity exists, and setHelpVisibility depends on it being set.
		mHelpLayout = new HelpLayout(mRootView);
	}

	/**
	 * updates the fragment UI
	 * 
	 * @throws PlatformException
	 */
	public void initUi() throws PlatformException {
		// The hosting activity must be a ProcessusActivity, otherwise this cast throws
		// ClassCastException.
		mSection = ((ProcessusActivity) getActivity()).getSection();
		mUser = ((ProcessusActivity) getActivity()).getSessionUser();

		mRecord = RecordHelper.getRecordWithSession(true);
		if (mRecord != null) {
			mTypeRecord = mRecord.getTypeRecord();
			// Reloads the type record by id so the workflow uses the stored copy rather than the
			// one attached to the record, then publishes it to the session.
			mTypeRecord = TypeRecordDAO.getInstance().findById(mTypeRecord.getId());
			SessionApplication.getInstance().setTypeRecord(mTypeRecord);
		}
		// Falls back to the session's type record when there is no current record, or when the
		// lookup by id returned nothing.
		if (mTypeRecord == null) {
			mTypeRecord = SessionApplication.getInstance().getTypeRecord();
		}
		// init container layout
		LinearLayout mTitlePageLayout = (LinearLayout) mRootView.findViewById(R.id.titleLayout);
		TextView titlePageTextView = (TextView) mTitlePageLayout.findViewById(R.id.control_title);
		TextView subTitlePageTextView = (TextView) mTitlePageLayout.findViewById(R.id.control_desc);
		ImageView titleMandatory = (ImageView) mTitlePageLayout.findViewById(R.id.mandatoryTitle);

		mHelpButton = (ImageView) mTitlePageLayout.findViewById(R.id.helpTitle);

		// Runs before the null check on mTypeRecord, so a help node is looked up even when no type
		// record could be resolved.
		loadHelpNode();
		if (mTypeRecord != null) {
			// The processus is reloaded by id to read its colour for the title bar and the tabs.
			final Processus proc = ProcessusDAO.getInstance().findById(mTypeRecord.getProcessus().getId());
			String color = proc.getColor();
			// Color.parseColor throws IllegalArgumentException on text it cannot parse, so only a
			// non-empty colour is applied to the background.
			if (color != null && !color.isEmpty()) {
				mTitlePageLayout.setBackgroundColor(Color.parseColor(color));
			}

			mCustomTab.setTabColor(color);
			recordWorkflow = new RecordWorkflow(mTypeRecord);

			recordWorkflow.addListener(new NodeListener() {
				// Built once with the listener and reused on every finish; each step checks
				// getActivity because the fragment may already be detached.
				final Runnable uithread = new Runnable() {

					@Override
					public void run() {
						SessionApplication.getInstance().clearTabRecord(getActivity());
						// Removes the fragment tagged "record_main_fragment" only when the record
						// is finished and that fragment is still in the manager.
						if (mRecord != null && mRecord.isFinished() && getActivity() != null
								&& getActivity().getFragmentManager() != null
								&& getActivity().getFragmentManager().findFragmentByTag("record_main_fragment") != null) {
							getActivity().getFragmentManager().beginTransaction()
									.remove(getActivity().getFragmentManager().findFragmentByTag("record_main_fragment"))
									.commit();
						}
						// If the main container shows OnGoingRecordsFragment, it receives
						// onActivityResult with request code 0 and RESULT_OK to signal the
						// finished workflow.
						if (getActivity() != null && getActivity().getFragmentManager() != null
								&& getActivity().getFragmentManager().findFragmentById(R.id.frame_main_container) != null
								&& getActivity().getFragmentManager().findFragmentById(R.id.frame_main_container) instanceof OnGoingRecordsFragment) {
							getActivity().getFragmentManager().findFragmentById(R.id.frame_main_container)
									.onActivityResult(0, Activity.RESULT_OK, null);
						}

						if (getActivity() != null && getActivity().getFragmentManager() != null) {
							getActivity().getFragmentManager().popBackStackImmediate();
						}
					}
				};

				@Override
				public void onFinish(AbstractExecutionContext context) throws PlatformException {
					// runOnUiThread posts the runnable when onFinish is called from another thread
					// and runs it at once on the UI thread.
					if (getActivity() != null) {
						getActivity().runOnUiThread(uithread);
					}
				}
			});

			boolean stopPrint = false;

			// A type with no controls shows a toast and throws, so executionContext stays null and
			// the null-checking callbacks do nothing.
			if (mTypeRecord.getTypeControls().size() <= 0) {
				Toast.makeText(getActivity(), getString(R.string.error_login_tab_record), Toast.LENGTH_LONG).show();
				throw new PlatformException(CodeException.UI_NOT_NULL,
						getString(R.string.error_login_tab_record));
			}

			executionContext = new ExecutionContext(recordWorkflow, getActivity(), mUser, mRecord, mCustomTab,
					titlePageTextView, subTitlePageTextView, titleMandatory, stopPrint);
			// The workflow's nodes are initialised before start is called on the same context.
			executionContext.initNode(recordWorkflow);
			executionContext.start(recordWorkflow);

		}

	}

	/**
	 * Looks up help for the type record and section; a recipe on the record overrides it. The
	 * button is shown only when some node was found, and its listener is attached only then.
	 */
	private void loadHelpNode() throws DatabaseException {
		final NodeService nodeService = new NodeService();
		mHelpNode = nodeService.getNode(mTypeRecord, mSection);
		if (mRecord != null && mRecord.getRecipe() != null) {
			mHelpNode = nodeService.getNode(mRecord.getRecipe());
		}
		if (mHelpNode != null) {

			mHelpButton.setOnClickListener(mHelpClickedHandler);
			mHelpButton.setVisibility(View.VISIBLE);
		} else {
			mHelpButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the help file in another activity when FileHelper returns an intent; otherwise it
	 * toggles the inline help layout. Failures are shown as a toast.
	 */
	private View.OnClickListener mHelpClickedHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				Intent helpIntent = FileHelper.displayNodeFile(getActivity(), mHelpNode);
				if (helpIntent != null) {
					startActivity(helpIntent);
				} else {
					setHelpVisibility();
				}
			} catch (PlatformException e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			}

		}
	};

	protected String getTitleFragment() throws PlatformException {
		return null;
	}

	protected String getSubtitleFragment() throws PlatformException {
		return null;
	}

	/**
	 * The base footer bar is hidden for this screen.
	 */
	@Override
	protected boolean showFooterBar() {
		return false;
	}

	/**
	 * Detaches the printer handle and stops any printing; a failure is wrapped in a PRINT_ERROR
	 * PlatformException and logged, never rethrown.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (executionContext == null) {
			return;
		}
		final IPrinterService iPrinterService = executionContext.getiPrinterService();
		if (iPrinterService != null) {
			iPrinterService.setHandle(null);
			try {
				iPrinterService.stopPrint();
			} catch (Exception e) {
				PlatformException platformException = new PlatformException(CodeException.PRINT_ERROR, e.getMessage());
				mLogger.error(executionContext.getActivity(), "Error during stop printerService ", platformException);
			}
		}
	}

	/**
	 * Changes the state of a Tab Element Fragment identified by a tag.
	 * 
	 * @param tag
	 *            : the identifier of the element
	 * @param enumControlState
	 *            : The new state
	 */
	public void changeStateOfTabElement(String tag, EnumControlState enumControlState) {
		// Requires initUi to have created executionContext.
		executionContext.getCustomTab().setStateOfTabWithTag(tag, enumControlState);
	}

	/**
	 * Shows the default result title in the non-success state.
	 */
	public void resetResult() {
		setResultTextWithState(getString(R.string.title_result), false);
	}

	@Override
	public void onLoadingFragment(String typeControl, String controlDescription, Boolean isMandatory,
			Map<String, ControlViewBean> currentControls, IEezyTraceFragment fragment, FooterBar footerBar,
			boolean showDefaultState) {
		// The default text is reset before the context check, so it applies even when no workflow
		// is running.
		if (showDefaultState) {
			setResultTextWithState(getString(R.string.title_result), false);
		}

		if (executionContext == null) {
			return;
		}
		final AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if (node != null && node instanceof AbstractRecordNode) {
			((AbstractRecordNode) node).onLoadingFragment(executionContext, typeControl, controlDescription,
					isMandatory, currentControls, fragment, footerBar);
			try {
				// Help is reloaded after the node has handled loading, so the help button follows
				// any recipe the node set on the record; errors are only logged.
				loadHelpNode();
			} catch (PlatformException e) {
				mLogger.error("Error during onLoadingFragment.", e);
			}
		}
	}

	@Override
	public void onItemSelected(ControlViewBean control, IEezyTraceFragment fragment, List<ResponseBean> responseBeans) {
		if (executionContext == null) {
			return;
		}
		final AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if (node != null && node instanceof AbstractRecordNode) {
			((AbstractRecordNode) node).onItemSelected(executionContext, this, control, fragment, responseBeans);
		}
	}

	/**
	 * Forwards the back button to the current record node; nothing happens without a context or a
	 * record node.
	 */
	@Override
	public void onBackClicked() {

		if (executionContext == null) {
			return;
		}
		final AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if (node != null && node instanceof AbstractRecordNode) {
			((AbstractRecordNode) node).onBackClicked(executionContext);
		}
	}

	@Override
	public void onNextClicked() {
		if (executionContext == null) {
			return;
		}
		final AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if (node != null && node instanceof AbstractRecordNode) {
			((AbstractRecordNode) node).onNextClicked(executionContext);
		}
	}

	@Override
	public void onHomeClicked() {
		if (executionContext == null) {
			return;
		}
		final AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if (node != null && node instanceof AbstractRecordNode) {
			((AbstractRecordNode) node).onHomeClicked(executionContext);
		}
	}

	@Override
	public void onValidationItemSelected() {
		if (executionContext == null) {
			return;
		}
		final AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if (node != null && node instanceof AbstractRecordNode) {
			try {
				((AbstractRecordNode) node).onValidationItemSelected(executionContext);
			} catch (PlatformException e) {
				mLogger.error("Error during onValidationItemSelected.", e);
			}
		}
	}

	/**
	 * The current node is read without first checking executionContext.
	 */
	@Override
	public void onUnfinishedObligatoryControlsClickListener() {
		final AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if (node != null && node instanceof AbstractRecordNode) {
			((AbstractRecordNode) node).onUnfinishedObligatoryControlsClickListener(executionContext);
		}
	}

	@Override
	public void onValidationBackClicked() {
		if (executionContext == null) {
			return;
		}
		final AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if (node != null && node instanceof AbstractRecordNode) {
			try {
				((AbstractRecordNode) node).onValidationBackClicked(executionContext);
			} catch (PlatformException e) {
				mLogger.error("Error during onValidationBackClicked.", e);
			}
		}
	}

	@Override
	public void onRefreshFooter() {
		if (executionContext == null) {
			return;
		}
		final AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if (node != null && node instanceof AbstractRecordNode) {
			((AbstractRecordNode) node).onRefreshFooter(executionContext);
		}
	}

	/**
	 * Toggles the inline help; the button is marked selected when the layout was hidden before the
	 * toggle and deselected otherwise.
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

	/**
	 * Releases the printer the same way as onPause, before the superclass teardown runs.
	 */
	@Override
	public void onDestroy() {
		if (executionContext != null) {
			final IPrinterService iPrinterService = executionContext.getiPrinterService();
			if (iPrinterService != null) {
				iPrinterService.setHandle(null);
				try {
					iPrinterService.stopPrint();
				} catch (Exception e) {
					PlatformException platformException = new PlatformException(CodeException.PRINT_ERROR, e.getMessage());
					mLogger.error(executionContext.getActivity(), "Error during stop printerService ", platformException);
				}
			}
		}
		super.onDestroy();
	}

	/**
	 * Passes the validation state to the current record node.
	 */
	@Override
	public void onLoadValidation(EnumControlState enumControlState) {
		if (executionContext == null) {
			return;
		}
		final AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if (node != null && node instanceof AbstractRecordNode) {
			((AbstractRecordNode) node).onLoadValidation(executionContext, enumControlState);
		}
	}

	/**
	 * The superclass sees the result only when the current record node returns true; otherwise it
	 * is consumed or dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (executionContext == null) {
			return;
		}
		final AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if (node != null && node instanceof AbstractRecordNode) {
			try {
				if (((AbstractRecordNode) node).onActivityResult(executionContext, requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				}
			} catch (PlatformException e) {
				mLogger.error("Error during onActivityResult.", e);
			}
		}
	}

	/**
	 * Runs the lookup after 50 ms because a fragment transaction commit is asynchronous, so the
	 * fragment tagged tabId may not be in the manager yet.
	 */
	@Override
	public void onTabChanged(final String tabId) {
		// remember the current searchable / extern fragment once the tab fragment is attached
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getFragmentManager() != null) {
					if (getFragmentManager().findFragmentByTag(tabId) instanceof ElementSearchFragment) {
						currentSearchableFragment = getFragmentManager().findFragmentByTag(tabId);
					}
					if (getFragmentManager().findFragmentByTag(tabId) instanceof PhotoAudioTextFragment) {
						currentExternFragment = getFragmentManager().findFragmentByTag(tabId);
					}
					if (getFragmentManager().findFragmentByTag(tabId) instanceof IngredientsListFragment) {
						currentExternFragment = getFragmentManager().findFragmentByTag(tabId);
					}
				}
			}
		}, 50L);
		// Unlike most callbacks here, this reads executionContext without a null check.
		final AbstractNode<ExecutionContext> node = executionContext.currentNode();
		if (node != null && node instanceof AbstractRecordNode) {
			try {
				((AbstractRecordNode) node).onTabChanged(executionContext, tabId);
			} catch (PlatformException e) {
				// onTabChanged cannot throw a checked exception, so a PlatformException from the
				// node is rethrown unchecked.
				throw new RuntimeException(e);
			}
		} else {

			// With no record node, the tab's own fragment replaces the tab content under tag
			// tabId, which is the tag the delayed lookup searches for.
			executionContext.getActivity().getFragmentManager().beginTransaction()
					.replace(R.id.tabcontent, executionContext.getCustomTab().getCurrentTabFragment(tabId), tabId)
					.commit();

		}
	}

	/**
	 * Shows the result banner with the text; success drives the selected state, and activated and
	 * enabled are always cleared.
	 */
	public void setResultTextWithState(String text, boolean success) {
		if (mTextResultLayout != null) {
			mTextResultLayout.setVisibility(View.VISIBLE);
		}
		if (mTextResult != null) {
			mTextResult.setText(text);
			// Text over 30 characters gets 70 dp left and 30 dp right padding; at density 2.0 that
			// is 140 px and 60 px. Shorter text keeps whatever padding was set before.
			if (mTextResult.getText().length() > 30) {
				int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70.0f, getActivity().getResources()
						.getDisplayMetrics());
				int paddingRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, getActivity().getResources()
						.getDisplayMetrics());
				mTextResult.setPadding(paddingLeft, 0, paddingRight, 0);
			}

			mTextResult.setSelected(success);
			mTextResult.setActivated(false);
			mTextResult.setEnabled(false);
		}
	}

	/**
	 * Sets the three view states directly and does nothing before the result view is looked up.
	 */
	public void setResultTextStates(boolean selected, boolean activated, boolean enabled) {
		if (mTextResult != null) {
			mTextResult.setSelected(selected);
			mTextResult.setActivated(activated);
			mTextResult.setEnabled(enabled);
		}
	}

	/**
	 * Null until initOnCreateView has run.
	 */
	public RelativeLayout getTextResultLayout() {
		return mTextResultLayout;
	}

}
