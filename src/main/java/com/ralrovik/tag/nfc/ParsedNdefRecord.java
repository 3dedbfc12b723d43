package com.ralrovik.tag.nfc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lets records of different kinds be shown through one call, each kind building its own view.
 */
public interface ParsedNdefRecord {
    /**
     * Returns a view that displays the information stored in this records
     */
    public View getView(Activity activity, LayoutInflater inflater, ViewGroup parent, int offset);
}
