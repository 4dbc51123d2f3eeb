/*
 * A Parcelable carrying a user's current role and role id. The no-argument constructor sets the
 * role to 0 and takes the id from UserHelper's stored utId. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, an int and then a long. CREATOR is
 * what Android calls to rebuild instances from a Parcel.
 */
package com.lantazo.models;

import android.os.Parcel;
import android.os.Parcelable;

import app.user.UserHelper;

import com.lantazo.ringmessenger.App;

public class UserRoleDto implements Parcelable {

    private int currentRole;
    private long roleId;

    /**
     * Reads the int and then the long, the same order writeToParcel writes them; reordering either
     * side would mix up the two values.
     */
    protected UserRoleDto(Parcel in) {
        currentRole = in.readInt();
        roleId = in.readLong();
    }

    public void setCurrentRole(int currentRole) {
        this.currentRole = currentRole;
    }

    // Stores the given role id with the user helper; this instance is left unchanged
    public void saveRoleId(long roleId) {
        UserHelper.getInstance(App.getContext()).saveRoleId(roleId);
    }

    @Override
    public String toString() {
        return "UserRoleDto{" +
                "userCurrentRole=" + currentRole +
                ", roleId=" + roleId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(currentRole);
        dest.writeLong(roleId);
    }

    public static final Creator<UserRoleDto> CREATOR = new Creator<UserRoleDto>() {
        @Override
        public UserRoleDto createFromParcel(Parcel in) {
            return new UserRoleDto(in);
        }

        @Override
        public UserRoleDto[] newArray(int size) {
            return new UserRoleDto[size];
        }
    };

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    /**
     * Needs App.getContext() to be usable when it runs, because the role id comes from UserHelper.
     */
    public UserRoleDto() {
        this.currentRole = 0;
        this.roleId = UserHelper.getInstance(App.getContext()).getUtId();
    }
}
