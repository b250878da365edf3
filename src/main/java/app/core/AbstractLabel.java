/*
 * Abstract base for Describable types whose subclasses supply a label string.
 */
package app.core;

public abstract class AbstractLabel implements Describable {
  public abstract String getLabel();
}
