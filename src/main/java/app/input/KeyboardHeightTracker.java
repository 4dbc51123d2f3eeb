/*
 * Estimates the soft keyboard height as the part of the display not covered by the window's
 * visible frame. Large enough heights are remembered in the private preferences file
 * last_saved_states_prefs. getKeyboardHeight falls back to the remembered height, or to 280dp,
 * when no keyboard is measured.
 */
package app.input;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;

import app.core.chat.util.MessageUtils;

import com.lantazo.ringmessenger.App;

public class KeyboardHeightTracker {

    private Activity activity;
    private SharedPreferences preferences;

    public KeyboardHeightTracker(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences("last_saved_states_prefs", Context.MODE_PRIVATE);
    }

    private void applyEditor(SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.apply();
        }
    }

    private int measureKeyboardHeight(View view) {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        int screenHeight = getDisplayHeight();
        // Example: a 1920px display with visible frame top 72 and height 1100 gives 1920 - 1172 =
        // 748px; the threshold at density 3 is 294px, so 748 is stored.
        int heightDifference = screenHeight - (r.height() + r.top);
        // Only heights above 98dp are remembered as the keyboard height
        if (heightDifference > (int) (98 * activity.getResources().getDisplayMetrics().density)) {
            applyEditor(preferences.edit().putInt("soft_keyboard_height", heightDifference));
        }

        return heightDifference;
    }

    public boolean isKeyboardOpen(View view) {
        // Any positive difference counts as open, even one below the 98dp storage threshold.
        return measureKeyboardHeight(view) > 0;
    }

    public int getKeyboardHeight(View view) {
        int currentHeight = measureKeyboardHeight(view);
        int defaultHeight = (int) (280 * MessageUtils.getDensity(App.getAppContext()));

        // At density 3 the fallback is 840px, used only when no height was stored.
        return currentHeight <= 0 ? preferences.getInt("soft_keyboard_height", defaultHeight) : currentHeight;
    }

    private int getDisplayHeight() {
        Display display = activity.getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            return point.y;
        }

        return display.getHeight();
    }
}
