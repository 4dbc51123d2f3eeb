package com.lantazo.ringmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromManifestWithDatabaseAtVersion13() {
        // Under Robolectric the context is the manifest's application class, not a generic
        // Application.
        assertTrue(App.getContext() instanceof App);
        assertEquals("Location", App.getContext().getString(R.string.location_message));

        DatabaseManager manager = DatabaseManager.getInstance();
        SQLiteDatabase db = manager.getDatabase();
        try {
            assertEquals(13, db.getVersion());
            assertTrue(columns(db, "friend_history").containsAll(Set.of("log_owner_id", "caption", "is_favorite")));
            assertTrue(columns(db, "group_history").containsAll(Set.of("log_owner_id", "caption", "is_favorite")));
            assertTrue(columns(db, "chat_log_history").contains("log_owner_id"));
            assertTrue(columns(db, "category_type").contains("sCtId"));
            assertTrue(columns(db, "stricker_image").contains("imUrl"));
        } finally {
            // The connection is handed back in finally so that a failed assertion still closes it.
            manager.closeDatabase(db);
        }
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndex("name")));
            }
        }
        return names;
    }
}
