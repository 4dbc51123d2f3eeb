/*
 * Kinds of rows a list can show; ContactItem always reports CONTACT_ITEM.
 */
package com.lantazo.models;

public enum ListItemType {
    CONTACT_ITEM,
    HEADER,
    LOADING;
}
