/*
 * Checks AppUtils helpers that read device state, generate ids and clear sync preferences.
 * Singletons are reset before each test so ids and stored keys don't carry over. The id generators
 * depend on the logged-in user, who is set up through UserHelper.handleLogin.
 */
package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lantazo.models.Profile;
import com.lantazo.ringmessenger.App;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

  private Context ctx;

  @Before
  public void setUp() throws Exception {
    // Uses UserHelperTest's reset so PreferenceStore and UserHelper start fresh.
    UserHelperTest.resetSingletons();
    ctx = App.getContext();
  }

  @Test
  public void deviceHelpers() {
    Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
    assertEquals("dev-1", AppUtils.getDeviceId(ctx));
    Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-2");
    // The first id read is kept; changing the setting afterwards has no effect.
    assertEquals("dev-1", AppUtils.getDeviceId(ctx));

    ShadowTelephonyManager tm = shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
    tm.setSimCountryIso("");
    tm.setNetworkCountryIso("");
    tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
    // With neither a SIM nor a network country, the code falls back to BD.
    assertEquals("BD", AppUtils.getCountryCode(ctx));
    tm.setNetworkCountryIso("in");
    assertEquals("IN", AppUtils.getCountryCode(ctx));
    tm.setSimCountryIso("us");
    // The SIM country wins over the network country, and both come back upper-cased.
    assertEquals("US", AppUtils.getCountryCode(ctx));

    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    assertTrue(AppUtils.isNetworkAvailable(ctx));
    // No active network counts as unavailable.
    shadowOf(cm).setActiveNetworkInfo(null);
    assertFalse(AppUtils.isNetworkAvailable(ctx));

    File media = AppUtils.getMediaDirectory();
    assertTrue(media.isDirectory());
    assertEquals("ringID_Media", media.getName());
  }

  @Test
  public void generatedIdsFollowTheUser() {
    // Before any login the id is eight letters or digits.
    assertTrue(AppUtils.generateRandomId().matches("[0-9a-zA-Z]{8}"));

    Profile me = UserHelperTest.profile(1, "2110012345678", "Me", 0);
    me.setMobileDialingCode("+880");
    me.setMobilePhone("1711111111");
    UserHelper.handleLogin(ctx, me, null);
    // After login the id is hex; in decimal it has 19 digits, opening with the dialing-code digits
    // 880 and the phone 1711111111 (13 digits), so six more digits follow.
    String decimal = Long.toString(Long.parseLong(AppUtils.generateRandomId(), 16));
    assertEquals(19, decimal.length());
    assertTrue(decimal.startsWith("8801711111111"));

    long before = System.currentTimeMillis() / 1000L;
    String id = AppUtils.generateTimestampId();
    String userId = UserHelper.getInstance(ctx).getUserId();
    // A timestamp id is Unix seconds followed by the last six characters of the user id, so
    // cutting six characters off the end leaves the seconds.
    assertTrue(id.endsWith(userId.substring(userId.length() - 6)));
    long seconds = Long.parseLong(id.substring(0, id.length() - 6));
    assertTrue(seconds >= before && seconds <= System.currentTimeMillis() / 1000L);
  }

  @Test
  public void resetSyncTimesClearsSyncAndBlockListKeys() {
    PreferenceStore store = PreferenceStore.getInstance(ctx);
    for (String key : new String[]{"prefSggstnLstChkTm", "pref_uo", "phone_contact_sync_time",
        "pref_block_list_ut5", "pref_block_list_ut77", "pref_fn"}) {
      // Two block-list keys with different numbers after ut are seeded to show both go; pref_fn is
      // a control that must survive.
      store.setLong(key, 9);
    }
    AppUtils.lastSyncTime = 9;
    AppUtils.resetSyncTimes("test");
    assertEquals(0, AppUtils.lastSyncTime);
    assertFalse(store.hasKey("pref_uo"));
    assertFalse(store.hasKey("phone_contact_sync_time"));
    assertFalse(store.hasKey("prefSggstnLstChkTm"));
    assertFalse(store.hasKey("pref_block_list_ut5"));
    assertFalse(store.hasKey("pref_block_list_ut77"));
    assertTrue(store.hasKey("pref_fn"));
  }
}
