/*
 * Lets the user enter a text response for a control, or view an existing one and then modify or
 * delete it. onCreate loads the control, and the response when a response id was passed, from the
 * DAOs into view beans. initUI then picks a mode: blank entry when no text was passed, or a
 * read-only view of the passed text. In the read-only view, Modify and Delete are offered only
 * while the session's record is still open. Saving goes through ControlHelper and marks the
 * control SUCCESS; deleting the last response puts the control back to ONGOING. Every outcome is
 * reported to the host by casting getActivity() to ProcessusActivity, so the fragment must be
 * attached to one.
 */
package com.seltaren.eezytrace.app.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;

public class AddTextFragment extends Fragment {

    /**
     * Argument keys: arg1 holds the text to show, arg2 the optional response id and arg3 the
     * control id.
     */
    private static final String ARG_PARAM1 = "arg1";
    private static final String ARG_PARAM2 = "arg2";
    private static final String ARG_PARAM3 = "arg3";
    private static final Logger mLogger = Logger.getLogger(AddTextFragment.class);

    private String mTextToModify;
    private EditText mResponseTextView;
    private FrameLayout mOKButton;
    private FrameLayout mDeleteButton;
    private LinearLayout mCancelButton;
    private FrameLayout mModifyButton;
    private ControlResponseViewBean mResponse;
    private ControlViewBean mControl;
    private TextView mTitleTextView;

    /**
     * Stays false until Modify is pressed. The OK handler passes it on so that true updates
     * mResponse and false creates a new response.
     */
    private boolean isEditingMode;

    private View mRootView;
    protected SessionApplication mSession;

