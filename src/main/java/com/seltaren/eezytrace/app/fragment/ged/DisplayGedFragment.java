/*
 * Concrete version of the document list fragment that supplies its row layout and its folder, PDF,
 * video and public icons. It also picks the PDF viewer activity by Android version. getGedFragment
 * builds another instance of this same class for each opened folder, so nested folders look the
 * same.
 */
package com.seltaren.eezytrace.app.fragment.ged;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ged.DisplayDocumentsActivity;
import com.seltaren.eezytrace.app.activity.ged.DisplayDocumentsNativeActivity;
import com.seltaren.eezytrace.app.fragment.DisplayMainGedFragment;

public class DisplayGedFragment extends EezyGedFragment {

    @Override
    protected int getItemLayoutResourceId() {
        return R.layout.fragment_ged_list_item;
    }

    @Override
    protected int getFolderResourceId() {
        return R.drawable.folder;
    }

    @Override
    protected int getFileResourceId() {
        return R.drawable.pdf_file;
    }

    @Override
    protected int getVideoFileResourceId() {
        return R.drawable.mp4_file;
    }

    @Override
    protected int getPublicFolderResourceId() {
        return R.drawable.folder_public;
    }

    @Override
    protected int getPublicFileResourceId() {
        return R.drawable.pdf_file_public;
    }

    /**
     * Called by the base class when a folder is tapped; the child is given the same listener and
     * parent, so folder selections keep reaching the same receiver and nested fragments go into
     * the same parent.
     */
    @Override
    protected Fragment getGedFragment(GedListener mGedListener, DisplayMainGedFragment fragmentParent) {
        final DisplayGedFragment gedFragment = new DisplayGedFragment();
        gedFragment.setGedListener(mGedListener, fragmentParent);
        return gedFragment;
    }

    /**
     * Returning true makes createListAdapter take getItemLayoutResourceId instead of its default;
     * here both are the same layout.
     */
    @Override
    protected boolean overrideItemLayoutResourceId() {
        return true;
    }

    @Override
    protected Class<? extends Activity> getClassActivityToDisplayPDF() {

        // API 21 (Lollipop) and up returns DisplayDocumentsNativeActivity; older devices return
        // DisplayDocumentsActivity.
        return Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP ? DisplayDocumentsNativeActivity.class : DisplayDocumentsActivity.class ;
    }
}
