package com.lantazo.messenger.common;

/**
 * The screen a converted chat item belongs to. GroupChatActivity implements it; the storage code
 * passes it through to MessageConverter (null when there is no screen).
 */
public interface MessageContext {
}
