/*
 * Plain holder for an action's message, title, count, timestamp, duration and enabled and visible
 * flags, filled through setters and read through getters.
 */
package app.events;

public class ActionData {

    /**
     * Package-private fields, so classes in app.events can read and write them without the
     * accessors.
     */
    String message, title;
    int count;
    long timestamp;
    long duration;
    boolean enabled;
    boolean visible;

    /**
     * Every field starts at its Java default: null strings, zero numbers and false flags.
     */
    public ActionData() {

    }

    public void setDismissible(boolean dismissible) {

    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setTimestampHint(long timestamp) {

    }

    public int getCount() {
        return count;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
