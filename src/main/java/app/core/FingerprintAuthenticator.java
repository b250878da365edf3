package app.core;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import cm.confide.android.App;

/**
 * Listens for one fingerprint on the device's sensor (Android's FingerprintManager) and reports
 * the outcome to an AuthCallback. One attempt runs at a time: a new authenticate() or cancel()
 * ends the previous one, whose callback then hears nothing more.
 */
@SuppressWarnings("deprecation")
public class FingerprintAuthenticator {

    public interface AuthCallback {
        /** An enrolled finger matched; the attempt is over. */
        void onSuccess();

        /** A finger was read but not recognised; the sensor keeps listening. */
        void onFailure();

        /** The attempt ended without a match. */
        void onError(FingerprintError error);
    }

    private CancellationSignal cancellationSignal;
    private AuthCallback currentCallback;

    private static FingerprintManager manager() {
        return App.getInstance().getSystemService(FingerprintManager.class);
    }

    /** A sensor is present and at least one finger is enrolled. */
    public boolean isAvailable() {
        FingerprintManager manager = manager();
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public void authenticate(final AuthCallback callback) {
        cancel();
        if (!isAvailable()) {
            callback.onError(FingerprintError.HW_UNAVAILABLE);
            return;
        }
        currentCallback = callback;
        cancellationSignal = new CancellationSignal();
        manager().authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (currentCallback == callback) {
                    currentCallback = null;
                    cancellationSignal = null;
                    callback.onSuccess();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (currentCallback == callback) {
                    callback.onFailure();
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (currentCallback == callback) {
                    currentCallback = null;
                    cancellationSignal = null;
                    callback.onError(FingerprintError.fromCode(errorCode));
                }
            }
        }, null);
    }

    /** Stops listening. The pending callback is dropped first, so the cancel is not reported. */
    public void cancel() {
        currentCallback = null;
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
