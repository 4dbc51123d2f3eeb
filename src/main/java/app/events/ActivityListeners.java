/*
 * Process-wide event bus that maps an int action code to the listeners registered for it.
 * Components call addListener and removeListener with arrays of codes. dispatchEvent hands each
 * registered listener the code and its data through onActionData. All three lock the same map, so
 * listeners run while the lock is held.
 */
package app.events;

import app.core.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityListeners {

    private Map<Integer, ArrayList<ActionListener>> listeners;

    /**
     * Lazily created on the first getInstance call and shared afterwards.
     */
    private static volatile ActivityListeners instance;

    private ActivityListeners() {
        listeners = new HashMap<>();
    }

    public static synchronized ActivityListeners getInstance() {
        if (instance == null) {
            synchronized (ActivityListeners.class) {
                if (instance == null) {
                    instance = new ActivityListeners();
                }
            }
        }

        return instance;
    }

    /**
     * Registers the listener for each action, replacing a listener of the same class.
     *
     * @param actions a list of activity types
     * @param listener the listener for the activity
     */
    public void addListener(int[] actions, ActionListener listener) {
        // At most one listener per class name stays on each action: an existing one of the same
        // class is removed before the new one is appended, so a new instance replaces the old one.
        synchronized (listeners) {
            for (int action : actions) {
                if (!listeners.containsKey(action))
                    listeners.put(action, new ArrayList<>());

                ArrayList<ActionListener> al = listeners.get(action);
                String listenerName = listener.getClass().getName();
                for (ActionListener x : al) {
                    if (x.getClass().getName().equals(listenerName)) {
                        al.remove(x);
                        break;
                    }
                }

                Logger.debug("ActivityListener", "add actn = " + action + " " + listenerName);
                listeners.get(action).add(listener);
            }
        }
    }

    public void removeListener(int[] actions, ActionListener listener) {
        synchronized (listeners) {
            for (int action : actions) {
                if (listeners.containsKey(action)) {
                    Logger.debug("ActivityListener", "remove actn = " + action);
                    // Removal matches by equals, unlike addListener's class-name match, and codes
                    // with no list are ignored.
                    listeners.get(action).remove(listener);
                }
            }
        }
    }

    public void dispatchEvent(int action, Object data) {
        // An exception from any listener is logged and ends delivery to the rest of that action's
        // list.
        try {
            synchronized (listeners) {
                if (listeners.containsKey(action)) {
                    for (ActionListener listener : listeners.get(action)) {
                        listener.onActionData(action, data);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("ActivityListener", e);
        }
    }

    public interface ActionListener {
        void onAction(int action, Object data);

        void onActionData(int action, Object data);
    }
}
