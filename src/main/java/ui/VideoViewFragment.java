package ui;

import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tourmalinelabs.TLFleet.R;

import common.ViewHost;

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
    public void bindViews(ViewHost callbacks, View view) {
        videoView = view.findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(requireContext()));
        videoView.setVideoURI(Uri.parse(requireArguments().getString("videoViewUrl")));
    }
}
