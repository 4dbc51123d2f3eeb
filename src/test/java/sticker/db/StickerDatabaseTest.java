/*
 * Runs the sticker database through one Robolectric test. It saves categories and images, keeps
 * the recent-stickers list newest first, drops recent entries and category 0 when a category's
 * images are removed, and filters the downloaded categories by their download status. The steps
 * build on each other's state, so their order matters. A cursor count taken at the start and
 * compared at the end checks that no lookup leaves a cursor open.
 */
package sticker.db;

import testsupport.OpenCursors;
import testsupport.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.database.DatabaseManager;

import com.lantazo.stickermarket.utils.DownloadStatus;
import com.lantazo.stickermarket.utils.Sticker;
import com.lantazo.stickermarket.utils.StickerImage;
import com.lantazo.stickermarket.utils.StickerUtils;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerDatabaseTest {

    private static Sticker sticker(int id) {
        Sticker s = new Sticker();
        s.setCategoryId(id);
        s.setSectionName("c" + id);
        return s;
    }

    /**
     * Each image gets its own file under /stickers/<category>/<image>, and the recent-list checks
     * compare images by getImagePath.
     */
    private static StickerImage image(int categoryId, int imageId) {
        StickerImage image = new StickerImage();
        image.setCategoryId(categoryId);
        image.setImageId(imageId);
        image.setImageUrl(imageId + ".png");
        image.setFile(new File("/stickers/" + categoryId + "/" + imageId + "/" + imageId + ".png"));
        return image;
    }

    @Test
    public void stickerLibrary() throws Exception {
        // Drops the DatabaseManager left over from an earlier test, so the database is built over
        // this test's app.
        Singletons.reset(DatabaseManager.class);
        StickerDatabase db = StickerDatabase.getInstance();
        // This baseline is taken before any database work, so only this test's leaked cursors can
        // change the count checked at the end.
        long open = OpenCursors.count();
        // Category 0 is the recent stickers category
        db.saveSticker(sticker(0));
        db.saveSticker(sticker(5));
        db.saveSticker(sticker(6));
        StickerImage a = image(5, 1), b = image(5, 2);
        // Saving a again still returns true, and the count of 2 shows that it added no second row.
        assertTrue(db.saveStickerImage(a) && db.saveStickerImage(b) && db.saveStickerImage(a));
        assertEquals(2, db.getStickerImages(5).size());

        assertTrue(db.addToRecent(a));
        // The pause gives each recent entry a later time, so the newest-first order is certain.
        Thread.sleep(5);
        assertTrue(db.addToRecent(b));
        ArrayList<StickerImage> recent = db.getRecentStickers();
        assertEquals(2, recent.size());
        assertEquals(b.getImagePath(), recent.get(0).getImagePath());
        Thread.sleep(5);
        // Re-adding a moves it to the front without creating a duplicate, so the list still holds
        // 2.
        db.addToRecent(a);
        recent = db.getRecentStickers();
        assertEquals(2, recent.size());
        assertEquals(a.getImagePath(), recent.get(0).getImagePath());

        // Afterwards only b is recent, and category 0 still exists because it still has an entry.
        db.removeFromRecent(a.getImagePath(), "test");
        assertEquals(1, db.getRecentStickers().size());
        assertTrue(db.stickerExists(0));
        // Removing the category's images also takes its recent entries, and the last one takes category 0
        assertEquals(2, db.removeStickerImages(sticker(5), "test"));
        assertTrue(db.getStickerImages(5).isEmpty());
        assertTrue(db.getRecentStickers().isEmpty());
        assertFalse(db.stickerExists(0));

        assertFalse(db.isStickerDownloaded(5));
        db.updateDownloadStatus(5, true, "test");
        db.updateDownloadStatus(6, true, "test");
        // Category 6 is switched to in progress after the database marked it downloaded.
        StickerUtils.updateDownloadStatus(6, DownloadStatus.IN_PROGRESS.toString());
        assertTrue(db.isStickerDownloaded(5));
        // A category still downloading is left out of the downloaded list
        ArrayList<Sticker> downloaded = db.getDownloadedStickers();
        assertEquals(1, downloaded.size());
        assertEquals(5, downloaded.get(0).getCategoryId());
        db.updateDownloadStatus(5, false, "test");
        assertFalse(db.isStickerDownloaded(5));
        // Two categories remain, 5 and 6; category 0 went with its last recent entry.
        assertEquals(2, db.getAllStickers().size());
        // every lookup closes its cursor, whether or not it found a row
        assertEquals(open, OpenCursors.count());
    }
}
