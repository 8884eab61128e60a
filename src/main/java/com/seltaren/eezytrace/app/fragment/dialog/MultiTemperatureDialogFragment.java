/*
 * Temperature variant of the paged dialog. It reads the position, elements and element-record map
 * from the arguments, looks up the single CONTROL-phase type control for the session's type
 * record, and builds a MultiNavParentDialogPagerAdapter in the base class's mPagerAdapter. When a
 * page is selected, its TemperatureFragmentDialog refreshes and the spinner hides; closing sends
 * the map to the parent listener.
 */
package com.seltaren.eezytrace.app.fragment.dialog;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.seltaren.eezytrace.app.adapter.multi.MultiNavParentDialogPagerAdapter;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.util.LinkedHashMap;
import java.util.List;

public class MultiTemperatureDialogFragment extends MultiDialogFragment {
	
	public static final Logger mLogger = Logger.getLogger(MultiTemperatureDialogFragment.class);

	// DATA
	protected LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean> mElementRecordMap;
	
	public interface ActionTemperatureRefreshInterface {
		void refreshActionTemperatureWhenBecameVisible(int position);
	}
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			mPagerAdapter.setCurrentVisibleFragmentPosition(position);
			// Null while the page is not yet instantiated; the spinner then stays visible.
			TemperatureFragmentDialog currentFragment = (TemperatureFragmentDialog) mPagerAdapter.getCurrentFragment(position);
			if (currentFragment != null) {
				currentFragment.refreshActionTemperatureWhenBecameVisible(position);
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
		getArgumentsFromFragment();
		
		// Exactly one type control must be found. Zero or several throw a PlatformException, which
		// onActivityCreated handles by logging and finishing the activity.
		TypeRecord tRec = mSession.getTypeRecord();
		List<TypeControl> typeControlList = TypeControlDAO.getInstance().findByTypeRecord(tRec, EnumPhaseTypeControl.CONTROL);
		if (typeControlList == null || typeControlList.isEmpty()) {
			throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "unable to get type control");
		}
		if (typeControlList.size() > 1) {
			throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "only one type control allowed");
		}
		mTypeControl = typeControlList.get(0);
		
		setupPagerAdapter();
	}
	

	
	@Override
	protected void setupPagerAdapter() {
		// Unlike the ingredient variant, the adapter is attached before it is given the visible
		// position.
		mPagerAdapter = new MultiNavParentDialogPagerAdapter(mTypeControl, getChildFragmentManager(), mElements, mElementRecordMap, mFragmentDialogListener);
		mMultiPager.setAdapter(mPagerAdapter);
		mPagerAdapter.setCurrentVisibleFragmentPosition(mPosition);
		mMultiPager.addOnPageChangeListener(mOnPageChangeListener);
		mMultiPager.setCurrentItem(mPosition);

		// Runs the selection refresh for the starting page, which setCurrentItem alone does not
		// trigger when that page is already current.
		mMultiPager.post(new Runnable() {
			@Override
			public void run() {
				mOnPageChangeListener.onPageSelected(mMultiPager.getCurrentItem());
			}
		});
		
	}
	
	@Override
	protected void getArgumentsFromFragment() {
		Bundle args = getArguments();
		if (args != null) {
			// A missing key yields 0 or null.
			mPosition = args.getInt("FragmentElementPosition");
			mElements = (List<AbstractAuditedDataComponentEntity>) args.getSerializable("FragmentElements");
			mElementRecordMap = (LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean>) args.getSerializable("FragmentElementRecordMap");
		}
	}
	
	protected void updateElementRecordMap(AbstractAuditedDataComponentEntity element, RecordViewBean record) {
		// Unknown elements are ignored; putting an existing key keeps its place in the
		// LinkedHashMap's order.
		if (mElementRecordMap.containsKey(element)) {
			mElementRecordMap.put(element, record);
		}
	}
	
	@Override
	protected void onReturnValueFromDialog() {
		// Unlike the ingredient variant, there is no activity check and no host state reset here.
		if (mDialogFragmentListener != null) {
			mDialogFragmentListener.onReturnValue(mElementRecordMap);
		}
	}
	
	@Override
	public void setParentFragmentListener(DialogFragmentListener fragmentListener) {
		mDialogFragmentListener = fragmentListener;
	}

}
