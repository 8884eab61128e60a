/*
 * Shows the children of one stored node as a list, folders first, and reacts to taps on them.
 * createListAdapter reads the parent node id from the fragment arguments, loads that node's
 * children through NodeDAO, reorders them and keeps them in mNodes, so the click listener can map
 * a tapped position back to a Node. A tapped folder is reported to the host activity through
 * GedListener and opens another fragment from the subclass in the gedFragmentContainer view. A
 * tapped file opens in the subclass's viewer activity if its downloaded copy exists on the file
 * system. Subclasses supply the icons, the optional item layout, the child fragment and the viewer
 * activity.
 */
package com.seltaren.eezyandroidlib.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.adapter.EezyArrayAdapter;
import com.seltaren.eezyandroidlib.adapter.EezyGedAdapter;
import com.seltaren.eezyandroidlib.bean.Node;
import com.seltaren.eezyandroidlib.database.dao.NodeDAO;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.fragment.utils.EezyListFragment;
import com.seltaren.eezyandroidlib.helper.FileHelper;
import com.seltaren.eezyandroidlib.helper.UIHelper;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class EezyGedFragment extends EezyListFragment {
    /**
     * Argument key for the id of the node whose children are listed; a missing key reads as 0,
     * which means no node is looked up.
     */
    public static final String TAB_GED_NODE_FRAGMENT = "gedNodeFragment";

    /**
     * Assigned in onAttach; the click listener calls it without a null check, so clicks rely on
     * the fragment having been attached.
     */
    GedListener mGedListener;
    /**
     * The same list object is handed to the adapter, so a list position indexes the same Node here
     * as in the displayed rows.
     */
    List<Node> mNodes;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ged;
    }

    @Override
    protected void initOnCreateView() throws PlatformException {
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        getListView().setOnItemClickListener(onNodeClickListener);
    }

    @Override
    protected boolean showFooterBar() {
        return false;
    }

    @Override
    protected EezyArrayAdapter createListAdapter() throws PlatformException {
        // get children nodes from DB
        try {
            // The DAO result is reordered in place before being stored, so mNodes and the adapter
            // share the folders-then-files order.
            mNodes = sortNodesByFoldersThenFiles(NodeDAO.getInstance().findChildren(getNodeFromIntent()));
        } catch (SQLException e) {
            // A database failure is rethrown as a PlatformException with code 50, and no adapter
            // is built.
            throw new PlatformException(50, "unable to retrieve nodes " + e.toString());
        }

        // create adapter with custom file-layout if it exists
        int itemLayout;
        // The subclass's item layout is used only when overrideItemLayoutResourceId returns true;
        // otherwise the library's default row layout applies.
        if(overrideItemLayoutResourceId()){
            itemLayout = getItemLayoutResourceId();
        } else {
            itemLayout = R.layout.list_item_ged;
        }

        // create ged adapter with node list
        EezyGedAdapter gedAdapter = new EezyGedAdapter(getActivity(), itemLayout, mNodes, getFolderResourceId(), getFileResourceId());
        gedAdapter.setPublicFolderIcon(getPublicFolderResourceId());
        gedAdapter.setPublicFileIcon(getPublicFileResourceId());

        return gedAdapter;
    }

    protected abstract int getItemLayoutResourceId();
    protected abstract int getFileResourceId();
    protected abstract int getFolderResourceId();
    protected abstract int getPublicFileResourceId();
    protected abstract int getPublicFolderResourceId();
    protected abstract boolean overrideItemLayoutResourceId();

    protected abstract Fragment getGedFragment();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // init the selection for host activity
        mGedListener = (GedListener) activity;
    }

    public interface GedListener {
        void onFolderNodeSelected(Node selectedFolderNode);
    }

    private AdapterView.OnItemClickListener onNodeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is used directly as an index into mNodes, which matches the adapter's
            // order because both share one list.
            Node tmpNode = mNodes.get(position);

            if (tmpNode != null) {
                // if selected node is a folder, add a new folder
                if (tmpNode.isFolder()) {

                    // call host activity to handle onNodeSelection
                    mGedListener.onFolderNodeSelected(tmpNode);

                    // and add a new folder for children node on the side panel
                    try {
                        // The host is notified before the child fragment is shown, so if this step
                        // fails only a log entry records it while the host already holds the new
                        // folder.
                        addChildrenGedFragment(tmpNode);
                    } catch (PlatformException e) {
                        mLogger.error("cannot display folder", e);
                    }
                } else {
                    try {
                        // check if pdf file exists on fileSystem and show it
                        File fDoc = FileHelper.getDocumentFromFS(tmpNode.getDownloadedPath());

                        // A null result and a path that does not exist both end in the same "no
                        // file" toast.
                        if (fDoc != null && fDoc.exists()){
                            // open selected document
                            Intent displayIntent = FileHelper.displayDocument(getActivity(), tmpNode.getDownloadedPath(), getClassActivityToDisplayPDF());
                            startActivity(displayIntent);
                        } else {
                            Toast.makeText(getActivity(), R.string.no_pdf_file_to_display, Toast.LENGTH_LONG).show();
                        }
                    } catch (PlatformException e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // A null entry clears the host's selection by reporting null as the selected
                // folder.
                Toast.makeText(getActivity(), "Can not find the node", Toast.LENGTH_LONG).show();

                // update main node of this fragment
                mGedListener.onFolderNodeSelected(null);
            }
        }
    };

    /**
     * Retrieve the node matching the bundle id
     *
     * @return a node object, or null for the top hierarchy folder
     */
    private Node getNodeFromIntent() {
        Bundle bundle = getArguments();
        Node node = null;
        if (bundle != null) {
            try {
                // Bundle.getInt returns 0 when the key is absent, so a fragment created without an
                // id skips the lookup below.
                Integer nodeId = bundle.getInt(TAB_GED_NODE_FRAGMENT);

                // if Node Id attached to bundle, use it to get node from DB
                if (nodeId > 0) {
                    // A positive id with no matching row throws here; the catch below only logs
                    // it, so null is returned and the children of null are loaded.
                    node = NodeDAO.getInstance().findById(nodeId);
                    if (node == null) {
                        throw new PlatformException(50, " Node not found");
                    }

                // else if node Id is null start with top hierarchy folder
                } else if (nodeId > 0) {
                    throw new PlatformException(50, " Node id not found");
                }
            } catch (PlatformException e) {
                mLogger.error("unable to retrieve node id", e);
            }
        }

        return node;
    }

    protected abstract Class<? extends Activity> getClassActivityToDisplayPDF();

    private void addChildrenGedFragment(Node selectedNode) throws PlatformException {
        // retrieve activity to replace fragment
        if (getActivity() == null) {
            // Only a detached fragment, with no activity, reaches this branch.
            throw new PlatformException(50, " activity layout must have a frameLayout called gedFragmentContainer");
        }

        // Passes the selected node and the subclass's fragment to UIHelper, which places it in the
        // gedFragmentContainer view.
        UIHelper.replaceChildrenGedFragment(getActivity(), selectedNode, false, true, getGedFragment(), R.id.gedFragmentContainer);
    }

    /**
     * Splits the list into folders and files and keeps each group's original order; for example
     * [fileA, folder1, fileB, folder2] becomes [folder1, folder2, fileA, fileB].
     */
    private List<Node> sortNodesByFoldersThenFiles(List<Node> orginalNodeList){
        ArrayList<Node> folders = new ArrayList<Node>();
        ArrayList<Node> files = new ArrayList<Node>();

        for(Node n : orginalNodeList){
            if(n.isFolder()){
                folders.add(n);
            } else {
                files.add(n);
            }
        }

        // The input list itself is cleared and refilled, so the caller's list object is reordered
        // and returned rather than copied.
        orginalNodeList.clear();
        orginalNodeList.addAll(folders);
        orginalNodeList.addAll(files);

        return orginalNodeList;
    }
}
