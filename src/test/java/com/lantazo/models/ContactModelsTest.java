/*
 * Tests two contact models. ContactItem.ContactNameComparator sorts items by title without regard
 * to case and tolerates a null title. PhoneContact.clearRingInfo wipes the linked-account fields,
 * keeps the display name, and reports whether there was anything to clear.
 */
package com.lantazo.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactModelsTest {

    private static ContactItem item(String title) {
        ContactItem item = new ContactItem();
        item.setTitle(title);
        return item;
    }

    @Test
    public void contactsSortByTitleIgnoringCase() {
        List<ContactItem> items = new ArrayList<>(Arrays.asList(item("carl"), item("Bob"), item("alice")));
        // Ignoring case gives alice, Bob, carl; a case-sensitive order would put "Bob" first.
        Collections.sort(items, new ContactItem.ContactNameComparator());
        assertEquals("alice", items.get(0).getTitle());
        assertEquals("Bob", items.get(1).getTitle());
        assertEquals("carl", items.get(2).getTitle());
        // A null title compares as equal to any title instead of throwing.
        assertEquals(0, new ContactItem.ContactNameComparator().compare(item(null), item("Bob")));
        assertEquals(ListItemType.CONTACT_ITEM, items.get(0).getType());
    }

    @Test
    public void clearRingInfoReportsAndClearsLink() {
        PhoneContact contact = new PhoneContact();
        contact.setDisplayName("Ann");
        contact.setUtId(42);
        contact.setUId("2110042");
        contact.setRingIdName("ann.r");
        contact.setNickname("annie");
        contact.setRingUser(true);

        // The first call returns true because the ring fields were set; the id goes to 0, the
        // strings go to "", and the flag goes to false.
        assertTrue(contact.clearRingInfo());
        assertEquals(0, contact.getUtId());
        assertEquals("", contact.getUId());
        assertEquals("", contact.getRingIdName());
        assertEquals("", contact.getNickname());
        assertFalse(contact.isRingUser());
        assertEquals("Ann", contact.getDisplayName());
        // The second call finds nothing left to clear and returns false.
        assertFalse(contact.clearRingInfo());
    }
}
