/*
 * A keypad view that builds a signed decimal number as text from taps on a twelve-key grid and a
 * one-key erase grid, and reports the text to a NumericPadListener. Constructors set up the two
 * click handlers first, then inflate the layout, fill both grids through CalculatorAdapter and
 * attach the handlers. Each tap on a value key edits mInputValue under rules for length, sign,
 * decimal point and digits after the point. If the result passes FormaterHelper.isNumeric, the
 * listener gets it 200 ms later, while the erase tap clears the text at once. disableNumericPad
 * and enableNumericPad detach and reattach the handlers.
 */
package com.seltaren.eezytrace.app.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.CalculatorAdapter;
import com.seltaren.eezytrace.helper.FormaterHelper;

/**
 * This class manage a Numeric Pad.
 */
public class NumericPad extends RelativeLayout {

    // The items in the Pad (index 9 is the sign change, 10 the zero and 11 the comma)
    protected final String[] CALCULATOR_ITEMS = {
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "+/-", "0", "."
    };

    // The erase item of the Pad
    protected  String[] CALCULATOR_ERASE;

    // Minus
    private final String MINUS = "-";

    // Maximum number of characters
    private final int MAX_CHARACTERS = 7;

    // Grids of the Pad
    protected GridView mGridValues;
    protected GridView mGridErase;

    // Handler of the Event
    private AdapterView.OnItemClickListener mItemClickedHandler;
    private AdapterView.OnItemClickListener mEraseClickedHandler;

    // Value of dialog
    protected String mInputValue;

    // Nb after coma
    private int nbDigitAfterComa = 1;

    // Listener
    protected NumericPadListener mListener = null;

    // Interface for return in the dialog what was selected
    public interface NumericPadListener {
        /**
         * Called with the whole current text rather than the tapped key, and only when that text,
         * minus any trailing point, passes FormaterHelper.isNumeric.
         */
        void onItemClick(String value);
        /**
         * Called after the text has already been cleared.
         */
        void onEraseClick();
    }

    public NumericPad(Context context) {
        super(context);
        // initHandlers must come before initLayout, because initLayout ends with enableNumericPad,
        // which attaches the handler fields and would otherwise attach null.
        initHandlers();
        initLayout();
    }

