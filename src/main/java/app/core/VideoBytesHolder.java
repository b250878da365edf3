package app.core;

import androidx.lifecycle.ViewModel;

/**
 * Hands the video to play from the compose screen to its video player fragment.
 */
public class VideoBytesHolder extends ViewModel {
    public byte[] bytes;
}
