/*
 * Concrete EezyDialog that hosts a TextEntryFragment in its content area and shows only a positive
 * button labelled OK. Pressing OK reads the fragment's current text, hands it to the CloseListener
 * and dismisses the dialog. initFragment reads the initial text, the edit mode and an optional
 * length cap from the arguments and passes them to the fragment before it is added.
 */
package com.seltaren.eezyandroidlib.fragment.dialog;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.enumeration.EnumDialogFooterBar;

public class TextEntryDialog extends EezyDialog {

    /**************************************** Interface ***************************************************/

    public interface CloseListener{
        void onOkClicked(String text);
    }

    /**************************************** Attributs ***************************************************/

    private String mTitle = null;
    private TextEntryFragment mFragment;

    /**
     * Must be set before OK is pressed, since the positive handler calls it without a null check.
     */
    private CloseListener mListenerClose;

    private EezyDialogListener mListener = new EezyDialogListener() {
        @Override
        public void onPositiveButtonClicked() {
            // Reads the text at click time, which requires the child fragment's view to exist
            // already.
            mListenerClose.onOkClicked(mFragment.getText());
            dismiss();
        }

        // Only the positive button is listed in getButtonsFooterBar, so these two handlers fire
        // only if a layout shows their buttons anyway.
        @Override
        public void onNegativeButtonClicked() {
            // not used
        }

        @Override
        public void onNeutralButtonClicked() {
            // not used
        }
        };

    /**************************************** Layout ***************************************************/

    @Override
    protected String getTextTitleBar() {
        // A null title falls back to the string resource audit_popup_title.
        return mTitle != null ? mTitle : getString(R.string.audit_popup_title);
    }

    @Override
    protected int getBackgroundColorTitleBar() {
        return R.color.eezyBlue;
    }

    /**************************************** Life Cycle ****************************************/

    @Override
    protected EezyDialogListener getDialogListener() {
        return mListener;
    }

    @Override
    protected EnumDialogFooterBar[] getButtonsFooterBar() {
        // Only the positive button is made visible; the other two keep their layout visibility.
        EnumDialogFooterBar[] buttons = {EnumDialogFooterBar.POSITIVE_BUTTON};
        return buttons;
    }

    @Override
    protected void initButtonsFooterBar() {
        mPositiveButton.setText(getString(R.string.button_ok));
    }

    @Override
    protected void initFragment() {
        // getArguments must be non-null here. A missing "noteString" gives "", and missing
        // booleans give false.
        Bundle bundle = getArguments();
        String text = bundle.getString("noteString", "");
        boolean isModify = bundle.getBoolean("isModify");
        boolean isLimit = bundle.getBoolean("isLimit");

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        mFragment = new TextEntryFragment();
        mFragment.setText(text);
        mFragment.setModify(isModify);
        if (isLimit) {
            // Read only when isLimit is true. If "length" is absent getInt returns 0, giving a
            // filter that accepts no characters.
            int lenght = bundle.getInt("length");
            mFragment.setMaxTextLength(lenght);
        }

        // The fragment replaces whatever is in eezyDialogFragmentContainer, which must exist in
        // the dialog layout.
        transaction.replace(R.id.eezyDialogFragmentContainer, mFragment);
        transaction.addToBackStack(null);
        // Commit is asynchronous, so the fragment's view, and with it getText, is ready only after
        // the transaction has run.
        transaction.commit();
    }

    /**************************************** Getters / Setters ****************************************/

    public void setListenerClose(CloseListener listener) {
        mListenerClose = listener;
    }

    public void setTitleBar(String title) {
        mTitle = title;
    }

}
