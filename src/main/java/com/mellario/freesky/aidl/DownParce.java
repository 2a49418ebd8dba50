package com.mellario.freesky.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载参数：下载地址与保存的文件名
 */
public class DownParce implements Parcelable {
	public String downURL;
	public String downName;

	public static final Parcelable.Creator<DownParce> CREATOR = new Parcelable.Creator<DownParce>() {
		public DownParce createFromParcel(Parcel in) {
			DownParce dp = new DownParce();
			dp.downURL = in.readString();
			dp.downName = in.readString();
			return dp;
		}

		public DownParce[] newArray(int size) {
			return new DownParce[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(downURL);
		out.writeString(downName);
	}
}
