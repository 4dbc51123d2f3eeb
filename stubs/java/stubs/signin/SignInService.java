// Stand-in for the sign-in service, which is not part of this project: it signs an account in
// with any non-empty uid and password, issues a fresh session token and hands the session to
// app.user.LoginSession; signOut ends it.
package stubs.signin;

import app.user.LoginSession;

import java.util.UUID;

public class SignInService {

  /**
   * Returns the new session token, or null (and no session) for an empty uid or password.
   */
  public static String signIn(String uId, String password) {
    if (uId == null || uId.isEmpty() || password == null || password.isEmpty()) {
      return null;
    }
    String token = UUID.randomUUID().toString();
    LoginSession.open(token);
    return token;
  }

  public static void signOut() {
    LoginSession.close();
  }
}
