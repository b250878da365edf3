package cm.confide.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import app.BillingManager;
import app.core.Events;
import app.core.PasscodeLock;
import app.core.Session;
import app.core.ToastMessage;

import cm.confide.android.api.Api;
import cm.confide.android.api.RetryForeverTaskQueue;
import cm.confide.android.model.User;
import cm.confide.android.util.Crypto;

import o.Database;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * The application: created first in the process, it keeps the one instance the app's classes reach.
 */
public class App extends Application {
    public static App instance;
    /** Plus: whether the user has it (isPremium()); the billing manager's one instance. */
    public static BillingManager entitlements;
    /** The version, for the API's User-Agent and App-Version headers. */
    public static String VERSION_NAME;
    public static int VERSION_CODE;
    /** The logged-in session, its Api client and its user; null when logged out. */
    public static Session session;
    public static Api api;
    public User currentUser;
    private static RetryForeverTaskQueue queue;
    /** The instance that shows the bus's toasts (the last one created). */
    private static App toastShower;

    final PasscodeLock passcodeLock = new PasscodeLock();

    /** The user backed out of the welcome screens on their first page. */
    public static boolean welcomeCancelled;

    /** Whether a passcode is set, as read when the app came to the foreground; null: read it again. */
    public static Boolean passcodeSet;

    /** How long the passcode lock stays off while the app is away for the camera or a picker. */
    public enum Duration {
        SHORT(2 * 60 * 1000L), LONG(10 * 60 * 1000L);

        final long millis;

        Duration(long millis) {
            this.millis = millis;
        }
    }

    /** A passcode was just set: the lock is on from the next return to the app. */
    public static void enablePasscode() {
        passcodeSet = Boolean.TRUE;
    }

    public static void suppressLockFor(Duration duration) {
        instance.passcodeLock.suppressFor(duration.millis);
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        entitlements = BillingManager.instance = new BillingManager();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            VERSION_NAME = info.versionName;
            VERSION_CODE = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        queue = RetryForeverTaskQueue.create(this);
        Session.restore();
        registerActivityLifecycleCallbacks(passcodeLock);
        if (toastShower != null) Events.bus.unregister(toastShower);
        Events.bus.register(toastShower = this);
    }

    /** Shows the toasts posted on the bus. */
    @Subscribe
    public void showToast(ToastMessage message) {
        Toast toast = message.text != null ? Toast.makeText(this, message.text, message.duration)
                : Toast.makeText(this, message.res, message.duration);
        if (message.gravity != null) toast.setGravity(message.gravity, 0, 0);
        toast.show();
    }

    /** The local store (threads' keys, installations per user, read message ids). */
    public static Database getDatabase() {
        return Database.getInstance();
    }

    public static String getAppVersion() {
        return VERSION_NAME + "." + VERSION_CODE;
    }

    public static SharedPreferences getPreferences() {
        return instance.getSharedPreferences("app", MODE_PRIVATE);
    }

    public static Api getApi() {
        return api;
    }

    public static RetryForeverTaskQueue getQueue() {
        return queue;
    }

    /** (Not getUser(): Android's ContextWrapper has a hidden getUser() of its own.) */
    public User getCurrentUser() {
        return currentUser;
    }

    public void setUser(User user) {
        currentUser = user;
        Crypto.clearCachedKeyPair();
        Session.storeUser(user);
    }

    /** Sends this device's push token to the server for the signed-in user (after a token refresh). */
    public void refresh() {
        if (api != null) api.setPushToken(FirebaseInstanceId.getInstance().getToken(), null);
    }

    /** Every phone and email of the user is verified (VerifyUserActivity found none pending): the stored user is read again. */
    public void onAllVerified() {
        if (api != null) api.getCurrentUser(new cm.confide.android.api.ServerCallback<User>() {
            @Override
            public void onSuccess(User user) {
                setUser(user);
            }

            @Override
            public void onFailure(cm.confide.android.model.ApiCallError error) {
            }
        });
    }

    /** A 401 from the server (UnauthorizedInterceptor, on a network thread): log out. */
    public void onUnauthorized(final boolean publicKeyRevoked) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session == null) return;
                session.logout();
                if (publicKeyRevoked) {
                    Toast.makeText(App.this, R.string.api_public_key_revoked, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
