/*
 * Shows a one-button information dialog built on EezyDialog. The overrides supply an upper-cased
 * title, the title bar color, a footer holding only the neutral button labelled as close, and a
 * TextFragment as the body. The text given to setTextInfo is copied into that fragment when
 * initFragment runs. The default listener dismisses the dialog when the neutral button is pressed.
 */
package com.seltaren.eezytrace.app.dialog;

import android.app.FragmentTransaction;

import com.seltaren.eezyandroidlib.enumeration.EnumDialogFooterBar;
import com.seltaren.eezyandroidlib.fragment.dialog.EezyDialog;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.dialog.fragment.TextFragment;

public class AlertYourManagerDialog extends EezyDialog {

    /**
     * Default listener. Only the neutral button is in the footer, so the negative and positive
     * callbacks have nothing to do.
     */
    private EezyDialogListener mListener = new EezyDialogListener() {

        @Override
        public void onNegativeButtonClicked() {
            // Nothing
        }

        @Override
        public void onNeutralButtonClicked() {
            getDialog().dismiss();
        }

        @Override
        public void onPositiveButtonClicked() {
            // Nothing
        }
    };

    private String mTextInfo;

    @Override
    protected String getTextTitleBar() {
        return getString(R.string.alert_your_manager_title).toUpperCase();
    }

    @Override
    protected int getBackgroundColorTitleBar() {
        return R.color.eezyBlue;
    }

    @Override
    protected EezyDialogListener getDialogListener() {
        return mListener;
    }

    @Override
    protected EnumDialogFooterBar[] getButtonsFooterBar() {
        return new EnumDialogFooterBar[] {
                EnumDialogFooterBar.NEUTRAL_BUTTON
        };
    }

    @Override
    protected void initButtonsFooterBar() {
        mNeutralButton.setText(getString(R.string.dialog_button_close).toUpperCase());
    }

    @Override
    protected void initFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        TextFragment fragment = new TextFragment();
        fragment.setTextInfo(mTextInfo);
        transaction.replace(R.id.eezyDialogFragmentContainer, fragment);
        // The back-stack entry is added with a null name.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Replaces the default listener, so a caller's listener must dismiss the dialog itself if the
     * close button should close it.
     */
    public void setListener(EezyDialogListener listener) {
        mListener = listener;
    }

    /**
     * Must be called before initFragment runs, because the value is copied into the fragment at
     * that point and later changes do not reach it.
     */
    public void setTextInfo(String textInfo) {
        mTextInfo = textInfo;
    }
}
