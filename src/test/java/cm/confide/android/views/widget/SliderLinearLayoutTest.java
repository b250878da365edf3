/*
 * Robolectric test of SliderLinearLayout wired to a SlideController, with a bare activity as host
 * and a record button placed by hand. touch sends single MotionEvents at a given x and a fixed y
 * to the row. The listener appends to calls, so the test reads the order of starts and finished
 * recordings from that list. Three gestures run in turn: one refused for lack of the microphone
 * permission, one released near the button, and one slid far along the row.
 */
package cm.confide.android.views.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import app.core.SlideController;
import cm.confide.android.model.AudioAttachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Holding the record button records; releasing keeps the recording, sliding it away drops it. */
@RunWith(RobolectricTestRunner.class)
public class SliderLinearLayoutTest {
    /**
     * Holds "start" for each onRecordStart and the attachment, possibly null, for each finished
     * recording.
     */
    private final List<Object> calls = new ArrayList<>();

    private void touch(SliderLinearLayout row, int action, float x) {
        // Down time and event time are equal, and y stays at 10, inside the 100 px row.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
        row.dispatchTouchEvent(event);
    }

    @Test
    public void releaseKeepsTheRecordingAndSlidingAwayDropsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SliderLinearLayout row = new SliderLinearLayout(activity);
        ImageButton record = new ImageButton(activity);
        row.addView(record, 100, 100);
        activity.setContentView(row, new android.view.ViewGroup.LayoutParams(1000, 100));
        // Explicit layout gives fixed bounds: the row spans x 0 to 1000 and the button 0 to 100,
        // so touches at x 50 land on the button.
        row.layout(0, 0, 1000, 100);
        record.layout(0, 0, 100, 100);
        row.setSliderView(record);
        // Threshold 0.5; the test expects x 200 to stay on the keeping side and x 700 to pass it.
        row.setThreshold(0.5f);
        row.setOnSlideActionListener(new SlideController(activity, new SlideController.Listener() {
            @Override
            public void onRecordStart() {
                calls.add("start");
            }

            @Override
            public void onAudioRecordingFinished(AudioAttachment attachment) {
                calls.add(attachment);
            }
        }));

        // without the microphone permission the controller asks for it (request 11) and records nothing
        touch(row, MotionEvent.ACTION_DOWN, 50);
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, calls.size());

        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The same press now starts a recording.
        touch(row, MotionEvent.ACTION_DOWN, 50);
        touch(row, MotionEvent.ACTION_MOVE, 200);
        touch(row, MotionEvent.ACTION_UP, 200);
        assertEquals("start", calls.get(0));
        assertNotNull(calls.get(1));

        touch(row, MotionEvent.ACTION_DOWN, 50);
        touch(row, MotionEvent.ACTION_MOVE, 700);
        touch(row, MotionEvent.ACTION_UP, 700);
        assertEquals("start", calls.get(2));
        // A slid-away recording still reports finishing, but with a null attachment.
        assertEquals(null, calls.get(3));
    }
}
