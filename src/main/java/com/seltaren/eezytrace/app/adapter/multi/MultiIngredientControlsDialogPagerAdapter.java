/*
 * State-saving pager with one ingredient form page per element. Each page receives in its
 * arguments the quantity, the element, its position, the visible position at creation time, the
 * finished flag, the element's record and the child type record id. Pages built by getItem are
 * kept by position in mFragmentLists so callers can reach them through getCurrentFragment.
 */
package com.seltaren.eezytrace.app.adapter.multi;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.seltaren.eezytrace.app.fragment.dialog.IngredientFormFragmentDialog;
import com.seltaren.eezytrace.app.fragment.dialog.utils.EezyTraceFragmentDialog;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiIngredientControlsDialogPagerAdapter extends FragmentStatePagerAdapter {

    private List<AbstractAuditedDataComponentEntity> mElements;
    protected EezyTraceFragmentDialog.FragmentDialogListener mFragmentDialogListener;
    protected IngredientFormFragmentDialog.OnIngredientActionsListener mDialogListener;
    /**
     * Last page built by getItem, which is not necessarily the visible one, because the pager also
     * builds neighbouring pages.
     */
    private EezyTraceFragmentDialog mCurrentFragment;
    /**
     * Stays -1 until setCurrentVisibleFragmentPosition is called. It is copied into each page's
     * arguments at creation, so a change only reaches pages built afterwards.
     */
    private int mCurrentVisiblePosition = -1;
    private final float mQuantity;
    private final long mChildTypeRecordId;
    private final boolean mRecordIsFinished;
    protected LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean> mElementRecordMap;
    /**
     * Entries are overwritten when a position is rebuilt but never removed, so an entry may point
     * at a page the pager has already destroyed.
     */
    Map<Integer,EezyTraceFragmentDialog> mFragmentLists;


    public MultiIngredientControlsDialogPagerAdapter(FragmentManager fragmentManager, float quantity, long ingredientRecordTypeRecord, List<AbstractAuditedDataComponentEntity> elements,
                                                     LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean> ingredientsRecordMap, EezyTraceFragmentDialog.FragmentDialogListener fragmentDialogListener,
                                                     IngredientFormFragmentDialog.OnIngredientActionsListener dialogListener, final boolean recordFinished) {
        super(fragmentManager);
        mElements = elements;
        mQuantity = quantity;
        mRecordIsFinished = recordFinished;
        mFragmentDialogListener = fragmentDialogListener;
        mDialogListener = dialogListener;
        mChildTypeRecordId = ingredientRecordTypeRecord;
        mElementRecordMap = ingredientsRecordMap;
        mFragmentLists = new HashMap<Integer, EezyTraceFragmentDialog>();

    }

    @Override
    public Fragment getItem(int position) {
        EezyTraceFragmentDialog fragmentDialog;
        try {
            // A null list or an out-of-range position gives a null page.
            if (mElements != null && position < mElements.size()) {
                mCurrentFragment = getFragment(mElements.get(position), position);
                mFragmentLists.put(position,mCurrentFragment);
                fragmentDialog = mCurrentFragment;
            } else {
                fragmentDialog = null;
            }
        } catch (PlatformException platF) {
            fragmentDialog = null;
        }
        return fragmentDialog;
    }

    /**
     * id is the page position; the result is null for a position never built.
     */
    public EezyTraceFragmentDialog getCurrentFragment(int id) {
        return mFragmentLists.get(id);

    }


    private EezyTraceFragmentDialog getFragment(AbstractAuditedDataComponentEntity element, int position) throws PlatformException {
        IngredientFormFragmentDialog fragmentDialog = null;
        fragmentDialog = (IngredientFormFragmentDialog) new IngredientFormFragmentDialog();
        // Listeners are set through setters, not the Bundle, so only the arguments below are kept
        // in saved fragment state.
        fragmentDialog.setFragmentDialogListener(mFragmentDialogListener);
        fragmentDialog.setDialogListener(mDialogListener);
        Bundle bundle = new Bundle();
        bundle.putFloat("ingredient_quantity", mQuantity);
        bundle.putSerializable("FragmentElement", element);
        bundle.putInt("FragmentElementPosition", position);
        // The int is boxed to an Integer to be stored as a Serializable.
        bundle.putSerializable("multi_pager_current_position", mCurrentVisiblePosition);
        bundle.putBoolean("record_is_finished", mRecordIsFinished);
        // mElementRecordMap must not be null; the record is null for an element with no entry.
        bundle.putSerializable("FragmentElementRecord", mElementRecordMap.get(element));
        bundle.putLong("ingredient_child_record", mChildTypeRecordId);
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
        // With this state adapter, POSITION_NONE makes notifyDataSetChanged destroy each page and
        // call getItem again, which creates new fragments and overwrites their mFragmentLists
        // entries.
        return POSITION_NONE;
    }
}
