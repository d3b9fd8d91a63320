/*
 * Carries a game's package, name, versions and shared-save count between screens through a Parcel.
 * The fields are written and read in one fixed order.
 */
package com.jaldara.libs.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game installed here that has shared saves on the server (one row of the suggested-games list).
 */
public class Sultgame implements Parcelable {

	private String packagename;
	private String appname;
	private String appversion;
	private String appVersionName;
	/**
	 * Stays 0 unless set or read from a parcel.
	 */
	private int savefilecount;

	public Sultgame() {
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getAppversion() {
		return appversion;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public int getSavefilecount() {
		return savefilecount;
	}

	public void setSavefilecount(int savefilecount) {
		this.savefilecount = savefilecount;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel's reads exactly; a new field has to go at
		// the same place in both, or every later read gets the wrong value.
		dest.writeString(packagename);
		dest.writeString(appname);
		dest.writeString(appversion);
		dest.writeString(appVersionName);
		dest.writeInt(savefilecount);
	}

	/**
	 * Parcelable requires a public static CREATOR; it fills the fields directly on an object made
	 * with the no-argument constructor.
	 */
	public static final Creator<Sultgame> CREATOR = new Creator<Sultgame>() {

		@Override
		public Sultgame createFromParcel(Parcel source) {
			Sultgame game = new Sultgame();
			game.packagename = source.readString();
			game.appname = source.readString();
			game.appversion = source.readString();
			game.appVersionName = source.readString();
			game.savefilecount = source.readInt();
			return game;
		}

		@Override
		public Sultgame[] newArray(int size) {
			// Only allocates the array; Parcel fills its slots.
			return new Sultgame[size];
		}
	};
}
