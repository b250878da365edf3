/*
 * Drives one hold-to-record gesture. onSlideStart checks the microphone permission, lets the
 * listener react, then records AAC into a temporary .m4a in the cache directory. onSlideEnd stops
 * and releases the recorder, reads the file into an AudioAttachment unless the recording was
 * cancelled, deletes the file and hands the attachment, or null, to the listener. The recording
 * flag ties the two together, so an end with no recording started does nothing.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import cm.confide.android.model.AudioAttachment;
import cm.confide.android.views.widget.SliderLinearLayout;

/**
 * Records audio while the record button is held in its slider: press to start, release to keep the
 * recording, slide it past the threshold to throw it away. Asks for the microphone first
 * (request code 11).
 */
public class SlideController implements SliderLinearLayout.OnSlideActionListener {
    public static final int RECORD_AUDIO_REQUEST = 11;

    private final Activity activity;
    private final Listener listener;
    private MediaRecorder recorder;
    private File file;
    private boolean recording;

    public SlideController(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public boolean onSlideStart() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_REQUEST);
            // Without the permission no recording starts; the slide is refused, and the user must
            // press again after granting it.
            return false;
        }
        recording = true;
        listener.onRecordStart();
        // The listener may have ended the slide already (the paywall).
        if (!recording) {
            return false;
        }
        try {
            file = File.createTempFile("recording", ".m4a", activity.getCacheDir());
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Crashlytics.logException(e);
            // Ends as a cancel, so the half-built recorder is released, the temp file is deleted
            // and the listener hears null.
            onSlideEnd(true);
            return false;
        }
        return true;
    }

    @Override
    public void onSlideEnd(boolean cancelled) {
        if (!recording) {
            return;
        }
        recording = false;
        AudioAttachment attachment = null;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped at once: nothing was recorded
                cancelled = true;
            }
            // Release runs after a failed stop too, so the microphone is given back either way.
            recorder.release();
            recorder = null;
        }
        if (file != null) {
            try {
                if (!cancelled) {
                    attachment = new AudioAttachment(Files.toByteArray(file));
                }
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
            // The file is deleted whether or not its bytes were read, since they are already in
            // memory.
            file.delete();
            file = null;
        }
        // Null here means the recording was cancelled, failed to stop or could not be read.
        listener.onAudioRecordingFinished(attachment);
    }

    public interface Listener {
        void onRecordStart();

        void onAudioRecordingFinished(AudioAttachment attachment);
    }
}
