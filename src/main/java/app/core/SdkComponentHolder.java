/*
 * Gives access to two dependency components, a utility one and a core one, through getters.
 */
package app.core;

public interface SdkComponentHolder {
    UtilComponent getUtilComponent();

    CoreComponent getCoreComponent();
}
