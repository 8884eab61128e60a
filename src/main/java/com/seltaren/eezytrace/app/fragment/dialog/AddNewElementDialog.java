/*
 * Dialog that asks for the name of a new element. The text field upper-cases input and the soft
 * keyboard is requested shortly after the dialog is set up. Validate hands the trimmed text to the
 * listener set through setElementDialogListener and closes the dialog. Cancel closes it without
 * calling the listener.
 */
package com.seltaren.eezytrace.app.fragment.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.dialog.utils.EezyTraceSimpleDialogFragment;
import com.seltaren.eezytrace.common.exception.PlatformException;

public class AddNewElementDialog extends EezyTraceSimpleDialogFragment {

    public interface ElementDialogListener {
        void onElemendAdded(String name);
    }

    private Button mValidateButton;
    private Button mCancelButton;
    private EditText mEditNewElement;
    private ElementDialogListener mListener;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_add_element;
    }

    /**
     * Dialog size comes from dimension resources, truncated to whole pixels.
     */
    @Override
    protected int dialogHeight() {
        return (int) getResources().getDimension(R.dimen.dialog_height);
    }

    @Override
    protected int dialogWidth() {
        return (int) getResources().getDimension(R.dimen.dialog_width);
    }

    @Override
    protected void initOnCreateView() throws PlatformException {
        mValidateButton = (Button) mRootView.findViewById(R.id.goNextButton);
        mCancelButton = (Button) mRootView.findViewById(R.id.goBackButton);
        mEditNewElement = (EditText) mRootView.findViewById(R.id.editNewElement);
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        // The AllCaps filter turns typed letters into upper case, so the name passed on never
        // holds lower-case letters.
        mEditNewElement.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        mEditNewElement.requestFocus();
        // The keyboard is requested 200 ms after focus is asked for rather than at once, giving
        // the dialog's view time to be attached.
        mEditNewElement.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        mEditNewElement.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(mEditNewElement, 0);
            }
        }, 200);
    }

    @Override
    protected boolean showFooterBar() {
        return true;
    }

    @Override
    protected void initFooterBar() {
        mValidateButton.setText(getString(R.string.dialog_button_validate));
        mCancelButton.setText(getString(R.string.dialog_button_cancel));

        mValidateButton.setOnClickListener(mValidateClickListener);
        mCancelButton.setOnClickListener(mCancelClickListener);
    }

    private View.OnClickListener mValidateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener the button does nothing and the dialog stays open; an empty field
            // is still passed on as an empty string.
            if (mListener != null) {
                mListener.onElemendAdded(mEditNewElement.getText().toString().trim());
                dismiss();
            }
        }
    };

    private View.OnClickListener mCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes without telling the listener.
            getDialog().dismiss();
        }
    };

    public ElementDialogListener getElementDialogListener() {
        return mListener;
    }

    /**
     * Must be set before the user validates, otherwise validation is ignored.
     */
    public void setElementDialogListener(ElementDialogListener listener) {
        this.mListener = listener;
    }
}
