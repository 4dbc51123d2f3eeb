/*
 * Maps Sticker categories to rows of one table keyed by category id, and keeps insert and update
 * times on each row. Lists are read ordered by download flag and then by update time.
 * getAllStickers and getDownloadedStickers then move entries to the front or drop them, using
 * category 0 and the download-status state kept by StickerUtils. Changing the download flag also
 * moves the update time, so a category's place in these lists depends on which of the write
 * methods was called last.
 */
package sticker.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.core.util.Logger;

import com.lantazo.stickermarket.utils.DownloadStatus;
import com.lantazo.stickermarket.utils.Sticker;
import com.lantazo.stickermarket.utils.StickerUtils;

import java.util.ArrayList;

public class StickerTable {

    private static String TABLE_NAME = "category_type";

    private static String BANNER_IMAGE_COLUMN = "cgBnrImg";
    private static String SECTION_NAME_COLUMN = "sctName";
    private static String DETAIL_IMAGE_COLUMN = "dtlImg";
    private static String ICON_COLUMN = "icn";
    private static String DESCRIPTION_COLUMN = "dcpn";
    public static String FREE_COLUMN = "free";
    public static String NEW_CATEGORY_COLUMN = "cgNw";
    public static String PRICE_COLUMN = "prz";
    public static String COLLECTION_ID_COLUMN = "sClId";
    public static String CATEGORY_ID_COLUMN = "sCtId";
    public static String RANK_COLUMN = "rnk";
    public static String DOWNLOADED_COLUMN = "downloaded";
    public static String INSERT_TIME_COLUMN = "i_time";
    public static String UPDATE_TIME_COLUMN = "u_time";

    /**
     * free, cgNw and downloaded are text columns. Booleans are written through ContentValues and
     * read back by comparing the stored text with "1".
     */
    private static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + " ( "
            + "_id integer primary key autoincrement, "
            + BANNER_IMAGE_COLUMN + " text, "
            + SECTION_NAME_COLUMN + " text, "
            + DETAIL_IMAGE_COLUMN + " text, "
            + ICON_COLUMN + " text, "
            + DESCRIPTION_COLUMN + " text, "
            + FREE_COLUMN + " text, "
            + NEW_CATEGORY_COLUMN + " text, "
            + PRICE_COLUMN + " text, "
            + COLLECTION_ID_COLUMN + " integer, "
            + CATEGORY_ID_COLUMN + " integer, "
            + RANK_COLUMN + " integer, "
            + DOWNLOADED_COLUMN + " text, "
            + UPDATE_TIME_COLUMN + " long, "
            + INSERT_TIME_COLUMN + " long);";

    /**
     * Sets the insert and update times to the same moment, so a new row sorts by its creation
     * time. Returns the row id, or -1 if the insert fails.
     */
    public static long insertSticker(SQLiteDatabase database, Sticker s) {
        long flag = -1;
        ContentValues values = new ContentValues();
        values.put(BANNER_IMAGE_COLUMN, s.getBannerImage());
        values.put(SECTION_NAME_COLUMN, s.getSectionName());
        values.put(DETAIL_IMAGE_COLUMN, s.getDetailImage());
        values.put(ICON_COLUMN, s.getIcon());
        values.put(DESCRIPTION_COLUMN, s.getDescription());
        values.put(FREE_COLUMN, s.isFree());
        values.put(NEW_CATEGORY_COLUMN, s.isNewCategory());
        values.put(PRICE_COLUMN, s.getPrice());
        values.put(COLLECTION_ID_COLUMN, s.getCollectionId());
        values.put(CATEGORY_ID_COLUMN, s.getCategoryId());
        values.put(RANK_COLUMN, s.getRank());
        values.put(DOWNLOADED_COLUMN, s.isDownloaded());
        long time = System.currentTimeMillis();
        values.put(INSERT_TIME_COLUMN, time);
        values.put(UPDATE_TIME_COLUMN, time);
        flag = database.insert(TABLE_NAME, null, values);
        return flag;
    }

    /**
     * Category id is the key. This returns a row count when updating but a row id when inserting,
     * so callers should only compare the result with 0 or -1.
     */
    public static long insertOrUpdateSticker(SQLiteDatabase database, Sticker s) {
        if (stickerExists(database, s.getCategoryId())) {
            return updateSticker(database, s);
        } else {
            return insertSticker(database, s);
        }
    }

