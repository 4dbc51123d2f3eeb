/*
 * Fetches the list of sticker categories meant for the bar and stores any that are not yet saved.
 * A StickerRequestTask runs the request on the thread-pool executor and calls back into
 * onResponse, which handles only the matching response. That callback registers every returned id
 * in StickerIdRegistry, builds a Sticker per listed category, flags the ones
 * StickerUtils.isShownOnBar reports, and saves new ones in StickerDatabase. When the last category
 * checked exists or was saved, it sets StickerUtils.needsRefresh and dispatches event 5020. Errors
 * are ignored.
 */
package com.lantazo.stickermarket.utils;

import android.content.Context;
import android.os.AsyncTask;

import app.events.ActivityListeners;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sticker.db.StickerDatabase;
import core.shared.sticker.listener.StickerResponseListener;
import core.shared.sticker.task.StickerRequestTask;

public class ShowOnBarCategoryLoader implements StickerResponseListener {
    /**
     * Scratch reference reused by both loops in onResponse; afterwards it holds the first listed
     * category, because the save loop runs backwards.
     */
    Sticker currentCategory=null;
    public ShowOnBarCategoryLoader(Context context){

    }

    public void fetchShowOnBarCategories(){
        // The type 5 and SHOW_ON_BAR_ACTION passed here are exactly what onResponse checks, so
        // responses to any other request are dropped there.
        new StickerRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new StickerRequest(this,StickerUtils.getShowOnBarUrl(),5,StickerUtils.SHOW_ON_BAR_ACTION));
    }

    @Override
    public void onError(StickerResponse response, int requestId){}


    @Override
    public void onResponse(StickerResponse response, int requestId) {
        if (response.getType() == 5 && requestId == StickerUtils.SHOW_ON_BAR_ACTION) {
            ArrayList<Sticker> categories=new ArrayList<>();
            JSONObject json = response.getJson();
            try {

                // getBoolean throws if "sucs" is missing; the outer catch then ends the call with
                // nothing saved.
                boolean success = json.getBoolean("sucs");
                if (!success) {
                    return;
                }
                JSONArray ids = json.getJSONArray("ids");
                for (int i = 0; i < ids.length(); i++) {
                    String id = ids.get(i).toString();
                    // An id already in the registry keeps its stored value; only unseen ids are
                    // added, with false.
                    if(!StickerIdRegistry.getInstance().contains(id)){
                        StickerIdRegistry.getInstance().put(id,false);
                    }
                }

                JSONArray categoriesList = json.getJSONArray("showOnBarCategoryList");

                for (int c = 0; c < categoriesList.length(); c++) {
                    currentCategory = new Sticker();
                    // A missing key in any entry throws before the save loop starts, so none of
                    // the response's categories get saved.
                    currentCategory.setCollectionId(categoriesList.getJSONObject(c).getInt("sClId"));
                    currentCategory.setSectionName(categoriesList.getJSONObject(c).getString("sctName"));
                    currentCategory.setCategoryId(categoriesList.getJSONObject(c).getInt("sCtId"));
                    categories.add(currentCategory);
                }
                int size=categories.size();
                boolean isSaved=false;
                StickerDatabase stickerDatabase=StickerDatabase.getInstance();
                // Walks from the last parsed category to the first.
                for(int i=size-1;i>=0;i--) {
                    currentCategory = categories.get(i);
                    try {

                        if(StickerUtils.isShownOnBar((currentCategory.getCategoryId()))){
                            currentCategory.setDefault(true);
                        }

                        // Overwritten on every pass, so the last category handled decides the refresh
                        isSaved=stickerDatabase.stickerExists(currentCategory.getCategoryId());
                        if(!isSaved){
                            // A non-negative return from saveSticker counts as saved.
                            isSaved = stickerDatabase.saveSticker(currentCategory) >= 0;
                        }

                    } catch (Exception e) {
                        // A failure skips only this category; isSaved keeps whatever it held
                        // before the throw.
                        e.printStackTrace();
                    }
                }
                if(isSaved){
                    StickerUtils.needsRefresh=true;
                    ActivityListeners.getInstance().dispatchEvent(5020, StickerUtils.getCurrentCategoryId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
