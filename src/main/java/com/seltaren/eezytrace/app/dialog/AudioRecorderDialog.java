package com.seltaren.eezytrace.app.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.media.MediaRecorder;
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
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;

/**
 * <p>This class is used to display the Audio-Recording dialog</p>
 */
@SuppressWarnings("static-access")
public class AudioRecorderDialog extends DialogFragment {

    private static final Logger mLogger = Logger.getLogger(AudioRecorderDialog.class);

    private RelativeLayout mLinearDialog;

    private TextView mMessageText;
    private FrameLayout mCloseButton;
    private FrameLayout mOKButton;
    private ImageView mOKButtonImage;

    private MediaRecorder mRecorder = null;

    private Handler mCustomHandler = new Handler();
    /**
     * Countdown length in seconds before recording starts automatically; ticks are one second
     * apart.
     */
    private long mInitDelay = 5;
    private long mTimeCurrent = mInitDelay;

    private long mTimeRemaining;
    private String mMaxDurationFormat;
    private int mMaxDuration = 0;
    /**
     * -1 means recording time has not started; the first remaining-time tick sets it.
     */
    private long mStartTime = -1;
    private boolean mRecording = false;

    /**
     * Set by the close button path before stopping, and by the first stop, so that a cancel does
     * not report RESULT_OK and onDestroy does not stop and report a second time.
     */
    private boolean mCleanShutdown = false;

    private Runnable updateTimerThread = new Runnable() {
        // Counts down the seconds before the recording starts
        public void run() {
            // Decrements before display: onStart shows 5, then the ticks show 4 down to 0, and
            // recording starts at 0.
            mTimeCurrent = mTimeCurrent - 1;
            mMessageText.setText(getString(R.string.audio_recording_start, mTimeCurrent));
            if (mTimeCurrent == 0) {
                // When time in zero, call startRecording() and do not
                // reschedule the thread
                startRecording();
            } else {
                // Otherwise, reschedule the thread and
                // continue
                mCustomHandler.postDelayed(this, 1000);
            }
        }
    };

    private Runnable updateRemainingTimeThread = new Runnable() {

        public void run() {
            if (mStartTime == -1) {
                mStartTime = SystemClock.uptimeMillis();
            }
            // Calculate the remaining time for recording
            mTimeRemaining = SystemClock.uptimeMillis() - mStartTime;
            // Example: maxDurationAudio 60000 ms with 15000 ms elapsed leaves 45000 ms shown.
            mTimeRemaining = mMaxDuration - mTimeRemaining;

            String durationStr = FormaterHelper.getMinutesFromMilliseconds(getActivity(), mTimeRemaining);
            mMessageText.setText(getString(R.string.audio_recording_ongoing,  mMaxDurationFormat, durationStr));

            // Stops once the remaining time goes below zero; the recorder's own max duration may
            // also trigger stopRecording.
            if (mTimeRemaining < 0) {
                stopRecording();
            } else {
                // Zero delay reposts at once, refreshing the label every looper pass until
                // stopRecording removes it.
                mCustomHandler.postDelayed(this, 0);
            }
        }
    };

