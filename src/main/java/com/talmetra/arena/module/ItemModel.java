/*
 * Carries a subject's id, name and icon resource between screens as a Parcelable, in a fixed field
 * order.
 */
package com.talmetra.arena.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One subject of the arena menu: its id (1 to 13), its name and its icon.
 */
public class ItemModel implements Parcelable {
	private int subjectID;
	private String subjectName;
	private int icon;

	public ItemModel() {
	}

	private ItemModel(Parcel in) {
		// The fields are read as int, string, int, the same order writeToParcel writes them.
		// Changing the order on one side only would read values into the wrong fields.
		subjectID = in.readInt();
		subjectName = in.readString();
		icon = in.readInt();
	}

	public int getSubjectID() {
		return subjectID;
	}

	public void setSubjectID(int subjectID) {
		this.subjectID = subjectID;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(subjectID);
		dest.writeString(subjectName);
		dest.writeInt(icon);
	}

	public static final Parcelable.Creator<ItemModel> CREATOR = new Parcelable.Creator<ItemModel>() {
		@Override
		public ItemModel createFromParcel(Parcel in) {
			return new ItemModel(in);
		}

		@Override
		public ItemModel[] newArray(int size) {
			return new ItemModel[size];
		}
	};
}
