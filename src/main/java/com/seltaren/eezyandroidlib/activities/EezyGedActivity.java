/*
 * Shows a document tree in one fragment container, with header, title and footer bars handed to
 * the base activity's onCreate, which calls initTitleBar and then initUI. initUI shows the root
 * level, and the footer back button opens other levels through replaceChildrenGedFragment, which
 * passes the node to UIHelper along with the fragment from getGedFragment. Two shared fields track
 * the position: mSelectedNode and isFirstPage. onFolderNodeSelected sets them when a folder is
 * chosen, and the back button reads them to climb one level or, at the root, finish the activity.
 */
package com.seltaren.eezyandroidlib.activities;

import android.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.activities.widget.EezyFooterBarView;
import com.seltaren.eezyandroidlib.bean.Node;
import com.seltaren.eezyandroidlib.database.dao.NodeDAO;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.fragment.EezyGedFragment;
import com.seltaren.eezyandroidlib.fragment.IFragment;
import com.seltaren.eezyandroidlib.helper.UIHelper;
import com.seltaren.eezyandroidlib.log.Logger;

/**
 * 
 * specific ged activity with incorporation of header bar
 * 
 */
public abstract class EezyGedActivity extends EezyFragmentActivity implements
        EezyGedFragment.GedListener, IFragment.OnItemSelectedListener {

    /** Logger **/
    private static final Logger mLogger = Logger.getLogger(EezyGedActivity.class);

    /** FramentLayout for the documents **/
    private FrameLayout gedDocumentsContainer;

    /** Current selected Document **/
    private Node mSelectedNode;

    /** booleen for the current displayed ged **/
    private boolean isFirstPage;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_ged;
    };

    @Override
    protected Integer getHeaderBarResourceId() {
        return R.id.headerBarView;
    }

    @Override
    protected Integer getTitleBarResourceId() {
        return R.id.titleBarLayout;
    }

    @Override
    protected Integer getFooterBarViewResourceId() {
        return R.id.footerBarView;
    }

    @Override
    protected void initTitleBar() {
        mTitleBar.setNameTitle(getString(R.string.ged_title));
        mTitleBar.setBackgroundColor(this.getResources().getColor(
                R.color.eezyGrayDark));
    }

    @Override
    protected void initUI() throws PlatformException {
        // This must be found before replaceChildrenGedFragment runs, because a null container
        // makes that method throw.
        gedDocumentsContainer = (FrameLayout) findViewById(R.id.gedFragmentContainer);

        // footerbar listener
        mFooterBar.setOnClickListener(mFooterBarViewListener);
        mFooterBar.getGoBackButtonTitle()
                .setText(getString(R.string.footer_button_back));
        mFooterBar.getGoNextButtonTitle()
                .setText(getString(R.string.footer_button_next));
        mFooterBar.getGoBackButton().setVisibility(View.VISIBLE);

        // A null node means the root, so isFirstPage starts true and a back press right away
        // finishes the activity.
        replaceChildrenGedFragment(null, false, false);
    }

    /**
     * Display the children of the given node, or the root when node is null
     * 
     * @throws PlatformException
     *             if the layout has no gedFragmentContainer
     */
    public void replaceChildrenGedFragment(Node node,
            boolean isStartDocument, boolean isPreviousBack)
            throws PlatformException {
        // isFirstPage is set before the container check, so it changes even when the call then
        // throws.
        isFirstPage = (node == null);

        if (gedDocumentsContainer == null) {
            throw new PlatformException(50,
                    " activity layout must have a frameLayout called gedFragmentContainer");
        }

        UIHelper.replaceChildrenGedFragment(this, node, isStartDocument,
                isPreviousBack, getGedFragment(), R.id.gedFragmentContainer);

    }

    /**
     * @return the fragment displaying the ged content
     */
    protected abstract Fragment getGedFragment();

    /**
     * Update the title bar with the selected folder
     */
    @Override
    public void onFolderNodeSelected(Node selectedNode) {
        // A null selection counts as the root, as a null node does in replaceChildrenGedFragment,
        // so the next back press finishes the activity.
        isFirstPage = (selectedNode == null);

        mSelectedNode = selectedNode;
        if (mSelectedNode != null) {
            mTitleBar.setNameTitle(mSelectedNode.getName());
            mTitleBar.setIconTitleVisibility(View.VISIBLE);
        } else {
            mTitleBar.setIconTitleVisibility(View.GONE);
        }
    }

    /**
     * Footerbar listener
     */
    private EezyFooterBarView.FooterBarViewListener mFooterBarViewListener = new EezyFooterBarView.FooterBarViewListener() {

        @Override
        public void onBackButtonClicked() {
            try {
                // At the root there is no level above to return to, so back ends the activity.
                if (isFirstPage) {
                    finish();
                } else {
                    // Example: with root > A > B and B selected, A is looked up again through
                    // NodeDAO by its id and becomes the selection. If A has no parent, the next
                    // press sets the selection to null instead.
                    if (mSelectedNode != null && mSelectedNode.getParent() != null) {
                        mSelectedNode = NodeDAO.getInstance().findById(mSelectedNode.getParent().getId());
                    } else {
                        mSelectedNode = null;
                    }

                    if (mSelectedNode != null) {
                        mTitleBar.setNameTitle(mSelectedNode.getName());
                        replaceChildrenGedFragment(mSelectedNode, true, true);
                    } else {
                        // Passing null also sets isFirstPage to true, so the following back press
                        // finishes the activity.
                        mTitleBar.setNameTitle(getString(R.string.ged_title));
                        replaceChildrenGedFragment(null, true, true);
                    }
                }
            } catch (PlatformException platformException) {
                // Failures are only logged. mSelectedNode may already point one level up even
                // though the displayed fragment was not replaced.
                mLogger.error("Error during loading ged view", platformException);
            }
        }

        @Override
        public void onNextButtonClicked() {
            // do not used
        }

        @Override
        public void onLogoutButtonClicked() {
            // do not used
        }

        @Override
        public void onHomeButtonClicked() {
            // Home closes this activity whatever level is shown, without first returning to the
            // root.
            finish();
        }

    };

}
