/*
 * Checks that Creator survives a Parcel round trip through writeToParcel and CREATOR. The unset
 * extension must come back null, and newArray must give an array of the requested length.
 */
package com.brivivel.android.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreatorTest {

    @Test
    public void survivesParcelRoundTrip() {
        Creator creator = new Creator();
        creator.id = "7";
        creator.editor = "docs";
        creator.name = "Report";
        creator.mimetype = "application/pdf";
        creator.templates = true;

        Parcel parcel = Parcel.obtain();
        creator.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before reading.
        parcel.setDataPosition(0);
        Creator copy = Creator.CREATOR.createFromParcel(parcel);
        // Recycled after reading, since copy already holds every field.
        parcel.recycle();

        assertEquals("7", copy.id);
        assertEquals("docs", copy.editor);
        assertEquals("Report", copy.name);
        assertNull(copy.extension);
        assertEquals("application/pdf", copy.mimetype);
        assertTrue(copy.templates);
        assertEquals(3, Creator.CREATOR.newArray(3).length);
    }
}