    public NumericPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandlers();
        initLayout();
    }

    public NumericPad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHandlers();
        initLayout();
    }

    /**
     * Subclasses may override this, and since the constructors call it, an override runs before
     * the subclass's own constructor body.
     */
    protected void initLayout() {
        inflate(getContext(), R.layout.layout_numeric_pad, this);
        mInputValue = "";
        CALCULATOR_ERASE = new String[]{
                getResources().getString(R.string.calculator_erase)
        };
        mGridValues = (GridView) findViewById(R.id.gridValues);
        mGridErase = (GridView) findViewById(R.id.gridErase);
        initLayoutAdapters();
        enableNumericPad();
    }

   private void initLayoutAdapters() {
        mGridValues.setAdapter(new CalculatorAdapter(getContext(), R.layout.grid_calculator_item, CALCULATOR_ITEMS));
        mGridErase.setAdapter(new CalculatorAdapter(getContext(), R.layout.grid_calculator_erase, CALCULATOR_ERASE));
    }

    /**
     * Swaps both grids to the small cell layouts with the same items, leaving the click handlers
     * and the typed text as they are.
     */
    public void initLayoutAdaptersForSmallDisplay() {
        mGridValues.setAdapter(new CalculatorAdapter(getContext(), R.layout.grid_calculator_small_item, CALCULATOR_ITEMS));
        mGridErase.setAdapter(new CalculatorAdapter(getContext(), R.layout.grid_calculator_small_erase, CALCULATOR_ERASE));
    }

    public void enableNumericPad() {
        mGridValues.setOnItemClickListener(mItemClickedHandler);
        mGridErase.setOnItemClickListener(mEraseClickedHandler);
    }

    /**
     * Clears the typed text as well as detaching both handlers, so after enableNumericPad entry
     * starts from empty.
     */
    public void disableNumericPad() {
        mInputValue="";
        mGridValues.setOnItemClickListener(null);
        mGridErase.setOnItemClickListener(null);
    }

    private void initHandlers() {
        // Initialize the handler.
        mItemClickedHandler = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {

                    // The length cap is checked before the key is known. Once the text has 7
                    // characters, with sign and point counted, every value key, including +/- and
                    // the point, only shows the warning.
                    if (mInputValue.length()>=MAX_CHARACTERS) {
                        Toast.makeText(getContext(), R.string.calculator_max_character, Toast.LENGTH_LONG).show();
                    } else {

                        CalculatorAdapter calcAdapter = (CalculatorAdapter) mGridValues.getAdapter();

                        String value = calcAdapter.getItem(position);
                        // Keys are matched by their label in CALCULATOR_ITEMS: index 9 toggles a
                        // leading minus, index 11 adds the point, and anything else is treated as
                        // a digit.
                        if (CALCULATOR_ITEMS[9].equals(value)) {
                            if (mInputValue.length() > 0 && mInputValue.startsWith(MINUS)) {
                                mInputValue = mInputValue.substring(1, mInputValue.length());
                            } else {
                                mInputValue = MINUS + mInputValue;
                            }
                        } else if (CALCULATOR_ITEMS[11].equals(value)) {
                            // A point typed on empty text gives "0." and on a lone "-" gives
                            // "-0."; a second point is ignored.
                            if (mInputValue.isEmpty()) {
                                mInputValue = CALCULATOR_ITEMS[10] + value;
                            } else if (!mInputValue.contains(CALCULATOR_ITEMS[11])) {
                                if (mInputValue.equals(MINUS)) {
                                    mInputValue = mInputValue + CALCULATOR_ITEMS[10] + value;
                                } else {
                                    mInputValue += value;
                                }
                            }
                        } else {

                            // A lone "0" is replaced by the next digit, so "0" then "5" gives "5",
                            // not "05".
                            if (mInputValue.equals(CALCULATOR_ITEMS[10])) {
                                mInputValue = value;
                            } else {
                                int ind = mInputValue.indexOf(CALCULATOR_ITEMS[11]);
                                // Blocks a digit once the decimal part is full. With
                                // nbDigitAfterComa 1 and text "12.5", ind is 2 and 4 - 1 - 1 is 2,
                                // so the warning shows. With "12.", 3 - 1 - 1 is 1, so the digit
                                // is appended.
                                if (ind != -1 && (ind == (mInputValue.length() - nbDigitAfterComa - 1))) {
                                    if (nbDigitAfterComa == 1) {
                                        Toast.makeText(getContext(), R.string.calculator_only_one, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getContext(), getResources().getString(R.string.calculator_only_x_after_comma,nbDigitAfterComa), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    mInputValue += value;
                                }
                            }
                        }

                        // A trailing point is dropped only for the numeric test, so "3." is
                        // checked as "3" while the listener still receives "3."; only one point
                        // can ever be present.
                        String valueToTest=mInputValue;
                        if (valueToTest.endsWith(CALCULATOR_ITEMS[11])) {
                            valueToTest=valueToTest.replace(CALCULATOR_ITEMS[11],"");
                        }

                        if (FormaterHelper.isNumeric(valueToTest)) {
                            // Notify the listener after a short delay
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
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
        mEraseClickedHandler = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Erase the value of the input
                mInputValue = "";
                if (mListener != null) {
                    mListener.onEraseClick();
                }
            }
        };

    }

    public NumericPadListener getNumericPadListener() {
        return mListener;
    }

    public void setNumericPadListener(NumericPadListener numericPadListener) {
        mListener = numericPadListener;
    }

    /**
     * Sets how many digits may follow the point; both the digit check and the warning text use it,
     * and it starts at 1.
     */
    public void setNbDigitAfterComa(int nbDigitAfterComa) {
        this.nbDigitAfterComa = nbDigitAfterComa;
    }

    /**
     * Reset the input value
     */
    public void initPad(){
        // Clears the text without notifying the listener or touching the handlers.
        mInputValue="";
    }
}
