/*
 * Holds the state shared by the record workflow nodes during one walk: the host activity, the
 * user, the record being filled in, the tab widget and the title and footer views. It also tracks
 * the control currently shown, with its next and previous controls, and the fragment on screen.
 * The constructor fills the fixed parts. Per-node values, the printer service and the
 * manual-navigation flag are set later through setters by whoever drives the walk. It also keeps a
 * map of nodes keyed by tab id and a list of pending save tasks. asynctaskFinished() lets callers
 * wait until every queued save has completed.
 */
package com.seltaren.eezytrace.workflow.record;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.eezyprinter.IPrinterService;
import com.seltaren.eezytrace.app.asynctask.SaveControlAsyncTask;
import com.seltaren.eezytrace.app.fragment.utils.IEezyTraceFragment;
import com.seltaren.eezytrace.app.widget.EezyTraceCustomTab;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.workflow.AbstractExecutionContext;
import com.seltaren.eezytrace.workflow.AbstractNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExecutionContext extends AbstractExecutionContext<ExecutionContext>{

	//=========================================================================//
	// ATTRIBUTES																																													//
	//=========================================================================//
    private IPrinterService iPrinterService;
    private Activity mActivity;
	private User mUser;
	private RecordViewBean mRecordViewBean;
	private EezyTraceCustomTab mCustomTab;

	// For each node
	private ControlViewBean mCurrentControl;
    /**
     * Neighbours of mCurrentControl in the walk, set separately through their setters; they stay
     * null until a node assigns them.
     */
    private ControlViewBean mCurrentNextCtrl;
    private ControlViewBean mCurrentPreviousCtrl;
	private IEezyTraceFragment mCurrentFragment;

	// Data for walking
	private Map<String, AbstractNode<ExecutionContext>> mNodesByTabId;

	// Asynctask
	private List<SaveControlAsyncTask> mAsyncTasks;

	// Titlebar
	private TextView mTitlePageTextView;
	private TextView mSubtitlePageTextView;
	private ImageView mTitleMandatory;

	// FooterBar
	private FooterBar mCurrentFooterBar;
	//=========================================================================//
	// CONSTRUCTOR																																															//
	//=========================================================================//
    public ExecutionContext(AbstractNode<ExecutionContext> currentNode, Activity activity, User user, RecordViewBean recordViewBean, EezyTraceCustomTab customTab, TextView titlePageTextView, TextView subtitlePageTextView, ImageView mTitleMandatory, boolean isModelTab) {
		// The starting node goes to the base context; all other state is kept in this class.
		super(currentNode);
		// The node map and task list are created empty here and are never replaced. Callers fill
		// them through the live references returned by the getters.
		mNodesByTabId = new HashMap<String, AbstractNode<ExecutionContext>>();
		mActivity = activity;
		mUser = user;
		mRecordViewBean = recordViewBean;
		mCustomTab = customTab;
		mAsyncTasks = new ArrayList<SaveControlAsyncTask>();
		mTitlePageTextView = titlePageTextView;
		mSubtitlePageTextView = subtitlePageTextView;
		// The parameter has the same name as the field, so the field must be reached through this.
		this.mTitleMandatory = mTitleMandatory;
        // The walk starts in automatic navigation. The printer service, current control, fragment
        // and footer bar stay null until their setters are called.
        this.mManualNavigation = false;
    }

	//=========================================================================//
	// GETTERS/SETTERS																																														//
	//=========================================================================//
	public Activity getActivity() {
		return mActivity;
	}

	public User getUser() {
		return mUser;
	}

	public RecordViewBean getRecordViewBean() {
		return mRecordViewBean;
	}

    public void setRecordViewBean(RecordViewBean recordViewBean){
        this.mRecordViewBean = recordViewBean;
    }

	public EezyTraceCustomTab getCustomTab() {
		return mCustomTab;
	}

	public ControlViewBean getCurrentControl() {
		return mCurrentControl;
	}

    public ControlViewBean getCurrentNextCtrl() {
        return mCurrentNextCtrl;
    }

    public ControlViewBean getCurrentPreviousCtrl() {
        return mCurrentPreviousCtrl;
    }

	public FooterBar getCurrentFooterBar() {
		return mCurrentFooterBar;
	}

	public IEezyTraceFragment getCurrentFragment() {
		return mCurrentFragment;
	}

	public TextView getTitlePageTextView() {
		return mTitlePageTextView;
	}

	public TextView getSubtitlePageTextView() {
		return mSubtitlePageTextView;
	}

	public ImageView getTitleMandatory() {
        return mTitleMandatory;
    }

	/**
	 * Returns the live list, so callers register new save tasks by adding to it directly.
	 */
	public List<SaveControlAsyncTask> getAsyncTasks() {
		return mAsyncTasks;
	}

	public boolean asynctaskFinished(){
		// Walks the list with an explicit iterator so that finished tasks can be removed while
		// iterating. Removing through the list itself here would throw a
		// ConcurrentModificationException.
		Iterator<SaveControlAsyncTask> iterator = mAsyncTasks.iterator();
		while(iterator.hasNext()){
			SaveControlAsyncTask saveControlAsyncTask = iterator.next();
			if(saveControlAsyncTask.getStatus() == AsyncTask.Status.FINISHED){
				// Finished tasks are dropped permanently. For example, three tasks with two
				// FINISHED and one RUNNING leave a list of one, and the call returns false.
				iterator.remove();
			}
		}
		// An empty list, including one that never had tasks, counts as all saves done.
		return mAsyncTasks.isEmpty();
	}

	public void setCurrentFooterBar(FooterBar mCurrentFooterBar) {
		this.mCurrentFooterBar = mCurrentFooterBar;
	}

	public void setCurrentFragment(IEezyTraceFragment mCurrentFragment) {
		this.mCurrentFragment = mCurrentFragment;
	}

    public void setCurrentPreviousCtrl(ControlViewBean mCurrentPreviousCtrl) {
        this.mCurrentPreviousCtrl = mCurrentPreviousCtrl;
    }

    public void setCurrentNextCtrl(ControlViewBean mCurrentNextCtrl) {
        this.mCurrentNextCtrl = mCurrentNextCtrl;
    }

    public void setCurrentControl(ControlViewBean mCurrentControl) {
        this.mCurrentControl = mCurrentControl;
    }

	/**
	 * Live map shared with the nodes; entries are added and read by callers, not by this class.
	 */
	public Map<String, AbstractNode<ExecutionContext>> getNodesByTabId() {
		return mNodesByTabId;
	}

    public IPrinterService getiPrinterService() {
        return iPrinterService;
    }

    public void setiPrinterService(IPrinterService iPrinterService) {
        this.iPrinterService = iPrinterService;
    }

    // Manual navigation in customTab
    private boolean mManualNavigation;

    /**
     * Reports the flag set through setManualNavigation; the context itself only resets it to false
     * at construction.
     */
    public boolean isManualNavigation() {
        return mManualNavigation;
    }

    public void setManualNavigation(boolean mManualNavigation) {
        this.mManualNavigation = mManualNavigation;
    }
}
