package common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A field that the screen's $$ViewInjector fills with its view. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface InjectedView {
}
