package com.ralrovik.tag.list;

/**
 * Pairs a phone number held as an int with a photo id. Both are fixed at construction.
 */
public class ListEntry {
	private int phoneNo;
	private int photo;

	public ListEntry(int pn, int photo) {
		phoneNo = pn;
		this.photo = photo;
	}

	public int getPhoneNo() {
		return phoneNo;
	}

	public int getPhotoId() {
		return photo;
	}

}