    /**
     * The callbacks
     */
    private View.OnClickListener mCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            ((ProcessusActivity) getActivity()).onTextCancel();
        }
    };

    /**
     * The callbacks
     */
    private View.OnClickListener mModifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlocks the field that initUI disabled and swaps Delete/Modify for OK, so the next
            // OK press updates the existing response.
            mResponseTextView.setEnabled(true);
            isEditingMode = true;
            mDeleteButton.setVisibility(View.GONE);
            mModifyButton.setVisibility(View.GONE);
            mOKButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The callbacks
     */
    private View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // deleteResponse runs only from the positive button. A failure there is logged, and
            // the host is not told anything.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.delete_response_title);
            builder.setMessage(R.string.delete_response_alert);
            builder.setPositiveButton(R.string.dialog_button_validate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    hideKeyboard();
                    try {
                        deleteResponse();
                    } catch (PlatformException e) {
                        mLogger.error(getActivity(), "Error while deleting response Text ", e);
                    }
                }
            });
            builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.dismiss();
                }
            });
            AlertDialog aDialog = builder.create();
            aDialog.show();
        }
    };

    /**
     * The callbacks
     */
    private View.OnClickListener mOKClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text is read on each press, so whatever is in the field at that moment is what
            // gets saved.
            final String newText = mResponseTextView.getText().toString();

            // With empty text nothing is saved. The dialog lets the user leave through
            // onTextCancel or stay on the fragment and keep typing.
            if (newText.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.no_response_title);
                builder.setMessage(R.string.no_response_alert);
                builder.setPositiveButton(R.string.dialog_button_validate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        hideKeyboard();
                        ((ProcessusActivity) getActivity()).onTextCancel();
                    }
                });
                builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        hideKeyboard();
                        dialog.dismiss();
                    }
                });
                AlertDialog aDialog = builder.create();
                aDialog.show();
            } else {

                hideKeyboard();

                try {
                    // isEditingMode true reuses the loaded response; false passes null, so
                    // ControlHelper gets no existing response to update.
                    updateControlWithTextValue(isEditingMode);
                } catch (PlatformException e) {
                    mLogger.error(getActivity(), "Error while updating control with Text value", e);
                }
            }
        }
    };


    public AddTextFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AddTextFragment.
     */
    public static AddTextFragment newInstance(String textToModify, Integer responseId, Integer controlId) {
        AddTextFragment fragment = new AddTextFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, textToModify);
        // The id is stored only when positive. A missing key reads back as 0 in onCreate, which
        // skips loading a response.
        if (responseId != null && responseId > 0) {
            args.putInt(ARG_PARAM2, responseId);
        }
        // The Integer is auto-unboxed here, so a null controlId throws NullPointerException.
        args.putInt(ARG_PARAM3, controlId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTextToModify = getArguments().getString(ARG_PARAM1);
            try {
                // getInt returns 0 when arg2 was never stored, so in entry mode mResponse stays
                // null.
                Integer responseId = getArguments().getInt(ARG_PARAM2);
                if (responseId != null && responseId > 0) {
                    ControlResponse controlResponse = ControlResponseDAO.getInstance().findById(responseId);

                    mResponse = new ControlResponseViewBean();
                    mResponse.fill(controlResponse);
                }

                Integer controlId = getArguments().getInt(ARG_PARAM3);

                // The control is loaded on every creation. Any exception in this block is logged
                // and swallowed, which leaves mControl or mResponse null for the later handlers.
                Control control = ControlDAO.getInstance().findById(controlId);
                mControl = new ControlViewBean();
                mControl.fill(control);

            } catch (Exception e) {
                mLogger.error("Error during init activity", new PlatformException(CodeException.STANDARD_EXCEPTION, "Error during init activity", e));
            }
        }
        mSession = SessionApplication.getInstance();
        // Each new fragment starts outside editing mode, whatever its arguments.
        isEditingMode = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.activity_add_text, container, false);
        return mRootView;
    }

    /**
     * This event is triggered soon after onCreateView().
     * Any view setup should occur here.  E.g., view lookups and attaching view listeners.
     *
     * @param view Shortcut of the view object returned by onCreateView()
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // A PlatformException from initUI is only printed, so the view may end up partly set
            // up with listeners missing.
            initUI();
        } catch (PlatformException e) {
            e.printStackTrace();
        }
    }

    /**
     * Build UI elements to enter a new text response or to view, modify or delete an existing one
     */
    protected void initUI() throws PlatformException {
        mResponseTextView = (EditText) mRootView.findViewById(R.id.content);

        mOKButton = (FrameLayout) mRootView.findViewById(R.id.validate);
        mOKButton.setOnClickListener(mOKClickListener);
        mCancelButton = (LinearLayout) mRootView.findViewById(R.id.cancel_add_text);
        mCancelButton.setVisibility(View.VISIBLE);
        mCancelButton.setOnClickListener(mCancelClickListener);

        // Non-empty text means an existing response is shown. The field is locked, the cursor goes
        // to the end, the title changes, and OK stays hidden until Modify is pressed.
        if (mTextToModify != null && mTextToModify.length() > 0) {
            mResponseTextView.setEnabled(false);
            mResponseTextView.setText(mTextToModify);

            if (mTextToModify != null && !mTextToModify.isEmpty()) {
                mResponseTextView.setSelection(mTextToModify.length());
            }

            mTitleTextView = (TextView) mRootView.findViewById(R.id.title);
            mTitleTextView.setText(R.string.title_modify_text);

            mDeleteButton = (FrameLayout) mRootView.findViewById(R.id.delete_add_text);
            mModifyButton = (FrameLayout) mRootView.findViewById(R.id.modify_add_text);

            mOKButton.setVisibility(View.GONE);

            // Delete and Modify appear only for an open record. A missing, finished or finalizing
            // record leaves the text read-only, with Cancel as the only action.
            RecordViewBean record = RecordHelper.getRecordWithSession(true);
            if (record == null || record.isFinished() || record.isBeingFinalized()) {
                mDeleteButton.setVisibility(View.GONE);
                mModifyButton.setVisibility(View.GONE);
            } else {
                mDeleteButton.setVisibility(View.VISIBLE);
                mDeleteButton.setOnClickListener(mDeleteClickListener);
                mModifyButton.setVisibility(View.VISIBLE);
                mModifyButton.setOnClickListener(mModifyClickListener);
            }
        }

        // The keyboard is requested in both modes, even when the field is disabled.
        showKeyboard();
        mResponseTextView.requestFocus();
    }

    private void showKeyboard(){
        if (mResponseTextView != null) {
            InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's current state rather than only opening it.
            // hideKeyboard closes it through the field's window token instead.
            imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void hideKeyboard(){
        if (mResponseTextView != null) {
            InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.hideSoftInputFromWindow(mResponseTextView.getWindowToken(), 0);
        }
    }

    /**
     * Builds a Control model from mControl and links the given response to it. ControlHelper then
     * creates or updates the response with the text, the control is marked SUCCESS for the local
     * user, and the host is notified with null. On a PlatformException the error is logged and the
     * host is not notified.
     */
    protected void updateControl(String text, TypeResponse.EnumTypeResponse enumType, ControlResponse ctrlResponse) {
        try {
            Control control = mControl.create();
            if(ctrlResponse != null) {
                ctrlResponse.setControl(control);
            }
            ControlHelper.createOrUpdateResponse(control, ctrlResponse, enumType, text);

            ControlHelper.updateState(EnumControlState.SUCCESS, control, SessionApplication.getInstance().getUserLocal());

            ((ProcessusActivity) getActivity()).onTextAddedOrModify(null);
        } catch (PlatformException e) {
            mLogger.error(getActivity(), "Error while updating control", e);
        }
    }

    /**
     * isModified true passes a model built from mResponse, so the existing response is updated.
     * False passes null, so a new response is created.
     */
    public void updateControlWithTextValue(boolean isModified) throws PlatformException {

        if (isModified) {
            updateControl(mResponseTextView.getText().toString(), TypeResponse.EnumTypeResponse.TEXT, mResponse.create());
        } else {
            updateControl(mResponseTextView.getText().toString(), TypeResponse.EnumTypeResponse.TEXT, null);
        }
    }

    protected void deleteResponse() throws PlatformException {
        // Builds the model from mResponse, which exists only when a positive response id was
        // passed to newInstance.
        ControlResponse controlResponse = mResponse.create();

        try {
            // The response is removed from the view bean before the storage delete. That way the
            // emptiness check below counts only the responses that remain.
            mControl.removeResponse(controlResponse);
            ControlHelper.deleteResponse(controlResponse);

            //Si il n' y a plus aucune réponse on positionne le contrôle en à faire
            if (mControl.getResponses().isEmpty()) {
                // With no responses left, the end date and user are cleared and the state is set
                // to ONGOING. The control is then persisted through ControlDAO.
                mControl.setEndDate(null);
                ControlState state = ControlStateDAO.getInstance().findById(EnumControlState.ONGOING.getId());
                mControl.setState(state);
                mControl.setUser(null);
                ControlDAO.getInstance().createOrUpdate(mControl.create());
            }
        } catch (PlatformException e) {
            mLogger.error(getActivity(), "error during validation temperature", e);
            // The error is rethrown after logging, so onTextDeleted is skipped and the dialog
            // listener logs it again.
            throw e;
        }

        ((ProcessusActivity) getActivity()).onTextDeleted();
    }
}
