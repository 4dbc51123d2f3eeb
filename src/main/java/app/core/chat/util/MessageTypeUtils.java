/*
 * Turns a message's type and text into the short labels shown in chat log rows and notifications.
 * buildPreview calls the three-argument getMessageLabel, which falls back to the one-argument
 * label for media types.
 */
package app.core.chat.util;

public class MessageTypeUtils {

    // by call type (MessageUtils.getMessageType); 0 is a call message without a known type
    private static final String[] CALL_LABELS = {"Call", "Outgoing call", "Incoming call", "Missed call",
            "Outgoing video call", "Incoming video call", "Missed video call"};

    /**
     * What a message of the type shows where its text is not shown (group rows of the chat log):
     * the kind of media or a call; "Message" for any other type.
     */
    public static String getMessageLabel(int type) {
        // For example, type 10 gives "Photo" and an unlisted type such as 2 gives "Message".
        switch (type) {
            case 7:
            case 10:
                return "Photo";
            case 9:
                return "Video";
            case 8:
                return "Voice message";
            case 23:
            case 27:
                return "File";
            case 16:
                return "Call";
            default:
                return "Message";
        }
    }

    /**
     * The preview of a friend message: a call names its call type, media says who sent what
     * (viewType 10 the current user's wording, 11 the received one), and any other type shows its
     * own text.
     */
    public static String getMessageLabel(String message, int type, int viewType) {
        switch (type) {
            case 16:
                // getMessageType returns 0 to 6, always within the seven labels: text "3" gives
                // "Missed call" and unparsable text gives "Call".
                return CALL_LABELS[MessageUtils.getMessageType(message)];
            case 7:
            case 8:
            case 9:
            case 10:
            case 23:
            case 27:
                // Type 8 with viewType 10 gives "You sent a voice message"; any viewType other
                // than 10 takes the received wording.
                return (viewType == 10 ? "You sent a " : "You received a ") + getMessageLabel(type).toLowerCase(java.util.Locale.ROOT);
            default:
                return message;
        }
    }

    /**
     * The notification text of an incoming message: its label in the received wording, as the
     * chat log shows it. The status does not change the text.
     */
    public static String buildPreview(int type, String message, int status) {
        // The fixed viewType 11 gives the received wording, e.g. "You received a photo" for type
        // 7.
        return getMessageLabel(message, type, 11);
    }
}
