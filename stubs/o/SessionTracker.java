// Stand-in for the analytics library's session tracking (o.SessionTracker): the called member only.
// A resumed screen is a session ping, which goes to the log.
package o;

import android.util.Log;

public final class SessionTracker {
    private SessionTracker() {}

    public static void trackResume() {
        Log.d("SessionTracker", "resume");
    }
}
