/*
 * A compound widget: a horizontal row holding an icon and a text field that shows the inner views
 * and passes every edit, trimmed, to an optional listener. Each constructor runs init, so the
 * child views exist before any other method is called. The text watcher is registered once and
 * reads mListener at each change, so a listener set later still receives edits.
 */
package com.seltaren.eezyandroidlib.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.exception.PlatformException;

public class EezyIconEditText extends LinearLayout {

    private ImageView mIcon;
    private EditText mEditText;

    private IconEditTextListener mListener;

    public EezyIconEditText(Context context) {
        super(context);
        init();
    }

    public EezyIconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EezyIconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflating into this layout attaches the children to it, which is why findViewById on this
     * view finds them; every later method relies on mIcon and mEditText being non-null.
     */
    private void init() {
        inflate(getContext(), R.layout.icon_edit_text, this);

        mIcon = (ImageView) findViewById(R.id.iconCode);
        mEditText = (EditText) findViewById(R.id.editCode);
        mEditText.addTextChangedListener(mTextChangeListener);
    }

    /**
     * hintId is used as the hint text itself, not as a resource id; null keeps the current hint.
     */
    public void initLayout(int iconId, String hintId) throws PlatformException {
        mIcon.setImageResource(iconId);
        if (hintId != null) {
            mEditText.setHint(hintId);
        }
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void setInputPassword() {
        // The password variation masks the typed characters, and the no-suggestions flag stops the
        // keyboard from offering words.
        mEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT |
                EditorInfo.TYPE_TEXT_VARIATION_PASSWORD |
                EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFocusable(boolean focusable) {
        // Only the inner text field changes focusability, since super is not called. The
        // background shows the state: white when editable, very light gray when not.
        mEditText.setFocusable(focusable);
        if(focusable) {
            mEditText.setBackgroundColor(getResources().getColor(R.color.eezyWhite));
        } else {
            mEditText.setBackgroundColor(getResources().getColor(R.color.eezyGrayVeryLightTwo));
        }
    }

    /**
     * @return the icon
     */
    public ImageView getIconView() {
        return mIcon;
    }

    /**
     * @return the editText
     */
    public EditText getEditTextView() {
        return mEditText;
    }

    /**
     * @return the listener
     */
    public IconEditTextListener getOnEditTextListener() {
        return mListener;
    }

    /**
     * @param listener the listener to set
     */
    public void setOnEditTextListener(IconEditTextListener listener) {
        this.mListener = listener;
    }

    private TextWatcher mTextChangeListener = new TextWatcher() {

        /**
         *{@inheritDoc}
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // NOP
        }

        /**
         *{@inheritDoc}
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // NOP
        }

        /**
         *{@inheritDoc}
         */
        @Override
        public void afterTextChanged(Editable s) {
            // With no listener, edits are ignored. Text is trimmed, so "  ab " arrives as "ab" and
            // input of only spaces arrives as "".
            if (mListener != null) {
                mListener.onEditTextChange(s.toString().trim());
            }
        }
    };

    public interface IconEditTextListener {

        public abstract void onEditTextChange(String newText);
    }
}
