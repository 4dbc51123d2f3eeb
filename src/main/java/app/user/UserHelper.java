/*
 * Keeps the signed-in account's state on one process-wide instance. The current user and the owner
 * live in preferences under two key sets, "pref_" and "pref_ownr_". Contact profiles are cached in
 * a list and two maps built from UserDatabase rows that are scoped by the current user id.
 * Mutating methods write to the database, update the cached objects in place and raise
 * needsReload, which the session-store getters consume to re-initialise SessionStore. handleLogin
 * decides whether a login is the same owner or a new one; for a new one it wipes preferences, the
 * database and this instance before saving the new profiles.
 */
package app.user;

import android.annotation.SuppressLint;
import android.content.Context;

import app.events.ActivityListeners;
import com.lantazo.models.Profile;

import app.db.UserDatabase;
import packet.parse.ParamKeys;
import app.util.AppConfig;
import app.core.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("UseSparseArrays")
public class UserHelper {

  /**
   * handleLogin sets this to null so the next getInstance builds fresh caches.
   */
  private static UserHelper instance = null;

  /**
   * The list and both maps hold the same Profile objects; updateUser and removeUser change all
   * three together so they stay consistent.
   */
  private ArrayList<Profile> userList = null;

  private ConcurrentHashMap<Long, Profile> usersById = null;

  private ConcurrentHashMap<String, Profile> usersByUid = null;

  private UserDatabase dbHelper = null;

  /**
   * loadCurrentUser and loadOwnerUser refill these two objects in place, so any caller holding a
   * returned reference sees later loads.
   */
  private Profile currentUser = null;
  private Profile ownerUser = null;
  /**
   * Starts true. updateUser, removeUser, setUserStatus, getUserStatus and updateUserFlag set it;
   * initSessionStore and getSessionStore clear it after re-initialising the store.
   */
  private boolean needsReload = true;
  private Context appContext = null;

  /**
   * Serves both as the monitor for the reload check and as the store that gets initialised.
   */
  private SessionStore sessionLock = null;
  private HistoryStore historyStore = null;

  private UserLookup userLookup = null;

  /**
   * Base of the profile image URLs (Profile prepends it to image paths): a setting, pointed at the
   * image server by whoever starts the app.
   */
  public static String imageBaseUrl = "";

  public static String getImageBaseUrl() {
    return imageBaseUrl;
  }

  /**
   * How many trailing characters of a uid Profile shows.
   */
  public static int getUidDisplayLength() {
    return 8;
  }

  /**
   * The role id is the table id the user acts as, the value a new UserRoleDto starts from.
   */
  public void saveRoleId(long roleId) {
    // Changes what getUtId returns, and so the results of isOwner and getActiveUtId.
    PreferenceStore.getInstance(appContext).setLong("pref_utId", roleId);
  }

  /**
   * The context from the first call becomes appContext for the life of the instance.
   */
  public static UserHelper getInstance(Context context) {
    if (instance == null) {
      instance = new UserHelper(context);
    }
    return instance;
  }


  private UserHelper(Context context) {
    appContext = context;
    currentUser = new Profile();
    ownerUser = new Profile();
    userList = new ArrayList<Profile>();
    usersByUid = new ConcurrentHashMap<String, Profile>();
    usersById = new ConcurrentHashMap<Long, Profile>();
    dbHelper = new UserDatabase(appContext);

    needsReload = true;
    sessionLock = new SessionStore();
    // Must run after the maps and sessionLock exist; it returns early when no user id is stored
    // yet.
    reloadUsers();
  }

  /**
   * Passes the current user id as the owner key of the record; failures are logged, not thrown, so
   * the caller's cache changes stand.
   */
  private void persistUser(long userId) {
    try {
      String currentOwnerKey = getUserId();
      UserDatabase localDB = getDbHelper();
      localDB.updateRecord(userId, currentOwnerKey);
    } catch (Exception ex) {
      Logger.log("UserHelper", ex);
    }
  }


