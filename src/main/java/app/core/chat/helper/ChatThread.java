package app.core.chat.helper;

/**
 * One user's chat thread, as kept per user id in ChatCache.
 */
public class ChatThread {
}
