package com.lantazo.models;

/**
 * An entry of a list; its type tells which kind of row shows it.
 */
public interface ListItem {
    ListItemType getType();
}
