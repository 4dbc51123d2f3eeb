/*
 * Checks that UserRoleDto survives a Parcel round trip and shares its role id through stored
 * preferences. saveRoleId(42) must be what UserHelper's getUtId then returns, and what a fresh
 * UserRoleDto reads as its default role id.
 */
package com.lantazo.models;

import testsupport.Singletons;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import app.user.PreferenceStore;
import app.user.UserHelper;

import com.lantazo.ringmessenger.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserRoleDtoTest {

  @Test
  public void parcelRoundTripAndSavedRoleId() throws Exception {
    // The preference and user singletons are rebuilt so no id saved by an earlier test is read.
    Singletons.reset(PreferenceStore.class, UserHelper.class);
    UserRoleDto dto = new UserRoleDto();
    dto.setCurrentRole(3);
    dto.saveRoleId(42);
    dto.setRoleId(UserHelper.getInstance(App.getContext()).getUtId());

    Parcel parcel = Parcel.obtain();
    dto.writeToParcel(parcel, 0);
    // The parcel must be rewound to its start before it is read back.
    parcel.setDataPosition(0);
    UserRoleDto copy = UserRoleDto.CREATOR.createFromParcel(parcel);
    assertEquals("UserRoleDto{userCurrentRole=3, roleId=42}", copy.toString());
    assertEquals(42, new UserRoleDto().getRoleId());
  }
}