    /**
     * Leaves the insert time alone and moves the update time to now, which brings the category
     * forward in time-ordered lists.
     */
    public static long updateSticker(SQLiteDatabase database, Sticker s) {
        long flag = -1;
        ContentValues values = new ContentValues();
        values.put(BANNER_IMAGE_COLUMN, s.getBannerImage());
        values.put(SECTION_NAME_COLUMN, s.getSectionName());
        values.put(DETAIL_IMAGE_COLUMN, s.getDetailImage());
        values.put(ICON_COLUMN, s.getIcon());
        values.put(DESCRIPTION_COLUMN, s.getDescription());
        values.put(FREE_COLUMN, s.isFree());
        values.put(NEW_CATEGORY_COLUMN, s.isNewCategory());
        values.put(PRICE_COLUMN, s.getPrice());
        values.put(COLLECTION_ID_COLUMN, s.getCollectionId());
        values.put(CATEGORY_ID_COLUMN, s.getCategoryId());
        values.put(RANK_COLUMN, s.getRank());
        values.put(DOWNLOADED_COLUMN, s.isDownloaded());
        values.put(UPDATE_TIME_COLUMN, System.currentTimeMillis());
        // Every row with this category id is overwritten, and the result is how many rows changed.
        flag = database.update(TABLE_NAME, values, CATEGORY_ID_COLUMN + "=" + s.getCategoryId(), null);
        return flag;
    }

    /**
     * True when any row carries this category id.
     */
    public static boolean stickerExists(SQLiteDatabase database, int catID) {
        boolean exist = false;
        Cursor cursor = database.query(TABLE_NAME, null, CATEGORY_ID_COLUMN + "=" + catID, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            exist = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return exist;
    }

    public static ArrayList<Sticker> getAllStickers(SQLiteDatabase database) {
        ArrayList<Sticker> stickers = new ArrayList<>();
        // Downloaded rows ("1") sort before others, and within each group the most recently
        // updated come first.
        String orderBy = DOWNLOADED_COLUMN + " DESC ," + UPDATE_TIME_COLUMN + " DESC";
        Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, orderBy);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // i is the index where front-placed entries are inserted. It moves to 1 once category
            // 0 has been placed, so that category 0 stays at the head.
            int i = 0;
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex(COLLECTION_ID_COLUMN));
                int iCatID = cursor.getInt(cursor.getColumnIndex(CATEGORY_ID_COLUMN));
                int rank = cursor.getInt(cursor.getColumnIndex(RANK_COLUMN));
                String strBanner = cursor.getString(cursor.getColumnIndex(BANNER_IMAGE_COLUMN));
                String strSection = cursor.getString(cursor.getColumnIndex(SECTION_NAME_COLUMN));
                String strDetail = cursor.getString(cursor.getColumnIndex(DETAIL_IMAGE_COLUMN));
                String strIcon = cursor.getString(cursor.getColumnIndex(ICON_COLUMN));
                String strDescription = cursor.getString(cursor.getColumnIndex(DESCRIPTION_COLUMN));
                boolean free = "1".equals(cursor.getString(cursor.getColumnIndex(FREE_COLUMN)));
                boolean newCategory = "1".equals(cursor.getString(cursor.getColumnIndex(NEW_CATEGORY_COLUMN)));
                float price = cursor.getFloat(cursor.getColumnIndex(PRICE_COLUMN));
                // Unlike the other flags, this calls equals on the column value itself, so the
                // downloaded column must not be null.
                boolean downloaded = cursor.getString(cursor.getColumnIndex(DOWNLOADED_COLUMN)).equals("1");
                Sticker s = new Sticker();
                s.setBannerImage(strBanner);
                s.setSectionName(strSection);
                s.setNewCategory(newCategory);
                s.setDescription(strDescription);
                s.setDownloaded(downloaded);
                s.setDetailImage(strDetail);
                s.setFree(free);
                s.setIcon(strIcon);
                s.setPrice(price);
                s.setRank(rank);
                s.setCollectionId(id);
                s.setCategoryId(iCatID);
                // Category 0 and categories with a download status are placed at the front
                if (s.getCategoryId() == 0) {
                    stickers.add(i, s);
                    i = 1;
                } else if (StickerUtils.hasDownloadStatus(s.getCategoryId())) {
                    stickers.add(i, s);
                } else {
                    stickers.add(s);
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return stickers;
    }


