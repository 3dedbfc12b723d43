package com.ralrovik.tag.list;

/**
 * Pairs a label's string resource id with an image id. Both are fixed at construction.
 */
public class ListEntry {
	private int name;
	private int photo;

	public ListEntry(int name, int photo) {
		this.name = name;
		this.photo = photo;
	}

	public int getName() {
		return name;
	}

	public int getPhotoId() {
		return photo;
	}

}
