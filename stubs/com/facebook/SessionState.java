// Stand-in for the Facebook SDK (3.x) session state that a Session.StatusCallback gets.
package com.facebook;

public enum SessionState {
    OPENED, CLOSED
}
