package o;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** Shows a photo blurred: shrunk to a few pixels and drawn back at full size with filtering. */
public class BlurImageView extends AppCompatImageView {
    private static final int BLURRED_SIZE = 8;

    public BlurImageView(Context context) {
        super(context);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap == null ? null
                : Bitmap.createScaledBitmap(bitmap, BLURRED_SIZE, BLURRED_SIZE, true));
    }
}
