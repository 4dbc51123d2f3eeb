/*
 * Static helpers that show or hide the soft keyboard for a given view through the system
 * InputMethodManager.
 */
package app.input;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboard {

    public static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showKeyboard(Context context, View lastActiveView) {
        // Focus is requested first so the input method has a focused view; flags 0 are used when
        // the manager is active, SHOW_IMPLICIT otherwise.
        lastActiveView.requestFocus();
        InputMethodManager imm = getInputMethodManager(context);
        if (imm.isActive()) {
            imm.showSoftInput(lastActiveView, 0);
        } else {
            imm.showSoftInput(lastActiveView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View lastActiveView) {
        InputMethodManager imm = getInputMethodManager(context);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(lastActiveView.getWindowToken(), 0);
        }
    }
}
