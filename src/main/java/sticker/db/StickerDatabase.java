/*
 * Gives the rest of the app one entry point to the sticker tables: the instance kept in
 * DatabaseManager's stickerDatabase field. Each query or write borrows a connection from
 * DatabaseManager and gives it back in a finally block, so every open has a matching release even
 * when a call throws. Category rows are handled by StickerTable, and images and the recent list by
 * StickerImageTable. Errors from either are logged and turned into an empty list, false or 0
 * instead of being thrown. Schema creation and upgrades both go through the same resource-driven
 * SQL scripts.
 */
package sticker.db;

import android.database.sqlite.SQLiteDatabase;

import app.core.database.DatabaseManager;
import app.core.util.Logger;

import com.lantazo.ringmessenger.App;
import com.lantazo.stickermarket.utils.Sticker;
import com.lantazo.stickermarket.utils.StickerImage;

import java.util.ArrayList;

public class StickerDatabase {
    private static final String TAG = "StickerDatabase";

    // Runs the "sticker_sql_upgrade_<version>" string-array resources for every version after oldVersion
    private static void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(TAG, "upgradeDB oldVersion " + oldVersion + " newVersion " + newVersion);

        // The pre-increment makes the loop start after the version the database already has, so
        // its own script is not run a second time.
        for (int i = ++oldVersion; i <= newVersion; i++) {
            String arrayName = "sticker_sql_upgrade_" + i;
            int arrayId = App.getContext().getResources().getIdentifier(arrayName, "array", App.getContext().getPackageName());
            Logger.debug(TAG, arrayName + "   " + arrayId + "   " + App.getContext().getPackageName());
            if (arrayId > 0) {
                String[] sql = App.getContext().getResources().getStringArray(arrayId);
                for (int j = 0; j < sql.length; j++) {
                    Logger.debug(TAG, "upgrade query = " + sql[j].trim());
                    // Each array entry is trimmed and run as a single statement, in array order,
                    // so a script that depends on an earlier one must come after it.
                    db.execSQL(sql[j].trim());
                }
            }
        }
    }



    /**
     * Hands back the shared instance held by DatabaseManager instead of building a new one, so
     * every caller works with the same object.
     */
    public static StickerDatabase getInstance() {
        return DatabaseManager.getInstance().stickerDatabase;
    }

    /**
     * Synchronized on this instance. Every caller must pass the result to releaseDatabase once it
     * is done.
     */
    public synchronized SQLiteDatabase openDatabase() {
        return DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Gives the connection back to DatabaseManager. Each public method below calls this from a
     * finally block.
     */
    public synchronized void releaseDatabase(SQLiteDatabase db) {
        DatabaseManager.getInstance().closeDatabase(db);
    }

    public void downgradeDatabase(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    /**
     * Schema changes come only from the numbered resource scripts in upgradeTables.
     */
    public void upgradeDatabase(SQLiteDatabase database, int oldVersion, int newVersion) {
        upgradeTables(database, oldVersion, newVersion);
    }

    /**
     * Builds the base tables and then replays every script from version 8 up to DATABASE_VERSION,
     * so a new database ends with the same schema as one that was upgraded step by step.
     */
    public void createTables(SQLiteDatabase database) {
        StickerImageTable.createTables(database);
        StickerTable.createTable(database);
        upgradeTables(database, 7, DatabaseManager.DATABASE_VERSION);

    }

    /**
     * Returns the list built by StickerTable.getAllStickers. If that call throws, the empty list
     * created here is returned instead.
     */
    public ArrayList<Sticker> getAllStickers() {
        SQLiteDatabase database = openDatabase();
        ArrayList<Sticker> allStickers = new ArrayList<>();
        try {
            allStickers = StickerTable.getAllStickers(database);
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        } finally {
            releaseDatabase(database);
        }
        return allStickers;
    }

    /**
     * Returns only categories marked downloaded, in the order and filtering applied by
     * StickerTable.getDownloadedStickers. An error gives an empty list.
     */
    public ArrayList<Sticker> getDownloadedStickers() {
        SQLiteDatabase database = openDatabase();
        ArrayList<Sticker> allStickers = new ArrayList<>();
        try {
            allStickers = StickerTable.getDownloadedStickers(database);
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        } finally {
            releaseDatabase(database);
        }
        return allStickers;
    }

    /**
     * Returns the number of category rows changed. It stays 0 when nothing matched or an exception
     * reached this level. calledFrom is only written to the log.
     */
    public long updateDownloadStatus(int id, boolean downloading, String calledFrom) {
        long flag = 0;
        SQLiteDatabase database = openDatabase();
        try {
            Logger.debug("updateDownloadStatus", "called from:" + calledFrom + ":status:" + downloading);
            flag = StickerTable.updateDownloadStatus(database, id, downloading);
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        } finally {
            releaseDatabase(database);
        }
        return flag;
    }

    /**
     * Returns at most 25 recent images, newest first, as limited in
     * StickerImageTable.getRecentImages.
     */
    public ArrayList<StickerImage> getRecentStickers() {
        SQLiteDatabase database = openDatabase();
        ArrayList<StickerImage> allImages = new ArrayList<>();
        try {
            allImages = StickerImageTable.getRecentImages(database);
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        } finally {
            releaseDatabase(database);
        }

        return allImages;
    }

    /**
     * Clears the category's recent entries before its stored images. The recent delete may also
     * remove category 0 once the recent list is empty. The result counts only the rows deleted
     * from the image table.
     */
    public int removeStickerImages(Sticker sticker, String calledFrom) {
        int status = 0;
        SQLiteDatabase database = openDatabase();
        try {
            Logger.debug("removeStickerImage", "called from:" + calledFrom);
            StickerImageTable.deleteRecentByCategory(database, sticker.getCategoryId());
            status = StickerImageTable.deleteImages(database, sticker);
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        } finally {
            releaseDatabase(database);
        }
        return status;
    }

    public ArrayList<StickerImage> getStickerImages(int id) {
        SQLiteDatabase database = openDatabase();
        ArrayList<StickerImage> images = new ArrayList<>();
        try {
            // The existence check runs first, so a category with no stored images returns the
            // empty list without running the ordered query.
            if (StickerImageTable.hasCategoryImages(database, id))
                images = StickerImageTable.getCategoryImages(database, id);
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        } finally {
            releaseDatabase(database);
        }
        return images;
    }

    /**
     * The return inside try still runs the finally release. The false after the block is reached
     * only when an exception was caught.
     */
    public boolean saveStickerImage(StickerImage image) {
        SQLiteDatabase database = openDatabase();
        try {
            return StickerImageTable.saveImage(database, image);
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        } finally {
            releaseDatabase(database);
        }
        return false;
    }

    public boolean hasRecentStickers() {
        SQLiteDatabase database = openDatabase();
        boolean status = false;
        try {
            status = StickerImageTable.hasRecentImages(database);
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        } finally {
            releaseDatabase(database);
        }
        return status;
    }

    public long removeFromRecent(String filePath, String calledFrom) {
        long status = 0;
        SQLiteDatabase database = openDatabase();
        try {
            Logger.debug("removeFromRecentStickerList", "called from:" + calledFrom);
            status = StickerImageTable.deleteRecentByPath(database, filePath);
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        } finally {
            releaseDatabase(database);
        }
        return status;
    }


    /**
     * Matches by image path. A new path is inserted with the current time. A known path gets its
     * time refreshed, which moves it to the front of the recent list.
     */
    public boolean addToRecent(StickerImage image) {
        boolean insertImage = false;
        SQLiteDatabase database = openDatabase();
        try {
            boolean inRecent = StickerImageTable.recentImageExists(database, image.getImagePath());
            if (!inRecent)
                insertImage = StickerImageTable.addToRecent(database, image);
            else {
                long count = StickerImageTable.updateRecent(database, image);
                // Any row count from the update, 0 included, counts as success.
                if (count >= 0)
                    insertImage = true;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
            // The finally block still releases the connection before this false is returned.
            return false;
        } finally {
            releaseDatabase(database);
        }
        return insertImage;
    }

    public boolean isStickerDownloaded(int id) {
        SQLiteDatabase database = openDatabase();
        try {
            return StickerTable.isDownloaded(database, id);
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        } finally {
            releaseDatabase(database);
        }
        return false;
    }

    public boolean stickerExists(int id) {
        SQLiteDatabase database = openDatabase();
        try {
            return StickerTable.stickerExists(database, id);
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        } finally {
            releaseDatabase(database);
        }
        return false;
    }

    /**
     * Checks by the sticker's category id, the same key that stickerExists takes directly.
     */
    public boolean containsSticker(Sticker sticker) {
        SQLiteDatabase database = openDatabase();
        try {
            return StickerTable.stickerExists(database, sticker.getCategoryId());
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        } finally {
            releaseDatabase(database);
        }
        return false;
    }

    /**
     * The result is a new row id when inserting, or a changed-row count when updating. An insert
     * failure gives -1 and a caught exception gives 0.
     */
    public long saveSticker(Sticker sticker) {
        SQLiteDatabase database = openDatabase();
        try {
            return StickerTable.insertOrUpdateSticker(database, sticker);
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        } finally {
            releaseDatabase(database);
        }
        return 0;
    }
}
