package common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A method that the screen's $$ViewInjector calls when its view is clicked. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ClickHandler {
}
