package cm.confide.android.views.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of buttons in which one (the slider view) is held and slid: pressing it starts a slide,
 * releasing it ends the slide, and sliding it further than the threshold (a fraction of the row's
 * width) before releasing cancels the slide.
 */
public class SliderLinearLayout extends LinearLayout {
    private View sliderView;
    private float threshold = 0.5f;
    private OnSlideActionListener listener;
    private boolean sliding;
    private float startX;

    public SliderLinearLayout(Context context) {
        super(context);
    }

    public SliderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderView(View sliderView) {
        this.sliderView = sliderView;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setOnSlideActionListener(OnSlideActionListener listener) {
        this.listener = listener;
    }

    public void hide() {
        endSlide(true);
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && sliderView != null && listener != null
                && sliderView.getVisibility() == View.VISIBLE) {
            Rect hit = new Rect();
            sliderView.getHitRect(hit);
            if (hit.contains((int) event.getX(), (int) event.getY())) {
                startX = event.getX();
                // A listener that hides this row while starting ends the slide at once.
                sliding = true;
                boolean started = listener.onSlideStart();
                sliding = sliding && started;
                return sliding;
            }
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!sliding) {
            return super.onTouchEvent(event);
        }
        float distance = event.getX() - startX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                sliderView.setTranslationX(distance);
                break;
            case MotionEvent.ACTION_UP:
                endSlide(Math.abs(distance) > threshold * getWidth());
                break;
            case MotionEvent.ACTION_CANCEL:
                endSlide(true);
                break;
            default:
                break;
        }
        return true;
    }

    private void endSlide(boolean cancelled) {
        if (sliding) {
            sliding = false;
            if (sliderView != null) {
                sliderView.setTranslationX(0);
            }
            listener.onSlideEnd(cancelled);
        }
    }

    /** Told when a slide starts (returning whether it goes on) and when it ends. */
    public interface OnSlideActionListener {
        boolean onSlideStart();

        void onSlideEnd(boolean cancelled);
    }
}
