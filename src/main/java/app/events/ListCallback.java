package app.events;

import com.lantazo.models.Profile;

import java.util.ArrayList;

/**
 * Delivers a list of profiles with a label, or a status code.
 */
public interface ListCallback {
    void onItems(ArrayList<Profile> list, String what);

    void onStatusCode(int code);
}
