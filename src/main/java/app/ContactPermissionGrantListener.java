/*
 * Turns a click on ContactPermissionActivity's grant button into a call to its grant(), through
 * the debouncing base class.
 */
package app;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import cm.confide.android.activities.intro.ContactPermissionActivity;

/** ContactPermissionActivity's grant button (debounced). */
public final class ContactPermissionGrantListener extends DebouncingOnClickListener {
    private final ContactPermissionActivity target;

    public ContactPermissionGrantListener(Object binding, ContactPermissionActivity target) {
        this.target = target;
    }

    /**
     * The base class's onClick calls this, and it drops repeat taps that arrive in quick
     * succession.
     */
    @Override
    public void doClick(View v) {
        target.grant();
    }
}
