/*
 * Plays back the captured audio file in a dialog with close, play/pause and, for an unfinished
 * session record, delete buttons, and reports the choice to the target fragment through
 * onActivityResult. startPlaying creates and prepares a new MediaPlayer and posts a runnable on
 * the main-thread Handler that keeps rewriting the elapsed-time text. The OK button then pauses or
 * resumes that same player, and stopPlaying releases it and clears all playback state. The button
 * handler and the runnable share mPlaying, mCurrentPosition and mStartTime. stopPlaying runs on
 * close, delete, completion, prepare failure and view destruction.
 */
package com.seltaren.eezytrace.app.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;

import java.io.IOException;

/**
 * <p>This class is used to display the Audio-Playing dialog</p>
 */
public class AudioPlayerDialog extends DialogFragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final Logger mLogger = Logger.getLogger(AudioPlayerDialog.class);

    private RelativeLayout mLinearDialog;

    private TextView mMessageText;
    private FrameLayout mCloseButton;
    private FrameLayout mOKButton;
    private ImageView mOKButtonImage;
    private FrameLayout mDeleteButton;

    /**
     * Null until startPlaying and again after stopPlaying. The OK button dereferences it only
     * while mPlaying is true, and startPlaying creates it right after setting that flag.
     */
    private MediaPlayer mPlayer = null;

    private String mDurationFormat;
    private int mDuration;

    private Handler mHandler = new Handler();
    /**
     * Uptime when playback last started or resumed; the runnable measures elapsed time from this
     * point.
     */
    private long mStartTime;
    private long mTimeRemaining = 0;

    /**
     * True from startPlaying until stopPlaying. A paused player still counts as playing, which is
     * why the OK button asks the player itself whether it is playing.
     */
    private boolean mPlaying = false;

    /**
     * Playback position saved at the last pause and added back by the runnable after a resume;
     * stopPlaying resets it to 0.
     */
    private long mCurrentPosition = 0;

    private Runnable mUpdateRemainingTimeThread = new Runnable() {

        public void run() {
            // The shown time is the saved position plus the time since the last start or resume.
            // For example, pausing at 4000 ms and resuming 1500 ms ago gives 5500 ms.
            mTimeRemaining = mCurrentPosition + (SystemClock.uptimeMillis() - mStartTime);

            String durationStr = FormaterHelper.getMinutesFromMilliseconds(getActivity(), mTimeRemaining);
            mMessageText.setText(getString(R.string.audio_playing_ongoing,  durationStr, mDurationFormat));

            if (mTimeRemaining <= 0) {
                stopPlaying();
            } else {
                // A zero delay reposts the runnable for the next pass of the main looper, so the
                // text keeps refreshing until its callbacks are removed.
                mHandler.postDelayed(this, 0);
            }
        }
    };

    // ---------------- LIFECYCLE ---------------- \\

    /**
     * <p>This method is called when fragment created UI view</p>
     * @param inflater  LayoutInflater object.
     * @param container The ViewGroup object.
     * @param savedInstanceState The Bundle object.
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Hide title
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setCanceledOnTouchOutside(false);

        // Initialize view
        mLinearDialog = (RelativeLayout) inflater.inflate(R.layout.dialog_audio_playing, container, false);
        mMessageText = (TextView) mLinearDialog.findViewById(R.id.message);

        // Set cancel button
        mCloseButton = (FrameLayout) mLinearDialog.findViewById(R.id.close);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopPlaying();
                // Reports RESULT_CANCELED with the activity's intent. getTargetFragment() is
                // dereferenced directly, so the dialog relies on a target fragment having been
                // set.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
                AudioPlayerDialog.this.dismiss();
            }
        });

        // Stop playing button
        mOKButton = (FrameLayout) mLinearDialog.findViewById(R.id.validate);
        mOKButtonImage = (ImageView) mLinearDialog.findViewById(R.id.validate_img);

        mOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The first press, or any press after a stop, builds a new player and plays from
                // the beginning.
                if (!mPlaying) {
                    startPlaying();
                } else 	if (mPlayer.isPlaying() && mPlayer.getCurrentPosition() < mPlayer.getDuration()) {
                    mOKButtonImage.setImageResource(R.drawable.play);
                    mPlayer.pause();
                    mCurrentPosition =  mPlayer.getCurrentPosition();
                    mHandler.removeCallbacks(mUpdateRemainingTimeThread);
                } else if (!mPlayer.isPlaying() && mPlayer.getCurrentPosition() < mPlayer.getDuration()) {
                    mOKButtonImage.setImageResource(R.drawable.pause);
                    mPlayer.start();
                    mStartTime = SystemClock.uptimeMillis();
                    mHandler.postDelayed(mUpdateRemainingTimeThread, 0);
                } else {
                    // Reached when the position is no longer below the duration; this ends
                    // playback the same way completion does.
                    stopPlaying();
                }


            }
        });

        // Delete button
        try {
            RecordViewBean record = RecordHelper.getRecordWithSession(true);
            mDeleteButton = (FrameLayout) mLinearDialog.findViewById(R.id.delete);

            // Delete is offered only for an existing session record that is not finished;
            // otherwise the button is hidden.
            if (record != null && !record.isFinished()) {
                mDeleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        stopPlaying();
                        // RESULTCODE_DELETE_RESPONSE is a custom code, distinct from RESULT_OK and
                        // RESULT_CANCELED.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Constants.RESULTCODE_DELETE_RESPONSE, getActivity().getIntent());
                        AudioPlayerDialog.this.dismiss();
                    }
                });
            } else {
                mDeleteButton.setVisibility(View.GONE);
            }
        } catch(PlatformException e) {
            // If the record lookup fails, the error is logged and the dialog closes instead of
            // being shown.
            mLogger.error(getActivity(), getString(R.string.error_global), e);
            this.dismiss();
        }

        return mLinearDialog;
    }

    @Override
    public void onDestroyView() {
        // Releases the player and removes pending callbacks before the views that the runnable and
        // stopPlaying write to are destroyed.
        stopPlaying();
        super.onDestroyView();
    }

    // ---------------- PLAYER ---------------- \\

    @SuppressWarnings("static-access")
    private void startPlaying() {

        // Set before the player exists, so the failure path through stopPlaying resets the flag
        // along with the button image.
        mPlaying = true;
        mOKButtonImage.setImageResource(R.drawable.pause);

        mPlayer = new MediaPlayer();
        try {
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setDataSource(FileHelper.getAudioCapturedPath());
            // prepare() blocks, so the duration is valid on the next line and onPrepared has
            // nothing to do.
            mPlayer.prepare();
            mDuration = mPlayer.getDuration();
            mDurationFormat = FormaterHelper.getMinutesFromMilliseconds(getActivity(), mDuration);

            // The start time is taken and the runnable posted just before start(), so the first
            // update shows about zero elapsed.
            mStartTime = SystemClock.uptimeMillis();
            mHandler.postDelayed(mUpdateRemainingTimeThread, 0);

            mPlayer.start();
        } catch (IOException e) {
            mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION, "prepare() failed", e));
            // Released and nulled here, so stopPlaying skips stop() on a player that never
            // prepared.
            mPlayer.release();
            mPlayer = null;
            stopPlaying();
        }
    }

    private void stopPlaying() {

        mPlaying = false;
        // Clearing the position makes the next OK press start from the beginning rather than
        // resume.
        mCurrentPosition = 0;
        mOKButtonImage.setImageResource(R.drawable.play);

        mHandler.removeCallbacks(mUpdateRemainingTimeThread);

        if (mPlayer != null) {
            // stop() and release() can throw on a player in an unexpected state. The failure is
            // logged and the reference is dropped anyway, so the next start builds a fresh player.
            try {
                mPlayer.stop();
                mPlayer.release();
            }
            catch (Exception t) {
                mLogger.error("Stop player failed", new PlatformException(CodeException.STANDARD_EXCEPTION, "Stop player failed", t));
            }
            mPlayer = null;
        }
    }

    /**
     * <p>Called when the media file is ready for playback.
     * @param mp the MediaPlayer that is ready for playback.</p>
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    /**
     * <p>Called when the end of a media source has been reached during playback.
     * @param mp the MediaPlayer that reached the end of the file.</p>
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reaching the end of the media resets the button to play and releases the player, the
        // same as a manual stop.
        stopPlaying();
    }
}
