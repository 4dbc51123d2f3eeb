/*
 * Callback that receives a changed chat message together with an update-type code.
 */
package app.chat.model;

public interface MessageUpdateListener {
    void onMessageUpdated(int updateType, ChatMessageDTO chatMessageDTO);
}
