/*
 * isOwnerEnabled returns a compile-time constant, so every caller gets true and nothing can change
 * it at run time.
 */
package app.util;

/**
 * Build-time settings of the app.
 */
public class AppConfig {

  /**
   * Owner mode: the signed-in account is always the current user (no switching to another
   * profile), so user and owner preferences are kept alike.
   */
  private static final boolean OWNER_ENABLED = true;

  public static boolean isOwnerEnabled() {
    return OWNER_ENABLED;
  }
}
