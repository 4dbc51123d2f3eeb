/*
 * Runs the sticker loaders against a local StickerServer whose URL is stored under
 * StickerUtils.SERVER_URL_KEY. With the async executor made synchronous, each test runs a loader,
 * idles the main looper to deliver its results, and then checks StickerDatabase, the image files,
 * StickerIdRegistry and the events recorded by an ActivityListeners listener for actions 5020 and
 * 5033. setUp resets the database singleton and clears StickerUtils' static maps so one test's
 * downloads do not leak into the next.
 */
package com.lantazo.stickermarket.utils;

import testsupport.Singletons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.core.database.DatabaseManager;
import app.events.ActivityListeners;
import app.user.PreferenceStore;

import com.lantazo.ringmessenger.App;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sticker.db.StickerDatabase;
import stubs.stickerserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class StickerLoaderTest {
    /**
     * A new server starts before each test and is stopped after it.
     */
    private StickerServer server;
    /**
     * Each recorded event is stored as "action:data".
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Builds a category whose collection id is always 100 + id; the tests assert that value back.
     */
    private static StickerServer.Category category(int id, String name, boolean free) {
        StickerServer.Category c = new StickerServer.Category(id, 100 + id, name);
        c.free = free;
        return c;
    }

    @Before
    public void setUp() throws Exception {
        Singletons.reset(DatabaseManager.class);
        // These maps are static and outlive a test, so they are emptied before each one.
        StickerUtils.getDownloadedCategories().clear();
        StickerUtils.getDownloadStatusMap().clear();
        // Sticker requests and downloads run at once on the calling thread; results wait for idle()
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new StickerServer().start();
        // Points the loaders at the local server.
        PreferenceStore.getInstance(App.getAppContext()).setString(StickerUtils.SERVER_URL_KEY, server.getBaseUrl());
        // Only onActionData is recorded, so the list holds just the data-carrying events for 5020
        // and 5033.
        ActivityListeners.getInstance().addListener(new int[]{5020, 5033}, new ActivityListeners.ActionListener() {
            public void onAction(int action, Object data) {}

            public void onActionData(int action, Object data) {
                events.add(action + ":" + data);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fetchCategoriesStoresCategoriesAndDownloadsTheirImages() throws Exception {
        byte[] a = {1, 2, 3}, b = {4, 5}, c = {6};
        // Category 7 has one image and category 8 has two.
        server.addCategory(category(7, "Cats", true)).addCategory(category(8, "Dogs", false))
                .addImage(71, 7, "cat.png", 0, a).addImage(81, 8, "dog1.png", 2, b).addImage(82, 8, "dog2.png", 1, c);

        new StickerCategoryLoader(App.getContext(), true).fetchCategories();
        // The network work has already run on this thread; idling delivers the results posted to
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        StickerDatabase db = StickerDatabase.getInstance();
        ArrayList<Sticker> all = db.getAllStickers();
        assertEquals(2, all.size());
        for (Sticker s : all) {
            assertEquals(s.getCategoryId() == 7 ? "Cats" : "Dogs", s.getSectionName());
            assertEquals(s.getCategoryId() == 7, s.isFree());
            // Each stored category keeps its name, its free flag and a collection id of 100 + its
            // id, for example 107 for Cats.
            assertEquals(100 + s.getCategoryId(), s.getCollectionId());
        }
        ArrayList<StickerImage> dogs = db.getStickerImages(8);
        assertEquals(2, dogs.size());
        // Heavier image first; each file holds the served bytes under the storage directory
        assertEquals("dog1.png", dogs.get(0).getImageUrl());
        assertArrayEquals(b, Files.readAllBytes(new File(dogs.get(0).getImagePath()).toPath()));
        assertArrayEquals(c, Files.readAllBytes(new File(dogs.get(1).getImagePath()).toPath()));
        // The path is built from the files directory, then the category id 8, then the image id
        // 82.
        assertTrue(dogs.get(1).getImagePath().startsWith(App.getContext().getFilesDir() + "/8/82/"));
        assertArrayEquals(a, Files.readAllBytes(new File(db.getStickerImages(7).get(0).getImagePath()).toPath()));
        // Both categories count as downloaded after their images are saved.
        assertTrue(db.isStickerDownloaded(7) && db.isStickerDownloaded(8));
        assertEquals(2, db.getDownloadedStickers().size());
    }

    @Test
    public void showOnBarStoresNewCategoriesAndCategoryFailureRaises5033() throws Exception {
        server.addCategory(category(21, "Bar A", false)).addCategory(category(22, "Bar B", false))
                .addCategory(category(23, "Off bar", false)).showOnBar(99);
        StickerDatabase db = StickerDatabase.getInstance();

        // No listed category: "sucs" is false and nothing changes
        new ShowOnBarCategoryLoader(App.getContext()).fetchShowOnBarCategories();
        // The server names only id 99, which is not one of its categories, so the response marks
        // failure and nothing is stored or registered.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(StickerIdRegistry.getInstance().contains("99"));
        assertTrue(db.getAllStickers().isEmpty());
        assertTrue(events.isEmpty());

        // Now the bar lists 21 and 22.
        server.showOnBar(21, 22);
        new ShowOnBarCategoryLoader(App.getContext()).fetchShowOnBarCategories();
        shadowOf(Looper.getMainLooper()).idle();
        // After this successful call the registry holds 99 as well as 21.
        assertTrue(StickerIdRegistry.getInstance().contains("99") && StickerIdRegistry.getInstance().contains("21"));
        assertTrue(db.stickerExists(21) && db.stickerExists(22));
        // Category 23 exists on the server but is not on the bar, so it is not stored.
        assertFalse(db.stickerExists(23));
        // The successful fetch raises exactly one 5020 event.
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("5020:"));

        // A base URL with an unknown path makes the category request fail.
        PreferenceStore.getInstance(App.getAppContext()).setString(StickerUtils.SERVER_URL_KEY, server.getBaseUrl() + "/gone");
        new StickerCategoryLoader(App.getContext(), true).fetchCategories();
        shadowOf(Looper.getMainLooper()).idle();
        // The failure is recorded as the second event, with StickerUtils.CATEGORY_ACTION as its
        // data.
        assertEquals("5033:" + StickerUtils.CATEGORY_ACTION, events.get(1));
    }
}
