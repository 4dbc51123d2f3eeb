/*
 * Tests read this count before and after their database work and compare the two, as
 * StickerDatabaseTest does.
 */
package testsupport;

import java.util.Arrays;

import org.robolectric.shadows.ShadowCloseGuard;

/**
 * Counts the database cursors that were opened and never closed, as Robolectric's CloseGuard
 * records them.
 */
public final class OpenCursors {

    /**
     * A CloseGuard error counts only when its stack trace passes through AbstractCursor, which
     * leaves out guards held by other resources.
     */
    public static long count() {
        return ShadowCloseGuard.getErrors().stream()
                .filter(t -> Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getClassName().equals("android.database.AbstractCursor")))
                .count();
    }
}
