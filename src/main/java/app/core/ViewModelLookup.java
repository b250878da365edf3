package app.core;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/** The view models of a screen: one instance of each class, kept across recreation. */
public class ViewModelLookup {
    private final ViewModelProvider provider;

    public ViewModelLookup(FragmentActivity activity) {
        provider = new ViewModelProvider(activity);
    }

    public <T extends ViewModel> T get(Class<T> type) {
        return provider.get(type);
    }
}
