package com.seltaren.eezytrace.app.helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.ProcessusDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.ged.Node;

import java.util.List;

public final class UIHelper {

    private static final Logger mLogger = Logger.getLogger(UIHelper.class);

    /**
     * Retrieves the indicator view from the tab host for a given tab id.
     * @param tabHost The tab host to retrieve the indicator view from.
     * @param tabSpecs The tab specifications of those to retrieve the indicator view from.
     * @param tabId The id of the tab to retrieve the indicator view for.
     * @return The indicator view for the given tab id.
     */
    public static View getTabView(TabHost tabHost, List<TabHost.TabSpec> tabSpecs, String tabId) {
        View v = null;

        // Assumes tabSpecs is in the same order as the tab widget's children. Returns null when no
        // tag equals tabId.
        for (int i = 0; i < tabSpecs.size(); i++) {
            String tab = tabSpecs.get(i).getTag();

            if (tab != null && tab.equals(tabId)) {
                v = tabHost.getTabWidget().getChildTabViewAt(i);
                break;
            }
        }

        return v;
    }

    /**
     * Set listview size to force all items visible.
     * @param myListView The listView to change its size.
     */
    public static void getListViewSize(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();

        if (myListAdapter != null) {

            int totalHeight = 0, size = 0;

            for (; size < myListAdapter.getCount(); size++) {
                // Each row is built fresh with no recycled view and measured unconstrained (0, 0),
                // so rows report their natural height.
                View listItem = myListAdapter.getView(size, null, myListView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = myListView.getLayoutParams();
            // Dividers sit only between items. For example, 3 items of 40 px with a 2 px divider
            // give 3*40 + 2*2 = 124.
            params.height = totalHeight + (myListView.getDividerHeight() * Math.max(0, myListAdapter.getCount() - 1));
            myListView.setLayoutParams(params);
            myListView.requestLayout();

        }
    }

    /**
     * UI Helper method to check if keyboard is open or not
     * @param activity the activity to get the input method service from
     * @return true if the input method is active
     */
    public static boolean isSoftKeyboardShowing(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        return inputMethodManager.isActive();
    }

    /**
     * UI helper method to hide keyboard
     * @param act the activity to get the input method service from
     * @param editText the edit text whose window holds the keyboard
     */
    public static void hideKeyboard(Activity act, EditText editText) {
        if (isSoftKeyboardShowing(act)) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The window token ties the request to the edit text's window. Flag 0 hides the
            // keyboard regardless of how it was shown.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Load processus for given id
     * @param procId the processus id, may be null
     * @return the processus, or null if the id is null
     * @throws PlatformException if no processus exists for the id
     */
    public static Processus getProcessusFromId(Long procId) throws PlatformException {
        Processus mProcessus = null;
        if (procId != null) {
            mProcessus = ProcessusDAO.getInstance().findById(procId);
            // Only a null id yields null. A non-null id with no row is an error with code 50.
            if (mProcessus == null)
                throw new PlatformException(CodeException.UI_NOT_NULL,
                                            "Processus with id '" + procId + "' not found");
        }
        return mProcessus;
    }

    /**
     * Get processus color for given id
     * @param proc the processus id
     * @return the parsed color, or null if none is set
     * @throws PlatformException
     */
    public static Integer getProcessusColor(Long proc) throws PlatformException {
        Integer color = null;
        // Each call to getProcessusFromId queries the DAO again. Color.parseColor accepts forms
        // like "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException otherwise.
        if (getProcessusFromId(proc) != null) {
            String colorString = getProcessusFromId(proc).getColor();
            if (colorString != null && !colorString.isEmpty()) {
                color = Color.parseColor(colorString);
            }
        }
        return color;
    }

    /**
     * Gets the icon for a given processus.
     * @param proc The processus to get icon for.
     * @return The drawable icon for the given processus.
     * @throws PlatformException
     */
    public static Drawable getProcessusIcon(Long proc) throws PlatformException {
        Drawable iconDrawable = null;
        Processus processus = getProcessusFromId(proc);

        String icon = null;
        if (processus != null && processus.getIcon() != null) {
            icon = processus.getIcon().getName();
        }
        if (icon != null && !icon.isEmpty()) {
            iconDrawable = FileHelper.getDrawableIcon(icon);
        }

        return iconDrawable;
    }

    /**
     * Gets the label for a given processus.
     * @param proc The processus to get label for.
     * @return The label for the given processus, empty if there is none.
     * @throws PlatformException
     */
    public static String getProcessusLabel(Long proc) throws PlatformException {
        Processus processus = getProcessusFromId(proc);

        // The empty string is returned only for a null id. A processus whose label is null yields
        // null.
        String label = "";
        if (processus != null ) {
            label = processus.getLabel();
        }

        return label;
    }

    /**
     * Replace children ged fragment.
     *
     * @throws PlatformException
     *             the platform exception
     */
    public static void replaceChildrenGedFragment(Fragment mainFragment, Node node, boolean isGoFront,
                                                  boolean withAnimation, Fragment fragment,
                                                  int fragmentHolderId) throws PlatformException {
        FragmentTransaction fragmentTransaction;

        // Checked before anything is set, so a null fragment leaves the manager untouched.
        if (fragment == null) {
            throw new PlatformException(CodeException.UI_NOT_NULL,
                                        " error: fragment are null");
        }

        Bundle bundle = new Bundle();
        if (node != null) {
            // Without a node the fragment gets an empty bundle, which replaces any arguments it
            // had. setArguments must run before the fragment is added.
            bundle.putLong("gedNodeFragment", node.getId());
        }
        fragment.setArguments(bundle);

        fragmentTransaction = mainFragment.getChildFragmentManager()
                                          .beginTransaction();

        if (withAnimation) {
            if (isGoFront) {
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_left,
                        R.animator.slide_out_right);
            } else {
                fragmentTransaction.setCustomAnimations(R.animator.slide_in_right,
                        R.animator.slide_out_left);
            }
        }
        fragmentTransaction.replace(fragmentHolderId, fragment);
        // commit() runs the replace later on the main thread. It throws if the parent's state was
        // already saved.
        fragmentTransaction.commit();
    }

    /**
     * Determines whether the app is on a big screen in landscape or not (i.e. Tablet).
     * @return <code>true</code> if this is a big screen (i.e. Tablet).
     */
     public static boolean isBigScreen(Context context) {
         // Both conditions are required. An xlarge device in portrait, or a smaller one in
         // landscape, returns false. The mask keeps only the size bits, and >= also accepts any
         // larger size class.
         return (context.getResources().getConfiguration().orientation
                 == Configuration.ORIENTATION_LANDSCAPE)
                 && (context.getResources().getConfiguration().screenLayout
                 & Configuration.SCREENLAYOUT_SIZE_MASK)
                 >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
     }
    
        
    /**
     * Capitalize input string
     *
     * @param input the string to capitalize
     * @return capitalized string
     */
    public static String capitalize(String input) {
        // For example, "hELLO" gives "Hello". Null stays null and an empty string stays empty.
        // Case changes use the default locale.
        if (input == null) {
            return null;
        } else if (input.length() == 1) {
            input = input.toUpperCase();
        } else if (input.length() > 1) {
            input = input.substring(0, 1).toUpperCase() + input.substring(1).toLowerCase();
        } else {
            input = "";
        }
        
        return input;
    }
    
    /**
     * Release background drawable callbacks and remove child views to help avoid memory leaks.
     *
     * @param view The view to unbind resources from (if any)
     */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            // Clearing the callback stops the drawable from holding a reference to the view.
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews() throws
        // UnsupportedOperationException. Children are unbound before their parent removes them.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }

            ((ViewGroup) view).removeAllViews();
        }
    }
}
