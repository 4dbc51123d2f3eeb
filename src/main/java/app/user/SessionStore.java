/*
 * init keeps only the application context of what it is given, so no screen is held. get returns
 * this same object.
 */
package app.user;

import android.content.Context;

/**
 * Session data of the signed-in user. UserHelper also locks on it; init runs again after the
 * contacts have changed.
 */
public class SessionStore {

  private Context context;

  public void init(Context context) {
    this.context = context.getApplicationContext();
  }

  public SessionStore get() {
    return this;
  }
}
