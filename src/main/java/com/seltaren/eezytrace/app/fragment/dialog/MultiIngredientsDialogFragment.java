/*
 * Ingredient variant of the paged dialog. It reads the position, quantity, elements, child record
 * id, finished flag and element-record map from the arguments, then builds an ingredient-controls
 * adapter that receives the edit and photo listeners. When a page is selected, its
 * IngredientFormFragmentDialog refreshes and the loading spinner hides. On close, the map goes to
 * the parent and ProcessusActivity's open-pager state is reset; a photo request passes the map to
 * the parent and dismisses the dialog.
 */
package com.seltaren.eezytrace.app.fragment.dialog;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.multi.MultiIngredientControlsDialogPagerAdapter;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.recipe.Ingredient;

import java.util.LinkedHashMap;
import java.util.List;

public class MultiIngredientsDialogFragment extends MultiDialogFragment {

	public static final Logger mLogger = Logger.getLogger(MultiIngredientsDialogFragment.class);
	
	// DATA
	private MultiIngredientControlsDialogPagerAdapter adapter;
	/**
	 * Insertion-ordered map from each element to its record, taken from the arguments and updated
	 * in place; it is null if that argument is absent.
	 */
	protected LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean> mElementRecordMap;
	private float mQuantity;
	private long mChildTypeRecordId;
	private boolean mRecordIsFinished;

	public interface ActionIngredientRefreshInterface {
		void refreshActionIngredientWhenBecameVisible(int position);
	}
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// The adapter records the visible position before the fragment for it is fetched.
			adapter.setCurrentVisibleFragmentPosition(position);
			IngredientFormFragmentDialog currentFragment = (IngredientFormFragmentDialog) adapter.getCurrentFragment(position);
			// Null while the page is not yet instantiated; the spinner then stays visible.
			if (currentFragment != null) {
				currentFragment.refreshActionIngredientWhenBecameVisible(position);
				mLoadingRecordsDataProgressBar.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	
	@Override
	protected void initPagerData() throws PlatformException {
		// Arguments are read first because the adapter is built from them.
		getArgumentsFromFragment();
		// Shown until the first page reports that it is visible.
		mLoadingRecordsDataProgressBar.setVisibility(View.VISIBLE);
		setupPagerAdapter();
	}

	@Override
	protected void setupPagerAdapter() {
		
		// Kept in the local field adapter, so the base class's mPagerAdapter stays null in this
		// variant.
		adapter = new MultiIngredientControlsDialogPagerAdapter(getChildFragmentManager(), mQuantity, mChildTypeRecordId, mElements, mElementRecordMap, mFragmentDialogListener, mDialogListener, mRecordIsFinished);
		adapter.setCurrentVisibleFragmentPosition(mPosition);
		mMultiPager.setAdapter(adapter);
		mMultiPager.addOnPageChangeListener(mOnPageChangeListener);
		mMultiPager.setCurrentItem(mPosition);

		// Setting the item that is already current, such as 0, fires no selection event, so a
		// posted call after layout refreshes the starting page anyway.
		mMultiPager.post(new Runnable() {
			@Override
			public void run() {
				mOnPageChangeListener.onPageSelected(mMultiPager.getCurrentItem());
			}
		});
		
	}
	
	IngredientFormFragmentDialog.OnIngredientActionsListener mDialogListener = new IngredientFormFragmentDialog.OnIngredientActionsListener() {
		@Override
		public void onDismisDialogToDisplayPhoto(int actionIngredientPosition, Ingredient ingredient) {
			// Ignored when the activity is gone or finishing; otherwise the parent is notified if
			// set, and the dialog dismisses either way.
			if (getActivity() != null && !getActivity().isFinishing()) {
				if (mDialogFragmentListener != null) {
					mDialogFragmentListener.onDismissToDisplayPhoto(actionIngredientPosition, ingredient, mElementRecordMap);;
				}
				dismiss();
			}
		}
	};
	
	@Override
	protected void getArgumentsFromFragment() {
		Bundle args = getArguments();
		if (args != null) {
			// A missing key yields the Bundle default: 0, 0f, false or null.
			mPosition = args.getInt("FragmentElementPosition");
			mQuantity = args.getFloat("ingredient_quantity");
			mElements = (List<AbstractAuditedDataComponentEntity>) args.getSerializable("FragmentElements");
			mChildTypeRecordId = args.getLong("ingredient_child_record");
			mRecordIsFinished = args.getBoolean("record_is_finished");
			mElementRecordMap = (LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean>) args.getSerializable("FragmentElementRecordMap");
		}
	}
	
	@Override
	protected void updateElementRecordMap(AbstractAuditedDataComponentEntity element, RecordViewBean record) {
		// Unknown elements are ignored. Removing before putting moves the key to the end of the
		// insertion order: for [a, b, c], updating a gives [b, c, a].
		if (mElementRecordMap.containsKey(element)) {
			mElementRecordMap.remove(element);
			mElementRecordMap.put(element, record);
		}
	}
	
	@Override
	protected void onReturnValueFromDialog() {
		// The host is cast to ProcessusActivity, whose open-pager index is reset to -1 and whose
		// tab tag is cleared after the parent gets the map.
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (mDialogFragmentListener != null) {
				mDialogFragmentListener.onReturnValue(mElementRecordMap);
			}
		
			((ProcessusActivity) getActivity()).currentOpenedViewOfDialogPager = -1;
			((ProcessusActivity) getActivity()).setCurrentTabToDisplayTag(null);
		}
	}

	@Override
	public void setParentFragmentListener(DialogFragmentListener fragmentListener) {
		mDialogFragmentListener = fragmentListener;
	}
	
	
}
