/*
 * Shows the saved histories from the database as a list and, in the same layout, switches to a
 * detail view of one history. Tapping a list row (only when the "check" preference is true) sets
 * historyNo and pos and calls list2, which loads that history's detail rows and fills hisBytes and
 * br. From the detail view, the touch handler on three buttons opens DialogActivity, WriteActivity
 * or P2PWriteActivity, and the write and P2P screens get an NDEF string built from br. Whether
 * hisList_detl is visible tells onResume, onBackPressed and onKeyDown which view is showing.
 * Tapping a detail row can copy that history into tb_tmp_proc and then delete it.
 */
package com.ralrovik.tag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.dialog.DialogActivity;
import com.ralrovik.tag.list.ListEntry;
import com.ralrovik.tag.log.DebugLog;
import com.ralrovik.tag.work.HistoryAdapter;
import com.ralrovik.tag.work.HistoryAdapter_detl;
import com.ralrovik.tag.work.MyTagItem;
import com.ralrovik.tag.work.MyTagItem_detl;

import java.util.ArrayList;

public class HistoryActivity extends Activity {

	/**
	 * Rebuilt by every list() call; onItemClickListener2 and list2 read history numbers and row
	 * text from it by position.
	 */
	HistoryAdapter adapter;
	ArrayList<MyTagItem> listItem;
	ArrayList<MyTagItem_detl> listItem2;
	Button myTag_work_add, myTag_myTagBtn, myTag_tagWriteBtn,
			myTag_p2pWriteBtn;

	DebugLog log = new DebugLog();

	/**
	 * Static; listSize is the detail row count of the last opened history, and singleTagNumber is
	 * 1 when br splits into exactly two pipe fields and 2 otherwise.
	 */
	public static int listSize, singleTagNumber;

	/**
	 * Overwritten for each detail row, so it holds column 1 of the last row read; it is sent as
	 * the tagListNumber extra.
	 */
	String tagListNumber;

	ArrayAdapter<ListEntry> abAdapter;
	ArrayList<ListEntry> abList = new ArrayList<ListEntry>();
	ListEntry item;
	/**
	 * Replaced by a new DBTest on each load; onItemClickListener3 reopens whichever instance was
	 * assigned last.
	 */
	DBTest dbAdapter;

	ListView hisList, hisList_detl;

	LinearLayout linear;
	RelativeLayout hisTagView;
	/**
	 * pos is the tapped history row and historyNo its history number, the key that detail
	 * queries, deletes and the RestMode extra use.
	 */
	public static int historyNo, pos, modeBytes, hisBytes;

