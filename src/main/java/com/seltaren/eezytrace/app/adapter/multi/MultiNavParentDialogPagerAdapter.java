/*
 * Pager with one control form page per element. The page class comes from ControlHelper for the
 * given TypeControl. Each page receives its position, the visible position when it was built, the
 * element and the element's record as arguments. Pages built by getItem are kept by position in
 * mFragmentLists for getCurrentFragment.
 */
package com.seltaren.eezytrace.app.adapter.multi;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

import com.seltaren.eezytrace.app.fragment.dialog.utils.EezyTraceFragmentDialog;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiNavParentDialogPagerAdapter extends FragmentPagerAdapter {

    private List<AbstractAuditedDataComponentEntity> mElements;
    Map<AbstractAuditedDataComponentEntity, RecordViewBean> mElementRecordMap;
    protected EezyTraceFragmentDialog.FragmentDialogListener mFragmentDialogListener;
    /**
     * Last page built by getItem, which is not necessarily the visible one.
     */
    private EezyTraceFragmentDialog mCurrentFragment;
    private int mCurrentVisiblePosition = -1;
    private TypeControl mTypeControl;
    /**
     * FragmentPagerAdapter only calls getItem when no fragment with that position's tag exists. A
     * page re-added after POSITION_NONE is therefore reattached without a rebuild, and its entry
     * here stays the first one stored.
     */
    Map<Integer,EezyTraceFragmentDialog> mFragmentLists;


    public MultiNavParentDialogPagerAdapter(TypeControl typeControl, FragmentManager fragmentManager, List<AbstractAuditedDataComponentEntity> elements, LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean> elementRecordMap,
                                            EezyTraceFragmentDialog.FragmentDialogListener fragmentDialogListener) {
        super(fragmentManager);
        mElementRecordMap = elementRecordMap;
        mElements = elements;
        mFragmentDialogListener = fragmentDialogListener;
        mTypeControl = typeControl;
        mFragmentLists = new HashMap<Integer, EezyTraceFragmentDialog>();


    }

    @Override
    public Fragment getItem(int position) {
        EezyTraceFragmentDialog eezyTraceFragmentDialog;
        try {
            // An out-of-range position gives a null page; a PlatformException gives an empty page.
            if (mElements != null && position < mElements.size()) {
                mCurrentFragment = getFragment(mElements.get(position), position);
                mFragmentLists.put(position, mCurrentFragment);
                eezyTraceFragmentDialog = mCurrentFragment;
            } else {
                eezyTraceFragmentDialog = null;
            }
        } catch (PlatformException platF) {
            return new Fragment();
        }
        return eezyTraceFragmentDialog;
    }

    /**
     * id is the page position; the result is null for a position never built.
     */
    public EezyTraceFragmentDialog getCurrentFragment(int id){
        return mFragmentLists.get(id);

    }


    private EezyTraceFragmentDialog getFragment(AbstractAuditedDataComponentEntity element, int position) throws PlatformException {
        EezyTraceFragmentDialog fragmentDialog = null;
        // ControlHelper's result must be an EezyTraceFragmentDialog, otherwise the cast throws a
        // ClassCastException that the catch in getItem does not handle.
        fragmentDialog = (EezyTraceFragmentDialog) ControlHelper.getFragmentDialog(mTypeControl);
        fragmentDialog.setFragmentDialogListener(mFragmentDialogListener);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentElementPosition", position);
        // mCurrentVisiblePosition is copied at build time, so a later
        // setCurrentVisibleFragmentPosition does not reach pages that already exist.
        bundle.putSerializable("multi_pager_current_position", mCurrentVisiblePosition);
        bundle.putSerializable("FragmentElement", element);
        // The record is null for an element missing from the map.
        bundle.putSerializable("FragmentElementRecord", mElementRecordMap.get(element));
        fragmentDialog.setArguments(bundle);

        return fragmentDialog;
    }

    @Override
    public int getCount() {
        return mElements != null ? mElements.size() : 0;
    }

    public void setCurrentVisibleFragmentPosition(int position) {
        mCurrentVisiblePosition = position;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and re-add every page on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
