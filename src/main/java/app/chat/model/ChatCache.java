/*
 * Keeps chat data shared across the app in one lazily created ChatCache plus static maps. The
 * static maps are built in the static initializer, so they exist before getInstance is first
 * called. The per-instance thread and count maps are created on first use by their getters.
 * Messages keyed by packet id go in and out only through putMessage and removeMessage.
 */
package app.chat.model;

import app.core.chat.helper.ChatThread;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChatCache {
    private static ChatCache instance;

    private Map<Long, ChatThread> threadsByUser;
    public static Map<Long, Integer> unreadCounts;
    public static Map<Long, ArrayList<String>> packetIdLists;

    private Map<Long, Integer> countsByUser;
    public static Map<Long, ArrayList<ChatMessageDTO>> messagesByUser;

    private Set<String> packetIdSet;

    private static Map<String, ChatMessageDTO> messagesByPacketId;

    static {
        unreadCounts = new ConcurrentHashMap<>();
        packetIdLists = new ConcurrentHashMap<>();
        messagesByUser = new ConcurrentHashMap<>();
        messagesByPacketId = new ConcurrentHashMap<>();
    }

    private ChatCache() {

    }

    public static ChatCache getInstance() {
        // The unlocked check skips the lock once the instance exists; the check inside the lock
        // stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (ChatCache.class) {
                if (instance == null) {
                    instance = new ChatCache();
                }
            }
        }
        return instance;
    }

    public Set<String> getPacketIdSet() {
        if (packetIdSet == null) {
            packetIdSet = new HashSet<>();
        }
        return packetIdSet;
    }

    public synchronized Map<Long, ChatThread> getThreads() {
        if (threadsByUser == null) {
            threadsByUser = new ConcurrentHashMap<>();
        }
        return threadsByUser;
    }

    public synchronized Map<Long, Integer> getCounts() {
        if (countsByUser == null) {
            countsByUser = new ConcurrentHashMap<>();
        }
        return countsByUser;
    }

    public ChatMessageDTO removeMessage(String packetId) {
        return messagesByPacketId.remove(packetId);
    }

    /**
     * ConcurrentHashMap throws NullPointerException for a null packet id or message, and a
     * repeated packet id replaces the earlier entry.
     */
    public void putMessage(String packetId, ChatMessageDTO dto) {
        messagesByPacketId.put(packetId, dto);
    }

}
