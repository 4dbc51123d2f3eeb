/*
 * Clears the private static field named instance on each given class by reflection, so the class's
 * getInstance builds a new one.
 */
package testsupport;

import java.lang.reflect.Field;

/**
 * Process-wide singletons outlive Robolectric's app between tests: dropping them makes the next
 * getInstance build them over the current test's app.
 */
public final class Singletons {

    /**
     * Throws for any class that lacks a field named exactly instance.
     */
    public static void reset(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