  /**
   * The email, mobile and dialing-code keys have no owner prefix and are the same keys
   * loadCurrentUser reads, so saving the owner also sets those three fields for the current user.
   */
  public void saveOwnerPrefs(Profile user) {
    PreferenceStore.getInstance(appContext).setString("pref_ownr_uId", user.getFormatedUId());
    PreferenceStore.getInstance(appContext).setLong("pref_ownr_utId", user.getUserTableId());
    PreferenceStore.getInstance(appContext).setString("pref_ownr_fn_ownr", user.getFirstName());
    PreferenceStore.getInstance(appContext).setString("pref_el", user.getEmail());
    PreferenceStore.getInstance(appContext).setString("pref_mbl76", user.getMobilePhone());
    PreferenceStore.getInstance(appContext).setString("pref_mblDc76", user.getMobileDialingCode());
    PreferenceStore.getInstance(appContext).setString("pref_ownr_profileImageId", user.getProfileImageId());
    PreferenceStore.getInstance(appContext).setString("pref_ownr_prIm", user.getImagePath());
    PreferenceStore.getInstance(appContext).setLong("pref_ownr_ut", user.getUpdateTime());
    PreferenceStore.getInstance(appContext).setString("pref_ownr_cIm", user.getCoverImagePath());
    PreferenceStore.getInstance(appContext).setInt("pref_ownr_pType", user.getProfileType());
  }


  /**
   * The utid argument is not read; the result always comes from loadCurrentUser.
   */
  public Profile getCurrentUser(long utid) {
    return loadCurrentUser();
  }

  public void saveUserPrefs(Profile user) {
    PreferenceStore.getInstance(appContext).setString("pref_uId", user.getFormatedUId());
    PreferenceStore.getInstance(appContext).setLong("pref_utId", user.getUserTableId());
    PreferenceStore.getInstance(appContext).setString("pref_fn", user.getFirstName());
    PreferenceStore.getInstance(appContext).setString("pref_profileImageId", user.getProfileImageId());
    PreferenceStore.getInstance(appContext).setString("pref_prIm", user.getImagePath());
    PreferenceStore.getInstance(appContext).setLong("pref_ut", user.getUpdateTime());
    PreferenceStore.getInstance(appContext).setString("pref_cIm", user.getCoverImagePath());
    PreferenceStore.getInstance(appContext).setInt("pref_pType", user.getProfileType());
  }

  /**
   * Unlike saveUserPrefs this leaves pref_utId untouched. In owner mode it mirrors the same fields
   * into the owner keys; otherwise it hands the profile to onUserUpdated.
   */
  public void saveUserProfile(Profile user) {
    PreferenceStore.getInstance(appContext).setString("pref_uId", user.getFormatedUId());
    PreferenceStore.getInstance(appContext).setString("pref_fn", user.getFirstName());
    PreferenceStore.getInstance(appContext).setString("pref_profileImageId", user.getProfileImageId());
    PreferenceStore.getInstance(appContext).setString("pref_prIm", user.getImagePath());
    PreferenceStore.getInstance(appContext).setLong("pref_ut", user.getUpdateTime());
    PreferenceStore.getInstance(appContext).setString("pref_cIm", user.getCoverImagePath());
    PreferenceStore.getInstance(appContext).setInt("pref_pType", user.getProfileType());

    if (AppConfig.isOwnerEnabled()) {
      PreferenceStore.getInstance(appContext).setString("pref_ownr_uId", user.getFormatedUId());
      PreferenceStore.getInstance(appContext).setString("pref_ownr_fn_ownr", user.getFirstName());
      PreferenceStore.getInstance(appContext).setString("pref_ownr_profileImageId", user.getProfileImageId());
      PreferenceStore.getInstance(appContext).setString("pref_ownr_prIm", user.getImagePath());
      PreferenceStore.getInstance(appContext).setLong("pref_ownr_ut", user.getUpdateTime());
      PreferenceStore.getInstance(appContext).setString("pref_ownr_cIm", user.getCoverImagePath());
      PreferenceStore.getInstance(appContext).setInt("pref_ownr_pType", user.getProfileType());
    } else {
      onUserUpdated(user);
    }
  }

  /**
   * True only for a cached profile whose friendship status equals 1; an id missing from the cache
   * gives false.
   */
  public boolean isActiveUser(long utId) {
    Profile p = getUserById(utId);
    if (p != null) {
      if (p.getFriendShipStatus() == 1) {
        return true;
      }
    }
    return false;
  }

