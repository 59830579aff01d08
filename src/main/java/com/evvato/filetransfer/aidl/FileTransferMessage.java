/*
 * Carries one transfer's progress across process boundaries as a Parcelable. writeToParcel and the
 * Parcel constructor must use the same field order and types: int, two strings, two longs, three
 * bytes. A mismatch makes every later field read wrongly. CREATOR is the static entry the Android
 * runtime looks up to rebuild instances, and its newArray sizes arrays of them. The no-argument
 * constructor and setters let the sender fill an instance field by field before it is parcelled.
 */
package com.evvato.filetransfer.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of one transfer, as getTransferManagerList hands it to other apps. The byte flags are 1
 * for yes and 0 for no.
 */
public class FileTransferMessage implements Parcelable {
	private int state;
	private String fileName;
	private String localFilePath;
	private long fileLength;
	private long completeLength;
	private byte isMD5;
	private byte isComplete;
	private byte isRun;

	public FileTransferMessage() {
	}

	/**
	 * Must mirror writeToParcel exactly; adding a field means adding it at the same position in
	 * both.
	 */
	protected FileTransferMessage(Parcel in) {
		state = in.readInt();
		fileName = in.readString();
		localFilePath = in.readString();
		fileLength = in.readLong();
		completeLength = in.readLong();
		isMD5 = in.readByte();
		isComplete = in.readByte();
		isRun = in.readByte();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(state);
		dest.writeString(fileName);
		dest.writeString(localFilePath);
		dest.writeLong(fileLength);
		dest.writeLong(completeLength);
		dest.writeByte(isMD5);
		dest.writeByte(isComplete);
		dest.writeByte(isRun);
	}

	/**
	 * 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcel finds this by reflection, so it must stay public, static, final and named CREATOR.
	 */
	public static final Creator<FileTransferMessage> CREATOR = new Creator<FileTransferMessage>() {
		@Override
		public FileTransferMessage createFromParcel(Parcel in) {
			return new FileTransferMessage(in);
		}

		@Override
		public FileTransferMessage[] newArray(int size) {
			return new FileTransferMessage[size];
		}
	};

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public long getCompleteLength() {
		return completeLength;
	}

	public void setCompleteLength(long completeLength) {
		this.completeLength = completeLength;
	}

	public byte getIsMD5() {
		return isMD5;
	}

	public void setIsMD5(byte isMD5) {
		this.isMD5 = isMD5;
	}

	public byte getIsComplete() {
		return isComplete;
	}

	public void setIsComplete(byte isComplete) {
		this.isComplete = isComplete;
	}

	public byte getIsRun() {
		return isRun;
	}

	public void setIsRun(byte isRun) {
		this.isRun = isRun;
	}
}
