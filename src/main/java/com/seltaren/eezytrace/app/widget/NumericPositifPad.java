/*
 * A keypad view with one grid of digit, erase and run keys that forwards each tap to a
 * NumericPositifPadListener. It keeps only a local copy of the typed digits, used to cap their
 * count. createPad builds twelve PadTextImage items that CalculatorWithImageAdapter displays, and
 * initLayout attaches the field-initialized click handler to the grid. Digits are sent one at a
 * time rather than as a whole value, so the listener builds the number itself. Erase clears the
 * local copy, while run leaves it unchanged.
 */
package com.seltaren.eezytrace.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.CalculatorWithImageAdapter;

import java.util.ArrayList;

/**
 * This class manage a positive Numeric Pad.
 */
public class NumericPositifPad extends LinearLayout {

    // Enum regroup which type of button
    public enum TouchPad {
        NUMBER, ERASE, RUN
    }

    // Grid of the Pad
    private GridView mGridValues;

    // Value of dialog
    private String mInputValue;

    // Maximum number of characters
    private int mMaxCharacters = 0;

    /**
     * One pad key: its type picks the click branch, item is the text sent for a digit, and
     * ressource is a drawable id set only for the run key, whose item is null.
     */
    public class PadTextImage {
        private TouchPad typeTouch;
        private String item;
        private Integer ressource;

        PadTextImage(TouchPad type, String item, Integer ressource) {
            this.typeTouch = type;
            this.item = item;
            this.ressource = ressource;
        }

        public TouchPad getTypeTouch() {
            return typeTouch;
        }

        public String getItem() {
            return item;
        }

        public Integer getRessource() {
            return ressource;
        }

    }

    // Interface for return in the dialog what was selected
    public interface NumericPositifPadListener {
        void onItemClick(String value);
        void onEraseClick();
        void onRunClick();
    }

    // Listener
    protected NumericPositifPadListener mListener = null;

    public NumericPositifPad(Context context) {
        super(context);
        initLayout();
    }

    public NumericPositifPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public NumericPositifPad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    // Handler of the Event
    private AdapterView.OnItemClickListener mItemClickedHandler = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With no listener, taps are ignored entirely and the local text is not updated
            // either.
            if (mListener != null) {
                CalculatorWithImageAdapter calcAdapter = (CalculatorWithImageAdapter) mGridValues.getAdapter();
                PadTextImage padTextImage = calcAdapter.getItem(position);
                 // ON TEST LE NOMBRE DE CHARACTER SAISIE
                if (mInputValue.length() >= mMaxCharacters && (padTextImage.getTypeTouch() == TouchPad.NUMBER)) {
                    Toast.makeText(getContext(), R.string.calculator_max_character, Toast.LENGTH_LONG).show();

                // ON TEST LE BUTTON EST DE TYPE EFFACER.
                } else if (padTextImage.getTypeTouch() == TouchPad.ERASE) {
                    mListener.onEraseClick();
                     // ON REINITIALISE L AFFICHAGE
                    mInputValue="";
                // ON TEST LE BOUTON EST DE TYPE RETOURNER
                } else if(padTextImage.getTypeTouch() == TouchPad.RUN) {
                    // Run leaves the local text as is, so digits typed afterwards still count
                    // toward the cap until erase is pressed.
                    mListener.onRunClick();
                } else {
                    // The listener receives the single digit, which is then appended to the local
                    // text used only for the length check.
                    mListener.onItemClick(padTextImage.getItem());
                    mInputValue=mInputValue+padTextImage.getItem();
                }
            }
        }
    };

    /**
     * Create The Pad.
     *
     * @return the pad items: type - name - ressource
     */
    private ArrayList<PadTextImage> createPad(){
        ArrayList<PadTextImage> padTextImages = new ArrayList<PadTextImage>();
        padTextImages.add(new PadTextImage(TouchPad.NUMBER, "1", null));
        padTextImages.add(new PadTextImage(TouchPad.NUMBER, "2", null));
        padTextImages.add(new PadTextImage(TouchPad.NUMBER, "3", null));
        padTextImages.add(new PadTextImage(TouchPad.NUMBER, "4", null));
        padTextImages.add(new PadTextImage(TouchPad.NUMBER, "5", null));
        padTextImages.add(new PadTextImage(TouchPad.NUMBER, "6", null));
        padTextImages.add(new PadTextImage(TouchPad.NUMBER, "7", null));
        padTextImages.add(new PadTextImage(TouchPad.NUMBER, "8", null));
        padTextImages.add(new PadTextImage(TouchPad.NUMBER, "9", null));
        padTextImages.add(new PadTextImage(TouchPad.ERASE, "C", null));
        padTextImages.add(new PadTextImage(TouchPad.NUMBER, "0", null));
        // The run key sits in the last cell after 0 and shows an image instead of text.
        padTextImages.add(new PadTextImage(TouchPad.RUN, null, R.drawable.returning));
        return padTextImages;
    }

    private void initLayout() {
        inflate(getContext(), R.layout.layout_numeric_positif_pad, this);
        mInputValue = "";
        mGridValues = (GridView) findViewById(R.id.gridValues);
        mGridValues.setAdapter(new CalculatorWithImageAdapter(getContext(), R.layout.grid_calculator_image_item, createPad()));
        // mItemClickedHandler is a field initializer, which Java runs after super() returns and
        // before the constructor body calls initLayout, so it is already set here.
        mGridValues.setOnItemClickListener(mItemClickedHandler);
    }

    public NumericPositifPadListener getNumericPadListener() {
        return mListener;
    }

    public void setNumericPositifPadListener(NumericPositifPadListener numericPositifPadListener) {
        mListener = numericPositifPadListener;
    }

    /**
     * Sets the digit cap read by the click handler; at 0 or below, every digit is rejected with
     * the warning.
     */
    public void setMaxCharacters(int maxCharacters) {
        mMaxCharacters = maxCharacters;
    }
}
