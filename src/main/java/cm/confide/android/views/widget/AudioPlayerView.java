/*
 * Builds a horizontal row in code: an image button followed by a label. The button toggles
 * AudioPlayback for the current attachment. reset() is the one place that restores the play icon,
 * the play description and the recording label. It runs after construction, after each
 * setAttachment, after a manual stop, and after playback finishes. The compose-mode flag is only
 * stored here.
 */
package cm.confide.android.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AudioPlayback;
import cm.confide.android.R;
import cm.confide.android.model.AudioAttachment;

/**
 * A recording's play / stop button, for the recording being composed (compose mode) or a
 * received one.
 */
public class AudioPlayerView extends LinearLayout {
    public final ImageButton playButton;
    public final TextView label;
    public AudioAttachment attachment;
    public boolean composeMode;

    public AudioPlayerView(Context context) {
        this(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playButton = new ImageButton(context);
        playButton.setId(R.id.audio_play_button);
        addView(playButton);
        label = new TextView(context);
        addView(label);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
        // Starts in the stopped look, before any attachment is set.
        reset();
    }

    public void setIsComposeMode(boolean composeMode) {
        this.composeMode = composeMode;
    }

    public void setAttachment(AudioAttachment attachment) {
        this.attachment = attachment;
        reset();
    }

    /** Back to the stopped state. */
    public void reset() {
        playButton.setImageResource(R.drawable.ic_audio_play);
        playButton.setContentDescription(getResources().getString(R.string.audio_play));
        label.setText(R.string.audio_recording);
    }

    public void toggle() {
        // With no attachment a tap does nothing, so the button can stay visible before
        // setAttachment.
        if (attachment == null) {
            return;
        }
        // Asks the shared player whether this attachment is the one playing. If it is, the tap
        // stops playback. If it is not, including when another recording is playing, the tap
        // starts this one.
        if (AudioPlayback.instance.isPlayingFor(attachment)) {
            AudioPlayback.instance.stop();
            reset();
            return;
        }
        playButton.setImageResource(R.drawable.ic_audio_stop);
        playButton.setContentDescription(getResources().getString(R.string.audio_stop));
        // The completion runnable posts reset() to this view's message queue. That puts the icon
        // change on the view's UI thread, whatever thread the player calls back on.
        AudioPlayback.instance.play(attachment, new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        reset();
                    }
                });
            }
        });
    }
}
