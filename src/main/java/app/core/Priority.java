/*
 * Three priority levels declared as bare constants; their ordinal order is DEFAULT, VERY_LOW,
 * HIGHEST, so comparing by ordinal does not rank them by level.
 */
package app.core;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
