/*
 * Edits a free-text answer for a control. On activity creation it shows any stored text response
 * and, when the type control has a non-blank description, reveals the description row. For an open
 * record it attaches a TextWatcher and an add-text button. Saving and deleting both go through
 * mListener.onItemSelected as a single TEXT ResponseBean: a true flag with the text, or a false
 * flag with null. The soft keyboard is hidden whenever the fragment pauses.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.ArrayList;
import java.util.List;

public class TextFragment extends EezyTraceFragment {

    private static final Logger mLogger = Logger.getLogger(TextFragment.class);

    private ImageView mTextButton;
    private EditText mEditText;

    private LinearLayout mDescriptionLayout;
    private TextView mDescriptionTypeControl;
    /**
     * Loaded from the database on activity creation, then used only for its description.
     */
    private TypeControl mTypeControl;

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_ctrl_text;
    }

    @Override
    protected boolean hideResultLayout()
    {
        return false;
    }

    @Override
    protected void initOnCreateView() throws PlatformException
    {
        mTextButton = (ImageView) mRootView.findViewById(R.id.addText);
        mEditText = (EditText) mRootView.findViewById(R.id.textArea);
        mDescriptionLayout = (LinearLayout) mRootView.findViewById(R.id.descriptionLayout);
        mDescriptionTypeControl = (TextView) mRootView.findViewById(R.id.descriptionTypeControl);
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException
    {
        // Declared outside the try so the focus decision below can use it. It stays null when
        // there are no responses or the lookup fails.
        String response = null;

        try {
            if (mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {
                response = (String) ControlHelper.getResponse(mControlViewBean);
                if (response != null) {
                    mEditText.setText(response);
                }
            }
        } catch (PlatformException e) {
            mLogger.error(getActivity(), "error during text", e);
        }

        // The type control is reloaded by id from the database. The description is shown only
        // when, after trimming, it is not empty and the layout exists.
        mTypeControl = TypeControlDAO.getInstance().findById(mControlViewBean.getTypeControl().getId());
        if (mTypeControl.getDescription() != null && !mTypeControl.getDescription().trim().isEmpty()
                && mDescriptionLayout != null) {

            mDescriptionLayout.setVisibility(View.VISIBLE);
            mDescriptionTypeControl.setText(mTypeControl.getDescription());
        }

        // A missing, finished or finalizing record leaves the field unfocusable and unclickable.
        // No watcher or button listener is attached, so the text cannot change and the add button
        // does nothing.
        if (mRecordViewBean == null || mRecordViewBean.isFinished() || mRecordViewBean.isBeingFinalized()) {
            mEditText.setFocusable(false);
            mEditText.setClickable(false);
        } else {
            mEditText.setEnabled(true);

            // If there is existing text, make the field focusable
            if (response != null && !response.isEmpty()) {
                // Focusability is forced on only when stored text exists. Otherwise it keeps the
                // layout's setting until the add button requests focus.
                mEditText.setFocusable(true);
            }

            mEditText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count)
                {
                    // Each change with text posts its own save, 1000 ms later, on the thread that
                    // created the Handler. The runnable reads the field when it runs, so it sends
                    // the latest text. An empty field deletes the response at once; saves already
                    // posted are not cancelled but skip an empty field.
                    if (mEditText.getText() != null && mEditText.getText().length() > 0) {

                        // Save the text after a short delay
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (mEditText.getText() != null && mEditText.getText().length() > 0) {
                                    updateControl(mEditText.getText().toString());
                                }
                            }
                        }, 1000);

                    } else {
                        // Each change that leaves the field empty sends a delete. For example,
                        // erasing the last remaining character removes the response immediately.
                        deleteResponse();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                }

            });

            mTextButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Focus is requested first because hideOrShowKeyboard returns early when no
                    // view has focus.
                    mEditText.requestFocus();
                    TextFragment.hideOrShowKeyboard(getActivity(), true);
                }
            });
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Leaving the screen hides the keyboard so it does not stay open over the next screen.
        TextFragment.hideOrShowKeyboard(getActivity(), false);
    }

    /**
     * ctx is cast to Activity, so callers must pass one. Nothing happens when no view has focus.
     * Hiding uses the focused view's window token, while showing calls toggleSoftInput with
     * SHOW_FORCED, and toggling can close a keyboard that is already open.
     */
    public static void hideOrShowKeyboard(Context ctx, boolean showKeyBoard)
    {
        InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        View v = ((Activity) ctx).getCurrentFocus();
        if (v == null) {
            return;
        } else {
            if (!showKeyBoard) {
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } else {
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    @Override
    protected String getTitleFragment()
    {
        // Unlike the subtitle, this reads the type control name without null checks.
        return mControlViewBean.getTypeControl().getName();
    }

    @Override
    protected String getSubtitleFragment() throws PlatformException
    {
        // Returns null for a missing bean, type control or subtitle, and for a whitespace-only
        // subtitle such as "  ". Otherwise it returns the untrimmed subtitle.
        return (mControlViewBean != null
                && mControlViewBean.getTypeControl() != null && mControlViewBean.getTypeControl().getSubtitle() != null
                && !mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty()) ?
                mControlViewBean.getTypeControl().getSubtitle() : null;
    }

    @Override
    protected boolean showFooterBar()
    {
        return true;
    }

    private void updateControl(String text)
    {
        // A true flag carries the current text as the TEXT response. It is sent from the delayed
        // runnable, not from every keystroke directly.
        ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.TEXT,
                text);
        List<ResponseBean> responseBeans = new ArrayList<>();
        responseBeans.add(responseBean);
        mListener.onItemSelected(mControlViewBean, this, responseBeans);
    }

    protected void deleteResponse()
    {
        // A false flag with a null value tells the listener to remove the TEXT response.
        ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.TEXT,
                null);
        List<ResponseBean> responseBeans = new ArrayList<>();
        responseBeans.add(responseBean);
        mListener.onItemSelected(mControlViewBean, this, responseBeans);
    }
}
