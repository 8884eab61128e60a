/*
 * Builds a pager of corrective-action pages from a map of component id to a bean holding a record
 * and a conformity level. The base constructor calls initData, which fills mComponents with the
 * joined element of each bean that has a record, so page positions index mComponents rather than
 * the map. getFragment creates each page through ControlHelper and passes it the position, the map
 * size, the record id and the conformity level. setPrimaryItem tracks the page on screen, and
 * refreshData pushes new values into that page.
 */
package com.seltaren.eezytrace.app.adapter.multi;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.dialog.ActionsCorrectivesFragmentDialog;
import com.seltaren.eezytrace.app.fragment.dialog.MultiActionsCorrectivesDialogFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.MultiRecordConformityLevelActionCorrective;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.exception.PlatformException;

import java.util.Map;

/**
 * Pager with one corrective-actions page per map entry that has a record. Each page is a child of
 * the dialog (mParent) and reports back to it as its parent fragment.
 */
public class MultiActionsCorrectivesDialogPagerAdapter extends MultiActionsParentDialogPagerAdapter {

    MultiActionsCorrectivesDialogFragment mParent;
    /**
     * Page most recently reported as primary by the pager; it stays null until the pager first
     * calls setPrimaryItem.
     */
    private ActionsCorrectivesFragmentDialog mCurrentFragment;

    public MultiActionsCorrectivesDialogPagerAdapter(MultiActionsCorrectivesDialogFragment parent,
                                                     FragmentManager fragmentManager,
                                                     Map<Integer, MultiRecordConformityLevelActionCorrective> componentRecordMap) {
        super(fragmentManager, componentRecordMap);
        mParent = parent;
    }

    /**
     * Runs from the base constructor before mParent is assigned, so it must not use mParent.
     */
    @Override
    protected void initData() {
        // A null or empty map leaves mComponents empty, and getCount then returns 0.
        if (mComponentRecordMap != null && !mComponentRecordMap.isEmpty()) {
            for (Map.Entry<Integer, MultiRecordConformityLevelActionCorrective> entry : mComponentRecordMap.entrySet()) {
                MultiRecordConformityLevelActionCorrective recordConformityLevel = entry.getValue();
                if (recordConformityLevel.getRecord() != null) {
                    mComponents.add(recordConformityLevel.getRecord().getJoinedElement());
                    // Stores the bean under its joined element's id so that getBundleInfos and
                    // refreshData can find it with mComponents.get(position).getId(); when the
                    // entry's key already equals that id, this only replaces the value.
                    mComponentRecordMap.put(recordConformityLevel.getRecord().getJoinedElement().getId(), recordConformityLevel);
                }
            }
        }
    }

    @Override
    protected ActionsCorrectivesFragmentDialog getFragment(int position) {
        ActionsCorrectivesFragmentDialog fragment = null;
        try {
            // If ControlHelper throws PlatformException, the page cannot be built and the error is
            // rethrown.
            fragment = (ActionsCorrectivesFragmentDialog) ControlHelper.getMultiFragment();
            // Arguments are set before the pager receives the fragment, so the page can read them
            // when it is created.
            fragment.setArguments(getBundleInfos(position));
        } catch (PlatformException platformException) {
            throw new IllegalStateException(platformException);
        }
        return fragment;
    }

    private Bundle getBundleInfos(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentActionsCorrectivesPosition", position);
        bundle.putInt("FragmentActionsCorrectivesCount", mComponentRecordMap.size());
        // The record id goes through intValue() before it is stored as a long, so the page only
        // ever receives its int value.
        bundle.putLong("FragmentActionsCorrectivesRecordId", mComponentRecordMap.get(mComponents.get(position).getId()).getRecord().getIdOnTablet().intValue());
        bundle.putString("FragmentActionsCorrectivesConformityLevel", mComponentRecordMap.get(mComponents.get(position).getId()).getConformityLevel().name());
        bundle.putInt("FragmentActionsCorrectivesTitleResourceId", R.id.title);
        return bundle;
    }

    /**
     * Only the map is replaced; mComponents is not rebuilt, so position still indexes the old
     * component list. The new map must hold a bean under that component's id, otherwise the lookup
     * returns null.
     */
    public void refreshData(Map<Integer, MultiRecordConformityLevelActionCorrective> componentRecordMap, int position) {
        mComponentRecordMap = componentRecordMap;
        // If no page has become primary yet, the refresh is dropped.
        if (getCurrentFragment() != null) {
            getCurrentFragment().refreshRecord(mComponentRecordMap.size(), position, (long) mComponentRecordMap.get(mComponents.get(position).getId()).getRecord().getIdOnTablet().intValue(),
                    EnumConformityLevel.valueOf(mComponentRecordMap.get(mComponents.get(position).getId()).getConformityLevel().name()));
        }
    }

    public ActionsCorrectivesFragmentDialog getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast holds because getFragment only creates ActionsCorrectivesFragmentDialog pages.
        // The base call still runs on every invocation.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((ActionsCorrectivesFragmentDialog) object);
        }
        super.setPrimaryItem(container, position, object);
    }
}
