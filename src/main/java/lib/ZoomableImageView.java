/*
 * Decodes picture bytes into the view. While zoom is on, every touch goes to a pinch detector,
 * which keeps a scale between 1 and 4 and draws the image through a matrix centred on the pinch's
 * focus. Turning zoom off resets the scale and returns to fit-center display, and touches then
 * reach the normal view handling.
 */
package lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view of encoded picture bytes that, with zoom enabled, scales with a pinch.
 */
public class ZoomableImageView extends AppCompatImageView {
    private boolean zoomEnabled = true;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each pinch step multiplies the running scale and clamps it: at 3.5, a factor of
                // 1.2 gives 4.2, which is kept at 4; at 1, a factor of 0.8 stays at 1.
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale, detector.getFocusX(), detector.getFocusY());
                // The image matrix only takes effect in MATRIX scale type, so that type is set
                // before the matrix.
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        if (!zoomEnabled) {
            scale = 1f;
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    /** Shows the picture in data, decoded with options (null: the defaults); fadeIn fades it in. */
    public void setImageData(byte[] data, BitmapFactory.Options options, boolean fadeIn) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        setImageBitmap(bitmap);
        if (fadeIn) {
            setAlpha(0f);
            animate().alpha(1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled) {
            scaleDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
