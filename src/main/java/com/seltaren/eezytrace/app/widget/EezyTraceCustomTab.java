/*
 * Builds a horizontal strip of equally weighted tab views. Each tab is tied to a tag, a fragment
 * created from a class, and a control state that is shown as a coloured footer. After init,
 * addControlTab appends a view together with a matching EezyTraceTabElement and fragment, so one
 * index reaches all three. Selection always goes through manageDefaultTabSelection: it restores
 * the previously highlighted tab's colours, highlights the new one and can notify the
 * OnTabChangedListener. Clicks, selectNextTab, selectPreviousTab and the two force methods all
 * call it. mCurrentTab holds the position and lastTabSelectedTag holds the highlighted tag;
 * setCurrentTabPosition changes only the position.
 */
package com.seltaren.eezytrace.app.widget;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.helper.ImageLoaderHelper;
import com.seltaren.eezytrace.app.widget.utils.EezyTraceTabElement;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.helper.FileHelper;
import com.serenegiant.utils.UIThreadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * EezyTraceCustomTab is a custom tab bar
 * All elements of the tab are laid out in a line
 * Each tab has an icon and state information
 */
public class EezyTraceCustomTab extends LinearLayout{

    /**
     * Set only by init, which must run before addControlTab or any other method, because the
     * context and both lists stay null until then.
     */
    private Context mContext;

    private int mCurrentTab;
    /**
     * Colour string passed to Color.parseColor, e.g. "#336699", and used as the unselected
     * background. When it is null, the reset paths paint eezyBlueDark instead, and addControlTab
     * leaves the layout's own background.
     */
    private String tabColor;
    /**
     * Tag of the highlighted tab; null until the first call to manageDefaultTabSelection.
     */
    String lastTabSelectedTag;
    private OnTabChangedListener mOnTabChangedListener;

    /**
     * Element i, fragment i and child view i describe the same tab, so an index found in this list
     * is also used to read mTabFragments.
     */
    private List<EezyTraceTabElement> mTabElements;
    private List<Fragment> mTabFragments;

    public int getCurrentTab(){return mCurrentTab;}

    public void setTabColor(String color_str){
        tabColor = color_str;
    }

    public String getTabColor(){ return tabColor; }

    public EezyTraceCustomTab(Context context) {
        super(context);
    }

    public EezyTraceCustomTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public EezyTraceCustomTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init (Context context, OnTabChangedListener onTabChangedListener){
        mContext = context;
        mCurrentTab = 0;
        lastTabSelectedTag = null;

        mTabElements = new ArrayList<>();
        mTabFragments = new ArrayList<>();

        mOnTabChangedListener = onTabChangedListener;
    }

    public int getCountOfTabs(){
        return mTabElements.size();
    }