  /**
   * Missing keys give empty strings, 0 for the table id and update time, null for the image id and
   * 1 for the profile type.
   */
  public Profile loadOwnerUser() {
    ownerUser.setUserIdentity(PreferenceStore.getInstance(appContext).getString("pref_ownr_uId", ""));
    ownerUser.setUserTableId(PreferenceStore.getInstance(appContext).getLong("pref_ownr_utId", 0));
    ownerUser.setFirstName(PreferenceStore.getInstance(appContext).getString("pref_ownr_fn_ownr", ""));
    ownerUser.setEmail(PreferenceStore.getInstance(appContext).getString("pref_el", ""));
    ownerUser.setMobilePhone(PreferenceStore.getInstance(appContext).getString("pref_mbl76", ""));
    ownerUser.setMobileDialingCode(PreferenceStore.getInstance(appContext).getString("pref_mblDc76", ""));
    ownerUser.setProfileImageId(PreferenceStore.getInstance(appContext).getString("pref_ownr_profileImageId", null));
    ownerUser.setImagePath(PreferenceStore.getInstance(appContext).getString("pref_ownr_prIm", ""));
    ownerUser.setUpdateTime(PreferenceStore.getInstance(appContext).getLong("pref_ownr_ut", 0));
    ownerUser.setCoverImagePath(PreferenceStore.getInstance(appContext).getString("pref_ownr_cIm", ""));
    ownerUser.setProfileType(PreferenceStore.getInstance(appContext).getInt("pref_ownr_pType", 1));
    return ownerUser;
  }

  public long getOwnerUtId() {
    // Falls back to the current user's table id only when the owner key is absent.
    return PreferenceStore.getInstance(appContext).getLong("pref_ownr_utId", getUtId());
  }

  public UserLookup getUserLookup() {
    if (userLookup == null) {
      userLookup = new UserLookup(UserHelper.this);
    }
    return userLookup;
  }

  public String getFullName() {
    return PreferenceStore.getInstance(appContext).getString("pref_fn", "");
  }

  public String getUserId() {
    return PreferenceStore.getInstance(appContext).getString("pref_uId", "");
  }


  public Profile loadCurrentUser() {
    currentUser.setUserIdentity(PreferenceStore.getInstance(appContext).getString("pref_uId", ""));
    currentUser.setUserTableId(PreferenceStore.getInstance(appContext).getLong("pref_utId", 0));
    currentUser.setFirstName(PreferenceStore.getInstance(appContext).getString("pref_fn", ""));
    currentUser.setEmail(PreferenceStore.getInstance(appContext).getString("pref_el", ""));
    currentUser.setMobilePhone(PreferenceStore.getInstance(appContext).getString("pref_mbl76", ""));
    currentUser.setMobileDialingCode(PreferenceStore.getInstance(appContext).getString("pref_mblDc76", ""));
    currentUser.setProfileImageId(PreferenceStore.getInstance(appContext).getString("pref_profileImageId", null));
    currentUser.setImagePath(PreferenceStore.getInstance(appContext).getString("pref_prIm", ""));
    currentUser.setUpdateTime(PreferenceStore.getInstance(appContext).getLong("pref_ut", 0));
    currentUser.setCoverImagePath(PreferenceStore.getInstance(appContext).getString("pref_cIm", ""));
    currentUser.setProfileType(PreferenceStore.getInstance(appContext).getInt("pref_pType", 1));
    return currentUser;
  }

  public int getProfileType() {
    return PreferenceStore.getInstance(appContext).getInt("pref_pType", 1);
  }

  public long getUtId() {
    return PreferenceStore.getInstance(appContext).getLong("pref_utId", 0);
  }

  /**
   * Outside owner mode, acting as the owner yields 0. With owner 100, current 100 gives 0 and
   * current 200 gives 200; with neither key stored, both sides are 0 and the result is 0.
   */
  public long getActiveUtId() {
    if (AppConfig.isOwnerEnabled()) {
      return getUtId();
    } else {
      if (getUtId() == getOwnerUtId()) {
        return 0;
      }
      return getUtId();
    }
  }


  /**
   * Initialises the session store only once per raised needsReload, under the sessionLock monitor.
   */
  public void initSessionStore() {
    synchronized (sessionLock) {
      if (needsReload) {
        sessionLock.init(appContext);
        needsReload = false;
      }
    }
  }

  public void resetPreferenceKey() {
    // Stores an empty string rather than removing the key, so hasKey still reports it present.
    PreferenceStore.getInstance(appContext).setString("pref_" + ParamKeys.resetPrefSuffix, "");
  }

  public Profile getUserByUid(String userUid) {
    // Returns null for an uncached uid; a null uid throws, because ConcurrentHashMap rejects null
    // keys.
    return usersByUid.get(userUid);
  }

