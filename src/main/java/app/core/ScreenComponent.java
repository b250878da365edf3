/*
 * Component exposing navigation, a view-model factory, a repository and settings.
 */
package app.core;

public interface ScreenComponent extends BaseComponent, ServiceComponent {
    Navigator getNavigator();
    ViewModelFactory getViewModelFactory();
    Repository getRepository();
    Settings getSettings();
}
