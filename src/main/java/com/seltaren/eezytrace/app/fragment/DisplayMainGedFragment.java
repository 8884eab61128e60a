/*
 * Hosts a folder-by-folder document browser: a title bar, a footer whose back button is the only
 * active control, and a child container into which a new DisplayGedFragment is swapped for each
 * folder level. initUI runs while the view is created, and once the activity exists the footer is
 * built and the root level is loaded. The child fragment reports folder selections through
 * onFolderNodeSelected, which records the selected node and the isFirstPage flag. The back button
 * reads that state to either pop this fragment off the back stack at the root or reload the parent
 * level, fetched again through NodeDAO.
 */
package com.seltaren.eezytrace.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.seltaren.eezyandroidlib.activities.widget.EezyTitleBarLayout;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.ged.DisplayGedFragment;
import com.seltaren.eezytrace.app.fragment.ged.EezyGedFragment;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.ged.NodeDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.ged.Node;

/**
 * Fragment of tab that contain the GedNode.
 */
public class DisplayMainGedFragment extends EezyTraceFragment implements EezyGedFragment.GedListener {
	private static final Logger mLogger = Logger.getLogger(DisplayMainGedFragment.class);
	// the fragment initialization parameter
	private static String PARAM1 = "Param1";

	private int gedId;
	private User mUser;
	private Node mSelectedNode;
	private Section mSection;

	private FooterBar mFooterBar;
	protected EezyTitleBarLayout mTitleBar;
	private FrameLayout gedDocumentsContainer;
	/**
	 * True when the level on screen is the root (a null node); the back button uses it to decide
	 * between closing this fragment and moving up one folder.
	 */
	private boolean isFirstPage;

	/**
	 * The id goes into the arguments bundle under PARAM1, which is the standard way to give a
	 * fragment parameters that survive when the system recreates it.
	 */
	public static DisplayMainGedFragment newInstance(int gedId) {
		DisplayMainGedFragment fragment = new DisplayMainGedFragment();
		Bundle args = new Bundle();
		args.putInt(PARAM1, gedId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected boolean hideResultLayout() {
		return false;
	}
	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_ged_nodes;
	}
	@Override
	protected void initOnCreateView() throws PlatformException {
		initUI();
	}
	@Override
	protected void initOnActivityCreated() throws PlatformException {
		// The next button is set INVISIBLE rather than GONE, so it keeps its space in the footer
		// layout.
		mFooterBar = new FooterBar(getActivity(),mRootView);
		mFooterBar.getGoNextButton().setVisibility(View.INVISIBLE);
		mFooterBar.getGoBackButton().setOnClickListener(mGoBackClickListener);

		// A null node loads the root level without animation, and isFirstPage becomes true.
		replaceChildrenGedFragment(null, false, false);
	}
	@Override
	protected String getTitleFragment() throws PlatformException { return null; }
	@Override
	protected String getSubtitleFragment() throws PlatformException {return null; }
	@Override
	protected boolean showFooterBar() { return  false; }

	/**
	 * This function load the layout and manage the init.
	 */
	private void initUI(){
		// This lookup must run before replaceChildrenGedFragment, which throws if the container is
		// null.
		gedDocumentsContainer = (FrameLayout) mRootView.findViewById(R.id.gedFragmentContainer);
		//Set titleBar in main fragment
		mTitleBar = (EezyTitleBarLayout) mRootView.findViewById(R.id.titleBarLayout);
		mTitleBar.setNameTitle(getString(R.string.ged_title));
		mTitleBar.setBackgroundColor(this.getResources().getColor(R.color.eezyGrayDark));
		mTitleBar.setIconTitleVisibility(View.GONE);
	}

	/**
	 * Load DisplayGedFragment
	 * @param node node whose children are shown, null for the root
	 * @param forward true : show a children, false show a parent
	 * @param showAnimation whether the replacement is animated
	 * @throws PlatformException if the layout has no gedFragmentContainer
	 */
	public void replaceChildrenGedFragment(Node node, boolean forward, boolean showAnimation) throws PlatformException {
		// The flag is set before the container check, so it follows the requested level even when
		// the load then throws.
		isFirstPage = (node == null);
		if(gedDocumentsContainer != null){
			DisplayGedFragment gedFragment = new DisplayGedFragment();
			// This registers this fragment as the child's listener, so folder selections come back
			// through onFolderNodeSelected.
			gedFragment.setGedListener(this, this);
			UIHelper.replaceChildrenGedFragment(this, node, forward, showAnimation, gedFragment, R.id.gedFragmentContainer);
		}else{
			throw new PlatformException(CodeException.UI_NOT_NULL, " activity layout must have a frameLayout called gedFragmentContainer");
		}
	}

	@Override
	public void onFolderNodeSelected(Node node){
		// Selecting a folder puts its name in the title and clears isFirstPage, so the next back
		// press moves up a level instead of closing. A null node leaves the title text unchanged.
		isFirstPage = (node == null);
		mSelectedNode = node;
		if(mSelectedNode != null){
			mTitleBar.setNameTitle(mSelectedNode.getName());
			mTitleBar.setIconTitleVisibility(View.GONE);
		}else{
			mTitleBar.setIconTitleVisibility(View.GONE);
		}

	}

	//Listener on goBackButton
	private View.OnClickListener mGoBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (isFirstPage) {
					//if is root, close the fragmentView
					if (getActivity() != null && !getActivity().isFinishing() && getActivity().getFragmentManager() != null) {
						getActivity().getFragmentManager().popBackStackImmediate();
					}
				} else {
					//go up to the parent node
					if(mSelectedNode != null && mSelectedNode.getParent() != null){
						// The parent is reloaded by id through NodeDAO. For example, two folders
						// deep, back shows the first folder. A node without a parent resets to
						// null, which restores the default title and the root list.
						mSelectedNode = NodeDAO.getInstance().findById(mSelectedNode.getParent().getId());
					}else{
						mSelectedNode = null;
					}
					if(mSelectedNode != null){
						mTitleBar.setNameTitle(mSelectedNode.getName());
						mTitleBar.setIconTitleVisibility(View.GONE);
						replaceChildrenGedFragment(mSelectedNode, true, true);
					}else{
						mTitleBar.setNameTitle(getString(R.string.ged_title));
						mTitleBar.setIconTitleVisibility(View.GONE);
						replaceChildrenGedFragment(null, true, true);
					}
				}
			} catch (PlatformException e) {
				// A failed reload is only logged, and the screen stays on the current level.
				mLogger.error("Error during loading ged view", e);
			}
		}
	};



}
