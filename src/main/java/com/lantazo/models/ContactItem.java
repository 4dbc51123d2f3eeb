/*
 * A list-row model for one contact, holding display texts (title, subtitle, description), a badge
 * count, a grid span count, a sort index and three independent flags (selected, checked, visible),
 * plus a Profile category. getType returns CONTACT_ITEM so list code can tell these rows apart
 * from HEADER and LOADING rows. The nested comparator sorts items by title.
 */
package com.lantazo.models;

import java.io.Serializable;
import java.util.Comparator;

public class ContactItem implements ListItem, Serializable {

    private boolean selected = false;
    /**
     * Public as well as settable through setChecked, so callers may write it directly; it is kept
     * apart from selected, and neither flag changes the other.
     */
    public boolean checked = false;
    private boolean visible = true;
    private Profile category;

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Starts as an empty string, so getDescription gives a non-null value until setDescription is
     * called.
     */
    private String description = "";

    /**
     * Defaults to one column; only setSpanCount changes it.
     */
    private int spanCount = 1;
    private int badgeCount;
    private String title;
    private String subtitle;
    private int sortIndex;

    public ContactItem() {
    }

    public void setSubtitle(String subtitle){
        this.subtitle = subtitle;
    }
    public void setTitle(String title){
        this.title = title;
    }
    public int getSortIndex() {
        return sortIndex;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public Profile getCategory() {
        return category;
    }

    @Override
    public ListItemType getType() {
        return ListItemType.CONTACT_ITEM;
    }

    public int getSpanCount(){
        return this.spanCount;
    }

    public boolean isChecked(){
        return this.checked;
    }

    public boolean isSelected(){
        return this.selected;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
    /**
     * Compares titles ignoring case, so "alice" and "Alice" give 0, and "Bob" against "alice"
     * gives a positive value, which places alice first. If either title is null the pair counts as
     * equal, so null-titled items keep no fixed place in a sort.
     */
    public static class ContactNameComparator implements Comparator<ContactItem> {

        @Override
        public int compare(ContactItem lhs, ContactItem rhs) {
            if(lhs.getTitle() != null && rhs.getTitle() != null){
                return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
            }else {
                return 0;
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public String getDescription() {
        return description;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * Stores only chatRoomName as the title, lastMessage as the subtitle, favoriteDTO as the
     * category and visible; the uId, time and onlineStatus arguments are not kept.
     */
    public ContactItem(String uId, String chatRoomName, String lastMessage, String time, boolean onlineStatus, Profile favoriteDTO, boolean visible) {
        this.title = chatRoomName;
        this.subtitle = lastMessage;
        this.category = favoriteDTO;
        this.visible = visible;
    }

    /**
     * Sets the same four fields as the seven-argument constructor; isGroup is not stored anywhere.
     */
    public ContactItem(String uId, String chatRoomName, String lastMessage, String time, boolean onlineStatus, Profile favoriteDTO, boolean visible, boolean isGroup){
        this.title = chatRoomName;
        this.subtitle = lastMessage;
        this.category = favoriteDTO;
        this.visible = visible;
    }
    public void notifyChanged(boolean b) {

    }
}
