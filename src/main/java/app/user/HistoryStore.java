/*
 * Fixes a UserDatabase and an owner id at construction, then forwards each record call to
 * addHistory with that owner first, so callers never pass the owner themselves.
 */
package app.user;

import com.lantazo.models.Profile;

import app.db.UserDatabase;

/**
 * The history of contact changes of one owner, kept in the contacts database. The owner is fixed
 * when the store is built.
 */
public class HistoryStore {

  private final UserDatabase database;
  private final long ownerUtId;

  public HistoryStore(UserDatabase database, long ownerUtId) {
    this.database = database;
    this.ownerUtId = ownerUtId;
  }

  /**
   * Files the profile as changed by utId under this store's owner.
   */
  public void record(Profile profile, long utId) {
    database.addHistory(ownerUtId, profile, utId);
  }
}
