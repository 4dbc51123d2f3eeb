/*
 * Serves one shared SQLiteDatabase to the chat and sticker stores and passes schema creation and
 * upgrades on to them. getInstance yields the single manager. Callers pair each getDatabase or
 * openDatabase with one closeDatabase, and the handle count decides when the connection actually
 * closes.
 */
package app.core.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.chat.database.ChatSmsDatabase;

import com.lantazo.ringmessenger.App;

import sticker.db.StickerDatabase;

/**
 * Owns the app's one SQLite database and the chat and sticker stores over it. Handles are
 * counted: the database opens on the first getDatabase and closes when the last handle is
 * released, so a method may hold a handle while a method it calls takes and releases its own.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "ringmessenger.db";
    /**
     * Raising this runs onUpgrade on both stores with the old and new numbers.
     */
    public static final int DATABASE_VERSION = 13;

    private static DatabaseManager instance;

    public final ChatSmsDatabase chatSmsDatabase = new ChatSmsDatabase();
    public final StickerDatabase stickerDatabase = new StickerDatabase();

    /**
     * Counts outstanding handles; like database, it is changed only under the instance lock.
     */
    private int openCount;
    private SQLiteDatabase database;

    private DatabaseManager() {
        super(App.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        chatSmsDatabase.onCreate(db);
        stickerDatabase.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        chatSmsDatabase.safeRunUpgradeScripts(db, oldVersion, newVersion);
        stickerDatabase.upgradeDatabase(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        stickerDatabase.downgradeDatabase(db, oldVersion, newVersion);
    }

    public synchronized SQLiteDatabase getDatabase() {
        // Opens on the first handle, or whenever the cached database is missing or closed; later
        // handles share it. With two callers, the count goes from 0 to 2 and both get the same
        // object.
        if (openCount++ == 0 || database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
        return database;
    }

    public SQLiteDatabase openDatabase() {
        return getDatabase();
    }

    /**
     * Releases one handle; the database closes with the last one. A null handle is ignored.
     */
    public synchronized void closeDatabase(SQLiteDatabase db) {
        // Extra releases at count 0 are ignored, so the count never goes below zero.
        if (db == null || openCount == 0) {
            return;
        }
        // Continuing that example, the first release leaves 1 and keeps the database open; the
        // second reaches 0 and closes it.
        if (--openCount == 0) {
            close();
            database = null;
        }
    }
}
