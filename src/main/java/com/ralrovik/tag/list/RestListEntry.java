package com.ralrovik.tag.list;

/**
 * Same shape as ListEntry, but the label is the text itself, not a string resource id.
 */
public class RestListEntry {
	private String name;
	private int photo;

	public RestListEntry(String name, int photo) {
		this.name = name;
		this.photo = photo;
	}

	public String getName() {
		return name;
	}

	public int getPhotoId() {
		return photo;
	}

}
