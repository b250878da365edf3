package common;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import butterknife.internal.DebouncingOnClickListener;

/**
 * View injection for the older screens: each screen X has a class X$$ViewInjector (an Injector)
 * that looks up X's @InjectedView views through the Finder and wires its @ClickHandler methods
 * with click(...). inject finds that injector by name and runs it.
 */
public final class ViewInjection {
    private static final Map<Class<?>, Injector<Object>> INJECTORS = new HashMap<>();
    private static final Finder FINDER = new Finder();

    private ViewInjection() {
    }

    /**
     * Fills target's fields from views in source (an Activity, a Dialog or a View). An injector
     * overrides one of the two forms; each form hands on to the other.
     */
    public interface Injector<T> {
        @SuppressWarnings("unchecked")
        default void inject(Finder finder, Object target, KeyEvent.Callback source) {
            inject(finder, (T) target, (Object) source);
        }

        default void inject(Finder finder, T target, Object source) {
            inject(finder, (Object) target, (KeyEvent.Callback) source);
        }
    }

    /** Looks views up by id in an Activity, a Dialog or a View. */
    public static final class Finder {
        public View findRequiredView(Object source, int id, String who) {
            View view = findOptionalView(source, id);
            if (view == null) {
                throw new IllegalStateException("Required view with ID " + id + " for " + who + " was not found.");
            }
            return view;
        }

        public View findOptionalView(Object source, int id) {
            if (source instanceof Activity) {
                return ((Activity) source).findViewById(id);
            }
            if (source instanceof Dialog) {
                return ((Dialog) source).findViewById(id);
            }
            return ((View) source).findViewById(id);
        }
    }

    /** Injects an activity from its content view. */
    public static void inject(Activity target) {
        injectFrom(target, target);
    }

    /** Injects a fragment or any other target from the given view. */
    public static void inject(Object target, View source) {
        injectFrom(target, source);
    }

    /** A click listener that runs the given handler, ignoring taps that follow within one frame. */
    public static View.OnClickListener click(final Runnable handler) {
        return new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                handler.run();
            }
        };
    }

    private static void injectFrom(Object target, KeyEvent.Callback source) {
        injectorFor(target.getClass()).inject(FINDER, target, source);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector<Object> injectorFor(Class<?> cls) {
        Injector<Object> injector = INJECTORS.get(cls);
        if (injector == null) {
            try {
                injector = (Injector<Object>) Class.forName(cls.getName() + "$$ViewInjector")
                        .getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                Class<?> parent = cls.getSuperclass();
                if (parent == null || parent.getName().startsWith("android.")
                        || parent.getName().startsWith("androidx.") || parent.getName().startsWith("java.")) {
                    throw new IllegalStateException("No view injector for " + cls.getName(), e);
                }
                injector = injectorFor(parent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the view injector for " + cls.getName(), e);
            }
            INJECTORS.put(cls, injector);
        }
        return injector;
    }
}
