/*
 * Three lazy-initialisation modes, declared as bare constants with no behaviour of their own.
 */
package app.core;

public enum LazyMode {
    SYNCHRONIZED,
    PUBLICATION,
    NONE
}
