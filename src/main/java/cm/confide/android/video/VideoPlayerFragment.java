/*
 * Writes the video bytes from the activity-scoped VideoBytesHolder to a temporary .mp4 in the
 * cache directory, hands that file's path to a VideoView, and plays it centred on a black frame
 * that fills the screen. Completion sets finished on the activity-scoped VideoPlaybackViewModel,
 * where anything sharing that scope can read it. The temp file lives from onCreateView until
 * onDestroyView deletes it, so each recreated view writes a fresh copy.
 */
package cm.confide.android.video;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.crashlytics.android.Crashlytics;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import app.core.VideoBytesHolder;
import core.VideoPlaybackViewModel;

/**
 * Plays the video in the activity's VideoBytesHolder over the whole screen; when it has played
 * to its end, the activity's VideoPlaybackViewModel says so.
 */
public class VideoPlayerFragment extends Fragment {
    /**
     * Kept between onCreateView and onDestroyView so the copy written here can be deleted when the
     * view goes away.
     */
    private File file;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(requireContext());
        frame.setBackgroundColor(Color.BLACK);
        // A clickable frame takes the touches itself, so taps do not reach views underneath it.
        frame.setClickable(true);
        VideoView video = new VideoView(requireContext());
        frame.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        byte[] bytes = new ViewModelProvider(requireActivity()).get(VideoBytesHolder.class).bytes;
        final VideoPlaybackViewModel playback = new ViewModelProvider(requireActivity()).get(VideoPlaybackViewModel.class);
        // Without bytes, the black frame is shown empty, nothing plays and finished is never set.
        if (bytes != null) {
            try {
                // createTempFile inserts a unique part between "video" and ".mp4", so two views
                // never share a file.
                file = File.createTempFile("video", ".mp4", requireContext().getCacheDir());
                Files.write(bytes, file);
                video.setVideoPath(file.getPath());
                video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Only sets the flag; nothing here clears it.
                        playback.finished = true;
                    }
                });
                video.start();
            } catch (IOException e) {
                // A failed write is logged and the empty frame is still returned.
                Crashlytics.logException(e);
            }
        }
        return frame;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // file stays null when there were no bytes or createTempFile failed. Resetting it
        // afterwards means a later call has nothing to delete.
        if (file != null) {
            file.delete();
            file = null;
        }
    }
}
