/*
 * Fragment holding a single text field, configured by setters before its view exists. onCreateView
 * applies them: it fills in the initial text with the cursor at the end, and either focuses the
 * field and raises the keyboard or makes it non-focusable. When a length cap is set it also
 * installs that cap as an input filter. getText reads the field's current contents for the hosting
 * dialog.
 */
package com.seltaren.eezyandroidlib.fragment.dialog;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.seltaren.eezyandroidlib.R;

public class TextEntryFragment extends Fragment {

    /**************************************** Member Variables ***************************************************/

    private EditText mEditTextArea;
    /**
     * Delay in milliseconds before the keyboard is requested in edit mode.
     */
    private static final int DELAY_MILLIS_SHOW_KEYBOARD = 200;
    private String mText;
    private boolean isModify = false;
    private InputFilter[] mFilters = null;

    /**************************************** Layout ***************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_text_entry, null);
        mEditTextArea = (EditText) rootView.findViewById(R.id.textArea);
        // Null or empty text leaves the field as the layout defines it. Otherwise the cursor goes
        // after the last character, for example at 3 for "abc".
        if (mText != null && !mText.isEmpty()) {
            mEditTextArea.setText(mText);
            mEditTextArea.setSelection(mText.length());
        }

        // In edit mode the field takes focus at once.
        if (isModify) {
            rootView.setFocusable(true);
            mEditTextArea.requestFocus();
            // The keyboard is requested 200 ms later, after the field has taken focus.
            // If the fragment has been detached by then, no keyboard is requested.
            mEditTextArea.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    InputMethodManager keyboard = (InputMethodManager)
                            getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(mEditTextArea, 0);
                }
            }, DELAY_MILLIS_SHOW_KEYBOARD);
        } else {
            // In read mode the field cannot take focus, so a tap neither places a cursor nor
            // raises the keyboard.
            rootView.setFocusable(false);
            mEditTextArea.setFocusable(false);
        }

        // Applied only after setMaxTextLength. It replaces any filters the field already had.
        if (mFilters != null) {
            mEditTextArea.setFilters(mFilters);
        }

        return rootView;
    }

    /**************************************** Getter / Setter ***************************************************/

    public String getText() {
        // Valid only after onCreateView, since mEditTextArea is null before it.
        return mEditTextArea.getText().toString();
    }

    /**
     * Setters only store values. onCreateView is their only reader, so a call made after the view
     * exists has no effect on it.
     */
    public void setText(String text) {
        mText = text;
    }

    public void setModify(boolean modify) {
        this.isModify = modify;
    }

    public void setMaxTextLength(int length) {
        // For example a length of 140 gives a LengthFilter that drops typed or pasted characters
        // beyond 140.
        mFilters = new InputFilter[1];
        mFilters[0] = new InputFilter.LengthFilter(length);
    }
}
