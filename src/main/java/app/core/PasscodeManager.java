package app.core;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's four-digit passcode: kept as a SHA-256 digest under "passcodeData", with the count of
 * wrong entries under "incorrectPasscodeAttempts" and the fingerprint choice under
 * "biometricAuthEnabled". A passcode is set while "passcodeData" is stored.
 */
public final class PasscodeManager {
    /** Wrong entries since the last right one, as last stored. */
    public static int attemptCount;

    private static FingerprintAuthenticator authenticator;

    private PasscodeManager() {
    }

    public static boolean hasPasscode() {
        return PrefsStore.getString("passcodeData", null) != null;
    }

    public static void savePasscode(String passcode) {
        PrefsStore.putString("passcodeData", digest(passcode));
    }

    public static boolean verifyPasscode(String passcode) {
        String stored = PrefsStore.getString("passcodeData", null);
        return stored != null && stored.equals(digest(passcode));
    }

    public static void recordFailedAttempt(Activity activity) {
        attemptCount = PrefsStore.getInt("incorrectPasscodeAttempts", 0) + 1;
        PrefsStore.putInt("incorrectPasscodeAttempts", attemptCount);
    }

    public static void resetAttempts() {
        attemptCount = 0;
        PrefsStore.remove("incorrectPasscodeAttempts");
    }

    /** Turns the passcode off: the stored code, the attempt count and the fingerprint choice go. */
    public static void disablePasscode() {
        attemptCount = 0;
        PrefsStore.remove("passcodeData");
        PrefsStore.remove("incorrectPasscodeAttempts");
        PrefsStore.remove("biometricAuthEnabled");
    }

    /** The device can read an enrolled fingerprint. */
    public static boolean isFingerprintAvailable() {
        return getAuthenticator().isAvailable();
    }

    /** Fingerprint unlock is chosen and the device can use it. */
    public static boolean isBiometricEnabled() {
        return PrefsStore.getBoolean("biometricAuthEnabled", false) && isFingerprintAvailable();
    }

    public static FingerprintAuthenticator getAuthenticator() {
        if (authenticator == null) {
            authenticator = new FingerprintAuthenticator();
        }
        return authenticator;
    }

    private static String digest(String passcode) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(passcode.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
