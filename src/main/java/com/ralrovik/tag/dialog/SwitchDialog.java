/*
 * Loads every row of DBTest's mytag_Notes cursor into a single-choice list, keeping each row's
 * name and number in two lists at the same index so one position selects both. Tapping a row only
 * records its index; OK reads both lists at that index and closes, and the other button closes
 * without setting anything.
 */
package com.ralrovik.tag.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ralrovik.tag.NewTagActivity;
import com.ralrovik.tag.R;
import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.log.DebugLog;
import com.ralrovik.tag.work.MyTagItem_detl;

import java.util.ArrayList;

/**
 * Lets the user pick one saved tag name. The choice is handed back through the static swtichString,
 * switchNo (the tag's own number) and switchBool, not a result intent.
 */
public class SwitchDialog extends Activity {
	ListView swtichList;
	DebugLog log = new DebugLog();
	public static Boolean switchBool = false;
	public static String swtichString;
	public static int switchNo;
	ArrayAdapter<String> adapter;
	/**
	 * The last tapped position. onCreate sets it back to 0, so OK without a tap returns the first
	 * entry.
	 */
	public static int po;
	DBTest dbAdapter;
	NewTagActivity newtag = new NewTagActivity();
	ArrayList<MyTagItem_detl> listItem2;
	ArrayList<String> listItem;
	ArrayList<Integer> listNo = new ArrayList<Integer>();
	boolean cusornull = true;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.switchdialog);    

		swtichList = (ListView) findViewById(R.id.switchList);
		Button okBtn = (Button) findViewById(R.id.switchdialogOK);
		Button finishBtn = (Button) findViewById(R.id.switchdialogFinsh);
		okBtn.setOnClickListener(OnClick);
		finishBtn.setOnClickListener(OnClick);

		listItem = new ArrayList<String>();
		po = 0;

		dbAdapter = new DBTest(this);
		dbAdapter.open();

		// Column 0 is read as the tag number and column 1 as its name; cusornull turns false on
		// the first row, so it stays true only for an empty cursor.
		Cursor result = dbAdapter.mytag_Notes();
		try {
			result.moveToFirst();
			while (!result.isAfterLast()) {
				cusornull = false;
				listItem.add(result.getString(1));
				listNo.add(result.getInt(0));
				result.moveToNext();
			}
			if (cusornull == true) {
				Toast.makeText(this, R.string.Toast_switchnull,
						Toast.LENGTH_LONG).show();
				// finish() does not return from onCreate, so the rest of the block still runs and
				// builds an empty list.
				finish();
			}
			result.close();

			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_single_choice, listItem);
			swtichList.setAdapter(adapter);
			swtichList.setOnItemClickListener(onItemClickListener1);
			// Single-choice mode draws the radio mark on the tapped row, while the listener below
			// stores its index in po.
			swtichList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			swtichList.setItemsCanFocus(true);

			// An exception anywhere in this block is printed and otherwise ignored, and the lines
			// after it in the block are skipped.
			dbAdapter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds the dialog animation and the panel style on top of the theme being applied, so the
	 * activity looks like a floating dialog.
	 */
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
		theme.applyStyle(android.R.style.Animation_Dialog, true);
		theme.applyStyle(android.R.style.Theme_Panel, true);

	}

	public View.OnClickListener OnClick = new View.OnClickListener() {
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.switchdialogOK:
				// adapter and listNo were filled from the same rows in the same order, so index po
				// gives a matching name and number; e.g. po 2 picks the third row's column 1 and
				// column 0.
				swtichString = adapter.getItem(po);
				switchNo = listNo.get(po);
				switchBool = true;
				finish();
				break;
			case R.id.switchdialogFinsh:
				finish();
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener1 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			po = position;
			log.e(po + "");
		}
	};
}
