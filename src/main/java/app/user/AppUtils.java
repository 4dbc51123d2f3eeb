/*
 * Static helpers for the rest of the app. They cache the device id in PreferenceStore after the
 * first system read. They build ids from the current user that UserHelper keeps in preferences,
 * read the country code from telephony with a fixed fallback, check network state and create a
 * media folder on external storage. They also hold public static counters and sync timestamps,
 * which the two reset methods zero. The id generators rely on the current user's preference keys
 * having been saved first.
 */
package app.user;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lantazo.models.Profile;
import com.lantazo.ringmessenger.App;

import packet.parse.ParamKeys;
import app.core.util.Logger;

import java.io.File;
import java.security.SecureRandom;
import java.util.Locale;

public class AppUtils {

  public static boolean debugEnabled = false;

  /**
   * Fixed table indexed 0 to 21, filled once by the static block below; indexes 0, 9, 11 to 13 and
   * 15 to 17 hold the empty string.
   */
  public static final String[] keyNames = new String[22];

  static {
    keyNames[0] = "";
    keyNames[1] = ParamKeys.firstNameKey;
    keyNames[2] = "ln";
    keyNames[3] = ParamKeys.genderKey;
    keyNames[4] = ParamKeys.countryKey;
    keyNames[5] = ParamKeys.mobileKey;
    keyNames[6] = ParamKeys.elKey;
    keyNames[7] = ParamKeys.psncKey;
    keyNames[8] = ParamKeys.wimKey;
    keyNames[9] = "";
    keyNames[10] = ParamKeys.mobileDcKey;
    keyNames[11] = "";
    keyNames[12] = "";
    keyNames[13] = "";
    keyNames[14] = ParamKeys.birthDayKey;
    keyNames[15] = "";
    keyNames[16] = "";
    keyNames[17] = "";
    keyNames[18] = "cc";
    keyNames[19] = "hc";
    keyNames[20] = "mDay";
    keyNames[21] = "am";
  }

  /**
   * Returns the id stored under pref_and_dvc_did. Only when that is empty does it read ANDROID_ID
   * through the given context and store it, so later calls skip the system lookup; the store is
   * reached through App.getAppContext(), not the argument.
   */
  public static String getDeviceId(Context context) {
    String deviceId = PreferenceStore.getInstance(App.getAppContext()).getString("pref_and_dvc_did", "");
    if (TextUtils.isEmpty(deviceId)) {
      deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      PreferenceStore.getInstance(App.getAppContext()).setString("pref_and_dvc_did", deviceId);
    }
    return deviceId;
  }

  public static String getLocalId(Context context) {
    return UserHelper.getInstance(context).getUserId();
  }

