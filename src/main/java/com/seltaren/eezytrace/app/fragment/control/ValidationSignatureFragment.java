/*
 * Drives a validation control made of three answers: a conforming / non-conforming choice
 * (BOOLEAN), an optional comment (TEXT) and a hand-drawn signature (SIGNATURE).
 * initOnActivityCreated restores any stored answers into the views. It attaches the editing
 * listeners only while the record is neither finished nor being finalized. Each edit calls
 * updateControl or deleteResponse, and these hand a list of ResponseBeans to
 * mListener.onItemSelected. The fields mConformityButton, mSignatureVisible and
 * mSignatureByteArray are shared between the listeners. updateControl reads them to attach
 * companion answers to each update, so a change in one answer also re-sends the current state of
 * the other two.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.app.FragmentManager;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.fragment.dialog.TextEntryDialog;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.FileViewBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.helper.BitmapHelper;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.record.ControlResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ValidationSignatureFragment extends EezyTraceFragment
{
    private static final Logger mLogger = Logger.getLogger(ValidationSignatureFragment.class);


    private Button mBtnConforme;
    private Button mBtnNonConforme;

    private TextView mCommentText;
    private FrameLayout mCommentButton;
    /**
     * Null until the user picks a button or a stored BOOLEAN answer is restored. While it is null,
     * updateControl marks SIGNATURE and TEXT updates as not to be applied.
     */
    private Boolean mConformityButton;
    private ImageView mDelete;

    private GestureOverlayView mGestureView;
    private ImageView mSignature;
    private RelativeLayout mLayoutSignaturePad;
    /**
     * Assigned only in onGestureEnded, so a signature restored from a file leaves it null. The
     * delete listener does not reset it.
     */
    private byte[] mSignatureByteArray;
    /**
     * Set only through setSignature. updateControl reads it to decide whether BOOLEAN and TEXT
     * updates are applied.
     */
    private boolean mSignatureVisible = false;

    @Override
    protected int getLayoutResourceId() {

        return R.layout.fragment_ctrl_validation_signature;
    }

    @Override
    protected boolean hideResultLayout() { return false; }

    @Override
    protected void initOnCreateView() throws PlatformException {


        mBtnConforme = (Button) mRootView.findViewById(R.id.btConforme);
        mBtnNonConforme = (Button) mRootView.findViewById(R.id.btNonConforme);
        mCommentButton = (FrameLayout) mRootView.findViewById(R.id.commentButton);
        mCommentText = (TextView) mRootView.findViewById(R.id.commentText);
        mDelete = (ImageView) mRootView.findViewById(R.id.delete);
        mSignature = (ImageView) mRootView.findViewById(R.id.signature);
        mGestureView = (GestureOverlayView) mRootView.findViewById(R.id.signaturePad);
        mLayoutSignaturePad = (RelativeLayout) mRootView.findViewById(R.id.layoutSignaturePad);
        // Turns on the drawing cache of the pad so that onGestureEnded can copy the strokes as a
        // bitmap.
        mGestureView.setDrawingCacheEnabled(true);



    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {



        // Read before the emptiness check; the last block of this method also uses it to choose
        // the read-only display.
        FileViewBean signature = (FileViewBean) ControlHelper.getResponse(mControlViewBean, (TypeResponse.EnumTypeResponse.SIGNATURE));
        // With no stored answers, the result bar shows the generic title in the false state and no
        // view is preset.
        if (mControlViewBean.getResponses() == null || mControlViewBean.getResponses().isEmpty()) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.title_result), false);
            }
        } else {
            Boolean conforme = (Boolean) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.BOOLEAN);
            String comment = (String) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.TEXT);
            if (conforme != null) {
                mConformityButton = conforme;
                setResult(conforme);
                // The pad border is set from the database here; when a signature bean exists, the
                // displaySignaturePad result below replaces this.
                if (isSignature()) {
                    setSignature(true);
                } else {
                    setSignature(false);
                }
            }
            if (comment != null) {
                mCommentButton.setVisibility(View.GONE);
                mCommentText.setVisibility(View.VISIBLE);
                mCommentText.setText(comment);
            } else {
                mCommentButton.setVisibility(View.VISIBLE);
                mCommentText.setVisibility(View.GONE);
                comment = "";
            }
            // Clears the text to "" when no comment is stored, so no stale text stays in the
            // hidden view.
            mCommentText.setText(comment);
            if (signature != null) {
                // The border turns blue only if the stored file still exists on disk; a missing
                // file gives a red border.
                boolean display = displaySignaturePad(signature);
                setSignature(display);
            }
        }

        // Edits are possible only on an open record. For a finished or finalizing record no
        // listener is attached, so buttons, pad, delete icon and comment do nothing.
        if (mRecordViewBean != null && !mRecordViewBean.isFinished() && !mRecordViewBean.isBeingFinalized()) {
            mBtnNonConforme.setOnClickListener(mConformeClickListener);
            mBtnConforme.setOnClickListener(mConformeClickListener);
            mCommentButton.setOnClickListener(mCommentClickListener);
            mGestureView.addOnGestureListener(onGestureListener);
            mDelete.setOnClickListener(onDeleteClickListener);
            mCommentText.setOnClickListener(mCommentClickListener);
        }

        // A closed record with no stored signature shows the image view in place of the pad, so
        // nothing can be drawn.
        if (signature == null && mRecordViewBean != null && (mRecordViewBean.isFinished() || mRecordViewBean.isBeingFinalized())) {
            mSignature.setVisibility(View.VISIBLE);
            mGestureView.setVisibility(View.GONE);
        }


    }

    @Override
    protected String getTitleFragment() throws PlatformException {
        return mControlViewBean.getTypeControl().getName();
    }

    @Override
    protected String getSubtitleFragment() throws PlatformException {
        return mControlViewBean != null && mControlViewBean.getTypeControl() != null
                && mControlViewBean.getTypeControl().getSubtitle() != null
                && !mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty()
                ? mControlViewBean.getTypeControl().getSubtitle() : null;
    }

    @Override
    protected boolean showFooterBar() { return true; }


    private View.OnClickListener mConformeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the button whose tag equals the value_fait string counts as conforming; any
            // other tag is treated as non-conforming.
            String response = (String) view.getTag();
            if(response.equals(getString(R.string.value_fait)))
            {
                mBtnConforme.setSelected(true);
                mBtnNonConforme.setSelected(false);
                mConformityButton = true;
                setResult(true);
            }
            else
            {
                mBtnConforme.setSelected(false);
                mBtnNonConforme.setSelected(true);
                setResult(false);
                mConformityButton = false;
            }
            // mConformityButton is set before this call, so the companion BOOLEAN bean built by
            // updateControl carries the new choice.
            updateControl(mConformityButton, TypeResponse.EnumTypeResponse.BOOLEAN);
            // Re-applies the current signature state to the pad border after the result bar
            // changes.
            setSignature(mSignatureVisible);
        }
    };


    private void setResult(Boolean conforme) {
        // Null clears all three result-bar states and leaves the button selection as it was.
        if(conforme == null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) getActivity()).setResultTextStates(false, false, false);
            }
        }
        else if (conforme) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.value_conforme), true);
            }
            mBtnConforme.setSelected(true);
            mBtnNonConforme.setSelected(false);
        } else {
            // Non-conforming sets the result text and also raises the third result-bar state,
            // which the conforming branch never does.
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) getActivity())
                        .setResultTextWithState(getString(R.string.value_non_conforme), false);
                ((ProcessusActivity) getActivity()).setResultTextStates(false, false, true);
            }
            mBtnConforme.setSelected(false);
            mBtnNonConforme.setSelected(true);
        }
    }

    private boolean isSignature(){
        boolean isSignature = false;
        try {
            // Checks the database, not the views, for a stored SIGNATURE answer of this control. A
            // DatabaseException is logged and counts as no signature.
            List<ControlResponse> listResponseSignature = ControlResponseDAO.getInstance().findByControlAndType(mControlViewBean.getIdOnTablet(), TypeResponse.EnumTypeResponse.SIGNATURE);
            if (listResponseSignature!= null && !listResponseSignature.isEmpty())
            {
                isSignature = true;
            }
        } catch (DatabaseException e) {
            mLogger.error("error withdrawing signature", e);
        }
        return isSignature;
    }

    private boolean displaySignaturePad(FileViewBean signature ){
        boolean displayed = false;
        // A missing or absent file returns false and leaves the image view and pad as they are.
        File file = FileHelper.getDataFile(signature.getPath());
        if(file!=null && file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            mSignature.setImageBitmap(bitmap);
            mSignature.setVisibility(View.VISIBLE);
            mGestureView.setVisibility(View.GONE);
            // The delete icon appears only for an open record, matching the listener guard in
            // initOnActivityCreated.
            if(mRecordViewBean != null && (!mRecordViewBean.isFinished() && !mRecordViewBean.isBeingFinalized())) {
                mDelete.setVisibility(View.VISIBLE);
            }
            displayed = true;
        }
        return displayed;
    }

    private void setSignature(boolean isSignature){
        // Stored before the border change so that later calls to updateControl see the same state
        // as the displayed border.
        mSignatureVisible = isSignature;
        if (isSignature) {
            mLayoutSignaturePad.setBackgroundResource(R.drawable.border_blue);

        } else {
            mLayoutSignaturePad.setBackgroundResource(R.drawable.border_red);
        }

        mLayoutSignaturePad.setSelected(isSignature);
    }

    private View.OnClickListener mCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String result = null;
            if (mCommentText.getText()!= null) {
                result = mCommentText.getText().toString();
            }

            android.app.FragmentManager fragmentManager = getFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putString("noteString", result);
            // Editing in the dialog depends only on the record being unfinished; a record that is
            // being finalized still gets an editable dialog.
            bundle.putBoolean("isModify", !mRecordViewBean.isFinished());
            bundle.putBoolean("isLimit", false);

            TextEntryDialog commentDialog = new TextEntryDialog();
            commentDialog.setArguments(bundle);
            commentDialog.setTitleBar(getString(R.string.comment));
            commentDialog.setListenerClose(mCloseListener);
            commentDialog.show(fragmentManager, "TextEntryDialog");
        }
    };

    private TextEntryDialog.CloseListener mCloseListener = new TextEntryDialog.CloseListener() {
        @Override
        public void onOkClicked(String info) {
            mCommentText.setText(info);
            // An empty OK removes the stored TEXT answer instead of saving "", and brings the
            // comment button back.
            if (!info.isEmpty()) {
                updateControl(info, TypeResponse.EnumTypeResponse.TEXT);
                mCommentButton.setVisibility(View.GONE);
                mCommentText.setVisibility(View.VISIBLE);
            } else {
                deleteResponse(TypeResponse.EnumTypeResponse.TEXT);
                mCommentButton.setVisibility(View.VISIBLE);
                mCommentText.setVisibility(View.GONE);
            }
            // The listener is attached again so that the comment text opens the dialog after it
            // becomes visible.
            mCommentText.setOnClickListener(mCommentClickListener);
        }
    };

    private GestureOverlayView.OnGestureListener onGestureListener = new GestureOverlayView.OnGestureListener()
    {
        @Override
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            mSignature.setVisibility(View.GONE);
            mGestureView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onGesture(GestureOverlayView overlay, MotionEvent event) {

        }

        @Override
        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            // The cache is enabled, copied into a new bitmap, then disabled, so the saved image
            // holds only the strokes present when the gesture ends.
            mGestureView.setDrawingCacheEnabled(true);
            //Save the bitmap of the capture
            Bitmap bitmap = Bitmap.createBitmap(mGestureView.getDrawingCache());
            mGestureView.setDrawingCacheEnabled(false);
            mSignatureByteArray = BitmapHelper.getBitmapAsByteArray(bitmap, true);
            // For a SIGNATURE update, mSignatureVisible is not checked, so calling
            // setSignature(true) after this call does not change what is sent.
            updateControl(mSignatureByteArray, TypeResponse.EnumTypeResponse.SIGNATURE);
            setSignature(true);
            mDelete.setVisibility(View.VISIBLE);
            mDelete.setOnClickListener(onDeleteClickListener);
        }

        @Override
        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

        }
    };

    private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSignature.setVisibility(View.GONE);
            mDelete.setVisibility(View.GONE);
            mGestureView.setVisibility(View.VISIBLE);
            // Stops any clear animation still running before clearing the drawn strokes.
            mGestureView.cancelClearAnimation();
            mGestureView.clear(true);
            // Only the SIGNATURE answer is removed; the BOOLEAN and TEXT answers stay stored.
            deleteResponse(TypeResponse.EnumTypeResponse.SIGNATURE);
            setSignature(false);
        }
    };

    private String mInputValue = null;



    /**
     * Builds the main response and adds companions depending on the type. For example, TEXT "ok"
     * with a signature shown and no button chosen gives three beans in this order: TEXT (update
     * false), SIGNATURE (update true), BOOLEAN null (update false).
     */
    protected void updateControl(Object object, TypeResponse.EnumTypeResponse enumType) {
        ResponseBean responseBean = new ResponseBean(true, enumType, object);
        List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
        responseBeans.add(responseBean);
        // A BOOLEAN or TEXT update carries the current signature bytes. When no signature is
        // shown, the update flag of both beans is set false.
        if (enumType == TypeResponse.EnumTypeResponse.BOOLEAN || enumType == TypeResponse.EnumTypeResponse.TEXT) {
            ResponseBean responseBean2 = new ResponseBean(true, TypeResponse.EnumTypeResponse.SIGNATURE, mSignatureByteArray);
            if (!mSignatureVisible) {
                responseBean2.setUpdateResponse(false);
                responseBean.setUpdateResponse(false);
            }
            responseBeans.add(responseBean2);
        }
        // A SIGNATURE or TEXT update carries the conformity choice. When no choice exists, the
        // update flag of both beans is set false.
        if (enumType == TypeResponse.EnumTypeResponse.SIGNATURE || enumType == TypeResponse.EnumTypeResponse.TEXT) {

            ResponseBean responseBean2 = new ResponseBean(true, TypeResponse.EnumTypeResponse.BOOLEAN, mConformityButton);
            if (mConformityButton == null) {
                responseBean2.setUpdateResponse(false);
                responseBean.setUpdateResponse(false);
            }
            responseBeans.add(responseBean2);
        }
        mListener.onItemSelected(mControlViewBean, this, responseBeans);
    }

    protected void deleteResponse(TypeResponse.EnumTypeResponse enumType) {
        // Built with false as the first argument, where updateControl passes true, and with no
        // value; the listener receives only this bean.
        ResponseBean responseBean = new ResponseBean(false, enumType, null);
        List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
        responseBeans.add(responseBean);
        mListener.onItemSelected(mControlViewBean, this, responseBeans);
    }
}
