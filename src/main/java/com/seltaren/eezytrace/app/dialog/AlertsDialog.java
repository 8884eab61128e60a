/*
 * Shows an alert notification dialog with one positive button. The title comes from setTextTitle
 * or falls back to a string resource, and the HTML body and spent time are handed to an
 * AlertsTextFragment placed in the dialog's content container. The texts and the listener are
 * plain fields read when the hooks run, so they must be set before the dialog builds its title and
 * body.
 */
package com.seltaren.eezytrace.app.dialog;

import android.app.FragmentTransaction;

import com.seltaren.eezyandroidlib.enumeration.EnumDialogFooterBar;
import com.seltaren.eezyandroidlib.fragment.dialog.EezyDialog;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.dialog.fragment.AlertsTextFragment;

public class AlertsDialog extends EezyDialog {

    /**
     * No default listener here: getDialogListener returns null until setListener is called.
     */
    private EezyDialogListener mListener;
    private String mTextTitle;
    private String mTextBodyHTML;
    private String mTextSpentTime;

    @Override
    protected String getTextTitleBar() {
        // A null or empty title falls back to the resource. For example, "Low battery" becomes
        // "LOW BATTERY", while "" becomes the upper-cased alert_notification text.
        return (mTextTitle != null && !mTextTitle.isEmpty() ? mTextTitle.toUpperCase() : getString(R.string.alert_notification).toUpperCase());
    }

    @Override
    protected int getBackgroundColorTitleBar() {
        return R.color.urobilin;
    }

    @Override
    protected EezyDialogListener getDialogListener() {
        return mListener;
    }

    @Override
    protected EnumDialogFooterBar[] getButtonsFooterBar() {
        return new EnumDialogFooterBar[] {
                EnumDialogFooterBar.POSITIVE_BUTTON
        };
    }

    @Override
    protected void initButtonsFooterBar() {
        mPositiveButton.setText(getString(R.string.alert_dialog_button).toUpperCase());
    }

    @Override
    protected void initFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        AlertsTextFragment fragment = new AlertsTextFragment();
        // The body and spent time are read here, so setTextBody and setTextSpentTime must come
        // before initFragment.
        fragment.setTextInfo(mTextBodyHTML);
        fragment.setTextSpentTime(mTextSpentTime);
        transaction.replace(R.id.eezyDialogFragmentContainer, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void setListener(EezyDialogListener listener) {
        mListener = listener;
    }

    public void setTextTitle(String title) {
        mTextTitle = title;
    }

    public void setTextBody(String bodyHTML) {
        mTextBodyHTML = bodyHTML;
    }

    public void setTextSpentTime(String spentTime) {
        mTextSpentTime = spentTime;
    }
}
