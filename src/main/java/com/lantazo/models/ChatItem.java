package com.lantazo.models;

/**
 * An entry of the recent chats list (ChatSessionState.recentChats).
 */
public class ChatItem {
}
