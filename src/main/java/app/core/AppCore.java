/*
 * Lazily creates one shared AppCore, using double-checked locking on a volatile field so that
 * concurrent first callers build only one instance.
 */
package app.core;

import app.core.config.CoreConfig;

public class AppCore {
    private static volatile AppCore instance;

    protected AppCore() {
        new CoreConfig();
    }

    public static AppCore getInstance() {
        if (instance == null) {
            synchronized (AppCore.class) {
                if (instance == null) {
                    instance = new AppCore();
                }
            }
        }

        return instance;
    }
}
