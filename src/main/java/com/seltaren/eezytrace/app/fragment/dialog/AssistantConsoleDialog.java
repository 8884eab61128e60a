/*
 * Dialog that asks for the password of the assistance console. The field upper-cases input and the
 * soft keyboard is requested 200 ms after the dialog is set up, only if the activity is still
 * alive. Validate forwards the trimmed text to the listener set through setPasswordDialogListener
 * but leaves the dialog open, so the caller decides when to close it. Cancel closes it without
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

public class AssistantConsoleDialog extends EezyTraceSimpleDialogFragment {

    public interface PasswordDialogListener {
        void onPasswordValidated(String password);
    }

    private Button mValidateButton;
    private Button mCancelButton;
    private EditText mEditPassword;
    private PasswordDialogListener mListener;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_assistance;
    }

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
        mEditPassword = (EditText) mRootView.findViewById(R.id.editPassword);
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        // The AllCaps filter means the password handed on has its letters in upper case.
        mEditPassword.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        mEditPassword.requestFocus();
        mEditPassword.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have finished during the 200 ms delay, and then no keyboard is
                // requested.
                if(getActivity() != null && !getActivity().isFinishing()) {
                    InputMethodManager keyboard = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(mEditPassword, 0);
                }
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
            if (mListener != null) {
                // The length is checked before trimming, so input of only spaces passes this test
                // and an empty string reaches the listener.
                if (mEditPassword.getText().toString().length() > 0) {
                    // The dialog is not dismissed here; the listener has to close it once the
                    // password is accepted.
                    mListener.onPasswordValidated(mEditPassword.getText().toString().trim());
                }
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

    public PasswordDialogListener getPasswordDialogListener() {
        return mListener;
    }

    /**
     * Must be set before the user validates, otherwise the validate button does nothing.
     */
    public void setPasswordDialogListener(PasswordDialogListener listener) {
        this.mListener = listener;
    }
}
