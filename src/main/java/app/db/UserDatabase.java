/*
 * Stores per-owner contact profiles and a contact history in SQLite, mapping Profile fields to
 * columns and back. Every instance shares one static OpenHelper, which is replaced when an
 * instance is made for a different application context. Each method gets the writable database
 * through that helper and runs one query or write. Rows are keyed by owner uid and contact table
 * id, so the same contact can exist once under each owner; saveUser and the update methods match
 * rows by that key.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lantazo.models.Profile;

import app.core.util.Logger;

import java.util.ArrayList;

/**
 * The contacts of each signed-in owner, one row per owner uid and contact table id. Columns carry
 * the server keys of the fields they hold. Instances are light: all of them share one open helper
 * over the one database "users.db".
 */
public class UserDatabase {

  /**
   * Contact rows, one per owner uid and contact table id.
   */
  private static final String TABLE = "users";
  /**
   * Append-only history lines; nothing in this class reads them back.
   */
  private static final String HISTORY_TABLE = "user_history";

  /**
   * Shared by all instances and replaced only under the class lock in the constructor.
   */
  private static OpenHelper openHelper;

  /**
   * The shared helper belongs to the application it was made for.
   */
  public UserDatabase(Context context) {
    Context appContext = context.getApplicationContext();
    synchronized (UserDatabase.class) {
      // Compared by identity: a helper made for another application context is closed and
      // replaced, and every instance then uses the new one.
      if (openHelper == null || openHelper.appContext != appContext) {
        if (openHelper != null) {
          openHelper.close();
        }
        openHelper = new OpenHelper(appContext);
      }
    }
  }

  private static class OpenHelper extends SQLiteOpenHelper {

    final Context appContext;

    OpenHelper(Context appContext) {
      // Schema version 1; onCreate builds both tables the first time a new file is opened.
      super(appContext, "users.db", null, 1);
      this.appContext = appContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // The composite primary key rejects a second row for the same owner and contact; flag and
      // record_time default to 0 for rows inserted without them.
      db.execSQL("CREATE TABLE " + TABLE + " ("
          + "owner_uid TEXT, utId INTEGER, uId TEXT, fn TEXT, el TEXT, mbl TEXT, mblDc TEXT, "
          + "prIm TEXT, prImId TEXT, cIm TEXT, ut INTEGER, cut INTEGER, cat INTEGER, "
          + "frnS INTEGER, ct INTEGER, ists INTEGER, pType INTEGER, tg TEXT, "
          + "fda INTEGER, cla INTEGER, chta INTEGER, flag INTEGER DEFAULT 0, "
          + "record_time INTEGER DEFAULT 0, PRIMARY KEY (owner_uid, utId))");
      // This table has no key, so repeated history lines for one contact are all kept.
      db.execSQL("CREATE TABLE " + HISTORY_TABLE + " ("
          + "owner_utId INTEGER, utId INTEGER, uId TEXT, ut INTEGER, by_utId INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
  }

  /**
   * Each call goes through the shared helper, which keeps one open database and returns it again
   * on later calls.
   */
  private SQLiteDatabase db() {
    return openHelper.getWritableDatabase();
  }

  /**
   * The owner's contacts in the order they were first saved. Never null: a failure gives what was
   * read so far.
   */
  public ArrayList<Profile> loadUsers(String ownerUid) {
    ArrayList<Profile> users = new ArrayList<Profile>();
    Cursor c = null;
    try {
      // Ordered by rowid, which only an insert assigns, so re-saving a contact does not move it.
      c = db().query(TABLE, null, "owner_uid=?", new String[]{ownerUid}, null, null, "rowid");
      while (c.moveToNext()) {
        Profile p = new Profile();
        // A missing column throws here and ends the loop early.
        p.setUserTableId(c.getLong(c.getColumnIndexOrThrow("utId")));
        p.setUserIdentity(c.getString(c.getColumnIndexOrThrow("uId")));
        p.setFirstName(c.getString(c.getColumnIndexOrThrow("fn")));
        p.setEmail(c.getString(c.getColumnIndexOrThrow("el")));
        p.setMobilePhone(c.getString(c.getColumnIndexOrThrow("mbl")));
        p.setMobileDialingCode(c.getString(c.getColumnIndexOrThrow("mblDc")));
        p.setImagePath(c.getString(c.getColumnIndexOrThrow("prIm")));
        p.setProfileImageId(c.getString(c.getColumnIndexOrThrow("prImId")));
        p.setCoverImagePath(c.getString(c.getColumnIndexOrThrow("cIm")));
        p.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("ut")));
        p.setContactUpdateTime(c.getLong(c.getColumnIndexOrThrow("cut")));
        p.setContactAddedTime(c.getLong(c.getColumnIndexOrThrow("cat")));
        p.setFriendShipStatus(c.getInt(c.getColumnIndexOrThrow("frnS")));
        p.setContactType(c.getInt(c.getColumnIndexOrThrow("ct")));
        p.setStatus(c.getInt(c.getColumnIndexOrThrow("ists")));
        p.setProfileType(c.getInt(c.getColumnIndexOrThrow("pType")));
        p.setFriendTag(c.getString(c.getColumnIndexOrThrow("tg")));
        p.setFeedAccess(c.getInt(c.getColumnIndexOrThrow("fda")));
        p.setCallAccess(c.getInt(c.getColumnIndexOrThrow("cla")));
        p.setChatAccess(c.getInt(c.getColumnIndexOrThrow("chta")));
        p.setRecentSeen(c.getInt(c.getColumnIndexOrThrow("flag")));
        users.add(p);
      }
    } catch (Exception e) {
      Logger.log("UserDatabase", e);
    } finally {
      // The cursor is closed even when reading fails.
      if (c != null) {
        c.close();
      }
    }
    return users;
  }

