/*
 * Wraps one private SharedPreferences file, ringID_prefs, behind a single process-wide instance
 * that shares one Editor. Every setter and removal commits with apply(), which updates the
 * in-memory values at once and writes to disk in the background, so a read right after a write
 * sees the new value.
 */
package app.user;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;

public class PreferenceStore {

  private static PreferenceStore instance;
  private SharedPreferences prefs;
  private SharedPreferences.Editor editor;

  private PreferenceStore(Context context) {
    prefs = context.getSharedPreferences("ringID_prefs", Context.MODE_PRIVATE);
    editor = prefs.edit();
  }

  /**
   * The first call's context opens the file; context arguments on later calls are ignored.
   */
  public static PreferenceStore getInstance(Context context) {
    if (instance == null) {
      instance = new PreferenceStore(context);
    }
    return instance;
  }

  public PreferenceStore setString(String key, String value) {
    editor.putString(key, value);
    editor.apply();
    return this;
  }

  /**
   * Collects matching keys first, then removes each with its own apply; an empty prefix matches
   * every key.
   */
  public void removeByPrefix(String prefix) {
    Map<String, ?> allEntries = prefs.getAll();
    HashSet<String> itemsToClear = new HashSet<String>();
    for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
      if (entry.getKey().startsWith(prefix)) {
        itemsToClear.add(entry.getKey());
      }
    }
    for (String key : itemsToClear) {
      removeKey(key);
    }
  }

  public PreferenceStore setInt(String key, int value) {
    editor.putInt(key, value);
    editor.apply();
    return this;
  }

  public String getString(String key, String defaultValue) {
    return prefs.getString(key, defaultValue);
  }

  public int getInt(String key, int defaultValue) {
    return prefs.getInt(key, defaultValue);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return prefs.getBoolean(key, defaultValue);
  }

  public PreferenceStore setLong(String key, long value) {
    editor.putLong(key, value);
    editor.apply();
    return this;
  }

  public long getLong(String key, long defaultValue) {
    return prefs.getLong(key, defaultValue);
  }

  public boolean hasKey(String key) {
    return prefs.contains(key);
  }

  public void removeKey(String key) {
    editor.remove(key).apply();
  }

  /**
   * Removes every key in the file, including keys other classes keep here, such as the device id
   * and the owner and user profile keys.
   */
  public void clearAll() {
    editor.clear();
    editor.apply();
  }
}
