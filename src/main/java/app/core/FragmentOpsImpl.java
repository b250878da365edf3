/*
 * Collects fragment add, replace and remove steps on one transaction begun at construction, each
 * returning itself for chaining, then commits it either queued or at once.
 */
package app.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/** FragmentOps on a FragmentManager's transaction. */
public class FragmentOpsImpl implements FragmentOps {
    private final FragmentTransaction transaction;

    public FragmentOpsImpl(FragmentManager fragmentManager) {
        // One transaction per instance: a transaction can be committed only once, so further
        // changes need a new FragmentOpsImpl.
        transaction = fragmentManager.beginTransaction();
    }

    @Override
    public FragmentOps add(int containerId, Fragment fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    @Override
    public FragmentOps replace(int containerId, Fragment fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    @Override
    public FragmentOps remove(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    @Override
    public void commit() {
        // Allowing state loss keeps a commit after the activity saved its state from throwing; the
        // change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void commitNow() {
        transaction.commitNowAllowingStateLoss();
    }
}
