package com.ralrovik.tag.list;

/**
 * Same shape as ListEntry, but the number is a String, so leading zeros and symbols are kept.
 */
public class RestListEntry {
	private String phoneNo;
	private int photo;

	public RestListEntry(String pn, int photo) {
		phoneNo = pn;
		this.photo = photo;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public int getPhotoId() {
		return photo;
	}

}
