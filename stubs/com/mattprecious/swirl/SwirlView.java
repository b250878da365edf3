package com.mattprecious.swirl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Swirl library's animated fingerprint icon (com.mattprecious.swirl.SwirlView):
 * a plain disc whose colour tells the state apart, grey when off, blue while listening, red on an
 * error. The animation flag is accepted and the change is shown at once.
 */
public class SwirlView extends View {
    public enum State {
        OFF, ON, ERROR
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private State state = State.OFF;

    public SwirlView(Context context) {
        super(context);
    }

    public SwirlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(State state, boolean animate) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(state == State.ERROR ? Color.rgb(0xC6, 0x28, 0x28)
                : state == State.ON ? Color.rgb(0x3F, 0x51, 0xB5) : Color.rgb(0x9E, 0x9E, 0x9E));
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
