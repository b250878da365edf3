package core;

import androidx.lifecycle.ViewModel;

/**
 * Whether the video player played its video to the end (a viewed video's message may close).
 */
public class VideoPlaybackViewModel extends ViewModel {
    public boolean finished;
}