  protected UserDatabase getDbHelper() {
    if (dbHelper == null) {
      dbHelper = new UserDatabase(appContext);
    }
    return dbHelper;
  }

  /**
   * Returns the live cache map, so changes made by a caller alter the cache directly.
   */
  public ConcurrentHashMap<Long, Profile> getUsersById() {
    return usersById;
  }

  public String getOwnerUserId() {
    // Falls back to the current user id when no owner uid is stored.
    return PreferenceStore.getInstance(appContext).getString("pref_ownr_uId", getUserId());
  }

  /**
   * Does nothing while the stored user id is blank after trimming. Otherwise it replaces the list
   * and rebuilds both maps from it, and when two rows share an id or uid, the later one wins.
   */
  public void reloadUsers() {
    String ownerUserId = getUserId();
    if (ownerUserId == null || ownerUserId.trim().length() == 0) {
      return;
    }
    UserDatabase localDB = getDbHelper();
    userList = localDB.loadUsers(getUserId());
    usersById.clear();
    usersByUid.clear();
    for (Profile profile : userList) {
      usersById.put(profile.getUserTableId(), profile);
      usersByUid.put(profile.getFormatedUId(), profile);
    }
  }


  public void saveProfileImageId(String imageId) {
    PreferenceStore.getInstance(appContext).setString("pref_profileImageId", imageId);
  }

  public static boolean reloadIfLoggedIn(Context context) {
    boolean logged;
    try {
      // An existing instance is returned unchanged here, so only a first call triggers the
      // constructor's reload.
      if (LoginSession.isActive()) {
        getInstance(context);
        logged = true;
      } else {
        logged = false;
      }

    } catch (Exception e) {
      Logger.log("UserHelper", e);
      return false;
    }
    return logged;
  }


  public boolean hasUserUid(String uid) {
    return usersByUid.containsKey(uid);
  }

  public boolean hasUserId(long id) {
    return usersById.containsKey(id);
  }

  /**
   * Does the same once-per-flag initialisation as initSessionStore, then returns the store's own
   * get() result while still holding the lock.
   */
  public SessionStore getSessionStore() {
    synchronized (sessionLock) {
      if (needsReload) {
        sessionLock.init(appContext);
        needsReload = false;
      }
      return sessionLock.get();
    }
  }


  public void updateUser(Profile profile) {
    // A missing added time (below 1) takes the update time, so a new contact counts as added when
    // it was last updated.
    if (profile.getContactAddedTime() < 1) {
      profile.setContactAddedTime(profile.getUpdateTime());
    }
    getDbHelper().saveUser(profile, getUserId());
    if (usersById.containsKey(profile.getUserTableId())) {
      // Copies into the cached object instead of replacing it, so every holder of that reference
      // sees the new values.
      Profile prevProfile = usersById.get(profile.getUserTableId());
      if (!prevProfile.getFormatedUId().equals(profile.getFormatedUId())) {
        // The old uid key is removed before copyFrom overwrites the uid. With cached id 7 under
        // uid "a" and an incoming uid "b", "a" is removed, the fields are copied and the object is
        // put back under "b".
        usersByUid.remove(prevProfile.getFormatedUId());
        prevProfile.copyFrom(profile);
        usersByUid.put(prevProfile.getFormatedUId(), prevProfile);
      } else {
        prevProfile.copyFrom(profile);
      }
      getHistoryStore().record(prevProfile, getUtId());
      persistUser(prevProfile.getUserTableId());
    } else {
      userList.add(profile);
      usersByUid.put(profile.getFormatedUId(), profile);
      usersById.put(profile.getUserTableId(), profile);
      getHistoryStore().record(profile, getUtId());
      persistUser(profile.getUserTableId());
    }
    needsReload = true;
  }

  public void onUserUpdated(Profile profile) {

  }

  public Profile getUserById(long utId) {
    return usersById.get(utId);
  }

  public HistoryStore getHistoryStore() {
    if (historyStore == null) {
      // Built once with the table id at first use; later changes to pref_utId do not reach an
      // existing store.
      historyStore = new HistoryStore(dbHelper, getUtId());
    }
    return historyStore;
  }

  public boolean isOwner(long utId) {
    // Compares with the current user's table id, not the owner key.
    return utId == getUtId();
  }


  /**
   * Raises needsReload and dispatches event 5002 before the database write, then returns the
   * database's result.
   */
  public int setUserStatus(String status) {
    needsReload = true;
    ActivityListeners.getInstance().dispatchEvent(5002, null);
    return dbHelper.setStatus(getUserId(), status);
  }

