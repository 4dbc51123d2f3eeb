package com.lantazo.stickermarket.utils;

import android.content.Context;

import app.user.PreferenceStore;

import com.lantazo.ringmessenger.App;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sticker market state shared by the loaders, the download manager and the sticker tables: the
 * server addresses, the request ids, the category being handled and the download states.
 */
public class StickerUtils {
    /**
     * The setting holding the sticker server's base URL, e.g. "http://127.0.0.1:8080" (no trailing
     * slash); every sticker server address is built on it.
     */
    public static final String SERVER_URL_KEY = "sticker_server_url";

    public static final int SHOW_ON_BAR_ACTION = 1;
    public static final int CATEGORY_ACTION = 2;

    public static boolean needsRefresh = false;

    private static int currentCategoryId;
    private static final Map<Integer, String> downloadStatusMap = new ConcurrentHashMap<>();
    private static final Map<Integer, Boolean> downloadedCategories = new ConcurrentHashMap<>();

    private static String getServerUrl(Context context) {
        return PreferenceStore.getInstance(context).getString(SERVER_URL_KEY, "");
    }

    public static String getShowOnBarUrl() {
        return getServerUrl(App.getAppContext()) + "/showonbar";
    }

    public static String getCategoryUrl() {
        return getServerUrl(App.getAppContext()) + "/categories";
    }

    /**
     * Appended to the category URL. The category list needs no query, so it is empty.
     */
    public static String getUrlSuffix() {
        return "";
    }

    /**
     * The base URL of the sticker images; an image is at base + categoryId/imageId/imageUrl.
     */
    public static String getStoragePath(Context context) {
        return getServerUrl(context) + "/images/";
    }

    /**
     * A category is shown on the bar when the server listed its id.
     */
    public static boolean isShownOnBar(int id) {
        return StickerIdRegistry.getInstance().contains(String.valueOf(id));
    }

    public static int getCurrentCategoryId() {
        return currentCategoryId;
    }

    public static void setCurrentCategoryId(int id) {
        currentCategoryId = id;
    }

    public static void updateDownloadStatus(int id, String status) {
        downloadStatusMap.put(id, status);
    }

    public static String getDownloadStatus(int id) {
        return downloadStatusMap.get(id);
    }

    public static boolean hasDownloadStatus(int id) {
        return downloadStatusMap.containsKey(id);
    }

    public static Map<Integer, String> getDownloadStatusMap() {
        return downloadStatusMap;
    }

    /**
     * Categories whose images are all downloaded in this run of the app.
     */
    public static Map<Integer, Boolean> getDownloadedCategories() {
        return downloadedCategories;
    }

    /**
     * The last path segment of the URL, used as the image's local file name.
     */
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
