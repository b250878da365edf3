// Stand-in for the camera barcode-scanner view (me.dm7 ZXingScannerView): no camera is driven. While its
// "camera" runs and a handler waits, scan(Bitmap) decodes the given picture with ZXing as a camera frame
// and hands a found code to the handler; scanning then pauses until resumeCameraPreview().
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ZXingScannerView extends FrameLayout {
    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler resultHandler;
    private boolean cameraRunning;

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** There is no lens to focus. */
    public void setAutoFocus(boolean autoFocus) {
    }

    public void startCamera(int cameraId) {
        cameraRunning = true;
    }

    public void stopCamera() {
        cameraRunning = false;
    }

    public boolean isCameraRunning() {
        return cameraRunning;
    }

    /** Re-arms scanning after a result. */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * The picture the camera would see: decoded with ZXing; a QR code found goes to the waiting handler.
     * Returns whether one was found and handed on.
     */
    public boolean scan(Bitmap frame) {
        if (!cameraRunning || resultHandler == null) return false;
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels))));
        } catch (ReaderException e) {
            return false;
        }
        ResultHandler handler = resultHandler;
        resultHandler = null;
        handler.handleResult(result);
        return true;
    }
}
