/*
 * Fetches the sticker category catalogue, saves each category as a default Sticker, and can
 * download the images listed with them. fetchCategories starts a StickerRequestTask on the
 * thread-pool executor, and its callbacks come back here: onResponse parses categories, then
 * images, and onError turns a failure into event 5033. While parsing, StickerUtils' current
 * category id is set to each category in turn, so it ends on the last one listed; that value then
 * decides whether downloadImages runs and is where its status is recorded. downloadImages prepares
 * a local folder per image, enqueues every image with StickerDownloadManager and starts the queue.
 */
package com.lantazo.stickermarket.utils;

import android.content.Context;
import android.os.AsyncTask;

import app.events.ActivityListeners;
import com.lantazo.ringmessenger.App;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.util.Logger;
import app.core.chat.util.MessageUtils;
import sticker.db.StickerDatabase;
import core.shared.sticker.listener.StickerResponseListener;
import core.shared.sticker.task.StickerRequestTask;

public class StickerCategoryLoader implements StickerResponseListener {
    Context context;
    /**
     * Set once in the constructor; onResponse downloads images only when it is true.
     */
    boolean shouldDownloadImages;
    Sticker currentCategory=null;
    public StickerCategoryLoader(Context context, boolean shouldDownloadImages){
        this.context=context;
        this.shouldDownloadImages=shouldDownloadImages;
    }

