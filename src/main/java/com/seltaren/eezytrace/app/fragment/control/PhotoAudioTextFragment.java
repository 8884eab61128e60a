/*
 * Shows a control's photo, audio and text answers in a grid, lets the user add, open or delete
 * them, and keeps a result bar with the count of each kind. The add buttons start the text editor
 * fragment, a camera or webcam screen, or the audio recorder dialog. A recorder result comes back
 * through onActivityResult, which reads the clip and passes it to the listener through
 * updateControl. After each change, refreshView reloads the control from the database and rebuilds
 * the grid. Tapping or long-pressing a grid item stores its bean in mResponse, which
 * deleteResponse later reads, so a selection must come before any deletion.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.dialog.AudioPlayerDialog;
import com.seltaren.eezytrace.app.dialog.AudioRecorderDialog;
import com.seltaren.eezytrace.app.fragment.AddTextFragment;
import com.seltaren.eezytrace.app.fragment.EezyTraceRecordMainFragment;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.ImageLoaderHelper;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoAudioTextFragment extends EezyTraceFragment {
    private static final Logger mLogger = Logger.getLogger(PhotoAudioTextFragment.class);

    /**
     * Shows how many answers exist against the hard maximum, such as "4/21".
     */
    private TextView mMediasNumber;

    private FrameLayout mPhotoButton;
    private FrameLayout mAudioButton;
    private FrameLayout mTextButton;
    private GridLayout mGridLayout;

    private RelativeLayout mTextResultLayout;
    private TextView mAddedPhotos;
    private TextView mAddedAudio;
    private TextView mAddedText;

    /**
     * The grid starts with 12 cells, grows by 6 each time it is exactly full, and never passes 21.
     * The 21 limit also blocks new answers in the add listener.
     */
    private static final int mInitResponses = 12;
    private static final int mMaxResponses = 21;
    private static final int mAddResponses = 6;

    /**
     * Current grid capacity. It is reset to 12 by refreshView and raised by refreshGridLayout.
     */
    private int mNbResponses = mInitResponses;
    /**
     * These three counts are zeroed and recounted on every refreshGridLayout pass and feed the
     * result bar.
     */
    private int mCountPhotoAdded = 0;
    private int mCountAudioAdded = 0;
    private int mCountTextAdded = 0;
    /**
     * Answer picked by the last tap or long press, and the one that deleteResponse removes.
     */
    private ControlResponseViewBean mResponse;

    /**
     * Static, so it is shared by every instance of this fragment rather than kept per control.
     */
    private static int mRequestCode;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_photo_audio_text;
    }

    @Override
    protected boolean hideResultLayout() {
        return true;
    }

    @Override
    protected void initOnCreateView() {
        // View references cached here are used later without null checks by setResultTextWithState
        // and the listeners.
        mPhotoButton = (FrameLayout)(mRootView.findViewById(R.id.addPhoto));
        mAudioButton = (FrameLayout)(mRootView.findViewById(R.id.addAudio));
        mTextButton = (FrameLayout)(mRootView.findViewById(R.id.addText));
        mGridLayout = (GridLayout)(mRootView.findViewById(R.id.addedElements));

        mTextResultLayout = (RelativeLayout)(mRootView.findViewById(R.id.resultLayout));

        mAddedPhotos = (TextView)(mRootView.findViewById(R.id.addedPhotos));
        mAddedAudio = (TextView)(mRootView.findViewById(R.id.addedAudios));
        mAddedText = (TextView)(mRootView.findViewById(R.id.addedText));
        mMediasNumber = (TextView)(mRootView.findViewById(R.id.medias_number));
    }

    @Override
    protected void initOnActivityCreated() {
        // Add listeners are attached only while the record is neither finished nor being
        // finalized. Otherwise tapping the add buttons does nothing.
        if((mRecordViewBean != null)
                && !mRecordViewBean.isFinished()
                && !mRecordViewBean.isBeingFinalized()) {

            mPhotoButton.setOnClickListener(mAddButtonClickListener);
            mAudioButton.setOnClickListener(mAddButtonClickListener);
            mTextButton.setOnClickListener(mAddButtonClickListener);
        }

        // reload control from database
        try {
            // Reloading makes the responses list match the stored control. If the lookup fails,
            // the error is logged and the bean keeps its earlier content.
            final Control control = ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet());
            mControlViewBean.fill(control);
        } catch (PlatformException e) {
            mLogger.error("Error during search user", e);
        }

        if((getActivity() != null) && !getActivity().isFinishing()) {
            ((ProcessusActivity)(getActivity())).setResultTextWithState(getString(R.string.title_result), false);
        }

        showDescriptionText();
        // refreshGridLayout only appends views, so the grid is cleared first to avoid showing
        // items twice.
        mGridLayout.removeAllViews();
        refreshGridLayout();
    }

    @Override
    protected String getTitleFragment() {
        return mControlViewBean.getTypeControl().getName();
    }

    @Override
    protected String getSubtitleFragment() throws PlatformException {
        // A blank or whitespace-only subtitle such as "  " gives null, the same as a missing type
        // or subtitle.
        if((mControlViewBean == null) || (mControlViewBean.getTypeControl() == null) ||
                mControlViewBean.getTypeControl().getSubtitle() == null ||
                mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty()) {
            return null;
        }

        return mControlViewBean.getTypeControl().getSubtitle();
    }

    @Override
    protected boolean showFooterBar() {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // on camera update

    public void refreshViewAfterCameraUpdate() {
        // Reloads the control after the camera screen added photos, then notifies the listener
        // with no response list.
        refreshView();
        mListener.onItemSelected(mControlViewBean, this, null);
    }

    /**
     * Refreshes mControlViewBean in place from the database. A lookup failure is only logged, so
     * the view may show stale data.
     */
    private void refreshControl() {
        try {
            final Control control = ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet());
            mControlViewBean.fill(control);
        } catch (DatabaseException e) {
            mLogger.error("Error during search control", e);
        }
    }

    /**
     * Request codes must match those given to setTargetFragment: REQUESTCODE_AUDIO_ADD is the
     * recorder, REQUESTCODE_AUDIO_MODIFY is the player. Result code RESULTCODE_DELETE_RESPONSE
     * from the player means the shown answer was deleted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // REQUESTCODE_AUDIO_ADD: audio recorder, REQUESTCODE_AUDIO_MODIFY: audio player
            if(requestCode == Constants.REQUESTCODE_AUDIO_ADD && resultCode == Activity.RESULT_OK) {
                // Both dialogs share the single capture file returned by FileHelper, so each
                // branch below removes it once it is no longer needed.
                final File audioCaptured = FileHelper.getAudioCaptured();
                if(audioCaptured.exists()){
                    // The MediaPlayer is only used to read the clip length in milliseconds. The
                    // finally block releases it even if prepare throws.
                    final MediaPlayer mp = new MediaPlayer();
                    final long duration;
                    try {
                        mp.setDataSource(audioCaptured.getAbsolutePath());
                        mp.prepare();
                        duration = mp.getDuration();
                    } finally {
                        mp.release();
                    }
                    // The listener receives the duration as a float under "duration" and the raw
                    // bytes under "datas". For example, a 3.5 s clip gives 3500.0f.
                    final Map values = new HashMap<String, Object>();
                    values.put("duration", (float) duration);
                    values.put("datas", Files.toByteArray(audioCaptured));
                    // A null ControlResponse marks this as a new answer rather than an edit.
                    updateControl(values, TypeResponse.EnumTypeResponse.AUDIO, null);
                    // The capture file is deleted only after its bytes were copied. If
                    // updateControl throws, the catch below logs the error and the file stays.
                    audioCaptured.delete();
                }
            } else if((requestCode == Constants.REQUESTCODE_AUDIO_ADD || requestCode == Constants.REQUESTCODE_AUDIO_MODIFY) && resultCode == Activity.RESULT_CANCELED) {
                final File audioCaptured = FileHelper.getAudioCaptured();
                if(audioCaptured.exists()){
                    audioCaptured.delete();
                }
            } else if(requestCode == Constants.REQUESTCODE_AUDIO_MODIFY && resultCode == Constants.RESULTCODE_DELETE_RESPONSE) {
                // audio response deleted from the player
                final File audioCaptured = FileHelper.getAudioCaptured();
                if(audioCaptured.exists()){
                    audioCaptured.delete();
                }
                // Removes the answer held in mResponse, which the tap listener set when it opened
                // the player.
                deleteResponse();
                refreshView();
            }
        } catch (PlatformException e) {
            mLogger.error(getActivity(), "Error during add element.", e);
        } catch (IOException e) {
            // The IOException is wrapped so the logger gets a PlatformException with the IO_ERROR
            // code.
            mLogger.error(getActivity(), "Error during add element.", new PlatformException(CodeException.IO_ERROR, "Error during add element.", e));
        }
    }

    private void showDescriptionText() {
    }

    /**
     * Rebuilds the grid cells and the counts from mControlViewBean's responses. Callers must clear
     * the grid first because this method only appends.
     */
    public void refreshGridLayout() {
        int nbElt = 0;
        mCountAudioAdded = 0;
        mCountPhotoAdded = 0;
        mCountTextAdded = 0;

        if ((mControlViewBean != null) && (mControlViewBean.getResponses() != null) &&
                !mControlViewBean.getResponses().isEmpty() &&
                (getActivity() != null) && !getActivity().isFinishing()) {
            for(final ControlResponseViewBean response : mControlViewBean.getResponses()) {
                View aResp = null;
                // Answer kinds are matched by type id, and a response of any other type gets no
                // cell.
                if(response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.TEXT.getId()) {
                    aResp = mInflater.inflate(R.layout.fragment_item_text, mGridLayout, false);
                    ((TextView)aResp).setText(response.getTextResponse());
                    mCountTextAdded++;
                } else if(response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.PHOTO.getId()) {
                    aResp = mInflater.inflate(R.layout.fragment_item_photo, mGridLayout, false);
                    final ImageView imgView = (ImageView) aResp;
                    // A photo answer without a file still gets an empty image cell, but it is not
                    // added to the photo count.
                    if (response.getFile() != null) {
                        final File aFile = FileHelper.getDataFile(response.getFile().getPath());
                        ImageLoaderHelper.getInstance().loadImage(getActivity(), imgView, aFile.getAbsolutePath(), null);
                        mCountPhotoAdded++;
                    }
                } else if(response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.AUDIO.getId()) {
                    aResp = mInflater.inflate(R.layout.fragment_item_audio, mGridLayout, false);
                    // For audio answers, getNumResponse holds the clip length in milliseconds, as
                    // stored by onActivityResult.
                    final String value = FormaterHelper.getMinutesFromMilliseconds(getActivity(), (response.getNumResponse().longValue()));
                    ((TextView)aResp.findViewById(R.id.audioTime)).setText(value);
                    mCountAudioAdded++;
                }

                // nbElt counts every response, including ones of unknown type that produced no
                // cell.
                if (aResp != null) {
                    aResp.setTag(response);
                    aResp.setOnClickListener(mModifyClickListener);
                    // Tapping always opens the answer, but long-press deletion is offered only
                    // while the record is editable.
                    if((mRecordViewBean != null)
                            && !mRecordViewBean.isFinished()
                            && !mRecordViewBean.isBeingFinalized()) {
                        aResp.setOnLongClickListener(mDeleteLongClickListener);
                    }
                    mGridLayout.addView(aResp);
                }

                nbElt++;
            }
        }

        // Growth example: 12 answers at capacity 12 raise capacity to 18. At 18 answers, 18 + 6 =
        // 24 exceeds 21, so capacity stays at 18.
        if (nbElt == mNbResponses
                && (mNbResponses + mAddResponses <= mMaxResponses)) {
            mNbResponses += mAddResponses;
        }

        // Placeholders are added only when there are fewer than 12 answers and fewer than 6 cells
        // so far. For example, 4 answers leave 4 cells, and 8 empty cells fill the grid to 12.
        // With 7 answers there are already 7 cells, so none are added.
        if((mInitResponses - nbElt > 0) && mGridLayout != null && mGridLayout.getChildCount() < mAddResponses) {
            for (int i = nbElt; i < mNbResponses; i++) {
                mInflater.inflate(R.layout.fragment_item_empty, mGridLayout);
            }
        }

        if(mMediasNumber != null)
            mMediasNumber.setText(nbElt + "/" + mMaxResponses);

        // The result bar is marked selected as soon as any answer of a known kind was counted.
        setResultTextWithState(mCountPhotoAdded, mCountTextAdded, mCountAudioAdded,
                (mCountAudioAdded > 0 || mCountPhotoAdded > 0 || mCountTextAdded > 0));
    }

    /**
     * Wraps the value in a single ResponseBean flagged true, with ctrlResponse null for new
     * answers, and hands it to the listener. It then reloads the control so the grid shows what
     * was stored.
     */
    protected void updateControl(final Object object,
                                 final TypeResponse.EnumTypeResponse enumType,
                                 final ControlResponse ctrlResponse) throws PlatformException {
        final ResponseBean responseBean = new ResponseBean(true, enumType, object);
        final List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
        responseBeans.add(responseBean);
        responseBean.setControlResponse(ctrlResponse);
        mListener.onItemSelected(mControlViewBean, this, responseBeans);
        refreshView();
    }

    /**
     * Requires mResponse to be set. The ControlResponse is built before the bean is removed from
     * the list, and only then is it deleted through ControlHelper.
     */
    protected void deleteResponse() {
        try {
            ControlResponse controlResponse = mResponse.create();
            mControlViewBean.getResponses().remove(mResponse);
            ControlHelper.deleteResponse(controlResponse);
            // When the last answer is gone, the control goes back to ONGOING with no end date and
            // no user, and it is saved so the stored state matches the empty list.
            if(mControlViewBean.getResponses().isEmpty()) {
                mControlViewBean.setEndDate(null);
                final ControlState state = ControlStateDAO.getInstance().findById(EnumControlState.ONGOING.getId());
                mControlViewBean.setState(state);
                mControlViewBean.setUser(null);
                ControlDAO.getInstance().createOrUpdate(mControlViewBean.create());
            }
        } catch (PlatformException e) {
            // Failures are logged and not rethrown, so callers still refresh the view afterwards.
            mLogger.error(getActivity(), "error during validation temperature", e);
        }
    }

    /**
     * Called by the text editor after a save, with the beans it produced.
     */
    public void refreshViewAfterTextAddedOrModified(List<ResponseBean> responseBeans) {
        mListener.onItemSelected(mControlViewBean, this, responseBeans);
        refreshView();
    }

    /**
     * Order matters: reload the data, reset capacity to 12 so growth is recomputed from scratch,
     * clear the old cells, and rebuild.
     */
    private void refreshView() {
        refreshControl();
        mNbResponses = mInitResponses;
        mGridLayout.removeAllViews();
        refreshGridLayout();
    }

    /**
     * Notifies the listener with no response list and rebuilds the view from the database.
     */
    public void refreshViewAfterTextDeleted() {
        mListener.onItemSelected(mControlViewBean, this, null);
        refreshView();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // private

    private View.OnClickListener mAddButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // At 21 or more answers, an alert is shown and nothing is added. With no responses
            // list, adding is always allowed.
            int limitResponse = mControlViewBean.getResponses() != null ? mControlViewBean.getResponses().size() : 0;
            if(mControlViewBean.getResponses() != null && limitResponse >= mMaxResponses) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.max_response_title);
                builder.setMessage(R.string.max_response_alert);

                builder.setPositiveButton(R.string.dialog_button_close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog aDialog = builder.create();
                aDialog.show();
            } else {
                // Each add button's view tag chooses the action, compared case-insensitively to
                // "text", "photo" or "audio".
                final String tag = v.getTag().toString();
                if(tag.equalsIgnoreCase("text")) {
                    // The tab tag is recorded before leaving so the activity can return to this
                    // control's tab. onDestroy clears it.
                    mRequestCode = Constants.REQUESTCODE_TEXT_ADD;
                    ((ProcessusActivity) getActivity()).setCurrentTabToDisplayTag(ControlHelper.getTabTag(mControlViewBean));

                    // When the main container holds the record main fragment, the editor replaces
                    // the external container without a back-stack entry. Otherwise the transaction
                    // is added to the back stack. Empty text with a null answer id opens the
                    // editor for a new text.
                    Fragment f = getFragmentManager().findFragmentById(R.id.frame_main_container);
                    if (f instanceof EezyTraceRecordMainFragment) {
                        getActivity().getFragmentManager().beginTransaction().replace(R.id.extern_view_container, AddTextFragment.newInstance("", null, mControlViewBean.getIdOnTablet()), "add_text_fragment").commitAllowingStateLoss();
                    } else {
                        getActivity().getFragmentManager().beginTransaction().replace(R.id.extern_view_container, AddTextFragment.newInstance("", null, mControlViewBean.getIdOnTablet()), "add_text_fragment").addToBackStack(null).commitAllowingStateLoss();
                    }
                } else if(tag.equalsIgnoreCase("photo")) {
                    ((ProcessusActivity)getActivity()).setCurrentTabToDisplayTag(ControlHelper.getTabTag(mControlViewBean));

                    // Whether the camera or the webcam route is used depends on
                    // UIHelper.isBigScreen.
                    mRequestCode = Constants.REQUESTCODE_CAMERA_MULTIPLE;
                    if(!UIHelper.isBigScreen(getActivity()))
                        IntentHelper.getCameraMultipleControlUpdateIntent(getActivity(), mControlViewBean.getIdOnTablet());
                    else
                        IntentHelper.getWebcamMultipleControlUpdateIntent(getActivity(), mControlViewBean.getIdOnTablet());

                } else if(tag.equalsIgnoreCase("audio")) {
                    mRequestCode = Constants.REQUESTCODE_AUDIO_ADD;
                    final AudioRecorderDialog dialog = new AudioRecorderDialog();
                    // Request code REQUESTCODE_AUDIO_ADD routes the recorder result to the matching
                    // branch of onActivityResult.
                    dialog.setTargetFragment(PhotoAudioTextFragment.this, Constants.REQUESTCODE_AUDIO_ADD);
                    dialog.show(getFragmentManager(), "audio");
                }
            }
        }
    };

    private View.OnClickListener mModifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // The tapped bean is kept so a later delete result from the audio player can remove
            // it.
            mResponse = (ControlResponseViewBean)v.getTag();
            if(mResponse.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.TEXT.getId()){
                ((ProcessusActivity)getActivity()).setCurrentTabToDisplayTag(ControlHelper.getTabTag(mControlViewBean));

                Fragment f = getFragmentManager().findFragmentById(R.id.frame_main_container);
                if (f instanceof EezyTraceRecordMainFragment) {
                    getActivity().getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.extern_view_container, AddTextFragment.newInstance(mResponse.getTextResponse(), mResponse.getIdOnTablet(), mControlViewBean.getIdOnTablet()), "add_text_fragment")
                            .commitAllowingStateLoss();
                } else {
                    getActivity().getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.extern_view_container, AddTextFragment.newInstance(mResponse.getTextResponse(), mResponse.getIdOnTablet(), mControlViewBean.getIdOnTablet()), "add_text_fragment")
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }

            } else if(mResponse.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.PHOTO.getId()){
                ((ProcessusActivity)getActivity()).setCurrentTabToDisplayTag(ControlHelper.getTabTag(mControlViewBean));

                // The photo viewer opens only when the answer has a file. Otherwise a toast is
                // shown.
                if(mResponse.getFile() != null)
                    IntentHelper.getPhotoViewerControlIntent(getActivity(),
                            mRecordViewBean.getIdOnTablet(),
                            mControlViewBean.getIdOnTablet(),
                            mResponse.getIdOnTablet(),
                            false);
                else
                    Toast.makeText(getActivity(), "File not exists", Toast.LENGTH_LONG).show();

            } else if(mResponse.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.AUDIO.getId()){
                final AudioPlayerDialog dialog = new AudioPlayerDialog();
                // Request code REQUESTCODE_AUDIO_MODIFY is the player. It may return result code
                // RESULTCODE_DELETE_RESPONSE to delete the answer.
                dialog.setTargetFragment(PhotoAudioTextFragment.this, Constants.REQUESTCODE_AUDIO_MODIFY);
                dialog.show(getFragmentManager(), "audio");
            }
        }
    };

    private View.OnLongClickListener mDeleteLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            // The pressed bean is stored before the dialog opens. Validate deletes it and rebuilds
            // the grid, while cancel clears the selection.
            mResponse = (ControlResponseViewBean)v.getTag();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.delete_response_title);
            builder.setMessage(R.string.delete_response_alert);

            builder.setPositiveButton(R.string.dialog_button_validate,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteResponse();
                            dialog.dismiss();
                            refreshView();
                        }
                    });

            builder.setNegativeButton(R.string.dialog_button_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mResponse = null;
                            dialog.dismiss();
                        }
                    });

            AlertDialog aDialog = builder.create();
            aDialog.show();
            // Returning true consumes the long press, so the tap listener does not also fire.
            return true;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ProcessusActivity)getActivity()).setCurrentTabToDisplayTag(null);
    }

    /**
     * Updates the mandatory marker and the result bar. The bar is always made visible, its
     * selected state reflects the flag, and it is left neither activated nor enabled.
     */
    public void setResultTextWithState(int photoAdded, int textAdded, int audioAdded, boolean selected) {
        if(mControlViewBean != null && mControlViewBean.getTypeControl() != null
                && mControlViewBean.getTypeControl().isMandatory())
        {
            // For a mandatory control type, the marker is shown and tapping it shows a toast.
            // Otherwise the marker is hidden if the layout contains it.
            mRootView.findViewById(R.id.mandatoryTitle).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.mandatoryTitle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.mandatory_yes), Toast.LENGTH_SHORT).show();
                }
            });
        } else if(mRootView.findViewById(R.id.mandatoryTitle) != null) {
            mRootView.findViewById(R.id.mandatoryTitle).setVisibility(View.GONE);
        }

        mTextResultLayout.setVisibility(View.VISIBLE);

        mAddedPhotos.setText(String.valueOf(photoAdded));
        mAddedAudio.setText(String.valueOf(audioAdded));
        mAddedText.setText(String.valueOf(textAdded));

        mTextResultLayout.setSelected(selected);
        mTextResultLayout.setActivated(false);
        mTextResultLayout.setEnabled(false);
    }
}