  /**
   * Writes the profile's row, keeping its place (rowid) and its flag when it already exists.
   */
  public void saveUser(Profile p, String ownerUid) {
    // flag and record_time are left out, so an update never resets them; owner_uid and utId are
    // added only for an insert.
    ContentValues values = new ContentValues();
    values.put("uId", p.getUserIdentity());
    // The raw first name is stored, and loadUsers reads it back into setFirstName.
    values.put("fn", p.getFirstNameRaw());
    values.put("el", p.getEmail());
    values.put("mbl", p.getMobilePhone());
    values.put("mblDc", p.getMobileDialingCode());
    values.put("prIm", p.getImagePath());
    values.put("prImId", p.getProfileImageId());
    values.put("cIm", p.getCoverImagePath());
    values.put("ut", p.getUpdateTime());
    values.put("cut", p.getContactUpdateTime());
    values.put("cat", p.getContactAddedTime());
    values.put("frnS", p.getFriendShipStatus());
    values.put("ct", p.getContactType());
    values.put("ists", p.getStatus());
    values.put("pType", p.getProfileType());
    values.put("tg", p.getFriendTag());
    values.put("fda", p.getFeedAccess());
    values.put("cla", p.getCallAccess());
    values.put("chta", p.getChatAccess());
    String[] args = {ownerUid, String.valueOf(p.getUserTableId())};
    // update returns the number of rows changed, and 0 means the contact is new for this owner.
    // The first save of utId 2 under an owner inserts a row; the second updates it.
    if (db().update(TABLE, values, "owner_uid=? AND utId=?", args) == 0) {
      values.put("owner_uid", ownerUid);
      values.put("utId", p.getUserTableId());
      db().insert(TABLE, null, values);
    }
  }

  /**
   * Stamps the contact's row with the time it was last written.
   */
  public void updateRecord(long utId, String ownerUid) {
    ContentValues values = new ContentValues();
    // Wall-clock milliseconds; only an existing row is stamped, and no row is created.
    values.put("record_time", System.currentTimeMillis());
    db().update(TABLE, values, "owner_uid=? AND utId=?", new String[]{ownerUid, String.valueOf(utId)});
  }

  /**
   * Adds one line to the contact history filed under ownerUtId (used by app.user.HistoryStore).
   */
  public void addHistory(long ownerUtId, Profile p, long byUtId) {
    // A history line copies the contact's ids and update time, then adds byUtId and the current
    // time.
    ContentValues values = new ContentValues();
    values.put("owner_utId", ownerUtId);
    values.put("utId", p.getUserTableId());
    values.put("uId", p.getUserIdentity());
    values.put("ut", p.getUpdateTime());
    values.put("by_utId", byUtId);
    values.put("time", System.currentTimeMillis());
    db().insert(HISTORY_TABLE, null, values);
  }

  public void deleteUser(long utId, String ownerUid) {
    // Removes only this owner's row; the same contact under other owners stays.
    db().delete(TABLE, "owner_uid=? AND utId=?", new String[]{ownerUid, String.valueOf(utId)});
  }

  /**
   * Empties the database for every owner.
   */
  public void clearAll() {
    // Both tables lose all their rows, while the schema stays.
    db().delete(TABLE, null, null);
    db().delete(HISTORY_TABLE, null, null);
  }

  /**
   * Sets the status of all the owner's contacts; returns how many rows were changed.
   */
  public int setStatus(String ownerUid, String status) {
    ContentValues values = new ContentValues();
    // Every row of the owner is changed, so the result equals the owner's contact count, 0 for an
    // unknown owner.
    values.put("ists", status);
    return db().update(TABLE, values, "owner_uid=?", new String[]{ownerUid});
  }

  /**
   * How many of the owner's contacts have the given status.
   */
  public int getStatus(String ownerUid, String status) {
    // Counted in SQL, so no rows are loaded, and the cursor is closed even if reading the count
    // fails.
    Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE owner_uid=? AND ists=?", new String[]{ownerUid, status});
    try {
      // COUNT(*) returns one row, holding 0 when nothing matches.
      return c.moveToFirst() ? c.getInt(0) : 0;
    } finally {
      c.close();
    }
  }

  /**
   * Flags one contact (read back as the profile's recent-seen mark).
   */
  public void setFlag(String ownerUid, long utId) {
    ContentValues values = new ContentValues();
    // saveUser never writes this column, so the mark survives later saves.
    values.put("flag", 1);
    db().update(TABLE, values, "owner_uid=? AND utId=?", new String[]{ownerUid, String.valueOf(utId)});
  }

  /**
   * column is one of the access columns "fda", "cla" or "chta"; true when a row was changed.
   */
  public boolean updateField(String ownerUid, String column, int value, long utId) {
    ContentValues values = new ContentValues();
    values.put(column, value);
    // False when the owner has no such contact.
    return db().update(TABLE, values, "owner_uid=? AND utId=?", new String[]{ownerUid, String.valueOf(utId)}) > 0;
  }
}
