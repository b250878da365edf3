// Stand-in for the Facebook SDK (3.x) login session. There is no Facebook app or server here, so no
// session opens; the screens implement its status callback, which a session change would call.
package com.facebook;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
