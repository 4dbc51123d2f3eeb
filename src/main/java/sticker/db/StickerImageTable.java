/*
 * Stores sticker images in two tables with the same base columns. The image table holds every
 * image of a category with a weight used for display order. The recent table holds used images
 * with a timestamp. Rows in both tables are matched by file path when saving, updating and
 * checking for existence, and by category id for bulk deletes. Emptying the recent table also
 * removes category 0 from StickerTable. All methods are static and work on a connection supplied
 * by the caller.
 */
package sticker.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.core.util.Logger;

import com.lantazo.stickermarket.utils.Sticker;
import com.lantazo.stickermarket.utils.StickerImage;

import java.util.ArrayList;

public class StickerImageTable {
    /**
     * Table and column names shared by the create statements and every query below. Renaming one
     * changes the schema that upgrade scripts expect.
     */
    private static String IMAGE_TABLE = "stricker_image";
    private static String RECENT_TABLE = "stricker_recent";

    private static String IMAGE_ID_COLUMN = "imId";
    private static String CATEGORY_ID_COLUMN = "sCtId";
    private static String IMAGE_PATH_COLUMN = "image_Path";
    private static String IMAGE_URL_COLUMN = "imUrl";
    private static String TIME_COLUMN = "time";
    private static String WEIGHT_COLUMN = "wt";

    /**
     * Schema of the per-category image table. The weight column here sets display order.
     */
    private static final String CREATE_IMAGE_TABLE_SQL = "create table " + IMAGE_TABLE + " ( "
            + "_id integer primary key autoincrement, "
            + IMAGE_PATH_COLUMN + " text, "
            + IMAGE_ID_COLUMN + " integer, "
            + CATEGORY_ID_COLUMN + " integer, "
            + IMAGE_URL_COLUMN + " text, "
            + WEIGHT_COLUMN + " INTEGER);";

    /**
     * Schema of the recent table. It has a time column in place of weight, and that time orders
     * the recent list.
     */
    private static final String CREATE_RECENT_TABLE_SQL = "CREATE TABLE " + RECENT_TABLE
            + " (_id integer primary key autoincrement, "
            + IMAGE_PATH_COLUMN + " text, "
            + IMAGE_ID_COLUMN + " integer, "
            + CATEGORY_ID_COLUMN + " integer, "
            + IMAGE_URL_COLUMN + " text, "
            + TIME_COLUMN + " long)";


