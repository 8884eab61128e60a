/*
 * Shows a paged list of document nodes that are children of one parent node, whose id comes from
 * the fragment arguments. onActivityCreated builds the adapter from the first page and stores a
 * total count. When scrolling stops near the end, loadElements clears mLoadElements and starts a
 * LoadNodesOnScrollAsyncTask on the shared adapter. NodeListFragmentHandler then restores the flag
 * and the offset. Tapping a folder notifies the GedListener and places a child fragment from
 * getGedFragment; tapping a file opens the intent built by FileHelper. setGedListener should be
 * called before the list is tapped.
 */
package com.seltaren.eezytrace.app.fragment.ged;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.EezyGedAdapter;
import com.seltaren.eezytrace.app.asynctask.LoadNodesOnScrollAsyncTask;
import com.seltaren.eezytrace.app.fragment.DisplayMainGedFragment;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.ged.NodeDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.ged.Node;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class EezyGedFragment extends ListFragment {

    private static final Logger mLogger = Logger.getLogger(EezyGedFragment.class);

    /**
     * Argument key for the parent node id; a missing key reads as 0, and an id of 0 or less makes
     * getNodeFromIntent return null.
     */
    public static final String TAB_GED_NODE_FRAGMENT = "gedNodeFragment";
    private TextView mNoItemtoDisplay;
    private EezyGedAdapter mAdapter;
    /**
     * Cleared while a scroll-load task runs, so further idle scrolls start nothing until the
     * handler sets it back.
     */
    private boolean mLoadElements = true; // Flag can load element or not
    /**
     * Start position of the next page; it becomes Constants.LIMIT after the first page, and the
     * handler may replace it with the Long the task sends back.
     */
    private Long offset = 0L;
    /**
     * Value of NodeDAO.countAll(), compared with offset to stop paging; it stays 0 if building the
     * adapter throws, which keeps loadElements from ever starting a task.
     */
    private long mCountTotalElements = 0L;

    public EezyGedFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_ged_list_node, container, false);

        // Kept for createListAdapter, which runs later in onActivityCreated and shows or hides
        // this view depending on whether nodes were found.
        mNoItemtoDisplay =   (TextView) rootView.findViewById(
                R.id.noItemToDisplay);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A PlatformException is logged and shown as a toast, but the list listeners below are
        // still attached.
        try {
            setListAdapter(createListAdapter());

            // calculate count total elements
            mCountTotalElements = NodeDAO.getInstance().countAll();

        } catch (PlatformException e) {
            mLogger.error("unable to build adapter", e);
            Toast toast = Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG);
            toast.show();
        }

        getListView().setStackFromBottom(false);
        getListView().setOnItemClickListener(onNodeClickListener);
        // Scrolling drives page loading; see mGedsListScrollListener.
        getListView().setOnScrollListener(mGedsListScrollListener);
    }


    /**
     * Fetches Constants.LIMIT children starting at the current offset (0 on first build), puts
     * folders first, then advances offset by LIMIT whatever the number returned; with LIMIT 20 the
     * next scroll load starts at 20. The adapter is also kept in mAdapter for clicks and the
     * scroll task.
     */
    protected EezyGedAdapter createListAdapter() throws PlatformException {
        // we retrieve the nodes
        List<Node> nodes = sortNodesByFoldersThenFiles(NodeDAO.getInstance().findChildren(getNodeFromIntent(),offset,Constants.LIMIT));

        // increment offset
        offset += Constants.LIMIT;

        // we manage the no item to display
        if(nodes == null || nodes.isEmpty()){
            mNoItemtoDisplay.setVisibility(View.VISIBLE);
            mNoItemtoDisplay.setText(getString(R.string.no_folder_to_display));
        }else{
            mNoItemtoDisplay.setVisibility(View.GONE);
        }

        // Default row layout, used unless the subclass opts in through
        // overrideItemLayoutResourceId.
        int itemLayoutResourceId = R.layout.fragment_ged_list_item;
        if(overrideItemLayoutResourceId()){
            itemLayoutResourceId = getItemLayoutResourceId();
        }
        // we build the adapter
        mAdapter = new EezyGedAdapter(getActivity(), itemLayoutResourceId, nodes,
                getFolderResourceId(), getFileResourceId(), getVideoFileResourceId());


        // The public icons are not constructor arguments, so they are set right after
        // construction.
        mAdapter.setPublicFolderIcon(getPublicFolderResourceId());
        mAdapter.setPublicFileIcon(getPublicFileResourceId());

        return mAdapter;
    }

    private AdapterView.OnItemClickListener onNodeClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Node tmpNode = (Node) mAdapter.getItem(position);
            if(tmpNode != null){
                // For folders the listener is told first, then the child fragment is placed; a
                // failure there is only logged.
                if(tmpNode.isFolder()) {
                    if(mGedListener != null){
                        mGedListener.onFolderNodeSelected(tmpNode);
                    }

                    try{
                        addChildrenGedFragment(tmpNode);
                    } catch (PlatformException e){
                        mLogger.error("cannot display folder", e);
                    }

                } else {
                    try {
                        // A null intent opens nothing; a PlatformException is shown to the user as
                        // a toast.
                        Intent intent = FileHelper.displayNodeFile(getActivity(), tmpNode);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }catch(PlatformException e){
                        Toast toast = Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                }
            }else{
                // An item that reads as null gives a toast and passes null to the listener.
                Toast toast = Toast.makeText(getActivity(),"Can not find the node",Toast.LENGTH_LONG);
                toast.show();
                if(mGedListener != null){
                    mGedListener.onFolderNodeSelected(null);
                }
            }

        }

    };

    /**
     * Package-visible and set only through setGedListener; both stay null if it is never called,
     * and the listener is null-checked at every use.
     */
    DisplayMainGedFragment fragmentParent;
    GedListener mGedListener;

    public void setGedListener(GedListener listener, DisplayMainGedFragment fragment){
        fragmentParent = fragment;
        mGedListener = listener;
    }

    /**
     * Return the node provided by the fragment
     *
     * @return {@link com.seltaren.eezytrace.models.ged.Node}
     */
    private Node getNodeFromIntent() {
        Node node = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                // we get the node id
                Long nodeId = bundle.getLong(TAB_GED_NODE_FRAGMENT);
                if (nodeId > 0) {
                    node = NodeDAO.getInstance().findById(nodeId);
                    if (node == null) {
                        throw new PlatformException(CodeException.UI_NOT_NULL, " Node not found");
                    }
                    // Father Node ID not found
                }else if (nodeId >0 ) {
                    throw new PlatformException(CodeException.UI_NOT_NULL, " Node id not found");
                }
            } catch (PlatformException e) {
                mLogger.error("unable to retrieve node id", e);
            }
        }
        return node;
    }

    /**
     * getActivity() is null once the fragment is detached; otherwise a new fragment from
     * getGedFragment is placed in R.id.gedFragmentContainer through fragmentParent.
     */
    private void addChildrenGedFragment(Node node) throws PlatformException{
        if(getActivity() == null) {
            throw new PlatformException(CodeException.UI_NOT_NULL, " activity layout must have a frameLayout called gedFragmentContainer");
        }

        UIHelper.replaceChildrenGedFragment(fragmentParent,node,false,true,
                getGedFragment(mGedListener, fragmentParent),
                R.id.gedFragmentContainer);
    }

    /**
     * Stable split that keeps the DAO order within each group and rewrites the same list in place:
     * [file1, dir1, file2, dir2] becomes [dir1, dir2, file1, file2].
     */
    private List<Node> sortNodesByFoldersThenFiles(List<Node> nodes) {
        final List<Node> folderNodes = new ArrayList<Node>();
        final List<Node> fileNodes = new ArrayList<Node>();
        for (Node node : nodes) {
            if(node.isFolder()) {
                folderNodes.add(node);
            } else {
                fileNodes.add(node);
            }
        }
        nodes.clear();
        nodes.addAll(folderNodes);
        nodes.addAll(fileNodes);
        return nodes;
    }

    /**
     * Loads only when scrolling becomes idle, mLoadElements is true and the last visible position
     * is within 10 of the end; with 20 rows, a last visible position of 10 or more triggers it.
     */
    private AbsListView.OnScrollListener mGedsListScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (isLoadElements()) {
                int count = view.getCount();

                if (scrollState == SCROLL_STATE_IDLE
                        && (view.getLastVisiblePosition() >= (count - 10))) {

                    try {
                        loadElements();

                    } catch (IllegalStateException e) {
                        // An IllegalStateException from starting the task is logged at debug level
                        // and not shown to the user.
                        mLogger.debug(getActivity(), "error while loading elements on scroll");
                    }
                }

            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Holds the fragment weakly so a pending message does not keep a destroyed fragment alive; if
     * it has been collected, the message is dropped.
     */
    private static class NodeListFragmentHandler extends Handler {
        private final WeakReference<EezyGedFragment> mFragment;

        public NodeListFragmentHandler(EezyGedFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            EezyGedFragment gedListFragment = mFragment.get();
            if (gedListFragment == null) {
                return;
            }

            // msg.obj must be a Long; null keeps the current offset but still re-enables loading.
            Long tmpOffset = ((Long) msg.obj);
            if (tmpOffset != null) {
                gedListFragment.setOffset(tmpOffset);
            }
            gedListFragment.setLoadElements(true);
        }

    }

    /**
     * Private method to load elements by using AsyncTask
     *
     * @throws IllegalStateException
     */
    private void loadElements() throws IllegalStateException {

        // Runs only after a first page was fetched (offset above 0) and while the total exceeds
        // offset: with total 45 and offset 20 a task starts, with offset 60 none does.
        if ((offset > 0) && (mCountTotalElements > offset)) {
            mLoadElements = false;
            // The task receives the shared mAdapter, so its results go into the list already on
            // screen.
            LoadNodesOnScrollAsyncTask asyncTask = new LoadNodesOnScrollAsyncTask(getNodeFromIntent(), mAdapter, offset);
            asyncTask.setHandler(new NodeListFragmentHandler(this));

            asyncTask.execute();
        }

    }

    public Long getOffset() {
        return offset;
    }

    public void setOffset(Long offset) {
        this.offset = offset;
    }

    public boolean isLoadElements() {
        return mLoadElements;
    }

    public void setLoadElements(boolean mLoadElements) {
        this.mLoadElements = mLoadElements;
    }

    protected abstract int getItemLayoutResourceId();

    protected abstract int getFolderResourceId();

    protected abstract int getFileResourceId();

    protected abstract int getVideoFileResourceId();

    protected abstract int getPublicFolderResourceId();

    protected abstract int getPublicFileResourceId();

    /**
     * Must return the fragment that shows a tapped folder's children; the base class places it and
     * gives it the same listener and parent.
     */
    protected abstract Fragment getGedFragment(GedListener mGedListener, DisplayMainGedFragment fragmentParent);

    /**
     * When true, getItemLayoutResourceId replaces the default row layout in createListAdapter.
     */
    protected abstract boolean overrideItemLayoutResourceId();

    protected abstract Class<? extends Activity> getClassActivityToDisplayPDF();

    /**
     * Receives the tapped folder node, or null when the adapter item at the tapped position is
     * null.
     */
    public interface GedListener {

        public void onFolderNodeSelected(Node node);

    }

}
