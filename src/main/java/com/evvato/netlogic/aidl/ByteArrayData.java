/*
 * Wraps one byte array as a Parcelable so packets can cross AIDL calls. The array travels with its
 * length, so writeByteArray and createByteArray must stay paired.
 */
package com.evvato.netlogic.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A packet carried across the AIDL interfaces.
 */
public class ByteArrayData implements Parcelable {
	private byte[] i;

	public ByteArrayData() {
	}

	protected ByteArrayData(Parcel in) {
		// createByteArray allocates a fresh array of the written length, and a null written array
		// reads back as null.
		i = in.createByteArray();
	}

	public byte[] getI() {
		return i;
	}

	public void setI(byte[] i) {
		this.i = i;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(i);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ByteArrayData> CREATOR = new Creator<ByteArrayData>() {
		@Override
		public ByteArrayData createFromParcel(Parcel in) {
			return new ByteArrayData(in);
		}

		@Override
		public ByteArrayData[] newArray(int size) {
			return new ByteArrayData[size];
		}
	};
}