  public boolean isActiveUserUid(String uid) {
    Profile profile = getUserByUid(uid);
    if (profile != null) {
      if (profile.getFriendShipStatus() == 1) {
        return true;
      }
    }
    return false;
  }

  /**
   * All three must hold: an active session, a non-empty token and a stored owner uid.
   */
  public static boolean isLoggedIn(Context context) {
    return LoginSession.isActive()
        && LoginSession.getToken().length() >= 1
        && PreferenceStore.getInstance(context).getString("pref_ownr_uId", "").length() != 0;
  }

  public ConcurrentHashMap<String, Profile> getUsersByUid() {
    return usersByUid;
  }


  public void updateUserFlag(long utId) {
    needsReload = true;
    ActivityListeners.getInstance().dispatchEvent(5002, null);
    dbHelper.setFlag(getUserId(), utId);
  }

  /**
   * Deletes the database row even when the id is not cached; cache entries are cleared only for a
   * cached profile.
   */
  public void removeUser(long id) {
    getDbHelper().deleteUser(id, getUserId());
    Profile p = usersById.get(id);
    if (p != null) {
      userList.remove(p);
      usersById.remove(id);
      usersByUid.remove(p.getFormatedUId());
    }
    needsReload = true;
  }

  /**
   * Like setUserStatus, this raises needsReload and dispatches event 5002 before the database
   * call.
   */
  public int getUserStatus(String status) {
    needsReload = true;
    ActivityListeners.getInstance().dispatchEvent(5002, null);
    return dbHelper.getStatus(getUserId(), status);
  }


  /**
   * Type 8 sets feed access (column fda), 6 call access (cla) and 7 chat access (chta). An
   * uncached id or any other type returns false with no database write; otherwise the cached
   * profile changes first and the database result is returned.
   */
  public boolean updateUserField(int type, int state, long id) {
    if (!hasUserId(id)) {
      return false;
    }
    String columnType = "";
    if (type == 8) {
      getUserById(id).setFeedAccess(state);
      columnType = "fda";
    } else if (type == 6) {
      getUserById(id).setCallAccess(state);
      columnType = "cla";
    } else if (type == 7) {
      getUserById(id).setChatAccess(state);
      columnType = "chta";
    } else {
      return false;
    }
    return getDbHelper().updateField(getUserId(), columnType, state, id);
  }

  public static void handleLogin(Context context, Profile ownerProfile, Profile userProfile) {

    long ownerUtId = PreferenceStore.getInstance(context).getLong("pref_ownr_utId", 0);
    Logger.log("UserHelper", "handleLogin " + ownerUtId + " " + ownerProfile.getUserTableId() + ":userProfile" + ownerProfile.getFormatedUId());

    // A stored owner id of 0 means no owner has logged in yet, so it takes the same full-reset
    // path as a different owner.
    if (ownerUtId == 0 || ownerProfile.getUserTableId() != ownerUtId) {
      Logger.log("UserHelper", "handleLogin 2");
      // Preferences are cleared before the singleton is dropped, so the new instance finds no
      // pref_uId and its reloadUsers returns before loading any contacts.
      PreferenceStore.getInstance(context).clearAll();
      LogoutCleaner.clean(context);
      new UserDatabase(context).clearAll();
      instance = null;
      // The new instance is built with the context passed here, which becomes its appContext.
      UserHelper.getInstance(context).saveOwnerPrefs(ownerProfile);
      // Owner prefs always come from ownerProfile. User prefs come from ownerProfile when
      // userProfile is null or in owner mode, otherwise from userProfile.
      if (userProfile == null) {
        UserHelper.getInstance(context).saveUserPrefs(ownerProfile);
      } else {
        UserHelper.getInstance(context).onUserUpdated(userProfile);
        if (AppConfig.isOwnerEnabled()) {
          UserHelper.getInstance(context).saveUserPrefs(ownerProfile);
        } else {
          UserHelper.getInstance(context).saveUserPrefs(userProfile);
        }
      }
      Logger.log("UserHelper", "handleLogin 2 no problem");
    } else {
      // Same account: both key sets are rewritten from ownerProfile, and the caches are kept.
      Logger.log("UserHelper", "handleLogin 1");
      UserHelper.getInstance(context).saveOwnerPrefs(ownerProfile);
      UserHelper.getInstance(context).saveUserPrefs(ownerProfile);
    }
  }
}
