/*
 * Base activity for screens that show fragments in tabs. On creation it selects a tab: either the
 * tag saved in the state bundle or, on a fresh start, the tab the subclass picks. On a state save
 * it stores the current tab's tag. Tabs added through addTab must use IFragment classes, and the
 * subclass styles each new indicator. Tab changes clear the icon tint on every tab and then tint
 * the current one.
 */
package com.seltaren.eezyandroidlib.activities;

import android.os.Bundle;
import android.support.v13.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.fragment.IFragment;
import com.seltaren.eezyandroidlib.log.Logger;

public abstract class EezyTabFragmentActivity extends
        EezyFragmentActivity implements TabHost.OnTabChangeListener,
        IFragment.OnItemSelectedListener {

    public static final Logger mLogger = Logger
            .getLogger(EezyTabFragmentActivity.class);

    /**
     * Bundle key written in onSaveInstanceState and read back in selectTab(Bundle).
     */
    private static final String TAG_TAB_SAVE = "tab_saved";

    protected FragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // selectTab dereferences mTabHost, so it must be non-null once super.onCreate returns;
        // otherwise the resulting exception lands in the catch below.
        try {
            // Gives to the inheritant class the possibility to select
            // another tab
            selectTab(savedInstanceState);

        } catch (final Exception e) {
            // Any failure is wrapped in a PlatformException with code 1 that keeps the original
            // stack trace, logged with the global error text, and the activity redirects instead
            // of showing tabs.
            PlatformException ex = new PlatformException(
                    1, "standard exception");
            ex.setStackTrace(e.getStackTrace());
            mLogger.error(getApplicationContext(),
                    getString(R.string.error_global), ex);
            redirectionActivity();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The tag is saved rather than the index, so restoring uses setCurrentTabByTag.
        outState.putString(TAG_TAB_SAVE, mTabHost.getCurrentTabTag());
    }

    @Override
    public void onTabChanged(String tabId) {
        // Reset all tab colors
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            View v = mTabHost.getTabWidget().getChildAt(i);
            // Each tab indicator must contain an ImageView with android.R.id.icon for the tint
            // reset to work.
            ImageView img = (ImageView) v.findViewById(android.R.id.icon);
            img.setColorFilter(null);
        }

        // Change color of the activated tab
        View v = mTabHost.getCurrentTabView();
        ImageView img = (ImageView) v.findViewById(android.R.id.icon);
        // Runs after the reset loop, so only the current tab keeps the selected colour.
        img.setColorFilter(getResources().getColor(R.color.tab_selected));

    }

    protected void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args,
            Boolean success) {
        // A class that is not an IFragment fails with ClassCastException before anything reaches
        // the tab host.
        if (!IFragment.class.isAssignableFrom(clss)) {
            throw new ClassCastException(clss + " must implement "
                    + IFragment.class);
        }

        mTabHost.addTab(tabSpec, clss, args);

        final TabWidget tWidget = mTabHost.getTabWidget();
        // The tab just added is the widget's last child; after the third addTab, for example, the
        // index is 2.
        final View v = tWidget.getChildAt(tWidget.getChildCount() - 1);

        setTabBackground(v, success);
    }

    protected void previousTab() {
        // Stays on tab 0 when the first tab is already showing.
        if (mTabHost.getCurrentTab() > 0) {
            mTabHost.setCurrentTab(mTabHost.getCurrentTab() - 1);
        }
    }

    protected void nextTab() {
        mTabHost.setCurrentTab(mTabHost.getCurrentTab() + 1);
    }

    private void selectTab(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // With a saved bundle, the saved tag wins and the subclass's selectTab() is never
            // called.
            mTabHost.setCurrentTabByTag(savedInstanceState
                    .getString(TAG_TAB_SAVE));
        } else {
            selectTab();
        }
    }

    /**
     * Called only when there is no saved state; its boolean result is ignored.
     */
    protected abstract boolean selectTab();

    /**
     * Receives the indicator view of the tab just added and the flag given to addTab.
     */
    protected abstract void setTabBackground(View v, Boolean success);
}