    private MediaRecorder.OnInfoListener mRecorderInfoListener = new MediaRecorder.OnInfoListener() {

        public void onInfo(MediaRecorder mr, int what, int extra) {

            // Raised because setMaxDuration was given mMaxDuration; stopping here and from the
            // timer both go through stopRecording.
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {

                Toast.makeText(getActivity(), "Max duration attempts", Toast.LENGTH_SHORT).show();
                stopRecording();

            } else {
                Toast.makeText(getActivity(), "other info : " + what, Toast.LENGTH_SHORT).show();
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
        mLinearDialog = (RelativeLayout) inflater.inflate(R.layout.dialog_audio_recording, container, false);
        mMessageText = (TextView) mLinearDialog.findViewById(R.id.message);

        // The resource value is in milliseconds and sets both the recorder limit and the countdown
        // label.
        mMaxDuration = (this.getResources().getInteger(R.integer.maxDurationAudio));
        mMaxDurationFormat = FormaterHelper.getMinutesFromMilliseconds(getActivity(), mMaxDuration);
        mTimeRemaining = mMaxDuration;

        // Set cancel button
        mCloseButton = (FrameLayout) mLinearDialog.findViewById(R.id.close);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting the flag first keeps stopRecording from reporting RESULT_OK, so the
                // target receives only RESULT_CANCELED.
                mCleanShutdown = true;
                stopRecording();
                mMessageText.setText(getString(R.string.audio_recording_cancel));
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
                AudioRecorderDialog.this.dismiss();
                mCleanShutdown = true;
            }
        });

        // Stop recording button
        mOKButton = (FrameLayout) mLinearDialog.findViewById(R.id.validate);
        mOKButtonImage = (ImageView) mLinearDialog.findViewById(R.id.validate_img);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pressing during the countdown starts at once; startRecording removes the pending
                // countdown tick.
                if (!mRecording) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });


        return mLinearDialog;
    }

    /**
     * <p>This method is called when the Fragment is visible to the user.</p>
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!mRecording && mTimeCurrent > 0) {
            mMessageText.setText(getString(R.string.audio_recording_start, mTimeCurrent));
            // The first tick fires one second after the dialog becomes visible.
            mCustomHandler.removeCallbacks(updateTimerThread);
            mCustomHandler.postDelayed(updateTimerThread, 1000);
        }
    }


    // ---------------- RECORDER ---------------- \\

    private void startRecording() {

        mRecording = true;
        mCustomHandler.removeCallbacks(updateTimerThread);
        mOKButtonImage.setImageResource(R.drawable.stop);

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setMaxDuration(mMaxDuration);
        mRecorder.setOutputFile(FileHelper.getAudioCapturedPath());

        // AAC audio codec
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1); // 1 channel (mono) is good for conserving file size
        // 96000 bits per second AAC, mono, in an MPEG-4 container.
        mRecorder.setAudioEncodingBitRate(96000);

        mRecorder.setOnInfoListener(mRecorderInfoListener);

        try {
            mRecorder.prepare();
        } catch (Exception e) {
            mLogger.error("prepare() failed", new PlatformException(CodeException.STANDARD_EXCEPTION, "prepare() failed", e));
            mRecorder.release();
            mRecorder = null;
            mRecording = false;
            return;
        }

        mRecorder.start();
        mCustomHandler.postDelayed(updateRemainingTimeThread, 0);
    }

    private void stopRecording() {

        mRecording = false;
        mCustomHandler.removeCallbacks(updateTimerThread);
        mCustomHandler.removeCallbacks(updateRemainingTimeThread);

        if(mRecorder != null) {
            try {
                mRecorder.stop();
                mRecorder.release();
            } catch(Exception t) {
                mLogger.error("Stop recorder failed", new PlatformException(
                        CodeException.STANDARD_EXCEPTION,
                        "Stop recorder failed", t));
            }
            mRecorder = null;
        }

        mMessageText.setText(getString(R.string.audio_recording_save));
        // The first stop from a button, the timer or the max duration info reports RESULT_OK
        // to the target; the close button path does not. Every stop dismisses.
        if (!mCleanShutdown) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
        }
        mCleanShutdown = true;
        AudioRecorderDialog.this.dismiss();
    }

    /**
     * <p>This method is called when the Fragment is destroyed.</p>
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any destruction before a stop or close stops the recorder if it is still held.
        // The target gets RESULT_OK from stopRecording followed by RESULT_CANCELED.
        if (!mCleanShutdown) {
            stopRecording();
            mMessageText.setText(getString(R.string.audio_recording_cancel));
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
            AudioRecorderDialog.this.dismiss();
        }
    }
}
