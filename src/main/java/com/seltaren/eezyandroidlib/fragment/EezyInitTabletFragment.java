/*
 * Builds the tablet initialisation screen from fragment_connection_tablet, taking colour, logo,
 * text, the licence section and the confirmation dialog from the subclass. Listeners copy each
 * edit of the two code fields into mTabletCodeString and mTabletSecretString. attemptInit,
 * triggered by the button or by the editor action of the secret field, checks and trims those
 * copies and passes them to mInitTabletDialog as arguments. The dialog's result comes back through
 * setInitTablet. A layout listener hides the welcome and connection texts while the soft keyboard
 * shows. initTabletDialog must assign mInitTabletDialog, since onCreateView calls setListener on
 * it right after calling that method.
 */
package com.seltaren.eezyandroidlib.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.fragment.dialog.InitTabletDialog;
import com.seltaren.eezyandroidlib.helper.UIHelper;
import com.seltaren.eezyandroidlib.log.Logger;
import com.seltaren.eezyandroidlib.widget.EezyIconEditText;

/*
 * This Fragment manages the tablet initialisation screen.
 */
public abstract class EezyInitTabletFragment extends Fragment {

    /**
     * Kept after inflation so the keyboard listener can look up the activityRoot view.
     */
    protected View mRootView;

    // Welcome
    private TextView mWelcomeText;
    protected ImageView mLogo;
    private TextView mConnectionText;

    //login fields
    protected EezyIconEditText mCodeTablet;
    protected EezyIconEditText mCodeSecret;
    private Button mInitAppButton;
    protected TextView mErrorTextView;

    // Licence
    private RelativeLayout mLicenceLayout;
    protected TextView mBuyLicence;
    protected TextView mCodesLost;

    // Local values retrieved from View
    private String mTabletCodeString;
    private String mTabletSecretString;

    /**
     * Expected to be created by the subclass inside initTabletDialog before onCreateView attaches
     * its listener.
     */
    protected InitTabletDialog mInitTabletDialog;

    protected abstract boolean showLicence();

    /**
     * Abstract methods to init the different call params
     */
    protected abstract void setInitTablet(boolean result, String confirmPassword);

    protected abstract int getColorBackground();

    protected abstract int getDrawableLogo();

    protected abstract int getResourceText();

    protected abstract void initTabletDialog();



