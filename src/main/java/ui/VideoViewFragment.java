/*
 * Plays the video named by the "videoViewUrl" argument. setUpView finds the VideoView, attaches a
 * MediaController for the controls and sets the URI; videoView is public so other code can reach
 * the player.
 */
package ui;

import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tourmalinelabs.TLFleet.R;

import app.fleet.ServiceRegistry;

/**
 * A video from its "videoViewUrl" argument, played from its controls when tapped.
 */
public class VideoViewFragment extends BaseFragment {

    public VideoView videoView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_view;
    }

    @Override
    public void setUpView(ServiceRegistry services, View view) {
        videoView = view.findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(requireContext()));
        // Uri.parse doesn't check the text, so a bad address only shows up when playback fails.
        videoView.setVideoURI(Uri.parse(requireArguments().getString("videoViewUrl")));
    }
}
