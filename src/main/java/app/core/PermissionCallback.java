package app.core;

/** The answer to a runtime permission request (SoundResolver.requestPermissions). */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
