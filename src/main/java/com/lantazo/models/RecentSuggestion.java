/*
 * Pairs a display name with a RecentConversation and a position, with plain getters and setters
 * and no checks.
 */
package com.lantazo.models;

import com.lantazo.messenger.recent.RecentConversation;

public class RecentSuggestion {

    private String name;
    private RecentConversation recent;
    /**
     * Stays 0 until setPosition is called.
     */
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RecentConversation getRecent() {
        return recent;
    }

    public void setRecent(RecentConversation recent) {
        this.recent = recent;
    }
}
