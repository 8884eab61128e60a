/*
 * Lets the user ask for lost codes by e-mail address. The custom e-mail widget pushes every text
 * change into mEmail. The receive button and any keyboard editor action both call submitForm,
 * which checks mEmail and either marks the field with an error or shows a toast. The return area
 * hides the keyboard and swaps in a new InitTabletFragment. onCreateView must complete its setup
 * before the listeners can use mEditTextEmailAddress.
 */
package com.seltaren.eezytrace.app.fragment.init;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.widget.EezyIconEditText;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.helper.ExpressionHelper;
import com.seltaren.eezytrace.log.Logger;

public class LostCodesFragment extends Fragment {

    private static final Logger mLogger = Logger
            .getLogger(InitTabletFragment.class);

    /**
     * Listener to return to the InitTabletFragment.
     */
    private View.OnClickListener mReturnLayoutListener = new View
            .OnClickListener() {
        @Override
        public void onClick(View v) {
            UIHelper.hideKeyboard(getActivity(),
                    mEditTextEmailAddress);
            addInitTabletFragment();
        }
    };

    /**
     * Listener to receive codes
     */
    private View.OnClickListener mReceiveCodesButtonListener = new View
            .OnClickListener() {
        @Override
        public void onClick(View v) {
            submitForm();
        }
    };

    /**
     * They allow to retrieve values from fields.
     */
    private String mEmail;

    /**
     * The plain EditText inside the custom widget, found after initLayout. submitForm and the
     * return listener both read it.
     */
    private EditText mEditTextEmailAddress;

    /**
     * Icon edit text listener.
     */
    private EezyIconEditText.IconEditTextListener
            mAddressEmailListener = new EezyIconEditText
            .IconEditTextListener() {
        @Override
        public void onEditTextChange(String value) {
            // Keeps the latest text, so submitForm never reads the view directly.
            mEmail = value;
        }
    };

    /*
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_lost_codes,
                container, false);

        // Retrieve the UI elements
        final LinearLayout mReturnLayout;
        final Button mReceiveCodesButton;
        final EezyIconEditText mAddressEmail;

        // The click and text listeners are attached before initLayout, so they stay in place even
        // if initLayout throws. The input type and editor action listener are set only after it
        // succeeds, and the view is returned in both cases.
        try {

            mReturnLayout = (LinearLayout) rootView
                    .findViewById(R.id.returnLayout);

            mReceiveCodesButton = (Button) rootView
                    .findViewById(R.id.receiveCodesButton);

            mAddressEmail = (EezyIconEditText) rootView
                    .findViewById(R.id.addressEmail);

            // Initiates onClick listener
            mReturnLayout.setOnClickListener(mReturnLayoutListener);

            mReceiveCodesButton.setOnClickListener(mReceiveCodesButtonListener);

            mAddressEmail.setOnEditTextListener(mAddressEmailListener);

            mAddressEmail.initLayout(
                    R.drawable.mail,
                    getString(R.string.email_address));

            // editCode is the id of the text field inside the widget's own layout, so the lookup
            // runs on the widget rather than on rootView.
            mEditTextEmailAddress = (EditText) mAddressEmail.findViewById(
                    R.id.editCode);
            // Combining the text class with the e-mail variation makes the soft keyboard offer its
            // e-mail layout.
            mEditTextEmailAddress.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // Initiates editor action listener
            mEditTextEmailAddress.setOnEditorActionListener(mEditorActionListener);

        } catch (PlatformException e) {
            // Initialize layout exception
        }

        return rootView;
    }

    /**
     * Submits the form on editor action
     */
    private TextView.OnEditorActionListener
            mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {

            // Every editor action submits, whatever actionId or key event arrives. Returning true
            // consumes it, so the keyboard's default action does not also run.
            submitForm();
            return true;
        }
    };

    /**
     * Validates the e-mail address and submits the form
     */
    private void submitForm() {

        // Resets errors.
        mEditTextEmailAddress.setError(null);

        // On failure the error message is shown on the field and focus moves there, so the user
        // can correct it at once.
        if (!ExpressionHelper.isValidEmail(mEmail)) {
            mEditTextEmailAddress.setError(getString(R.string.invalid_email));
            mEditTextEmailAddress.requestFocus();
        } else {
            // TODO submit codes
            Toast.makeText(getActivity(), "to be implemented soon", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Adds the init tablet fragment
     */
    private void addInitTabletFragment() {

        InitTabletFragment initTabletFragment = new InitTabletFragment();

        // Replaces this screen in the shared containerFrameLayout with a new InitTabletFragment,
        // without a back stack entry.
        getFragmentManager().beginTransaction().
                replace(R.id.containerFrameLayout,
                        initTabletFragment).commit();
    }
}
