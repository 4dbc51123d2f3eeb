/*
 * Holds six public fields and carries them as a Parcelable. writeToParcel writes them in a fixed
 * order, and CREATOR passes the parcel to the private constructor, which reads them back in that
 * same order.
 */
package com.brivivel.android.lib.common;

import android.os.Parcel;
import android.os.Parcelable;

public class Creator implements Parcelable {

    public static final Parcelable.Creator<com.brivivel.android.lib.common.Creator> CREATOR
            = new Parcelable.Creator<com.brivivel.android.lib.common.Creator>() {

        @Override
        public com.brivivel.android.lib.common.Creator createFromParcel(Parcel parcel) {
            return new com.brivivel.android.lib.common.Creator(parcel);
        }

        @Override
        public com.brivivel.android.lib.common.Creator[] newArray(int size) {
            return new com.brivivel.android.lib.common.Creator[size];
        }
    };

    public String id;

    public String editor;

    public String name;

    public String extension;

    public String mimetype;

    public boolean templates;

    public Creator() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(editor);
        dest.writeString(name);
        dest.writeString(extension);
        dest.writeString(mimetype);
        // The boolean is written as an int, 1 or 0, and any non-zero value reads back as true.
        dest.writeInt(templates ? 1 : 0);
    }

    /**
     * Reconstruct from parcel
     *
     * @param source The source parcel
     */
    private Creator(Parcel source) {
        // These reads must match writeToParcel exactly; changing the order or count on one side
        // only shifts every later value into the wrong field.
        id = source.readString();
        editor = source.readString();
        name = source.readString();
        extension = source.readString();
        mimetype = source.readString();
        templates = source.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
