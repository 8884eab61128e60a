package com.seltaren.eezytrace.app.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.BarcodeCalculatorAdapter;
import com.seltaren.eezytrace.app.widget.utils.ItemClickSupport;

/**
 * BarCodeNumericPad Custom Widget
 */
public class CodBareNumericPad extends RelativeLayout {

	/* Layout Items */
	protected RecyclerView mGridValues;
	protected RecyclerView mGridErase;

	/** ----- ATTRIBUTES ----- */
	protected String mInputValue; // current input value.
	protected NumericPad.NumericPadListener mListener = null;
	BarcodeCalculatorAdapter mAdapter;
	protected String[] CALCULATOR_ITEMS;
	private final String MINUS = "-";
	private final int MAX_CHARACTERS = 128;
	GridLayoutManager mLayoutManager;
	private int nbDigitAfterComa = 1 ;

	/** CONSTRUCTOR */
	public CodBareNumericPad(Context context) {
		super(context);
		initLayout();
	}

	/** CONSTRUCTOR */
	public CodBareNumericPad(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	/**
	 * CONSTRUCTOR
	 */
	public CodBareNumericPad(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initLayout();
	}

	/** INITIALIZATION */
	protected void initLayout() {
		inflate(getContext(), R.layout.layout_numeric_pad_cod_bar, this);
		mInputValue = "";

		// The erase label must stay the last item, because the click handler treats the last entry
		// as erase by comparing strings.
		CALCULATOR_ITEMS = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "(", ")", getResources().getString(R.string.calculator_erase) };

		mGridValues = (RecyclerView) findViewById(R.id.gridValues);
		initLayoutAdapters();
		enableNumericPad();
	}

	public void initLayoutAdapters() {

		SpacesItemDecoration decoration = new SpacesItemDecoration(2 , 3);
		mGridValues.addItemDecoration(decoration);
		mLayoutManager = new GridLayoutManager(getContext(), 3);
		mGridValues.setLayoutManager(mLayoutManager);
		mAdapter = new BarcodeCalculatorAdapter(getContext(), R.layout.grid_barcode_alphabet_item, CALCULATOR_ITEMS);
		mGridValues.setAdapter(mAdapter);
		setupAdapter();
	}

	private void setupAdapter(){
		mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// View type 0 takes one of the three columns and type 1 takes a whole row.
				switch (mAdapter.getItemViewType(position)) {
					case 0:
						return 1;
					case 1:
						return 3;
					default:
						return -1;
				}
			}
		});
	}

	/**
	 * Enable the pad by attaching the item click listener
	 */
	public void enableNumericPad() {
		ItemClickSupport itemClick = ItemClickSupport.addTo(mGridValues);
		itemClick.setOnItemClickListener(mItemClickedHandler);
	}

	/**
	 * Disable the pad: clears the input and detaches the item click listener
	 */
	public void disableNumericPad() {
		// Clearing the input here means re-enabling starts from an empty value.
		mInputValue = "";
		ItemClickSupport itemClick = ItemClickSupport.addTo(mGridValues);
		itemClick.setOnItemClickListener(null);
	}

	/**
	 * Item click listener. Check which number was clicked and instantiate the
	 * value to display
	 */
	private ItemClickSupport.OnItemClickListener mItemClickedHandler = new ItemClickSupport.OnItemClickListener() {
		@Override
		public void onItemClicked(RecyclerView recyclerView, int position, View v) {

			// Without a listener, taps neither append to the input nor erase it.
			if (mListener != null) {
				// Once the input reaches MAX_CHARACTERS (128), every tap other than erase only shows a warning.
				if (mInputValue.length() >= MAX_CHARACTERS && !CALCULATOR_ITEMS[CALCULATOR_ITEMS.length - 1].equals(mAdapter.getItem(position))) {
					Toast.makeText(getContext(), R.string.calculator_max_character, Toast.LENGTH_LONG).show();
				}
				else {
					String value = mAdapter.getItem(position);
					if (CALCULATOR_ITEMS[CALCULATOR_ITEMS.length - 1].equals(value)) {
						mInputValue = "";
						if (mListener != null) {
							mListener.onEraseClick();
						}
					}
					else {
						mInputValue += value;
						// The runnable reads mInputValue when it runs, 200 ms later. Quick taps
						// each report the latest value, and an erase within that window makes it
						// report "".
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Notify the listener of the new value
								if (mListener != null) {
									mListener.onItemClick(mInputValue);
								}
							}
						}, 200);
					}
				}
			}
		}
	};

	/**
	 * Getter for the listener
	 * @return
	 */
	public NumericPad.NumericPadListener getNumericPadListener() {
		return mListener;
	}

	/**
	 * Setter for the listener
	 * @param numericPadListener
	 */
	public void setNumericPadListener(NumericPad.NumericPadListener numericPadListener) {
		mListener = numericPadListener;
	}

	/**
	 * Setter for the nombre of digit after the comma
	 * @param nbDigitAfterComa
	 */
	public void setNbDigitAfterComa(int nbDigitAfterComa){
		this.nbDigitAfterComa = nbDigitAfterComa;
	}
	/**
	 * The next digit is appended to this value.
	 */
	public void setInputValue(String value) {
		mInputValue = value;
	}

	/**
	 * Initialize the pad again
	 */
	public void initPad() {
		mInputValue = "";
	}

	public interface NumericPadListener {

		void onItemClick(String value);

		void onEraseClick();
	}

}
