/*
 * A plain data holder for one sticker market category. Each field is set and read only through its
 * own accessor, with no checks or logic in between, so a null string or a zero id stays exactly as
 * it was set.
 */
package com.lantazo.stickermarket.utils;

/**
 * One sticker category of the sticker market.
 */
public class Sticker {
    private String bannerImage;
    private String textColor;
    private String sectionName;
    private String detailImage;
    private String icon;
    private String description;
    /**
     * free and price are separate fields; nothing here derives one from the other, so a category
     * can be marked free while still holding a non-zero price.
     */
    private boolean free;
    private boolean newCategory;
    private float price;
    private int collectionId;
    /**
     * An int id; StickerUtils.isShownOnBar turns a category id into its decimal string (e.g. 12
     * becomes "12") before looking it up in StickerIdRegistry.
     */
    private int categoryId;
    /**
     * Held as given; nothing in this class sorts by rank or checks its range.
     */
    private int rank;
    private String themeColor;
    private boolean isDefault;
    /**
     * Only the setter changes this flag. StickerDownloadManager records a finished download in the
     * sticker database and StickerUtils' maps, never in this object, so this flag and those
     * records can differ until a caller copies the state across.
     */
    private boolean downloaded;

    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getDetailImage() {
        return detailImage;
    }

    public void setDetailImage(String detailImage) {
        this.detailImage = detailImage;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isNewCategory() {
        return newCategory;
    }

    public void setNewCategory(boolean newCategory) {
        this.newCategory = newCategory;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
