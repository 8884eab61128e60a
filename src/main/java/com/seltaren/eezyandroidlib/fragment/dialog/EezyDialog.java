/*
 * Abstract dialog base that builds a fixed frame of a title bar, a content area and a footer with
 * negative, neutral and positive buttons, and forwards button clicks to a listener the subclass
 * supplies. In onCreateView it first removes the window title and disables closing on outside
 * touch. It then asks the subclass for the listener, inflates the layout and wires the three
 * buttons. After that it sets the title text and colour, reveals the buttons the subclass lists,
 * and finally calls the initButtonsFooterBar and initFragment hooks in that order. Subclasses
 * supply all content and behaviour through the abstract hooks.
 */
package com.seltaren.eezyandroidlib.fragment.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.enumeration.EnumDialogFooterBar;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.log.Logger;

public abstract class EezyDialog extends DialogFragment {

    /**
     * One logger for the class, used to report failures while the view is inflated and wired.
     */
    private static final Logger mLogger = Logger.getLogger(EezyDialog.class);

    /**************************************** Interface ***************************************************/

    public interface EezyDialogListener{
        /**
         * Each callback is called by the click handler of the matching footer button, so an
         * implementation must provide all three even when a button is never shown.
         */
        void onPositiveButtonClicked();
        void onNegativeButtonClicked();
        void onNeutralButtonClicked();
    }

    /**************************************** Attributs ***************************************************/

    private EezyDialogListener mDialogListener;
    /**
     * Set by onCreateView and returned from it; stays null until then.
     */
    protected View mRootView;
    protected TextView mEezyDialogTitleBar;
    protected FrameLayout mDialogFragment;
    protected Button mNegativeButton;
    protected Button mNeutralButton;
    protected Button mPositiveButton;

    /**************************************** Layout ***************************************************/

    protected int getLayoutId(){
       // Default layout. An override must still contain views with the ids eezyDialogTitleBar,
       // negativeButton, neutralButton and positiveButton, because onCreateView looks them up and
       // casts them.
       return R.layout.eezy_dialog;
    }

    /**************************************** Lifecycle ***************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature is requested before any content is inflated into the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the dialog do not close it, so it closes only when code such as a listener
        // calls dismiss.
        getDialog().setCanceledOnTouchOutside(false);
        // Read once, before the click handlers exist. Each handler calls this field at click time,
        // so getDialogListener must return a non-null listener for the buttons to work.
        mDialogListener = getDialogListener();
        try {
            mRootView = inflater.inflate(getLayoutId(), container);
            // Title Bar
            mEezyDialogTitleBar = (TextView)mRootView.findViewById(R.id.eezyDialogTitleBar);
            // Footer Bar
            mNegativeButton =  (Button)mRootView.findViewById(R.id.negativeButton);
            mNegativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogListener.onNegativeButtonClicked();
                }
            });

            mNeutralButton =  (Button)mRootView.findViewById(R.id.neutralButton);
            mNeutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogListener.onNeutralButtonClicked();
                }
            });

            mPositiveButton =  (Button)mRootView.findViewById(R.id.positiveButton);
            mPositiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogListener.onPositiveButtonClicked();
                }
            });

        }catch (Exception e){
            // A missing view makes findViewById return null, and the next setOnClickListener then
            // throws. The failure is logged with code 1 and the view is returned as far as it was
            // built, with title, footer and fragment setup skipped.
            mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(1, getString(R.string.error_global), e));
            return mRootView;
        }

        mEezyDialogTitleBar.setText(getTextTitleBar());
        // getBackgroundColorTitleBar returns a colour resource id, which is resolved to a colour
        // value here.
        mEezyDialogTitleBar.setBackgroundColor(getResources().getColor(getBackgroundColorTitleBar()));
        // Runs before initButtonsFooterBar, so the subclass hook sees the buttons already made
        // visible.
        initFooterBar();
        initButtonsFooterBar();
        // Runs last, once every view field is resolved, so a subclass may use mRootView and the
        // buttons there.
        initFragment();
        return mRootView;
    }

    protected abstract void initFragment();
    protected abstract void initButtonsFooterBar();
    protected abstract String getTextTitleBar();
    protected abstract int getBackgroundColorTitleBar();
    protected abstract EezyDialogListener getDialogListener();
    protected abstract EnumDialogFooterBar[] getButtonsFooterBar();

    /**
     * Only ever makes buttons VISIBLE and never hides one, so any button left out keeps the
     * visibility its layout gives it. Duplicates in the array are harmless, an empty array changes
     * nothing, and a null array throws on its length.
     */
    private void initFooterBar(){
        EnumDialogFooterBar[] buttonActiveList = getButtonsFooterBar();
        for(int index=0; index < buttonActiveList.length; index++) {
            switch (buttonActiveList[index]){
                case NEGATIVE_BUTTON:
                    mNegativeButton.setVisibility(View.VISIBLE);
                    break;
                case NEUTRAL_BUTTON:
                    mNeutralButton.setVisibility(View.VISIBLE);
                    break;
                case POSITIVE_BUTTON:
                    mPositiveButton.setVisibility(View.VISIBLE);
                    break;
                // Any other enum constant is ignored.
                default:
                    break;
            }
        }
    }

    /**************************************** Getter & Setter ***************************************************/

    public Button getmPositiveButton() {
        // Null until onCreateView has run.
        return mPositiveButton;
    }

    public Button getmNegativeButton() {
        return mNegativeButton;
    }

    /**
     * Replaces only the field. The new button gets no click handler from this class, and code that
     * runs later, such as initFooterBar, acts on whichever button the field then holds.
     */
    public void setmNegativeButton(Button mNegativeButton) {
        this.mNegativeButton = mNegativeButton;
    }
}
