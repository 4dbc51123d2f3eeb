package com.lantazo.messenger.recent;

/**
 * A recent conversation, as paired with a name in RecentSuggestion.
 */
public class RecentConversation {
}
