// Stand-in for the barcode scanner library's camera helpers: no camera is driven here.
package me.dm7.barcodescanner.core;

public class CameraUtils {
    /** The stand-in scanner has one back camera, id 0. */
    public static int getDefaultCameraId() {
        return 0;
    }
}