    /**
     * True when at least one image row has this exact path. The path is passed as a bound
     * argument.
     */
    public static boolean imageExists(SQLiteDatabase database, String filePath) {
        boolean isExistImage = false;
        Cursor cursor = database.query(IMAGE_TABLE, null, IMAGE_PATH_COLUMN + "=?", new String[]{String.valueOf(filePath)}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            isExistImage = true;
        }
        if (cursor != null)
            cursor.close();
        return isExistImage;
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public static long insertImage(SQLiteDatabase database, StickerImage simage) {
        ContentValues values = new ContentValues();
        values.put(IMAGE_ID_COLUMN, simage.getImageId());
        values.put(CATEGORY_ID_COLUMN, simage.getCategoryId());
        values.put(IMAGE_PATH_COLUMN, simage.getImagePath());
        values.put(IMAGE_URL_COLUMN, simage.getImageUrl());
        Logger.debug("WEIGHT_TEST", "insert>>>" + simage.getWeight());
        values.put(WEIGHT_COLUMN, simage.getWeight());
        return database.insert(IMAGE_TABLE, null, values);
    }

    /**
     * Stamps the row with the current time so it sorts first in getRecentImages.
     */
    public static long insertToRecent(SQLiteDatabase database, StickerImage simage) {
        ContentValues values = new ContentValues();
        values.put(IMAGE_ID_COLUMN, simage.getImageId());
        values.put(CATEGORY_ID_COLUMN, simage.getCategoryId());
        values.put(IMAGE_PATH_COLUMN, simage.getImagePath());
        values.put(IMAGE_URL_COLUMN, simage.getImageUrl());
        values.put(TIME_COLUMN, System.currentTimeMillis());
        Logger.debug("StickerImageDbManager", "insertToRecent:" + values);
        return database.insert(RECENT_TABLE, null, values);
    }

    /**
     * Path acts as the key: every image row with this path is overwritten with the image's fields,
     * including weight. The result is the number of rows changed.
     */
    public static long updateImage(SQLiteDatabase database, StickerImage simage) {
        ContentValues values = new ContentValues();
        values.put(IMAGE_ID_COLUMN, simage.getImageId());
        values.put(CATEGORY_ID_COLUMN, simage.getCategoryId());
        values.put(IMAGE_PATH_COLUMN, simage.getImagePath());
        values.put(IMAGE_URL_COLUMN, simage.getImageUrl());
        Logger.debug("WEIGHT_TEST", "update>>>" + simage.getWeight());
        values.put(WEIGHT_COLUMN, simage.getWeight());
        return database.update(IMAGE_TABLE, values, IMAGE_PATH_COLUMN + "=?", new String[]{String.valueOf(simage.getImagePath())});
    }

    /**
     * Same path-keyed overwrite on the recent table. Resetting the time to now moves the entry to
     * the top of the recent order.
     */
    public static long updateRecent(SQLiteDatabase database, StickerImage simage) {
        ContentValues values = new ContentValues();
        values.put(IMAGE_ID_COLUMN, simage.getImageId());
        values.put(CATEGORY_ID_COLUMN, simage.getCategoryId());
        values.put(IMAGE_PATH_COLUMN, simage.getImagePath());
        values.put(IMAGE_URL_COLUMN, simage.getImageUrl());
        values.put(TIME_COLUMN, System.currentTimeMillis());
        Logger.debug("StickerImageDbManager", "updateRecent:" + values);
        return database.update(RECENT_TABLE, values, IMAGE_PATH_COLUMN + "=?", new String[]{String.valueOf(simage.getImagePath())});
    }

    public static ArrayList<StickerImage> getRecentImages(SQLiteDatabase database) {
        ArrayList<StickerImage> stickers = new ArrayList<>();

        // "limit 0,25" means offset 0 and count 25, so only the 25 newest entries are read.
        String selectQuery = "select * from " + RECENT_TABLE + " order by " + TIME_COLUMN + " desc limit 0,25";
        Cursor cursor = database.rawQuery(selectQuery, null);

        // An empty result gives an empty list, and the cursor is closed before the early return.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null)
                cursor.close();
            return stickers;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(cursor.getColumnIndex(IMAGE_ID_COLUMN));
            int catID = cursor.getInt(cursor.getColumnIndex(CATEGORY_ID_COLUMN));
            String strFilePath = cursor.getString(cursor.getColumnIndex(IMAGE_PATH_COLUMN));
            String strUrl = cursor.getString(cursor.getColumnIndex(IMAGE_URL_COLUMN));
            // Weight is not set because the recent table has no weight column.
            StickerImage image = new StickerImage();
            image.setImageId(id);
            image.setCategoryId(catID);
            image.setImagePath(strFilePath);
            image.setImageUrl(strUrl);
            stickers.add(image);
            cursor.moveToNext();
        }
        if (cursor != null)
            cursor.close();
        return stickers;
    }

    /**
     * The returned count covers only recent rows. Whether the category row was also deleted is
     * only logged.
     */
    public static long deleteRecentByPath(SQLiteDatabase database, String filePath) {
        long count = 0;
        String[] whereArg = {String.valueOf(filePath)};
        count = database.delete(RECENT_TABLE, IMAGE_PATH_COLUMN + "=?", whereArg);

        Logger.debug("StickerImageDbManager", "deleteFromRecent :" + whereArg + ": deleted:" + count);

        // With no recent stickers left, the recent category (id 0) is removed
        if (!hasRecentImages(database)) {
            Logger.debug("StickerImageDbManager", "deleteFromRecent remove recent sticker:" + StickerTable.deleteSticker(database, 0));
        }
        return count;
    }

    /**
     * Same as deleteRecentByPath, but removes every recent entry of one category, for example when
     * its images are deleted.
     */
    public static long deleteRecentByCategory(SQLiteDatabase database, int id) {
        long count = 0;
        String[] whereArg = {String.valueOf(id)};
        count = database.delete(RECENT_TABLE, CATEGORY_ID_COLUMN + "=?", whereArg);

        Logger.debug("StickerImageDbManager", "deleteFromRecent :" + id + ": deleted:" + count);

        // Checked after the delete so that removing the last recent entry also drops category 0.
        if (!hasRecentImages(database)) {
            Logger.debug("StickerImageDbManager", "deleteFromRecent remove recent sticker:" + StickerTable.deleteSticker(database, 0));
        }
        return count;
    }

    /**
     * Deletes every image row of the sticker's category and returns how many were removed.
     */
    public static int deleteImages(SQLiteDatabase database, Sticker sticker) {
        String[] whereArg = {String.valueOf(sticker.getCategoryId())};
        int count = database.delete(IMAGE_TABLE, CATEGORY_ID_COLUMN + "=?", whereArg);
        return count;
    }

