/*
 * Parcelable pair of a plug-in's id and version.
 */
package com.dravovik.crashsight.crashreport.common.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plug-in loaded by the app: its id and version.
 */
public class PlugInBean implements Parcelable {
    public final String id;
    public final String version;

    public PlugInBean(String id, String version) {
        this.id = id;
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes id then version; createFromParcel reads in the same order, so the two must change
        // together.
        out.writeString(id);
        out.writeString(version);
    }

    public static final Creator<PlugInBean> CREATOR = new Creator<PlugInBean>() {
        @Override
        public PlugInBean createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString becomes the id.
            return new PlugInBean(in.readString(), in.readString());
        }

        @Override
        public PlugInBean[] newArray(int size) {
            return new PlugInBean[size];
        }
    };
}
