package com.lantazo.stickermarket.utils;

import java.io.File;

/**
 * One sticker image of a category. imageUrl is the image's name on the server; the file set with
 * setFile gives the image path the sticker tables match rows on.
 */
public class StickerImage {
    private int imageId;
    private int categoryId;
    private int subCategoryId;
    private String imageUrl;
    private String imagePath;
    private int weight;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setFile(File file) {
        this.imagePath = file.getPath();
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
