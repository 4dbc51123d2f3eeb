/*
 * Carries no fields; constructing it stores nothing.
 */
package app.core.config;

/**
 * The app core's configuration, built once by AppCore when the application starts.
 */
public class CoreConfig {
    public CoreConfig() {
    }
}