    /**
     * The image table is created before the recent table. Running this on a database where either
     * table already exists makes execSQL throw.
     */
    public static void createTables(SQLiteDatabase database) {
        database.execSQL(CREATE_IMAGE_TABLE_SQL);
        database.execSQL(CREATE_RECENT_TABLE_SQL);
    }

    /**
     * Runs the same 25-row query as getRecentImages and dumps it to the log. Any returned row
     * makes the result true.
     */
    public static boolean hasRecentImages(SQLiteDatabase database) {
        String selectQuery = "select * from " + RECENT_TABLE + " order by " + TIME_COLUMN + " desc limit 0,25";
        Cursor cursor = database.rawQuery(selectQuery, null);
        Logger.debug("StickerImageDbManager", "getRecentStickers>>>" + DatabaseUtils.dumpCursorToString(cursor));
        boolean hasImages = cursor != null && cursor.getCount() > 0;
        if (cursor != null)
            cursor.close();
        return hasImages;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so any non-negative row id means success.
     */
    public static boolean addToRecent(SQLiteDatabase database, StickerImage image) {
        long count = insertToRecent(database, image);
        return (count >= 0);

    }

    /**
     * The int category id is concatenated straight into the selection, so no bound arguments are
     * needed.
     */
    public static boolean hasCategoryImages(SQLiteDatabase database, int categoryId) {
        boolean ret = false;
        Cursor cursor = database.query(IMAGE_TABLE, null, CATEGORY_ID_COLUMN + "=" + categoryId, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            ret = true;
        }
        if (cursor != null)
            cursor.close();
        Logger.error("StickerImageDbManager", "itemExist:" + ret);
        return ret;
    }

    public static ArrayList<StickerImage> getCategoryImages(SQLiteDatabase database, int categoryId) {
        ArrayList<StickerImage> images = new ArrayList<>();
        // Grouping by image id gives one row per image id, and for duplicated ids SQLite picks
        // which row's other columns are returned. Rows sort by weight descending, then URL length,
        // then URL text. For equal weights, "s2.png" (length 6) comes before "s10.png" (length 7),
        // which keeps numbered names in numeric order.
        Cursor cursor = database.query(IMAGE_TABLE, null, CATEGORY_ID_COLUMN + "=" + categoryId, null, IMAGE_ID_COLUMN, null, WEIGHT_COLUMN + " desc," + "length (" + IMAGE_URL_COLUMN + ")," + IMAGE_URL_COLUMN + " asc");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex(IMAGE_ID_COLUMN));
                int catID = cursor.getInt(cursor.getColumnIndex(CATEGORY_ID_COLUMN));
                String strFilePath = cursor.getString(cursor.getColumnIndex(IMAGE_PATH_COLUMN));
                String strUrl = cursor.getString(cursor.getColumnIndex(IMAGE_URL_COLUMN));
                int weight = cursor.getInt(cursor.getColumnIndex(WEIGHT_COLUMN));
                StickerImage simage = new StickerImage();
                simage.setWeight(weight);
                simage.setImageId(id);
                simage.setCategoryId(catID);
                simage.setImagePath(strFilePath);
                simage.setImageUrl(strUrl);
                Logger.debug("StickerImageDbManager", "retrieveStickerImage>>>" + "name:" + strUrl + ":" + "weightImage:" + weight);
                images.add(simage);
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return images;
    }

    /**
     * Path-based existence check on the recent table. addToRecent uses it to choose between insert
     * and update.
     */
    public static boolean recentImageExists(SQLiteDatabase database, String filePath) {
        boolean isExistImage = false;
        Cursor cursor = database.query(RECENT_TABLE, null, IMAGE_PATH_COLUMN + "=?", new String[]{String.valueOf(filePath)}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            isExistImage = true;
        }
        if (cursor != null)
            cursor.close();
        Logger.error("StickerImageDbManager", "isExistImagePath:" + isExistImage);
        return isExistImage;

    }

    /**
     * Upsert keyed by path: an existing path is updated, otherwise a row is inserted. False comes
     * only from a negative result, which insert gives on failure.
     */
    public static boolean saveImage(SQLiteDatabase database, StickerImage image) {
        boolean exists = imageExists(database, image.getImagePath());
        if (exists) {
            long count = updateImage(database, image);
            return !(count < 0);
        } else {
            long rowId = insertImage(database, image);
            return !(rowId < 0);
        }

    }
}
