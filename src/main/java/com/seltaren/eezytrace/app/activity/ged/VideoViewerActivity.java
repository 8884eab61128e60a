/*
 * Plays the video named by the "VIDEO" intent extra in a VideoView with a MediaController, or
 * shows a "no video" message when the extra is null or empty. onSaveInstanceState stores the
 * playback position and pauses; onRestoreInstanceState puts that position in the position field.
 * The prepared listener set in initUI then seeks to it, starting playback only from zero. The
 * header bar shows the section, the user and the bell, and the base onCreate builds it after
 * initUI.
 */
package com.seltaren.eezytrace.app.activity.ged;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.utils.EezyTraceFragmentActivity;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;

/**
 * Gestion de la visionneuse vidéo
 */
public class VideoViewerActivity extends EezyTraceFragmentActivity {

    // Composant video
    private VideoView mVideo;
    private MediaController mMediaController;
    private TextView mNoVideoTextView;
    /**
     * Playback position in milliseconds; 0 means a fresh start, and any restored value above 0
     * leaves the video paused after preparation.
     */
    private int position = 0;

    // widget bouton de retour
    private LinearLayout mExitPhotoViewer;

    // clique du bouton retour
    private View.OnClickListener exitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The message is set just before finish closes the viewer.
            mNoVideoTextView.setText(getString(R.string.photo_exit));
            VideoViewerActivity.this.finish();
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_video_viewer;
    }

    /**
     * Configuration du lecteur vidéo à partir du chemin reçu dans l'intent
     */
    @Override
    protected void initUI() throws PlatformException {
        // The view ids must exist in activity_video_viewer, or the casts and the exit listener
        // binding fail inside the base onCreate try block.
        mVideo = (VideoView) findViewById(R.id.videoView);
        // TextView
        mNoVideoTextView = (TextView) findViewById(R.id.noVideo);
        // bouton retour
        mExitPhotoViewer = (LinearLayout) findViewById(R.id.exitVideoViewer);
        mExitPhotoViewer.setOnClickListener(exitListener);
        // configuration du composant video
        Intent intent = getIntent();
        // Without an intent, nothing is configured and the no-video text keeps its layout value.
        if (intent != null) {
            String videoPath = intent.getStringExtra("VIDEO");
            if ((videoPath != null) && !videoPath.isEmpty()) {
                try {
                    // The controller is created once per activity instance and reused if initUI
                    // runs again.
                    if (mMediaController == null) {
                        mMediaController = new MediaController(this);
                    }

                    mMediaController.setAnchorView(mVideo);
                    // Uri.parse does not check the string, so a bad path surfaces only when the
                    // player fails to prepare.
                    Uri video = Uri.parse(videoPath);
                    mVideo.setMediaController(mMediaController);

                    mVideo.setVideoURI(video);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                mVideo.requestFocus();

                mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // For example, a first launch has position 0, so it seeks to 0 and starts;
                        // after a rotation that saved 42000, it seeks to 42000 and pauses until
                        // the user presses play.
                        mVideo.seekTo(position);
                        if (position == 0) {
                            mVideo.start();
                        } else {
                            mVideo.pause();
                        }
                    }
                });
            } else {
                // message d'absence de vidéo
                mNoVideoTextView.setText(R.string.photo_none);
            }
        }
    }

    @Override
    protected void actionOnError() {
        // The base onCreate calls this when initUI or initHeaderBar throws PlatformException, so
        // such a failure closes the viewer.
        this.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The superclass call comes first so that view state is saved, then the position is added
        // under "Position".
        super.onSaveInstanceState(savedInstanceState);

        // Store current position.
        savedInstanceState.putInt("Position", mVideo.getCurrentPosition());
        mVideo.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // If "Position" was never saved, getInt returns 0 and the prepared listener starts
        // playback from the beginning.
        super.onRestoreInstanceState(savedInstanceState);
        // Get saved position.
        position = savedInstanceState.getInt("Position");
        mVideo.seekTo(position);
    }

    @Override
    protected Integer getHeaderBarResourceId() {
        return R.id.headerBarView;
    }

    @Override
    protected void initHeaderBar() throws PlatformException {
        // These locals are filled from the session each time and are not kept as fields.
        Section mSection = SessionApplication.getInstance().getSection();
        if (mSection != null) {
            mHeaderBarView.setTextLabel(mSection.getLabel(), mExitSectionClickedHandler);
        }
        // Utilisateur
        User mUser = SessionApplication.getInstance().getUserLocal();
        // The name becomes a button back to the user list.
        if (mUser != null) {
            mHeaderBarView.setName(mUser.getFirstName(), mUser.getLastName(), mExitUserClickedHandler);
        }

        // Bell
        mHeaderBarView.setBellVisibility(View.VISIBLE, mAlertClickedHandler);
    }

}
