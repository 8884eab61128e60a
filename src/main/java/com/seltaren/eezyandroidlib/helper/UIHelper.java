/*
 * Delegates screen checks to the app's UIHelper and swaps the fragments of the document tree. A
 * fragment receives the chosen node's id as an argument and then replaces whatever the holder view
 * shows.
 */
package com.seltaren.eezyandroidlib.helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;

import com.seltaren.eezyandroidlib.bean.Node;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.fragment.EezyGedFragment;

/**
 * The library's forms of the screen functions of the app's UIHelper.
 */
public final class UIHelper {

    private UIHelper() {
    }

    public static boolean isBigScreen(Context context) {
        return com.seltaren.eezytrace.app.helper.UIHelper.isBigScreen(context);
    }

    public static boolean isSoftKeyboardShowing(Activity activity) {
        return com.seltaren.eezytrace.app.helper.UIHelper.isSoftKeyboardShowing(activity);
    }

    /**
     * Shows the fragment of the node (its id in the "gedNodeFragment" argument, none for the
     * root) in the holder of the activity.
     */
    public static void replaceChildrenGedFragment(Activity activity, Node node, boolean isGoFront,
                                                  boolean withAnimation, Fragment fragment,
                                                  int fragmentHolderId) throws PlatformException {
        if (fragment == null) {
            // A null fragment is refused under error code 50, before any arguments or transaction
            // are touched.
            throw new PlatformException(50, " error: fragment are null");
        }
        Bundle bundle = new Bundle();
        if (node != null) {
            bundle.putLong(EezyGedFragment.TAB_GED_NODE_FRAGMENT, node.getId());
        }
        // Arguments have to be set before the fragment is attached; Android can throw if it is
        // given a fragment that is already added.
        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        if (withAnimation) {
            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        }
        // replace removes the fragments in the holder, and since there is no addToBackStack, Back
        // will not return to the previous node; commit only schedules the change.
        fragmentTransaction.replace(fragmentHolderId, fragment);
        fragmentTransaction.commit();
    }
}
