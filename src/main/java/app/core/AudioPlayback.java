/*
 * Holds a single MediaPlayer for the whole app. play releases any current player before it builds
 * a new one, so starting a recording ends the previous one. The playing field records which
 * attachment the player belongs to, which lets isPlayingFor answer per attachment. Completion,
 * failure and stop all end in release, which clears both fields.
 */
package app.core;

import android.media.MediaPlayer;
import android.os.Build;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;

import cm.confide.android.model.AudioAttachment;

/**
 * The one audio player of the app: plays one recording at a time.
 */
public class AudioPlayback {
    public static final AudioPlayback instance = new AudioPlayback();

    private MediaPlayer player;
    private AudioAttachment playing;

    /** Plays the recording from its start; onDone runs when it ends or fails. */
    public void play(AudioAttachment attachment, final Runnable onDone) {
        // Releasing first drops any previous player, and the onDone of the replaced recording is
        // not called here.
        release();
        player = new MediaPlayer();
        playing = attachment;
        try {
            // From Android M the attachment's data source can feed the player directly. Older
            // versions take a path, so they use the attachment's temp file, and a null file fails
            // like any other I/O error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                player.setDataSource(attachment.getDataSource());
            } else {
                File file = attachment.getTempFile();
                if (file == null) {
                    throw new IOException("No cache dir");
                }
                player.setDataSource(file.getPath());
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    release();
                    if (onDone != null) onDone.run();
                }
            });
            // prepare is synchronous, so a bad source throws here and lands in the catch below.
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Crashlytics.logException(e);
            release();
            if (onDone != null) onDone.run();
        }
    }

    public boolean isPlayingFor(AudioAttachment attachment) {
        return player != null && playing == attachment;
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
        }
        release();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = null;
    }
}
