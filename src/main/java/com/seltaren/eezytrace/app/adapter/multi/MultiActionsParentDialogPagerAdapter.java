/*
 * Base for pagers that show one page per entity in mComponents. A subclass fills that list in
 * initData and builds each page in getFragment.
 */
package com.seltaren.eezytrace.app.adapter.multi;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.seltaren.eezytrace.beans.MultiRecordConformityLevelActionCorrective;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MultiActionsParentDialogPagerAdapter extends FragmentPagerAdapter {

    Map<Integer, MultiRecordConformityLevelActionCorrective> mComponentRecordMap;
    protected List<AbstractAuditedDataComponentEntity> mComponents;

    public MultiActionsParentDialogPagerAdapter(FragmentManager fragmentManager,
                                                Map<Integer, MultiRecordConformityLevelActionCorrective> componentRecordMap) {
        super(fragmentManager);
        mComponentRecordMap = componentRecordMap;
        mComponents = new ArrayList<>();
        // initData runs inside this constructor after mComponents exists but before any subclass
        // constructor body, so subclass fields are still unset at that point.
        initData();
    }

    protected abstract void initData();

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    protected abstract Fragment getFragment(int position);

    @Override
    public int getCount() {
        return mComponents != null ? mComponents.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager remove and re-instantiate every page on each
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
}
