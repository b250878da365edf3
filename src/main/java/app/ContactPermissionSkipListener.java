/*
 * Turns a click on ContactPermissionActivity's skip button into a call to its skip(), through the
 * debouncing base class.
 */
package app;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import cm.confide.android.activities.intro.ContactPermissionActivity;

/** ContactPermissionActivity's skip button (debounced). */
public final class ContactPermissionSkipListener extends DebouncingOnClickListener {
    private final ContactPermissionActivity target;

    public ContactPermissionSkipListener(Object binding, ContactPermissionActivity target) {
        this.target = target;
    }

    /**
     * The base class's onClick calls this, and it drops repeat taps that arrive in quick
     * succession.
     */
    @Override
    public void doClick(View v) {
        target.skip();
    }
}