	/**
	 * Column 8 of every detail row of the open history, joined in cursor order with no separator;
	 * the write and P2P buttons derive the NDEF payload from it.
	 */
	StringBuilder br = new StringBuilder();

	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resttag);

		// onResume runs after onCreate and calls list() again, so the list is queried twice on
		// first start.
		list();

		hisList_detl = (ListView) findViewById(R.id.restList_detl);

		pref = getSharedPreferences("pref", MODE_PRIVATE);
		// Message 0 is sent 2000 ms after a first back press; clearing the flag ends the window
		// for a second press.
		m_hHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0)
					m_bFlag = false; // Handler 끝나면 플래그 초기화
			}

		};
	}

	/**
	 * Builds a MyTagItem from columns 0 to 3 of each history row and installs a fresh adapter, so
	 * calling it again shows rows added or deleted since. On an empty cursor moveToFirst fails,
	 * isAfterLast is true, the loop is skipped and an empty adapter is set.
	 */
	public void list() {
		listItem = new ArrayList<MyTagItem>();
		hisList = (ListView) findViewById(R.id.restList);
		hisList.setDividerHeight(0);
		dbAdapter = new DBTest(this);
		dbAdapter.open();

		Cursor result = dbAdapter.history_Notes();
		try {
			result.moveToFirst();
			while (!result.isAfterLast()) {

				listItem.add(new MyTagItem(result.getInt(0),result.getString(1), result.getInt(2), result.getString(3)));
				result.moveToNext();
			}
			result.close();
			adapter = new HistoryAdapter(this, R.layout.resttagrow, listItem);
			hisList.setAdapter(adapter);
			hisList.setItemsCanFocus(true);
			hisList.setOnItemClickListener(onItemClickListener2);
		
			dbAdapter.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs historyNo and pos set first, as onItemClickListener2 does. It hides the history list,
	 * shows the detail list, header and buttons, and resets the buttons to their off images and
	 * black text, because the touch handler switches them on when pressed.
	 */
	public void list2() {
		hisTagView = (RelativeLayout) findViewById(R.id.resTagView);
		TextView resTagtxt_nm, resTagtxt_by;

		resTagtxt_nm = (TextView) findViewById(R.id.resTagtxt_nm);
		resTagtxt_by = (TextView) findViewById(R.id.resTagtxt_by);

		resTagtxt_by.setVisibility(View.VISIBLE);

		linear = (LinearLayout) findViewById(R.id.myTag_view);

		LinearLayout ll = (LinearLayout) findViewById(R.id.btnView);
		ll.setPadding(10, 10, 10, 10);
		hisList_detl = (ListView) findViewById(R.id.restList_detl);

		myTag_work_add = (Button) findViewById(R.id.myTag_work_add);

		myTag_myTagBtn = (Button) findViewById(R.id.myTag_myTagBtn);
		myTag_tagWriteBtn = (Button) findViewById(R.id.myTag_tagWriteBtn);
		myTag_p2pWriteBtn = (Button) findViewById(R.id.myTag_p2pWriteBtn);
		myTag_myTagBtn.setBackgroundResource(R.drawable.btn_a_tag_off);
		myTag_tagWriteBtn.setBackgroundResource(R.drawable.btn_a_write_off);
		myTag_p2pWriteBtn.setBackgroundResource(R.drawable.btn_a_p2p_off);
		
		myTag_myTagBtn.setTextColor(Color.BLACK);
		myTag_tagWriteBtn.setTextColor(Color.BLACK);
		myTag_p2pWriteBtn.setTextColor(Color.BLACK);
	
		myTag_myTagBtn.setOnTouchListener(OnClick);
		myTag_tagWriteBtn.setOnTouchListener(OnClick);
		myTag_p2pWriteBtn.setOnTouchListener(OnClick);

		hisList.setVisibility(View.GONE);
		hisTagView.setVisibility(View.VISIBLE);
		hisList_detl.setVisibility(View.VISIBLE);
		linear.setVisibility(View.VISIBLE);

		listItem2 = new ArrayList<MyTagItem_detl>();

		dbAdapter = new DBTest(this);
		dbAdapter.open();

		// Keyed by the tapped row's history number, which stays right after a history is deleted.
		Cursor result = dbAdapter.his_detl_Notes(historyNo);
		// hisBytes and br are reset so that reopening a history does not add to the previous one.
		hisBytes = 0;
		br.setLength(0);
		try {
			result.moveToFirst();
			while (!result.isAfterLast()) {
				listItem2.add(new MyTagItem_detl(result.getInt(0), result
						.getString(1), result.getString(2), result.getInt(3),
						result.getString(4), result.getString(5), result
								.getString(6), result.getString(7), result
								.getString(8), result.getInt(9),
						result.getInt(10), result.getString(11)));
				// Sum of column 9 over the detail rows; for example, rows holding 10 and 25 give
				// 35.
				hisBytes += result.getInt(9);
				br.append(result.getString(8));
				tagListNumber = result.getString(1);
				result.moveToNext();

			}
			listSize = listItem2.size();

			HistoryAdapter_detl adapter = new HistoryAdapter_detl(this,
					R.layout.taglistitem, listItem2);
			hisList_detl.setOnItemClickListener(onItemClickListener3);
			hisList_detl.setAdapter(adapter);
			hisList_detl.setDividerHeight(0);
			result.close();
			dbAdapter.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The header text comes from the history list row at pos, not from the detail rows.
		resTagtxt_nm.setText(adapter.getItem(pos).toString());
		resTagtxt_by.setText(adapter.getItemString(pos));
		

	}

	/**
	 * Acts only on ACTION_DOWN and returns true for every event, so the touch is consumed and the
	 * buttons' click handling never runs. Each button shows its on image from the press until
	 * list2 resets it.
	 */
	public View.OnTouchListener OnClick = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View fnView, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (fnView.getId()) {

				case R.id.myTag_myTagBtn:
					myTag_myTagBtn.setBackgroundResource(R.drawable.btn_a_tag_on);
					myTag_myTagBtn.setTextColor(Color.WHITE);
					
					dbAdapter = new DBTest(HistoryActivity.this);
					dbAdapter.open();

					// Queries the rows again instead of reusing hisBytes; modeBytes is zeroed
					// first so it holds only this history's column 9 sum.
					Cursor result = dbAdapter.his_detl_Notes(historyNo);
					modeBytes = 0;
					
					try {
						result.moveToFirst();
						while (!result.isAfterLast()) {

							modeBytes += result
							.getInt(9);
							result.moveToNext();

						}
						
						result.close();
						dbAdapter.close();

					} catch (Exception e) {
						e.printStackTrace();
					}

					
					
					// modeBytes is static and is set before this launch; the listposition extra is
					// fixed at 777.
					Intent dialogIntent = new Intent(
							HistoryActivity.this, DialogActivity.class);
					dialogIntent.putExtra("listposition", 777);
					HistoryActivity.this.startActivity(dialogIntent);
					break;

				case R.id.myTag_tagWriteBtn:
					myTag_tagWriteBtn.setBackgroundResource(R.drawable.btn_a_write_on);
					myTag_tagWriteBtn.setTextColor(Color.WHITE);
					// The pipe is escaped because split takes a regex, and trailing empty fields
					// are dropped: "TEXT#|" gives one field and takes the else branch.
					String[] cust = br.toString().split("\\|");

					String ndef;

					if (cust.length == 2) {

						if (cust[0].equals("CU#") || cust[0].equals("TEXT#")
								|| cust[0].equals("BOOK#")
								|| cust[0].equals("URL#")) {

							// Example: "TEXT#|hello*" gives "hello", what follows the first pipe
							// less the closing asterisk.
							ndef = br.substring(br.indexOf("|") + 1, br.length() - 1);

							MainActivity.singleTagBool = false;

						} else {
							ndef = "nfcq://*" + br.toString();
						}
						singleTagNumber = 1;
					} else {
						ndef = "nfcq://*" + br.toString();
						singleTagNumber = 2;
						MainActivity.singleTagBool = true;
					}
					
					// RestMode carries the opened history's number, and tagItem carries
					// MainActivity's current tab index.
					Intent writeIntent = new Intent(HistoryActivity.this,
							WriteActivity.class);
					writeIntent.putExtra("tagListNumber", tagListNumber);
					writeIntent.putExtra("ndef", ndef);
					writeIntent.putExtra("singleTagNumber", singleTagNumber);
					writeIntent.putExtra("RestMode", historyNo);
					writeIntent.putExtra("tagItem", MainActivity.tabHost.getCurrentTab());
					HistoryActivity.this.startActivity(writeIntent);
					break;

				case R.id.myTag_p2pWriteBtn:
					myTag_p2pWriteBtn.setBackgroundResource(R.drawable.btn_a_p2p_on);
					myTag_p2pWriteBtn.setTextColor(Color.WHITE);
					
					// Builds the payload by the same rules as the write button, but sends it to
					// P2PWriteActivity.
					String[] cust2 = br.toString().split("\\|");

					String ndef2;

					if (cust2.length == 2) {

						if (cust2[0].equals("CU#") || cust2[0].equals("TEXT#")
								|| cust2[0].equals("BOOK#")
								|| cust2[0].equals("URL#")) {
							ndef2 = br.substring(br.indexOf("|") + 1, br.length() - 1);

							MainActivity.singleTagBool = false;

						} else {
							ndef2 = "nfcq://*" + br.toString();
						}
						singleTagNumber = 1;
					} else {
						ndef2 = "nfcq://*" + br.toString();
						singleTagNumber = 2;
						MainActivity.singleTagBool = true;
					}
					
					Intent p2pIntent = new Intent(HistoryActivity.this, P2PWriteActivity.class);
					p2pIntent.putExtra("tagListNumber", tagListNumber);
					p2pIntent.putExtra("ndef", ndef2);
					p2pIntent.putExtra("singleTagNumber", singleTagNumber);
					p2pIntent.putExtra("RestMode", historyNo);
					p2pIntent.putExtra("tagItem", MainActivity.tabHost.getCurrentTab());
					HistoryActivity.this.startActivity(p2pIntent);
					
					break;

				}
				break;
			}

			return true;
		}

	};

	/**
	 * Reloads the history list and, if a detail view was open, returns to the list. The views
	 * hidden here are looked up only in list2, and any exception is ignored.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			list();

			if (hisList_detl.getVisibility() == View.VISIBLE) {
				hisList.setVisibility(View.VISIBLE);
				hisList_detl.setVisibility(View.GONE);
				hisTagView.setVisibility(View.GONE);
				linear.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Closes the sliding menu first; otherwise it leaves the detail view for the list. On the list
	 * view it does nothing, so the activity is left only through the super.onBackPressed call in
	 * onKeyDown.
	 */
	public void onBackPressed() {

		if (MainActivity.sliding.isOpened()) {
			MainActivity.sliding.close();
		} else {
			if (hisList_detl.getVisibility() == View.VISIBLE) {
				hisList.setVisibility(View.VISIBLE);
				hisList_detl.setVisibility(View.GONE);
				hisTagView.setVisibility(View.GONE);
				linear.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Opens the detail view only when the "check" preference is true. Otherwise a dialog asks the
	 * user, and Yes starts InfoActivity and sets RestTagActivity.infodate.
	 */
	private AdapterView.OnItemClickListener onItemClickListener2 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			if (pref.getBoolean("check", false) == true) {
				// Both are set before list2 because list2 queries by historyNo and reads the
				// header text at pos.
				historyNo = adapter.gethistoryNo(position);
				pos = position;
				list2();
			}else{
			
				
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(HistoryActivity.this);
				alt_bld.setMessage(R.string.dataDialog).setCancelable(false)
				                    .setPositiveButton(R.string.yes,
				                    new DialogInterface.OnClickListener() {
				                      public void onClick(DialogInterface dialog, int id) {
				                    	  
				                    	  Intent intent = new Intent(HistoryActivity.this, InfoActivity.class);
									startActivity(intent);
									RestTagActivity.infodate= true;
				                      }
				                    }).setNegativeButton(R.string.no,
				                    new DialogInterface.OnClickListener() {
				                      public void onClick(DialogInterface dialog, int id) {
				                           dialog.cancel();
				                      }
				                    });
				AlertDialog alert = alt_bld.create();
				alert.setTitle("Notification");
				alert.show();
				
				
			}

		}

	};

	/**
	 * On Yes, tb_tmp_proc is emptied and refilled with this history's detail rows (columns 1 to 9
	 * and 11; columns 0 and 10 are not copied). Then the history's detail and header rows are
	 * deleted and the sliding menu is toggled. The copy must run before the deletes, because it
	 * reads the rows they remove. The detail view stays showing here, and the list is not
	 * reloaded.
	 */
	private AdapterView.OnItemClickListener onItemClickListener3 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			AlertDialog.Builder alt_bld = new AlertDialog.Builder(
					HistoryActivity.this);
			alt_bld
					.setMessage(R.string.mytagDialog)
					.setCancelable(false)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// list2 closed this adapter after loading, so it must be
									// opened again before use.
									dbAdapter.open();
									dbAdapter.delete_table("tb_tmp_proc");

									Cursor result = dbAdapter
											.his_detl_Notes(historyNo);

									result.moveToFirst();
									while (!result.isAfterLast()) {
										dbAdapter
												.work_tag_tmp(
														"tb_tmp_proc",
														result.getInt(1),
														result.getString(2),
														result.getInt(3),
														result.getString(4),
														result.getString(5),
														result.getString(6),
														result.getString(7),
														result.getString(8),
														result.getInt(9),
														result.getString(11));

										result.moveToNext();

									}

									result.close();
									dbAdapter
											.delete_detl_table_history(
													"tb_history_detl", historyNo);
									dbAdapter
									.delete_table_history(
											"tb_history", historyNo);
									dbAdapter
											.close();
									
									MainActivity.sliding.toggle();

								}
							}).setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = alt_bld.create();
			alert.setTitle("Notification");
			alert.show();

		}

	};

	// 뒤로 가기 버튼 이벤트
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		// Back counts only while the history list is visible. The first press shows a toast, sets
		// m_bFlag and schedules message 0 in 2000 ms. A second press before that message arrives
		// calls Activity's own onBackPressed, bypassing the override above, and returns true. All
		// other cases return false.
		super.onKeyDown(KeyCode, event);
		boolean result = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN) { // ACTION_DOWN 중복이벤트

			if (hisList.getVisibility() == View.VISIBLE) {
				switch (KeyCode) {

				case KeyEvent.KEYCODE_BACK:
					if (m_bFlag == false) { // Back 버튼 처음눌림 체크안된상태
						Toast.makeText(getApplicationContext(),
								R.string.Toast_fini, Toast.LENGTH_SHORT).show();
						m_bFlag = true;
						m_hHandler.sendEmptyMessageDelayed(0, 2000);
					} else {
						super.onBackPressed();
						result = true;
					}
					break;
				}

			}
		}
		return result;
	}

	/**
	 * True from a first back press until the handler receives message 0.
	 */
	private boolean m_bFlag = false;
	private Handler m_hHandler;

}
