/*
 * Wraps every record of an NDEF message, in the message's order, in an anonymous ParsedNdefRecord
 * whose view is a plain TextView built only when getView is called. The returned list always has
 * one entry per record and is empty when the message has no records.
 */
package com.ralrovik.tag.nfc;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Charsets;

/**
 * Turns each record of a message into a ParsedNdefRecord whose view shows the record's type and
 * payload.
 */
public class NdefMessageParser {

	public static List<ParsedNdefRecord> parse(NdefMessage message) {
		List<ParsedNdefRecord> records = new ArrayList<ParsedNdefRecord>();
		for (final NdefRecord record : message.getRecords()) {
			records.add(new ParsedNdefRecord() {
				public View getView(Activity activity, LayoutInflater inflater, ViewGroup parent,
						int offset) {
					TextView text = new TextView(activity);
					// Type and payload bytes are both decoded as UTF-8 and joined by a newline,
					// whatever kind of record it is.
					text.setText(new String(record.getType(), Charsets.UTF_8) + "\n"
							+ new String(record.getPayload(), Charsets.UTF_8));
					return text;
				}
			});
		}
		return records;
	}
}
