/*
 * Empty interface with no methods, used as a type tag.
 */
package app.core;

public interface Marker { }