    public static void createTable(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_SQL);
    }


    /**
     * Returns 0 when no row has this category id.
     */
    private static long getInsertTime(SQLiteDatabase database, int id) {
        long insertTime = 0;
        Cursor cursor = database.query(TABLE_NAME, new String[]{INSERT_TIME_COLUMN}, CATEGORY_ID_COLUMN + "=" + id, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            insertTime = cursor.getLong(cursor.getColumnIndex(INSERT_TIME_COLUMN));
        }
        if (cursor != null) {
            cursor.close();
        }
        return insertTime;
    }

    /**
     * The download flag is matched by a bound category id. Marking a category downloaded keeps its
     * update time. Any exception from the update is swallowed, which leaves count at 0.
     */
    public static long updateDownloadStatus(SQLiteDatabase database, int catgID, boolean flag) {
        long count = 0;
        ContentValues values = new ContentValues();
        values.put(DOWNLOADED_COLUMN, flag);
        if (!flag) {
            // Not downloaded: the update time falls back to the insert time
            long insertTime = getInsertTime(database, catgID);
            values.put(UPDATE_TIME_COLUMN, insertTime);
        }

        try {
            count = database.update(TABLE_NAME, values,
                    CATEGORY_ID_COLUMN + " = ?", new String[]{String.valueOf(catgID)});
        } catch (Exception ignored) {
        }

        Logger.debug("STICKER_DOWNLOAD", "flag:" + count + "values:" + values);
        return count;
    }

    public static ArrayList<Sticker> getDownloadedStickers(SQLiteDatabase database) {
        ArrayList<Sticker> stickers = new ArrayList<>();

        String orderBy = DOWNLOADED_COLUMN + " DESC ," + UPDATE_TIME_COLUMN + " DESC";
        // Only rows whose downloaded text is '1' are read. The ordering then works within that set
        // by update time.
        String selection = DOWNLOADED_COLUMN + " =  '1' ";
        Cursor cursor = database.query(TABLE_NAME, null, selection, null, null, null, orderBy);
        Logger.debug("DOWNLOADED_STICKER", "getDownloadedList>>" + DatabaseUtils.dumpCursorToString(cursor));
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // i starts at 0 and becomes 1 after the first front-placed entry. Later ones are
            // inserted at index 1, just behind it.
            int i = 0;
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex(COLLECTION_ID_COLUMN));
                int iCatID = cursor.getInt(cursor.getColumnIndex(CATEGORY_ID_COLUMN));
                int rank = cursor.getInt(cursor.getColumnIndex(RANK_COLUMN));
                String strBanner = cursor.getString(cursor.getColumnIndex(BANNER_IMAGE_COLUMN));
                String strSection = cursor.getString(cursor.getColumnIndex(SECTION_NAME_COLUMN));
                String strDetail = cursor.getString(cursor.getColumnIndex(DETAIL_IMAGE_COLUMN));
                String strIcon = cursor.getString(cursor.getColumnIndex(ICON_COLUMN));
                String strDescription = cursor.getString(cursor.getColumnIndex(DESCRIPTION_COLUMN));
                boolean free = "1".equals(cursor.getString(cursor.getColumnIndex(FREE_COLUMN)));
                boolean newCategory = "1".equals(cursor.getString(cursor.getColumnIndex(NEW_CATEGORY_COLUMN)));
                float price = cursor.getFloat(cursor.getColumnIndex(PRICE_COLUMN));
                boolean downloaded = cursor.getString(cursor.getColumnIndex(DOWNLOADED_COLUMN)).equals("1");
                Sticker s = new Sticker();
                s.setBannerImage(strBanner);
                s.setSectionName(strSection);
                s.setNewCategory(newCategory);
                s.setDescription(strDescription);
                s.setDownloaded(downloaded);
                s.setDetailImage(strDetail);
                s.setFree(free);
                s.setIcon(strIcon);
                s.setPrice(price);
                s.setRank(rank);
                s.setCollectionId(id);
                s.setCategoryId(iCatID);
                // Categories with a download status go to the front unless still in progress
                if (StickerUtils.hasDownloadStatus(s.getCategoryId())) {
                    // Trace for rows X, Y, Z whose status is not IN_PROGRESS: X makes [X]; Y makes
                    // [X,Y]; Z makes [X,Z,Y]. Categories whose status is IN_PROGRESS are left out
                    // of the list.
                    if (!StickerUtils.getDownloadStatus(s.getCategoryId()).equals(DownloadStatus.IN_PROGRESS.toString())) {
                        stickers.add(i, s);
                        i = 1;
                    }
                } else {
                    // Category 0 with no download status is left out. With a status, it is handled
                    // by the branch above.
                    if (s.getCategoryId() != 0) {
                        stickers.add(s);
                    }
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return stickers;
    }

    /**
     * If no row exists, the flag stays false and only the status map can make the result true.
     */
    public static boolean isDownloaded(SQLiteDatabase database, int catID) {
        boolean flag = false;
        Cursor cursor = database.query(TABLE_NAME, new String[]{DOWNLOADED_COLUMN}, CATEGORY_ID_COLUMN + "=" + catID, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            flag = cursor.getString(cursor.getColumnIndex(DOWNLOADED_COLUMN)).equals("1");
        }
        if (cursor != null) {
            cursor.close();
        }
        // A COMPLETE entry in the download status map also counts as downloaded
        String status = StickerUtils.getDownloadStatusMap().get(catID);
        // && binds tighter than ||, so this is (a COMPLETE status, in any letter case) or the
        // stored flag.
        return status != null && status.equalsIgnoreCase(DownloadStatus.COMPLETE.toString()) || flag;
    }


    /**
     * True when at least one row with this category id was removed. deleteRecentByPath and
     * deleteRecentByCategory call this with 0 once the recent table is empty.
     */
    public static boolean deleteSticker(SQLiteDatabase database, int catID) {
        String[] whereArg = {String.valueOf(catID)};
        int count = database.delete(TABLE_NAME, CATEGORY_ID_COLUMN + "=?", whereArg);
        return count > 0;
    }

}