    public void fetchCategories(){
        // Request URL is the category URL plus StickerUtils' suffix; type 3 and CATEGORY_ACTION
        // are what onResponse filters on.
        new StickerRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new StickerRequest(this,StickerUtils.getCategoryUrl()+StickerUtils.getUrlSuffix(),3,StickerUtils.CATEGORY_ACTION));
    }
    @Override
    public void onError(StickerResponse response, int requestId) {
        // A request id of -1 produces no event.
        if(requestId != -1)
            ActivityListeners.getInstance().dispatchEvent(5033, requestId);
    }

    /**
     * Marks the download as in progress under the current category id, which may differ from the
     * category ids carried by the images.
     */
    public void downloadImages(ArrayList<StickerImage> images){
        StickerUtils.updateDownloadStatus(StickerUtils.getCurrentCategoryId(), DownloadStatus.IN_PROGRESS.toString());
        Logger.debug("DefaultSticker", "downLoadImageWithEmoticon" + StickerUtils.getDownloadStatus(StickerUtils.getCurrentCategoryId()));
        int size=images.size();
        StickerDownloadManager downloadManager=StickerDownloadManager.getInstance();
        for (int j = 0; j < size; j++) {
            int imId = images.get(j).getImageId();
            int scId = images.get(j).getCategoryId();
            String url = images.get(j).getImageUrl();
            // Remote path and local folder both nest by category then image, e.g. scId 12 and imId
            // 7 give a local folder ending in "/12/7/".
            String icons_url = StickerUtils.getStoragePath(App.getAppContext()) + scId + "/" + imId + "/" + url;
            String fileName = StickerUtils.getFileName(url);
            String iconStoragePath = MessageUtils.getStorageDirectory(context) + "/" + scId + "/" + imId + "/";
            Logger.debug("DefaultSticker", "storeImage>>>iconsStoragePath:" + iconStoragePath);
            File icons_file = new File(iconStoragePath);
            File nomedia_file = new File(iconStoragePath, ".nomedia");

            try {
                // Existing folders or files are left as they are; an IOException is only printed
                // and the image is still enqueued.
                icons_file.mkdirs();
                nomedia_file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String filePath = icons_file.toString() + "/" + fileName;
            Logger.debug("DefaultSticker", "storeImage>>>filePath:" + filePath);
            File file = new File(filePath);
            images.get(j).setFile(file);
            downloadManager.enqueue(icons_url, images.get(j),true);
        }
        // Downloads begin only after every image is queued.
        downloadManager.startDownloads("DefaultSticker");
    }

    @Override
    public void onResponse(StickerResponse response, int requestId) {

        if (response.getType() == 3 && requestId == StickerUtils.CATEGORY_ACTION) {
            JSONObject json = response.getJson();

            StickerDatabase stickerDatabase=StickerDatabase.getInstance();
            try {

                boolean success = json.getBoolean("sucs");
                if (!success) {
                    return;
                }
                JSONArray categoriesList = json.getJSONArray("categoriesList");
                // Each image gets its own category's sClId. The default of 1 applies only when
                // categoriesList is empty; an image of an unlisted category gets the last one's.
                int subCategoryId=1;
                HashMap<Integer, Integer> subCategoryIds = new HashMap<>();
                for (int c = 0; c < categoriesList.length(); c++) {
                    currentCategory = new Sticker();
                    currentCategory.setBannerImage(categoriesList.getJSONObject(c).getString("cgBnrImg"));
                    currentCategory.setTextColor(categoriesList.getJSONObject(c).getString("txtColor"));
                    currentCategory.setSectionName(categoriesList.getJSONObject(c).getString("sctName"));
                    currentCategory.setDetailImage(categoriesList.getJSONObject(c).getString("dtlImg"));
                    currentCategory.setIcon(categoriesList.getJSONObject(c).getString("icn"));
                    currentCategory.setDescription(categoriesList.getJSONObject(c).getString("dcpn"));
                    currentCategory.setFree(categoriesList.getJSONObject(c).getBoolean("free"));
                    currentCategory.setNewCategory(categoriesList.getJSONObject(c).getBoolean("cgNw"));
                    currentCategory.setPrice((float)categoriesList.getJSONObject(c).getDouble("prz"));
                    currentCategory.setCollectionId(categoriesList.getJSONObject(c).getInt("sClId"));
                    currentCategory.setCategoryId(categoriesList.getJSONObject(c).getInt("sCtId"));
                    currentCategory.setRank(categoriesList.getJSONObject(c).getInt("rnk"));
                    currentCategory.setThemeColor(categoriesList.getJSONObject(c).getString("thmColor"));
                    // Overwritten for every category, so after the loop it is the last listed
                    // category's id.
                    StickerUtils.setCurrentCategoryId(currentCategory.getCategoryId());
                    currentCategory.setDefault(true);
                    subCategoryId = currentCategory.getCollectionId();
                    // If a category id repeats, the later entry's collection id wins.
                    subCategoryIds.put(currentCategory.getCategoryId(), subCategoryId);
                    try {

                        // A failed save is printed and parsing goes on with the next category.
                        stickerDatabase.saveSticker(currentCategory);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                JSONArray imagesList = json.getJSONArray("imagesList");
                ArrayList<StickerImage> images=new ArrayList<>();
                StickerImage sticker;
                for (int s = 0; s < imagesList.length(); s++) {
                    sticker = new StickerImage();
                    JSONObject jsonObject = imagesList.getJSONObject(s);
                    sticker.setImageId(jsonObject.getInt("imId"));
                    sticker.setCategoryId(jsonObject.getInt("sCtId"));
                    sticker.setImageUrl(jsonObject.getString("imUrl"));
                    // optInt yields 0 when "wt" is absent, where the getInt calls above would
                    // throw.
                    sticker.setWeight(jsonObject.optInt("wt"));
                    Integer imageSubCategoryId = subCategoryIds.get(sticker.getCategoryId());
                    // For example, an image of category 40 that was listed with sClId 3 gets 3.
                    sticker.setSubCategoryId(imageSubCategoryId != null ? imageSubCategoryId : subCategoryId);
                    images.add(sticker);
                }
                // The skip check uses the last listed category only; with an empty categoriesList
                // the id left over from earlier code decides.
                if(shouldDownloadImages && images.size()>0 && !StickerUtils.getDownloadedCategories().containsKey(StickerUtils.getCurrentCategoryId()))
                    downloadImages(images);


            } catch (JSONException e) {
                // Categories saved before the parse error stay saved, but no images are
                // downloaded.
                e.printStackTrace();
            }
        }
    }
}
