/*
 * Shows a list of elements one per page in a pager that cannot be swiped, with back, next and
 * close buttons in the footer. onCreateView inflates the layout and tints the progress bar.
 * onActivityCreated then wires the footer and sets up the pager, calls the subclass's
 * initPagerData to load data and install an adapter, and refreshes which arrows are shown. Edits
 * reported by the pages through mFragmentDialogListener go to the subclass's
 * updateElementRecordMap. Closing hands the results back through onReturnValueFromDialog before
 * dismissing, and onResume sizes and centres the window each time the dialog resumes.
 */
package com.seltaren.eezytrace.app.fragment.dialog;

import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.SessionException;
import com.seltaren.eezytrace.app.adapter.multi.MultiNavParentDialogPagerAdapter;
import com.seltaren.eezytrace.app.fragment.dialog.utils.EezyTraceFragmentDialog;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.widget.CustomViewPager;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class MultiDialogFragment extends DialogFragment {
	
	/**
	 * Public and static; the code in this base class always logs through this logger, even when a
	 * subclass declares its own.
	 */
	public static final Logger mLogger = Logger.getLogger(MultiDialogFragment.class);

	// FOOTER
	protected CustomViewPager mMultiPager;
	/**
	 * Footer buttons are looked up in initFooterBar; the back and next listeners are attached only
	 * when updateFooterButtons makes a button visible.
	 */
	private RelativeLayout mGoNextButton;
	private RelativeLayout mGoBackButton;
	private RelativeLayout mCloseButton;
	
	// DATA
	protected TypeControl mTypeControl;
	/**
	 * One element per page; while null, updateFooterButtons hides both arrows.
	 */
	protected List<AbstractAuditedDataComponentEntity> mElements;
	/**
	 * Index of the page being shown; it is first set from the arguments and then moved by the back
	 * and next buttons.
	 */
	public int mPosition;
	
	// TOOL BAR
	protected ProgressBar mLoadingRecordsDataProgressBar;


	//DATA
	protected SessionApplication mSession;
	/**
	 * Assigned in a subclass's setupPagerAdapter; a subclass that keeps its adapter in its own
	 * field leaves this null.
	 */
	protected MultiNavParentDialogPagerAdapter mPagerAdapter;
	/**
	 * Parent callback given through setParentFragmentListener; it may be null, so every use checks
	 * it first.
	 */
	protected DialogFragmentListener mDialogFragmentListener;
	
	// OTHER POJO
	protected View mRootView;
	protected LayoutInflater mInflater;
	
	/**
	 * Passed to the page adapters so that each page can report its edited record, which is
	 * forwarded to the subclass's map update.
	 */
	protected EezyTraceFragmentDialog.FragmentDialogListener mFragmentDialogListener = new EezyTraceFragmentDialog.FragmentDialogListener() {
		public void onElementChange(AbstractAuditedDataComponentEntity element, RecordViewBean record) {
			updateElementRecordMap(element, record);
		}
	};
	
	private android.view.View.OnClickListener mCloseDialogClickListener = new android.view.View.OnClickListener() {
		
		// Results are sent to the parent before the dialog is dismissed.
		@Override
		public void onClick(View view) {
			onReturnValueFromDialog();
			getDialog().dismiss();
		}
	};

	private View.OnClickListener mGoNextListener = new View.OnClickListener() {
		@Override
		public void onClick(View pView) {
			goToPreviousOrNextElement(1);
		}
	};
	private View.OnClickListener mGoBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View pView) {
			goToPreviousOrNextElement(-1);
		}
	};
	/**
	 * count is +1 or -1. With 3 elements at position 1, next gives 2, which hides the next arrow
	 * because 2 + 1 >= 3; the pager then scrolls there with animation.
	 */
	private void goToPreviousOrNextElement(int count) {
		mPosition = getPreviousOrNextPosition(count);
		updateFooterButtons(mPosition);
		mMultiPager.setCurrentItem(mPosition, true);
	}	
	
	/**
	 * Called when the close button is pressed, before dismissal; subclasses report the
	 * element-record map here.
	 */
	protected abstract void onReturnValueFromDialog();

	public abstract void setParentFragmentListener(DialogFragmentListener fragmentListener);

	/**
	 * Builds the adapter, attaches it to mMultiPager and selects mPosition; mMultiPager must
	 * already be set.
	 */
	protected abstract void setupPagerAdapter();
	
	/**
	 * Reads mPosition, mElements and the subclass's own values from the fragment arguments.
	 */
	protected abstract void getArgumentsFromFragment();
	
	/**
	 * Called from onActivityCreated after the pager is found; a PlatformException thrown here
	 * makes the host activity finish.
	 */
	protected abstract void initPagerData() throws PlatformException;

	/**
	 * Receives each edit reported by a page through mFragmentDialogListener.
	 */
	protected abstract void updateElementRecordMap(AbstractAuditedDataComponentEntity element, RecordViewBean record);
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// requestFeature must run before any content is attached to the window, so it is done here
		// before inflating.
		this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getDialog().setCanceledOnTouchOutside(false);
		
		try {
			mInflater = inflater;
			// The container only supplies layout parameters; attachToRoot is false because the
			// dialog attaches the view itself.
			mRootView = inflater.inflate(R.layout.fragment_multi_dialog,container, false);
			mLoadingRecordsDataProgressBar = (ProgressBar)mRootView.findViewById(R.id.loadingRecordsDataProgressBar);
			mLoadingRecordsDataProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.eezyBlue), PorterDuff.Mode.SRC_IN);;
			mSession = SessionApplication.getInstance();
		} catch (Exception e) {
			// On any failure the error is logged, the users screen is opened and the activity
			// finishes; mRootView may then be returned as null.
			MultiDialogFragment.mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION, getString(R.string.error_global), e));
			startActivity(IntentHelper.getUsersIntent(getActivity(), false));
			getActivity().finish();
		}
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// Footer first, so that the buttons exist before the updateFooterButtons calls.
			this.initFooterBar();
			
			mMultiPager = (CustomViewPager) mRootView.findViewById(R.id.actionsCorrectivesFragmentPager);
			// Swiping is off, so only the footer buttons change the page; the offscreen limit
			// keeps one page on each side alive.
			mMultiPager.setPagingEnabled(false);
			mMultiPager.setOffscreenPageLimit(1);

			this.initPagerData();
			
			// Runs again now that initPagerData has set mElements and mPosition.
			this.updateFooterButtons(mPosition);
			
		} catch (SessionException e) {
			// A SessionException is only logged at debug level, and the dialog stays open.
			MultiDialogFragment.mLogger.debug(e.getMessage(), e);
		} catch (PlatformException e) {
			MultiDialogFragment.mLogger.error(getActivity(), getString(R.string.error_global), e);
			getActivity().finish();
		} catch (Exception e) {
			MultiDialogFragment.mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION, getString(R.string.error_global), e));
			startActivity(IntentHelper.getUsersIntent(getActivity(), false));
			getActivity().finish();
		}
	}
	
	private void initFooterBar() throws PlatformException {
		mGoBackButton = (RelativeLayout)mRootView.findViewById(R.id.goBackButton);
		mGoNextButton = (RelativeLayout)mRootView.findViewById(R.id.goNextButton);
		mCloseButton = (RelativeLayout)mRootView.findViewById(R.id.closeButton);
		mCloseButton.setOnClickListener(mCloseDialogClickListener);
		// mElements is normally still null here, so both arrows start hidden.
		updateFooterButtons(mPosition);
	}


	/**
	 * Only the upper end is checked: with 4 elements, 3 + 1 gives 4, which becomes -1; the footer
	 * hides any arrow that would lead past either end.
	 */
	private int getPreviousOrNextPosition(int count) { // positif -> suivant, negatif -> precedent
		int lPosition = mPosition + count;
		if (lPosition >= mElements.size()) {
			lPosition = -1;
		}
		return lPosition;
	}

	/**
	 * Each arrow is shown only if its neighbour exists. For example, at position 0 of 2 elements,
	 * next shows (1 < 2) and back hides (-1 < 0); the listener and background are set again each
	 * time a button is shown.
	 */
	private void updateFooterButtons(int position) {
		if (mElements != null) {
			// Next
			int pNext = (position + 1); 
			if ( pNext >= mElements.size() ) {
				mGoNextButton.setVisibility(View.GONE);
			} else {
				mGoNextButton.setVisibility(View.VISIBLE);
				mGoNextButton.setOnClickListener(mGoNextListener);
				mGoNextButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_disconnect_selector));
			}
			// Back
			int pBack = (position - 1); 
			if ( pBack < 0 ) {
				mGoBackButton.setVisibility(View.GONE);
			} else {
				mGoBackButton.setVisibility(View.VISIBLE);
				mGoBackButton.setOnClickListener(mGoBackListener);
				mGoBackButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_disconnect_selector));
			}
		} else {
			mGoBackButton.setVisibility(View.GONE);
			mGoNextButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The dimension resource is in pixels and is truncated to an int; onResume uses it together
	 * with dialogWidth.
	 */
	protected int dialogHeight() {
		return (int) this.getResources().getDimension(R.dimen.dialog_recette_height);
	}
	
	protected int dialogWidth() {
		return (int) this.getResources().getDimension(R.dimen.dialog_recette_width);
	}
	
	
	
	/**
	 * Implemented by the parent; onReturnValue receives the map when the dialog closes, and
	 * onDismissToDisplayPhoto receives it when a page asks to show a photo.
	 */
	public interface DialogFragmentListener {
		void onReturnValue(HashMap<AbstractAuditedDataComponentEntity, RecordViewBean> elementRecordMap);

		void onDismissToDisplayPhoto(int actionIngredientPosition, Ingredient ingredient, LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean> elementRecordMap);
	}
	


	@Override
	public void onResume() {
		super.onResume();
		// The window exists only once the dialog is shown, so its size and gravity are applied
		// here, again on each resume.
		Window window = this.getDialog().getWindow();
		window.setLayout(this.dialogWidth(), this.dialogHeight());
		window.setGravity(Gravity.CENTER);
	}
}
