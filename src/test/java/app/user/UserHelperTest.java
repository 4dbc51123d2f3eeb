/*
 * Checks UserHelper's login bookkeeping and contact cache against the SignInService stub and
 * stored preferences. For the same account, handleLogin keeps the helper, contacts, unread counts
 * and preferences; for another account it builds a new helper and wipes them. Contacts added
 * through updateUser are persisted. After the singletons are reset, a fresh helper reloads them
 * with their field and flag changes.
 */
package app.user;

import testsupport.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.chat.model.ChatCache;

import com.lantazo.models.Profile;
import com.lantazo.ringmessenger.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.signin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {

  private Context ctx;

  /**
   * Drops the cached PreferenceStore and UserHelper so the next getInstance works from stored
   * data, not from objects left by an earlier test.
   */
  static void resetSingletons() throws Exception {
    Singletons.reset(PreferenceStore.class, UserHelper.class);
  }

  static Profile profile(long utId, String uId, String name, int friendship) {
    Profile p = new Profile();
    p.setUserTableId(utId);
    p.setUserIdentity(uId);
    p.setFirstName(name);
    p.setFriendShipStatus(friendship);
    // An update time of 1000 + utId gives each profile a distinct value.
    p.setUpdateTime(1000 + utId);
    return p;
  }

  @Before
  public void setUp() throws Exception {
    resetSingletons();
    // Signed out so every test starts logged out.
    SignInService.signOut();
    ctx = App.getContext();
  }

  @Test
  public void signInBookkeepingKeepsOrWipesByAccount() throws Exception {
    assertFalse(UserHelper.isLoggedIn(ctx));
    assertFalse(UserHelper.reloadIfLoggedIn(ctx));

    SignInService.signIn("2110000000001", "secret");
    Profile owner = profile(1, "2110000000001", "Owner", 0);
    UserHelper.handleLogin(ctx, owner, null);
    assertTrue(UserHelper.isLoggedIn(ctx));
    assertTrue(UserHelper.reloadIfLoggedIn(ctx));
    UserHelper helper = UserHelper.getInstance(ctx);
    helper.updateUser(profile(101, "2110000000101", "Ann", 1));
    helper.updateUser(profile(102, "2110000000102", "Bob", 1));
    // An unread count and a mood preference are seeded to see whether the next login keeps them.
    ChatCache.unreadCounts.put(101L, 7);
    PreferenceStore.getInstance(ctx).setInt("prefMoodInt", 2);

    // Same account: caches and logout data kept, both key sets rewritten.
    owner.setFirstName("Owner Renamed");
    UserHelper.handleLogin(ctx, owner, null);
    assertSame(helper, UserHelper.getInstance(ctx));
    assertTrue(helper.hasUserUid(Profile.formatUid("2110000000101")));
    assertEquals("Owner Renamed", helper.getFullName());
    assertEquals("Owner Renamed", helper.loadOwnerUser().getFirstName());
    helper.saveProfileImageId("img-7");
    assertEquals("img-7", helper.loadCurrentUser().getProfileImageId());
    assertEquals(1, ChatCache.unreadCounts.size());
    assertTrue(PreferenceStore.getInstance(ctx).hasKey("prefMoodInt"));

    // Another account: preferences, logout data and the contacts database are wiped.
    UserHelper.handleLogin(ctx, profile(2, "2110000000002", "Other", 0), null);
    UserHelper other = UserHelper.getInstance(ctx);
    assertNotSame(helper, other);
    // The new helper belongs to user table id 2 and starts with no contacts.
    assertEquals(2, other.getOwnerUtId());
    assertTrue(other.getUsersById().isEmpty());
    assertTrue(ChatCache.unreadCounts.isEmpty());
    assertFalse(PreferenceStore.getInstance(ctx).hasKey("prefMoodInt"));
    // Switching back to the first account finds no contacts, even after reloadUsers.
    UserHelper.handleLogin(ctx, owner, null);
    UserHelper.getInstance(ctx).reloadUsers();
    assertTrue(UserHelper.getInstance(ctx).getUsersById().isEmpty());

    SignInService.signOut();
    // Signing out of the stub alone makes isLoggedIn false, even with a helper still cached.
    assertFalse(UserHelper.isLoggedIn(ctx));
    assertFalse(UserHelper.reloadIfLoggedIn(ctx));
  }

  @Test
  public void contactsAreCachedPersistedAndReloaded() throws Exception {
    UserHelper.handleLogin(ctx, profile(1, "2110000000001", "Owner", 0), null);
    UserHelper helper = UserHelper.getInstance(ctx);
    Profile ann = profile(101, "2110000000101", "Ann", 1);
    helper.updateUser(ann);
    helper.updateUser(profile(102, "2110000000102", "Bob", 0));
    helper.updateUser(profile(103, "2110000000103", "Cid", 1));
    // Only friendship status 1 counts as active; status 0 and unknown ids do not.
    assertTrue(helper.isActiveUser(101));
    assertFalse(helper.isActiveUser(102));
    assertFalse(helper.isActiveUser(999));

    // A changed uid moves the uid key; the cached object is updated in place.
    helper.updateUser(profile(101, "2119999990101", "Ann B", 1));
    assertNull(helper.getUserByUid(Profile.formatUid("2110000000101")));
    assertSame(ann, helper.getUserByUid(Profile.formatUid("2119999990101")));
    assertEquals("Ann B", ann.getFirstName());

    // Fields 8, 6 and 7 are accepted and, after the reload below, show as feed, call and chat
    // access; field 5 and the unknown user 999 return false.
    assertTrue(helper.updateUserField(8, 1, 102));
    assertTrue(helper.updateUserField(6, 2, 102));
    assertTrue(helper.updateUserField(7, 3, 102));
    assertFalse(helper.updateUserField(5, 1, 102));
    assertFalse(helper.updateUserField(8, 1, 999));
    // With three contacts cached, setting status "4" and reading it both give 3, and "0" gives 0;
    // the reload shows Bob stored with status 4.
    assertEquals(3, helper.setUserStatus("4"));
    assertEquals(3, helper.getUserStatus("4"));
    assertEquals(0, helper.getUserStatus("0"));
    // updateUserFlag marks Bob as recently seen; Ann, never flagged, reloads with 0.
    helper.updateUserFlag(102);
    helper.removeUser(103);
    assertFalse(helper.hasUserId(103));

    // Resetting the singletons makes the next helper read contacts back from storage; Cid was
    // removed, which leaves two.
    resetSingletons();
    UserHelper fresh = UserHelper.getInstance(ctx);
    assertEquals(2, fresh.getUsersById().size());
    Profile bob = fresh.getUserByUid(Profile.formatUid("2110000000102"));
    assertEquals("Bob", bob.getFirstName());
    assertEquals(1, bob.getFeedAccess());
    assertEquals(2, bob.getCallAccess());
    assertEquals(3, bob.getChatAccess());
    assertEquals(4, bob.getStatus());
    assertEquals(1, bob.getIsRecentSeen());
    assertEquals("Ann B", fresh.getUserById(101).getFirstName());
    assertEquals(0, fresh.getUserById(101).getIsRecentSeen());
  }
}
