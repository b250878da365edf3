package app.core;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Why a fingerprint attempt ended without a match. After any of these the passcode keypad is the
 * way in.
 */
public enum FingerprintError {
    /** No sensor, no enrolled finger, or the sensor is busy or off. */
    HW_UNAVAILABLE,
    /** The sensor could not read the finger. */
    UNABLE_TO_PROCESS,
    /** The sensor gave up waiting. */
    TIMEOUT,
    /** Too many unrecognised fingers: the sensor is locked for a while. */
    LOCKOUT;

    static FingerprintError fromCode(int errorCode) {
        switch (errorCode) {
            case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
                return HW_UNAVAILABLE;
            case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                return TIMEOUT;
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                return LOCKOUT;
            default:
                return UNABLE_TO_PROCESS;
        }
    }
}
