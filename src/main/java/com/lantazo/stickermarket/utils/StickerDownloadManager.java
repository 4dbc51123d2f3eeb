/*
 * Collects sticker images to fetch and downloads them as one background batch. enqueue adds to a
 * queue shared under the instance lock. startDownloads snapshots and empties that queue, then runs
 * a DownloadTask on AsyncTask's thread pool. The task fetches each image in queue order,
 * optionally saves it to the sticker database, and records per category whether every image
 * succeeded. Only after the whole batch does it settle each category in the database and in
 * StickerUtils' shared maps, so a category split across two batches is judged separately in each.
 */
package com.lantazo.stickermarket.utils;

import android.os.AsyncTask;

import app.core.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import sticker.db.StickerDatabase;

/**
 * Downloads queued sticker images into their files off the main thread. A category whose images
 * all arrived is marked downloaded (database flag, COMPLETE status, downloaded map); a category
 * with a failed image loses its download status so a later fetch tries again.
 */
public class StickerDownloadManager {
    private static final String TAG = "StickerDownloadManager";
    /**
     * Created lazily in getInstance under the class lock, so concurrent first callers share one
     * manager and one queue.
     */
    private static StickerDownloadManager instance;

    /**
     * Guarded by the instance lock: enqueue is synchronized, and startDownloads copies and clears
     * it inside synchronized (this).
     */
    private final ArrayList<QueuedImage> queue = new ArrayList<>();

    private static class QueuedImage {
        String url;
        StickerImage image;
        boolean saveToDatabase;
    }

    public static synchronized StickerDownloadManager getInstance() {
        if (instance == null) {
            instance = new StickerDownloadManager();
        }
        return instance;
    }

    /**
     * Queues the image at url for its file (StickerImage.getImagePath); with saveToDatabase the
     * image is stored in the sticker database once its file is written.
     */
    public synchronized void enqueue(String url, StickerImage image, boolean saveToDatabase) {
        QueuedImage queued = new QueuedImage();
        queued.url = url;
        queued.image = image;
        queued.saveToDatabase = saveToDatabase;
        queue.add(queued);
    }

    /**
     * Downloads everything queued so far; the queue is empty again afterwards.
     */
    public void startDownloads(String calledFrom) {
        ArrayList<QueuedImage> images;
        // Copying and clearing under one lock puts each image that enqueue adds in exactly one
        // batch, either this one or the next.
        synchronized (this) {
            images = new ArrayList<>(queue);
            queue.clear();
        }
        // The thread pool lets batches overlap instead of waiting on AsyncTask's serial default
        // executor. An empty snapshot still runs a task, but it touches no category.
        new DownloadTask(images, calledFrom).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class DownloadTask extends AsyncTask<Void, Void, Void> {
        private final ArrayList<QueuedImage> images;
        private final String calledFrom;

        DownloadTask(ArrayList<QueuedImage> images, String calledFrom) {
            this.images = images;
            this.calledFrom = calledFrom;
        }

        @Override
        protected Void doInBackground(Void... params) {
            StickerDatabase stickerDatabase = StickerDatabase.getInstance();
            // Category id -> whether every one of its images arrived
            Map<Integer, Boolean> categories = new LinkedHashMap<>();
            for (QueuedImage queued : images) {
                // An image counts as done only if its file was fully written; with saveToDatabase,
                // saveStickerImage must also return true.
                boolean done = download(queued.url, new File(queued.image.getImagePath()));
                if (done && queued.saveToDatabase) {
                    done = stickerDatabase.saveStickerImage(queued.image);
                }
                int categoryId = queued.image.getCategoryId();
                Boolean allDone = categories.get(categoryId);
                // Folds per image with AND. For category 4 with images ok, fail, ok: null gives
                // true, then true AND false gives false, and false stays false. The LinkedHashMap
                // keeps categories in the order first seen.
                categories.put(categoryId, (allDone == null || allDone) && done);
            }
            for (Map.Entry<Integer, Boolean> category : categories.entrySet()) {
                int categoryId = category.getKey();
                if (category.getValue()) {
                    stickerDatabase.updateDownloadStatus(categoryId, true, calledFrom);
                    StickerUtils.updateDownloadStatus(categoryId, DownloadStatus.COMPLETE.toString());
                    StickerUtils.getDownloadedCategories().put(categoryId, true);
                } else {
                    // A failed category loses its entry entirely, so
                    // StickerUtils.hasDownloadStatus returns false for it rather than IN_PROGRESS.
                    StickerUtils.getDownloadStatusMap().remove(categoryId);
                }
            }
            return null;
        }

        /**
         * Returns true only for an HTTP 200 whose body was copied to the file completely. A
         * non-200 response is logged with its code and URL, an IOException is logged, and both
         * return false. The finally block disconnects on every path.
         */
        private static boolean download(String url, File file) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Logger.error(TAG, "download failed " + connection.getResponseCode() + " " + url);
                    return false;
                }
                // try-with-resources closes both streams before true is returned, so the file is
                // flushed by the time the caller saves or counts it.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // read returns -1 at end of stream; each write passes only the bytes actually
                    // read, so a short last chunk adds no stale buffer bytes.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                return true;
            } catch (IOException e) {
                Logger.error(TAG, e);
                return false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
