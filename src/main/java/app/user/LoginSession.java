/*
 * Keeps one process-wide sign-in flag and token, each read and written under the class lock. open
 * stores a null token as "", so getToken never returns null, and close resets both.
 */
package app.user;

/**
 * The sign-in state of the app. The sign-in service, which is not part of this project, hands a
 * session over with open and ends it with close.
 */
public class LoginSession {

  private static boolean active = false;
  private static String token = "";

  public static synchronized void open(String sessionToken) {
    token = sessionToken == null ? "" : sessionToken;
    active = true;
  }

  public static synchronized void close() {
    token = "";
    active = false;
  }

  public static synchronized boolean isActive() {
    return active;
  }

  /**
   * The session token, "" when there is none.
   */
  public static synchronized String getToken() {
    return token;
  }
}
