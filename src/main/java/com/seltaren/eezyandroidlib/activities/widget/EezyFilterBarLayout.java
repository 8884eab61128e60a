/*
 * Inflates a filter bar with three radio buttons in a segmented group, plus a date area, and
 * relays taps to one EezyFilterBarLayoutListener. Both constructors run init, which binds the
 * child views, styles the segmented group and wires the click handlers. initEezyFilterBar must
 * then supply the listener and the labels of the second and third buttons before any tap, because
 * every handler calls mListener without a null check. The remaining setters only change the
 * colour, the visibility of the shadow and date sections, the enabled state and the date text.
 */
package com.seltaren.eezyandroidlib.activities.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class EezyFilterBarLayout extends LinearLayout {

	private LinearLayout mBarLayout;
	private RadioButton mBtnFilterAll;
	private RadioButton mBtnFilterOne;
	private RadioButton mBtnFilterTwo;
	private SegmentedGroup mSegmentedRadioButton;
	private LinearLayout mDateLayout;
	/**
	 * Set only by initEezyFilterBar and null until then, so any tap before that call reaches a
	 * null reference.
	 */
	private EezyFilterBarLayoutListener mListener;
	private View mShadowView;
	private TextView mStartDate;
	private TextView mEndDate;
	private ImageView mRemoveDate;
	private LinearLayout mDateRangeLayout; 
	
	public EezyFilterBarLayout(Context context) {
		super(context);
		init();
	}

	public EezyFilterBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Inflating with this as root attaches the layout's views beneath this widget, so the
		// findViewById calls below search that inflated tree.
		inflate(getContext(), R.layout.eezy_filter_bar_layout, this);
		mBarLayout = (LinearLayout) findViewById(R.id.filterBarLayout);
		mBtnFilterAll = (RadioButton) findViewById(R.id.btnFilterAll);
		mBtnFilterOne = (RadioButton) findViewById(R.id.btnFilterOne);
		mBtnFilterTwo = (RadioButton) findViewById(R.id.btnFilterTwo);
		mDateLayout = (LinearLayout) findViewById(R.id.filterDateLayout);
		mDateRangeLayout = (LinearLayout) findViewById(R.id.filterDateRangeLayout);
		mStartDate = (TextView) findViewById(R.id.filterStartDate);
		mEndDate = (TextView) findViewById(R.id.filterEndDate);
		mRemoveDate = (ImageView) findViewById(R.id.filterRemoveDate);
		mShadowView = findViewById(R.id.shadowView);
		mSegmentedRadioButton = (SegmentedGroup) findViewById(R.id.segmentedRadioButton);

		initButtonFilter();
		
		// Group-level selection callback; it compares checkedId with the literal values 0, 1 and 2
		// and does nothing for any other id.
		mSegmentedRadioButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch( checkedId ){
					case 0 :
						mListener.onAllButtonClicked();
						break;
					case 1 :
						mListener.onOneButtonClicked();
						break;
					case 2 :
						mListener.onTwoButtonClicked();
						break;
				}
			}
		});

		// The date area and remove icon already got click listeners in initButtonFilter; a view
		// keeps only its last OnClickListener, so the ones set here replace those.
		mDateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onDateButtonClicked();
			}
		});
		
		mRemoveDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onDateRemoveButtonClicked();
			}
		});
	}

	private void initButtonFilter() {
		// Tints the segmented group with the eezyWhite and eezyGrayLight2 colour resources,
		// resolved through getResources().getColor.
		mSegmentedRadioButton.setTintColor(getResources().getColor(R.color.eezyWhite), getResources().getColor(R.color.eezyGrayLight2));

		// Each radio button also reports its own click directly, independent of the group's
		// checked-change callback.
		mBtnFilterAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onAllButtonClicked();
			}
		});

		mBtnFilterOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onOneButtonClicked();
			}
		});
		
		mBtnFilterTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onTwoButtonClicked();
			}
		});
		
		mDateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onDateButtonClicked();
			}
		});
		
		mRemoveDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onDateRemoveButtonClicked();
			}
		});
	}

	/**
	 * Same signature as View.setBackgroundColor, so it overrides it: the colour goes to the inner
	 * bar layout instead of this root, and the int is used as a colour value rather than looked up
	 * as a resource.
	 */
	public void setBackgroundColor( int backgroundResId ){
		mBarLayout.setBackgroundColor(backgroundResId);
	}

	public void setShadowVisibility( int visibility ){
		mShadowView.setVisibility(visibility);
	}

	public void setFilterDateVisibility( int visibility ){
		mDateLayout.setVisibility(visibility);
	}
	
	public void setFilterDateRangeVisibility( int visibility ){
		mDateRangeLayout.setVisibility(visibility);
	}

	/**
	 * A null argument leaves every child unchanged; otherwise each child of the segmented group is
	 * enabled or disabled with the unboxed value.
	 */
	public void setFilterEnable( Boolean active ){
		if( active != null )
			for(int i = 0; i < mSegmentedRadioButton.getChildCount(); i++) {
				mSegmentedRadioButton.getChildAt(i).setEnabled(active);
			}
	}

	public void setDateStartAndDateStop( String startDate, String stopDate ){
		mStartDate.setText(startDate);
		mEndDate.setText(stopDate);
	}
	
	/**
	 * Single-date form: the start field is emptied and the given date goes in the end field, so
	 * setDateStart("d") shows "" and "d".
	 */
	public void setDateStart( String oneDate ){
		mStartDate.setText("");
		mEndDate.setText(oneDate);
	}
	
	/**
	 * Stores the listener used by every click handler and labels the second and third buttons; the
	 * first button keeps its inflated text.
	 */
	public void initEezyFilterBar( EezyFilterBarLayoutListener listener, String textButtonOne, String textBottonTwo ){
		mListener = listener;
		mBtnFilterOne.setText(textButtonOne);
		mBtnFilterTwo.setText(textBottonTwo);
	}
	
	/**
	 * The all, one and two callbacks can fire both from a button click and from the group's
	 * checked-change handler.
	 */
	public interface EezyFilterBarLayoutListener {
		void onAllButtonClicked();

		void onOneButtonClicked();
		
		void onTwoButtonClicked();

		void onDateButtonClicked();
		
		void onDateRemoveButtonClicked();
	}
}
