package lib;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A picture's bytes (JPEG) for showing or handing on; no picture gives null.
 */
public final class BitmapEncoder {
    private BitmapEncoder() {
    }

    public static byte[] encode(Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            throw new IOException("The picture can't be encoded");
        }
        return out.toByteArray();
    }
}
