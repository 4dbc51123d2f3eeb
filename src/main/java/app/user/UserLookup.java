/*
 * Holds the UserHelper passed at construction; the reference is final.
 */
package app.user;

/**
 * Finds users through the helper that built it.
 */
public class UserLookup {

  private final UserHelper userHelper;

  public UserLookup(UserHelper userHelper) {
    this.userHelper = userHelper;
  }
}
