/*
 * Looks up a typed Service by its class, with the type parameter tying the class token to the
 * Service's type.
 */
package app.core;

public interface ServiceProvider {
    <T> Service<T> getService(Class<T> clazz);
}
