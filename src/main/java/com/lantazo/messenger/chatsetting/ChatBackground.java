/*
 * Mutable pair of an int id and a url, set through setters; the id is 0 and the url null until
 * set.
 */
package com.lantazo.messenger.chatsetting;

/**
 * A chat background of the chat_bg table: its id and image url.
 */
public class ChatBackground {
    private int id;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
