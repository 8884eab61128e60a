/*
 * Plays one video from a URL string, which newInstance stores in the fragment arguments, using a
 * VideoView with a MediaController. The playback position is saved in onSaveInstanceState and read
 * back in onViewCreated. A fresh view plays from the start, while a restored one seeks to the
 * saved point and stays paused. The exit control removes the fragment tagged "video_fragment" from
 * the activity's fragment manager, so the fragment must be added under that tag.
 */
package com.seltaren.eezytrace.app.fragment.ged;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.seltaren.eezytrace.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VideoViewerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoViewerFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";

    /**
     * Kept from onCreateView so onViewCreated can look up the child views in it.
     */
    private View mRootView;

    /**
     * Stays null without arguments; a null or empty value shows the no-video text instead of
     * playing.
     */
    private String mVideo_url;

    private VideoView mVideo;
    private TextView mNoVideoTextView;
    private LinearLayout mExitPhotoViewer;
    private MediaController mMediaController;

    /**
     * Playback position in milliseconds; 0 means play from the start, any other value means seek
     * there and stay paused.
     */
    private int position = 0;

    private View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mNoVideoTextView.setText(getString(R.string.photo_exit));

            getActivity().getFragmentManager().beginTransaction()
                    .remove(getActivity().getFragmentManager().findFragmentByTag("video_fragment")).commit();
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param video_url the url of vidéo will be displayed
     * @return A new instance of fragment VideoViewerFragment.
     */
    public static VideoViewerFragment newInstance(String video_url) {
        VideoViewerFragment fragment = new VideoViewerFragment();
        Bundle args = new Bundle();
        // The URL is kept in the arguments so it is still there when the system recreates the
        // fragment through the empty constructor.
        args.putString(ARG_PARAM1, video_url);
        fragment.setArguments(args);
        return fragment;
    }

    public VideoViewerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mVideo_url = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.activity_video_viewer, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mVideo = (VideoView) mRootView.findViewById(R.id.videoView);
        mNoVideoTextView = (TextView) mRootView.findViewById(R.id.noVideo);
        mExitPhotoViewer = (LinearLayout) mRootView.findViewById(R.id.exitVideoViewer);

        // Reads the value that onSaveInstanceState wrote under the same "Position" key.
        if(savedInstanceState != null)
            position = savedInstanceState.getInt("Position");
        mVideo.seekTo(position);

        mExitPhotoViewer.setOnClickListener(exitListener);

        if (mVideo_url ==null || mVideo_url.isEmpty()){
            mNoVideoTextView.setText(R.string.photo_none);
        }else {
            try {
                // The controller is created once per instance and reused if onViewCreated runs
                // again.
                if (mMediaController == null) {
                    // create an object of media controller class
                    mMediaController = new MediaController(getActivity());
                }
                mMediaController.setAnchorView(mVideo);

                Uri video = Uri.parse(mVideo_url);
                mVideo.setMediaController(mMediaController);
                mVideo.setVideoURI(video);

            }catch (Exception e){
                e.printStackTrace();
            }
            mVideo.requestFocus();
            mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Resume at the saved position, playing only from the start
                public void onPrepared(MediaPlayer mp) {
                    mVideo.seekTo(position);

                    if (position == 0) {
                        mVideo.start();
                    } else {
                        mVideo.pause();
                    }
                }
            });
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the current position in milliseconds under the key read in onViewCreated, then
        // pauses playback.
        savedInstanceState.putInt("Position", mVideo.getCurrentPosition());
        mVideo.pause();
    }
}