    /**
     * Add a tab in the tab view, inflates it with the good elements
     * @param tag : The tag to attach the tab
     * @param target : The class to attach the fragment to the tab
     * @param args : Potential arguments which can be put in the fragment to set some parameters
     * @param icon_path : Path of the icon file, or null to use iconId
     * @param icon_hash : Hash of the icon file
     * @param iconId : Icon resource used when no icon path is given
     * @param tabState : Initial state of the tab
     * @param visibility : Visibility of the tab view
     */
    public void addControlTab(final String tag, final Class<?> target, final Bundle args,
                              String icon_path, final String icon_hash, final int iconId,
                              final EnumControlState tabState, final int visibility) {
        final LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabView;
        // The count is taken before this tab is added, so with 11 existing tabs the 12th and later
        // ones use the smaller-icon layout; earlier tabs keep the normal one.
        if(getCountOfTabs() > 10) {
            tabView = inflater.inflate(R.layout.custom_tab_view_smaller_icon, null);
        }
        else {
            tabView = inflater.inflate(R.layout.custom_tab_view, null);
        }

        // The tag is the key that getViewByTag and every tag-based method use to find this view;
        // with duplicate tags, the first matching child wins.
        tabView.setTag(tag);

        // Zero width with weight 1 gives every visible tab an equal share of the strip's width.
        LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams( 0,  ViewGroup.LayoutParams.MATCH_PARENT);
        childParam.weight = 1;
        tabView.setLayoutParams(childParam);

        final ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_icon);
        if (icon_path != null){
            // When a path is given, iconId is ignored; if the file does not exist, the icon keeps
            // whatever the layout defines.
            final File f = FileHelper.getIcon(icon_path);
            if (f.exists()) {
                UIThreadHelper.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ImageLoaderHelper.getInstance().loadImage(mContext, tabIcon, f.getAbsolutePath(), icon_hash);
                    }
                });
            }
        }
        else{
            tabIcon.setImageResource(iconId);
        }

        RelativeLayout main_bg = (RelativeLayout)tabView.findViewById(R.id.tab_main_bg);
        if (tabColor!=null) {
            main_bg.setBackgroundColor(Color.parseColor(tabColor));
        }
        tabView.setVisibility(visibility);

        final View view = tabView;
        // The view, the element and the fragment are added in the same runnable. The element's
        // position is mTabElements.size() before the add, which is its own index.
        UIThreadHelper.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                EezyTraceCustomTab.this.addView(view);
                mTabElements.add(new EezyTraceTabElement(tag, target, mTabElements.size(), tabState));
                try {
                    // Class.newInstance needs an accessible no-argument constructor; if it fails,
                    // the exception is printed and the view and element are still kept.
                    Fragment f = (Fragment) target.newInstance();
                    f.setArguments(args);
                    mTabFragments.add(f);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                view.setOnClickListener(tabClickListener);
            }
        });
    }

    /**
     * Set default values in the tab regarding selection and state
     * @param tag : The tag of the selected tab
     * @param triggerTabEvent : Indicate if the tab must be shown and highlighted as selected
     * @param useStoredBackground : Indicate if the tab change listener must be notified
     */
    public void manageDefaultTabSelection(String tag, boolean triggerTabEvent, boolean useStoredBackground){
        // Before the new tab is highlighted, the old one gets its normal background and its state
        // footer back.
        if (lastTabSelectedTag != null) {
            resetLastTabBackground();
        }

        View tab = this.getViewByTag(this,tag);
        // Without triggerTabEvent, nothing is highlighted or made visible, yet the tag below still
        // becomes the selected one.
        if(tab != null && triggerTabEvent) {
            tab.setVisibility(View.VISIBLE);
            RelativeLayout main_bg = (RelativeLayout)tab.findViewById(R.id.tab_main_bg);
            main_bg.setSelected(true);
            main_bg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.eezyBlue));
            FrameLayout footer_state_bg = (FrameLayout)tab.findViewById(R.id.footer_state_bg);
            footer_state_bg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.eezyBlue));
        }

        // The tag stored here is what the next reset, click comparison and getPositionOfTabWithTag
        // rely on.
        lastTabSelectedTag = (String) tab.getTag();
        // Despite its name, this flag only decides whether the listener hears about the change.
        if (useStoredBackground){
            mOnTabChangedListener.onTabChanged(lastTabSelectedTag);
        }
    }

    /**
     * When user select a new tab, we have to reset the state of the last tab in terms of style
     */
    private void resetLastTabBackground(){
        View tab = this.getViewByTag(this,lastTabSelectedTag);
        if (tab != null) {
            RelativeLayout main_bg = (RelativeLayout)tab.findViewById(R.id.tab_main_bg);
            main_bg.setSelected(false);

            if (tabColor != null)
                main_bg.setBackgroundColor(Color.parseColor(tabColor));
            else {
                main_bg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.eezyBlueDark));
            }
            // Highlighting painted the footer eezyBlue, so the footer is repainted from the state
            // stored in the tab's element.
            setColorFooterFromState(tab, mTabElements.get(findCurrentFragmentFromTag(lastTabSelectedTag)).getEnumControlState());
        }
    }

    /**
     * Scans only the direct children of root and returns the first whose tag equals the given
     * string, or null when none does.
     */
    public static View getViewByTag (ViewGroup root, String tag){
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                return child;
            }
        }
        return null;
    }

    public void setStateOfTab(String tag, EnumControlState state){
        // The tag must belong to an added tab; its element is then used to find the view.
        EezyTraceTabElement element = mTabElements.get(findCurrentFragmentFromTag(tag));
        View tab = this.getViewByTag(this, element.getTag());
        // The state is stored before repainting, so a later reset of this tab shows it again.
        element.setEnumControlState(state);

        RelativeLayout main_bg = (RelativeLayout)tab.findViewById(R.id.tab_main_bg);
        main_bg.setSelected(false);

        // With no tabColor, the background is left as it is here, whereas the other overload
        // paints eezyBlueDark.
        if (tabColor != null)
            main_bg.setBackgroundColor(Color.parseColor(tabColor));

        setColorFooterFromState(tab, state);
    }

    public void setStateOfTab(EnumControlState state){
        // Works on the tab at mCurrentTab, which must be a valid index into mTabElements.
        if (mTabElements.get(mCurrentTab) != null) {
            View tab = getViewByTag(this, mTabElements.get(mCurrentTab).getTag());
            mTabElements.get(mCurrentTab).setEnumControlState(state);

            // The state is still stored above, so the footer shows it once another tab is selected
            // and resetLastTabBackground runs.
            if (mTabElements.get(mCurrentTab).getTag().equals(lastTabSelectedTag)) {
                // Do not change the color of the selected tab
            } else {
                RelativeLayout main_bg = (RelativeLayout)tab.findViewById(R.id.tab_main_bg);
                main_bg.setSelected(false);

                if (tabColor != null)
                    main_bg.setBackgroundColor(Color.parseColor(tabColor));
                else {
                    main_bg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.eezyBlueDark));
                }
                setColorFooterFromState(tab, state);
            }
        }
    }

    private void setColorFooterFromState(View tab, EnumControlState state){
        if (tab != null) {
            FrameLayout footer_state_bg = (FrameLayout)tab.findViewById(R.id.footer_state_bg);
            // A null state is shown like ONGOING; a state not listed here leaves the footer colour
            // unchanged.
            if (state==null || state==EnumControlState.ONGOING){
                footer_state_bg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.platinum_1));
            }
            else if (state==EnumControlState.SUCCESS){
                footer_state_bg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.eezyGreen));
            }
            else if (state==EnumControlState.FAILURE_MINOR){
                footer_state_bg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.eezyOrangeNcMinor));
            }
            else if (state==EnumControlState.FAILURE){
                footer_state_bg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.eezyRed));
            }
        }
    }

    /**
     * Shared by every tab view, which is told apart by its tag.
     */
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the tab that is already selected does nothing.
            if(!lastTabSelectedTag.equals(v.getTag())) {
                manageDefaultTabSelection((String) v.getTag(), true, true);
                // The position is recomputed from the tag that was just stored, e.g. a click on
                // the third tab gives 2.
                mCurrentTab = getPositionOfTabWithTag();
            }
        }
    };

    /**
     * Returns -1 when lastTabSelectedTag matches no element.
     */
    private int getPositionOfTabWithTag(){
        for(int i=0; i<mTabElements.size(); i++){
            if(mTabElements.get(i).getTag().equals(lastTabSelectedTag))
                return i;
        }
        return -1;
    }

    public void forceFirstScreenDisplay(boolean triggerTabEvent){
        mCurrentTab = 0;
        manageDefaultTabSelection(mTabElements.get(mCurrentTab).getTag(), triggerTabEvent, true);
    }

    public void forceValidationScreenDisplay(boolean triggerTabEvent){
        // Selects the last tab; with no tabs, the index becomes -1.
        mCurrentTab = mTabElements.size()-1;
        manageDefaultTabSelection(mTabElements.get(mCurrentTab).getTag(), triggerTabEvent, true);
    }

    public void selectNextTab(boolean useStoredBackground){
        // A -1 position, as getPositionOfTabWithTag returns when nothing matches, restarts from
        // the first tab.
        if(mCurrentTab == -1) mCurrentTab = 0;
        // With 3 tabs and mCurrentTab 1, tab 2 is selected and mCurrentTab becomes 2; at 2, 3 < 3
        // fails and nothing happens.
        if(mCurrentTab+1 < getCountOfTabs()) {
            manageDefaultTabSelection(mTabElements.get(mCurrentTab + 1).getTag(), useStoredBackground, useStoredBackground);
            mCurrentTab++;
        }
    }

    public void selectPreviousTab(){
        // At position 0 nothing happens; otherwise the index drops by one after selection.
        if (mCurrentTab >0){
            manageDefaultTabSelection(mTabElements.get(mCurrentTab -1).getTag(), true, true);
            mCurrentTab -=1;
        }
    }

    public String getLastTabSelectedTag(){
        return this.lastTabSelectedTag;
    }

    /**
     * Changes only the index, not the highlight or lastTabSelectedTag.
     */
    public void setCurrentTabPosition(int position){
        mCurrentTab = position;
    }

    /**
     * Uses the element index to read mTabFragments, relying on both lists being filled in step.
     */
    public Fragment getCurrentTabFragment(String tag){
        int current = findCurrentFragmentFromTag(tag);
        if (current!=-1)
            return mTabFragments.get(current);
        else
            return null;
    }

    public int findCurrentFragmentFromTag (String tag){
        for(int i=0; i<mTabElements.size(); i++){
            if(mTabElements.get(i).getTag().equals(tag))
                return i;
        }
        return -1;
    }

    /**
     * Only stores the state without repainting; an unknown tag is ignored.
     */
    public void setStateOfTabWithTag(String tag, EnumControlState state) {
        int index = findCurrentFragmentFromTag(tag);
        EezyTraceTabElement element = index != -1 ? mTabElements.get(index) : null;
        if (element != null)
            element.setEnumControlState(state);
    }

    public interface OnTabChangedListener {
        public void onTabChanged (String tag);
    }
}
