package app.core;

import androidx.fragment.app.Fragment;

/** One fragment transaction of a screen: add, replace or remove fragments, then commit. */
public interface FragmentOps {
    FragmentOps add(int containerId, Fragment fragment);

    FragmentOps replace(int containerId, Fragment fragment);

    FragmentOps remove(Fragment fragment);

    void commit();

    void commitNow();
}