    /**
     * Called only when showLicence returns true, after the licence layout has been made visible.
     */
    protected abstract void initLicence();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_connection_tablet, container, false);

        ///////////////////
        // Welcome view
        ///////////////////
        mWelcomeText = (TextView) mRootView.findViewById(R.id.welcomeText);
        mLogo = (ImageView) mRootView.findViewById(R.id.logo);
        mConnectionText = (TextView) mRootView.findViewById(R.id.connectionText);

        ///////////////////
        // Login view
        ///////////////////
        mCodeTablet = (EezyIconEditText) mRootView.findViewById(R.id.codeTablet);
        mCodeSecret = (EezyIconEditText) mRootView.findViewById(R.id.codeSecret);
        mInitAppButton = (Button) mRootView.findViewById(R.id.initAppButton);
        mErrorTextView = (TextView) mRootView.findViewById(R.id.errorTextView);

        ///////////////////
        // Licence view
        ///////////////////
        mLicenceLayout = (RelativeLayout) mRootView.findViewById(R.id.LicenceLayout);
        mBuyLicence = (TextView) mRootView.findViewById(R.id.buyLicence);
        mCodesLost = (TextView) mRootView.findViewById(R.id.codesLost);
        mErrorTextView = (TextView) mRootView.findViewById(R.id.errorTextView);

        // Set up the Welcome view
        mRootView.setBackgroundColor(getResources().getColor(getColorBackground()));
        mLogo.setImageResource(getDrawableLogo());
        mConnectionText.setText(getResourceText());

        // Set up the Login view
        try {
            // A failure to set up either field is logged and the screen is still built, with
            // listeners attached below.
            mCodeTablet.initLayout(R.drawable.computer, getString(R.string.tablet_code_init_hint));
            mCodeSecret.initLayout(R.drawable.locked, getString(R.string.tablet_secret_init_hint));

        } catch (PlatformException e) {
            Logger.getLogger(EezyInitTabletFragment.class).error("error init layout (initTablet)", e);
        }
        mCodeTablet.setOnEditTextListener(mCodeTabletListener);
        mCodeSecret.setOnEditTextListener(mCodeSecretListener);

        mInitAppButton.setOnClickListener(mInitAppButtonListener);

        // Set up the Licence view and licence listener
        if (showLicence()) {
            mLicenceLayout.setVisibility(View.VISIBLE);
            initLicence();
        }

        showHideTextAccordingToKeyboard();

        initTabletDialog();

        mCodeSecret.getEditTextView().setOnEditorActionListener(mEditorActionListener);

        mInitTabletDialog.setListener(mInitTabletDialogListener);

        return mRootView;
    }

    private InitTabletDialog.InitTabletDialogListener mInitTabletDialogListener = new InitTabletDialog.InitTabletDialogListener() {
        @Override
        public void onReturnResult(boolean result, String confirmPassword) {
            setInitTablet(result, confirmPassword);
        }
    };

    private View.OnClickListener mInitAppButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            attemptInit();
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            attemptInit();
            // Returns true for every action id, so any editor action on the secret field starts an
            // attempt and is consumed.
            return true;
        }
    };

    private EezyIconEditText.IconEditTextListener mCodeTabletListener = new EezyIconEditText.IconEditTextListener() {
        @Override
        public void onEditTextChange(String newText) {
            mTabletCodeString = newText;
        }
    };

    private EezyIconEditText.IconEditTextListener mCodeSecretListener = new EezyIconEditText.IconEditTextListener() {
        @Override
        public void onEditTextChange(String newText) {
            mTabletSecretString = newText;
        }
    };

    /**
     * Both fields are checked before deciding, so both can be marked at once; if both are empty,
     * focus lands on the secret field because it is checked last.
     */
    public void attemptInit() {
        // Reset errors.
        mCodeTablet.getEditTextView().setError(null);
        mCodeSecret.getEditTextView().setError(null);

        boolean cancel = false;
        View focusView = null;

        // check for empty CodeTablet
        if (TextUtils.isEmpty(mTabletCodeString)) {
            mCodeTablet.getEditTextView().setError(getString(R.string.error_field_required));
            focusView = mCodeTablet.getEditTextView();
            cancel = true;
        }

        // check for empty CodeSecret
        if (TextUtils.isEmpty(mTabletSecretString)) {
            mCodeSecret.getEditTextView().setError(getString(R.string.error_field_required));
            focusView = mCodeSecret.getEditTextView();
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            mErrorTextView.setText(getString(R.string.error_field_required));
            // focusView is non-null here because cancel is only set together with it.
            focusView.requestFocus();
        } else {
            // remove leading and trailing white spaces
            mTabletCodeString = mTabletCodeString.trim();
            mTabletSecretString = mTabletSecretString.trim();

            displayInitTabletDialog();
        }
    }

    private void displayInitTabletDialog() {
        FragmentManager fm = getFragmentManager();
        Bundle bundle = new Bundle();
        // The two codes reach the dialog under the keys CodeTablet and CodeSecret.
        bundle.putString("CodeTablet", mTabletCodeString);
        bundle.putString("CodeSecret", mTabletSecretString);
        mInitTabletDialog.setArguments(bundle);
        // A retained instance is kept across configuration changes such as rotation instead of
        // being recreated.
        mInitTabletDialog.setRetainInstance(true);
        mInitTabletDialog.show(fm, "InitTabletDialog");
    }

    private void showHideTextAccordingToKeyboard(){
        // The listener reacts when the keyboard is shown or hidden on the screen
        final View activityRootView = mRootView.findViewById(R.id.activityRoot);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at 0, so the first layout pass always counts as the height growing.
            private int oldHeight = 0;
            @Override
            public void onGlobalLayout() {
                // A smaller height than on the previous pass is read as the keyboard appearing and
                // a larger one as it leaving, each branch also consulting
                // UIHelper.isSoftKeyboardShowing.
                int newHeight = (activityRootView.getMeasuredHeight());
                // Keyboard show
                if(newHeight < oldHeight){
                    if(UIHelper.isSoftKeyboardShowing(getActivity())){
                        showHideText(true);
                    }
                } else if(newHeight > oldHeight){
                    // Keyboard hide
                    if(UIHelper.isSoftKeyboardShowing(getActivity())){
                        showHideText(false);
                    }
                }

                // Stored after every pass, including unchanged heights, so each comparison is
                // against the immediately preceding layout.
                oldHeight = newHeight;
            }
        });
    }

    /**
     * GONE removes the texts from the layout, not just from view, freeing space for the fields
     * while typing.
     */
    public void showHideText(boolean isKeyboardShowing) {
        if(isKeyboardShowing){
            // hide welcome text
            mWelcomeText.setVisibility(View.GONE);
            // hide connection text
            mConnectionText.setVisibility(View.GONE);
        } else {
            // display welcome text
            mWelcomeText.setVisibility(View.VISIBLE);
            // display connection text
            mConnectionText.setVisibility(View.VISIBLE);
        }
    }
}
