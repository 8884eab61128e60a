/*
 * Lets the user type a bar code on a numeric pad or on the soft keyboard, with both inputs feeding
 * one hidden edit text and the shared mBarCode field. Each pad press, erase or text change writes
 * mBarCode and pushes it to the target BarCodeInterpreterFragment through setResult(code, true).
 * The text watcher also copies the field back into the pad, so the two inputs always show the same
 * value. The keyboard button toggles mKeyboardIsShown and swaps its icon, and the IME back key
 * resets that flag. The return link hands the current code to the scanner fragment and pops this
 * fragment.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.widget.CodBareNumericPad;
import com.seltaren.eezytrace.app.widget.NumericPad;
import com.seltaren.eezytrace.app.widget.utils.ListenerEditText;

/**
 * This Fragment allows to type a bar code manually, with the numeric pad or the soft keyboard.
 */
public class InputBarCodeFragment extends Fragment
{

    private ListenerEditText mFakeEdittext;

    private View mRootView;

    /**
     * Current code, shared by every listener here, and null rather than empty once nothing is
     * typed.
     */
    String mBarCode;

    protected CodBareNumericPad mNumericPad;

    private TextView mReturnToscan;

    private FrameLayout mShowOrHideKeyboard;

    private ImageView mShowOrHideKeyboardImg;

    /**
     * Tracks whether the soft keyboard was opened from here and picks the branch of
     * showOrHideClickListener on each tap.
     */
    private boolean mKeyboardIsShown = false;

    /**
     * Shows the back header bar and passes any typed code to the scanner fragment for display.
     */
    private final View.OnClickListener mBtnBarcodeManualClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (getTargetFragment() != null
                    && getTargetFragment() instanceof BarCodeInterpreterFragment) {
                ((BarCodeInterpreterFragment) getTargetFragment()).showBackHeaderBar();
                if(((BarCodeInterpreterFragment) getTargetFragment()).getmBarCodeScannerFragment()!=null && mBarCode!=null){
                    ((BarCodeInterpreterFragment) getTargetFragment()).getmBarCodeScannerFragment().displayBarCode(mBarCode);
                }

            }
            // The pop runs synchronously before onNoDeviceFound is called on the scanner fragment.
            getFragmentManager().popBackStackImmediate();
            if (getTargetFragment() instanceof BarCodeInterpreterFragment
                    && ((BarCodeInterpreterFragment) getTargetFragment()).getmBarCodeScannerFragment() != null) {
                ((BarCodeInterpreterFragment) getTargetFragment()).getmBarCodeScannerFragment().onNoDeviceFound();
            }
        }
    };

    /**
     * Listener to manage some actions with the numeric pad.
     */
    private NumericPad.NumericPadListener mNumericPadListener = new NumericPad.NumericPadListener() {

        // The pad sends its whole value, not one digit. The field is cleared and the value
        // appended, which also fires mTextWatcher with the same text.
        @Override
        public void onItemClick(String result) {
            if (getTargetFragment() != null
                    && getTargetFragment() instanceof BarCodeInterpreterFragment) {
                mBarCode = result;
                mFakeEdittext.setText("");
                mFakeEdittext.append(result);
                ((BarCodeInterpreterFragment) getTargetFragment()).setResult(mBarCode, true);
            }
        }

        // Removes the last character, so "123" becomes "12". A value of one character, or none,
        // becomes null, so "1" ends as null and an empty field.
        @Override
        public void onEraseClick() {
            if (getTargetFragment() != null
                    && getTargetFragment() instanceof BarCodeInterpreterFragment) {
                if (mBarCode != null && mBarCode.length()>1) {
                    mBarCode = mBarCode.substring(0, mBarCode.length()-1);
                    mFakeEdittext.setText(mBarCode);
                    // Keeps the caret at the end so further typing appends.
                    mFakeEdittext.setSelection(mBarCode.length());
                }else {
                    mBarCode=null;
                    mFakeEdittext.setText("");
                }
                ((BarCodeInterpreterFragment) getTargetFragment()).setResult(mBarCode, true);
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A non-empty field is mirrored into mBarCode and the pad. An emptied field sets both
            // to null or "" and reports a null result.
            if (mFakeEdittext.getText().toString().length() > 0) {
                mBarCode = mFakeEdittext.getText().toString();
                mNumericPad.setInputValue(mBarCode);
                ((BarCodeInterpreterFragment) getTargetFragment()).setResult(mBarCode, true);
            } else {
                mBarCode = null;
                mNumericPad.setInputValue("");
                ((BarCodeInterpreterFragment) getTargetFragment()).setResult(null, true);
            }
        }
    };

    private View.OnClickListener showOrHideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Before opening the keyboard, restores mBarCode into the field with the caret at the
            // end, then focuses the field so showSoftInput has a target.
            if (!mKeyboardIsShown) {
                mKeyboardIsShown = true;
                if (mBarCode != null) {
                    mFakeEdittext.setText(mBarCode);
                    mFakeEdittext.setSelection(mBarCode.length());
                }

                mFakeEdittext.requestFocus();
                InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                im.showSoftInput(mFakeEdittext, InputMethodManager.SHOW_FORCED);

                mShowOrHideKeyboardImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.hide_keyboard_button));
            } else {
                // Hides the keyboard using the field's window token and restores the "show" icon.
                mKeyboardIsShown = false;
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mFakeEdittext.getWindowToken(), 0);

                mShowOrHideKeyboardImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.show_keyboard_button));
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_numeric_pad_barcode, container, false);
        mReturnToscan = (TextView) mRootView.findViewById(R.id.return_to_scan);
        mReturnToscan.setOnClickListener(mBtnBarcodeManualClickListener);

        mNumericPad = (CodBareNumericPad) mRootView.findViewById(R.id.numericPad);
        mFakeEdittext = (ListenerEditText) mRootView.findViewById(R.id.fake_edittext);
        mShowOrHideKeyboard = (FrameLayout) mRootView.findViewById(R.id.show_hide_keyboard);
        mShowOrHideKeyboardImg = (ImageView) mRootView.findViewById(R.id.show_hide_keyboard_img);

        // Both focus flags are needed for requestFocus in showOrHideClickListener to succeed in
        // touch mode.
        mFakeEdittext.setFocusable(true);
        mFakeEdittext.setFocusableInTouchMode(true);
        return mRootView;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Wiring happens here because the views are only looked up in onCreateView.
        mNumericPad.initLayoutAdapters();
        mNumericPad.setNumericPadListener(mNumericPadListener);
        mFakeEdittext.addTextChangedListener(mTextWatcher);
        mShowOrHideKeyboard.setOnClickListener(showOrHideClickListener);
        mFakeEdittext.setKeyImeChangeListener(new ListenerEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                // Releasing back while the IME is open dismisses it without this fragment's
                // toggle, so the flag and icon are reset here to stay in step.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    mKeyboardIsShown = false;
                    mShowOrHideKeyboardImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.show_keyboard_button));
                }
            }
        });
    }

}