  /**
   * Order of lookup: SIM country, then the configured locale's country on a CDMA phone,
   * then the network country. Without a result, or on any exception, the answer is "BD".
   */
  public static String getCountryCode(Context context) {
    // The SIM lookup below replaces this value, so the literal in the final return is the fallback
    // that actually reaches callers.
    String countryCode = "BD";
    try {
      TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      countryCode = telephonyManager.getSimCountryIso();
      if (countryCode != null && countryCode.length() == 2)
        return countryCode.toUpperCase(Locale.US);
      // Unlike the SIM and network branches, the locale country is returned as the configuration
      // gives it, without upper-casing.
      if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA && context.getResources().getConfiguration().locale.getCountry().length() == 2)
        return context.getResources().getConfiguration().locale.getCountry();
      countryCode = telephonyManager.getNetworkCountryIso();
      if (countryCode != null && countryCode.length() == 2)
        return countryCode.toUpperCase(Locale.US);
    } catch (Exception e) {
    }
    return "BD";
  }

  public static boolean isNetworkAvailable(Context context) {
    /* Getting the connection manager and requesting its service to obtain the status of current active
		 * default data network.
		 */
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
        /* Network is available for use */
      return true;
    }

    return false;
  }

  /**
   * Joins the dialing code and raw phone (or the formatted uid if that join is empty), drops a
   * leading plus, appends the last six digits of System.nanoTime(), parses the digits as a long
   * and returns it in hex. For example, 15551234567 plus 482913 parses as 15551234567482913.
   */
  public static String generateRandomId() {
    UserHelper userHelper = UserHelper.getInstance(App.getAppContext());
    Profile currentUser = userHelper.loadCurrentUser();
    String randomString;
    // With no stored uid there is nothing to derive from, so the else branch returns eight random
    // characters.
    if (currentUser.getFormatedUId().length() != 0) {
      String phoneNumber = currentUser.getMobileDialingCode() + currentUser.getMobilePhoneRaw();
      if (phoneNumber == null || phoneNumber.length() < 1) {
        phoneNumber = currentUser.getFormatedUId();
      }
      if (phoneNumber.charAt(0) == '+') {
        phoneNumber = phoneNumber.substring(1);
      }
      String timeStamp = System.nanoTime() + "";
      String combinedString = phoneNumber + timeStamp.substring(timeStamp.length() - 6, timeStamp.length());
      long longValue;
      try {
        // Parsing fails on any non-digit character or on a value above Long.MAX_VALUE, which has
        // 19 digits; the catch then returns eight random characters.
        longValue = Long.parseLong(combinedString);
        randomString = Long.toHexString(longValue);
      } catch (NumberFormatException e) {
        final char[] buffer = new char[8];
        SecureRandom sr = new SecureRandom();
        int baseRandom;
        for (int idx = 0; idx < buffer.length; ++idx) {
          // Maps 0 to 61 onto digits and letters: 0 to 9 add 48 to get '0' to '9', 10 to 35 add 87
          // (12 gives 'c'), and 36 to 61 add 29 (40 gives 'E').
          baseRandom = sr.nextInt(62);
          if (baseRandom < 10) {
            baseRandom += 48;
          } else if (baseRandom < 36) {
            baseRandom += 97 - 10;
          } else {
            baseRandom += 65 - 36;
          }
          buffer[idx] = (char) baseRandom;
        }
        randomString = new String(buffer);
      }
    } else {
      final char[] buffer = new char[8];
      SecureRandom sr = new SecureRandom();
      int baseRandom;
      for (int idx = 0; idx < buffer.length; ++idx) {
        baseRandom = sr.nextInt(62);
        if (baseRandom < 10) {
          baseRandom += 48;
        } else if (baseRandom < 36) {
          baseRandom += 97 - 10;
        } else {
          baseRandom += 65 - 36;
        }
        buffer[idx] = (char) baseRandom;
      }
      randomString = new String(buffer);
    }
    return randomString;
  }

  /**
   * Creates ringID_Media under the external storage root, with any missing parents, when it is
   * absent.
   */
  public static File getMediaDirectory() {
    File root = Environment.getExternalStorageDirectory().getAbsoluteFile();
    File mediaDir = new File(root.toString() + "/ringID_Media");
    if (!mediaDir.exists()) {
      mediaDir.mkdirs();
    }
    return mediaDir;
  }

  public static int retryLimit = 2;
  public static int taskCount;
  public static int loadCount;
  public static boolean isLoaded;

  public static long lastSyncTime = 0;
  public static long lastFetchTime = 0;
  /**
   * 30 * 1000 ms is thirty seconds.
   */
  public static long syncIntervalMs = 30 * 1000;
  public static int fetchCount;

  /**
   * Zeroes both timestamps and removes the stored time keys; the block-list keys go by prefix
   * because there can be several. Any exception is logged under tag rather than thrown.
   */
  public static void resetSyncTimes(String tag) {
    try {
      lastSyncTime = 0;
      lastFetchTime = 0;

      PreferenceStore.getInstance(App.getAppContext()).removeKey("prefSggstnLstChkTm");
      PreferenceStore.getInstance(App.getAppContext()).removeKey("pref_uo");
      PreferenceStore.getInstance(App.getAppContext()).removeKey("phone_contact_sync_time");

      PreferenceStore.getInstance(App.getAppContext()).removeByPrefix("pref_block_list_ut");
    } catch (Exception e) {
      Logger.log(tag, e);
    }
  }

  /**
   * Appends the last six characters of the stored user id to the current Unix seconds, so seconds
   * S and a uid ending 123456 give S followed by 123456. The uid needs at least six characters, or
   * substring throws.
   */
  public static String generateTimestampId() {
    long currentTimeSeconds = System.currentTimeMillis() / 1000L;
    String userId = UserHelper.getInstance(App.getAppContext()).getUserId();
    String combinedString = currentTimeSeconds + userId.substring(userId.length() - 6, userId.length());
    return combinedString;
  }

  /**
   * Unlike resetSyncTimes, this leaves the stored preference keys in place.
   */
  public static void resetStaticData(String aTag) {
    try {
      Logger.log(aTag, "Settings_Constants resetSomeStaticData");

      lastSyncTime = 0;
      lastFetchTime = 0;
    } catch (Exception e) {
      Logger.log(aTag, e);
    }
  }
}
