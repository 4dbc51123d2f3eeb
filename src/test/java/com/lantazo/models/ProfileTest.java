/*
 * Tests how Profile is built from two sources: a server JSON object and a binary attribute packet
 * parsed by PacketParser. JSON input checks the derived image URLs on UserHelper.imageBaseUrl, the
 * uId formatting, name truncation and the fallbacks. Packet input is assembled by a small encoder
 * here. A separate test checks that UpdateTimeComparator orders profiles latest-first and keeps
 * ties in their original order.
 */
package com.lantazo.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.user.UserHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import packet.parse.PacketParser;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

  /**
   * Encodes one attribute as a two-byte big-endian key, a one-byte length, then the value.
   * OutputStream.write(int) keeps only the low 8 bits, so keys must fit in 16 bits and values in
   * 255 bytes.
   */
  private static void attr(ByteArrayOutputStream out, int key, byte[] value) {
    out.write(key >> 8);
    out.write(key);
    out.write(value.length);
    out.write(value, 0, value.length);
  }

  @Test
  public void fromJsonWithImageUrlsOnTheConfiguredBase() throws Exception {
    // The static base URL is the prefix of every image URL asserted below.
    UserHelper.imageBaseUrl = "http://127.0.0.1:8080/";
    Profile p = Profile.fromJson("t", new JSONObject("{\"uId\":\"2110012345678\",\"fn\":\"Alexander\","
        + "\"utId\":55,\"prIm\":\"a/b/img.jpg\",\"frnS\":1,\"pvc\":[1,1,2],\"fda\":1,\"tg\":\"x\"}"));
    assertEquals(55, p.getUserTableId());
    assertEquals("1234 5678", p.getFormatedUId());
    assertEquals(1, p.getFeedAccess());
    assertEquals("x", p.getFriendTag());
    // From "a/b/img.jpg", "pthumb", "pcrp" or "p" is put before the file name inside its folder,
    // and the result is appended to the base.
    assertEquals("http://127.0.0.1:8080/a/b/pthumbimg.jpg", p.getThumbUrlVisible());
    assertEquals("http://127.0.0.1:8080/a/b/pcrpimg.jpg", p.getProfileImageUrlVisible());
    assertEquals("http://127.0.0.1:8080/a/b/pimg.jpg", p.getPrefixedImagePath());
    // A limit of 4 keeps "Alex" and adds "..."; a limit above the name length returns the name
    // unchanged.
    assertEquals("Alex...", p.getFirstNameTruncated(4));
    assertEquals("Alexander", p.getFirstNameTruncated(20));

    // An empty first name falls back to the uId.
    assertEquals("2110012345678", Profile.fromJson("t", new JSONObject("{\"uId\":\"2110012345678\",\"fn\":\"\",\"utId\":5}")).getFirstName());
    // Without a uId no profile is built.
    assertNull(Profile.fromJson("t", new JSONObject("{\"fn\":\"NoUid\",\"utId\":55}")));

    // A five-character id keeps only its last three characters, while the two-character "ab" comes
    // back unchanged.
    assertEquals("345", Profile.formatUid("12345"));
    assertEquals("ab", Profile.formatUid("ab"));
  }

  @Test
  public void fromPartialFromParsedAttributes() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    attr(out, 7, new byte[]{0, 0, 1, (byte) 0xF5});
    attr(out, 16, "2110000000501".getBytes());
    attr(out, 17, "Partial".getBytes());
    attr(out, 104, new byte[]{1});
    attr(out, 112, new byte[]{1});
    attr(out, 114, new byte[]{3});
    attr(out, 133, "Busy".getBytes());
    attr(out, 151, "u/img.jpg".getBytes());
    byte[] bytes = out.toByteArray();

    // The first 7 bytes hold exactly the key-7 attribute: a 3-byte header and 4 value bytes.
    Profile p = Profile.fromPartial("t", null, PacketParser.parseAttributes(bytes, 0, bytes.length));
    assertEquals(501, p.getUserTableId());
    assertEquals("0000 0501", p.getFormatedUId());
    assertEquals("Partial", p.getFirstName());
    assertEquals(1, p.getFriendShipStatus());
    assertEquals(1, p.getFeedAccess());
    assertEquals("3", p.getFriendTag());
    assertEquals("u/img.jpg", p.getImagePath());
    assertEquals("Busy", p.getStatusText());
    // A missing phone attribute yields "" rather than null.
    assertEquals("", p.getMobilePhone());

    // Without the identity attribute nothing is built.
    assertNull(Profile.fromPartial("t", null, PacketParser.parseAttributes(bytes, 0, 7)));
  }

  @Test
  public void updateTimeOrderIsLatestFirstAndKeepsTiesInPlace() {
    List<Profile> profiles = new ArrayList<>();
    // Update times 5, 9, 5 for the profiles at indexes 0, 1, 2.
    for (long time : new long[]{5, 9, 5}) {
      Profile p = new Profile();
      p.setUpdateTime(time);
      profiles.add(p);
    }
    List<Profile> sorted = new ArrayList<>(profiles);
    Collections.sort(sorted, new Profile.UpdateTimeComparator());
    List<Integer> order = new ArrayList<>();
    for (Profile p : sorted) {
      order.add(profiles.indexOf(p));
    }
    // 9 comes first, then the two 5s as 0 before 2; Collections.sort is stable, so the tie keeps
    // its order when the comparator returns 0.
    assertEquals(Arrays.asList(1, 0, 2), order);
  }
}
