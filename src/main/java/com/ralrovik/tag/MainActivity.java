/*
 * Runs the app's main screen: a four-tab host whose tabs launch separate activities, a set of
 * buttons that start tag operations, and a sliding drawer that lists the work items stored in the
 * local database. Opening the drawer opens a DBTest connection, and workListMethod then loads
 * every row into WorkItems, sums their byte counts into totalTagBytes and shows the list. The two
 * write buttons read the same rows and join their column 7 values into one string. They then
 * choose between a bare payload and a prefixed multi-record string and pass it to WriteActivity or
 * P2PWriteActivity. While the activity is resumed, foreground dispatch routes NFC tag discoveries
 * to it.
 */
package com.ralrovik.tag;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.dialog.DialogActivity;
import com.ralrovik.tag.log.DebugLog;
import com.ralrovik.tag.work.WorkAdapter;
import com.ralrovik.tag.work.WorkItem;

import java.util.ArrayList;

/**
 * The activity is its own OnTabChangeListener, so onTabChanged can swap the tab strip background;
 * both onCreate and slidingAdd register this instance.
 */
public class MainActivity extends TabActivity implements OnTabChangeListener {

	SharedPreferences pref;
	public static SlidingDrawer sliding;
	Button handle;
	TabSpec spec;
	static TabHost tabHost;
	Intent intent;
	DBTest dbAdapter;
	ListView workList;
	ArrayList<WorkItem> item;
	WorkAdapter adapter;
	Resources res;
	/**
	 * Row count from the last workListMethod load; it stays 0 until the drawer first opens.
	 */
	public static int workListSize=0;
	/**
	 * Sum of column 9 over all rows, reset and recomputed on each workListMethod run and shown in
	 * the drawer label.
	 */
	public static int totalTagBytes=0;
	NdefRecord[] ndefRecords;
	/**
	 * 1 when the joined rows split into exactly two parts, 2 otherwise.
	 */
	int singleTagNumber;
	/**
	 * Column 0 of the last row read by a write button; null until a button has read a row.
	 */
	String tagListNumber;
	Intent gIntent;
	/**
	 * Set when the multi-record form is built and cleared when a single record is written; starts
	 * true.
	 */
	public static boolean singleTagBool=true;
	
	PendingIntent pIntent; 
	NfcAdapter nfc; 
	Tag tag = null;		
	DebugLog log = new DebugLog();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gIntent = getIntent();
		// SINGLE_TOP with CLEAR_TOP makes a launch through this intent reuse the running instance
		// instead of stacking a new one.
		pIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
		// getDefaultAdapter returns null on devices without NFC. The timer, onResume and onPause
		// then leave the adapter alone.
		nfc = NfcAdapter.getDefaultAdapter(this);

		setContentView(R.layout.main);
	
		pref = getSharedPreferences("pref", MODE_PRIVATE); 
	
		workList = (ListView)findViewById(R.id.work_list);
		res = getResources();
		
		
		//tab content
		tabHost = getTabHost();
		// Every tab gets an empty-labelled MyTabView, so the look of the strip comes from the
		// background set in onTabChanged. Tabs 2 and 3 both host RestTagActivity.
		intent = new Intent().setClass(this, NewTagActivity.class);
		spec = tabHost.newTabSpec("tab_1")
		.setIndicator(new MyTabView(this,""))
		.setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, RestTagActivity.class);
		spec = tabHost
				.newTabSpec("tab_2")
				.setIndicator(new MyTabView(this,"")) 
				.setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, RestTagActivity.class);
		spec = tabHost
				.newTabSpec("tab_3")
				.setIndicator(new MyTabView(this,""))
				.setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, HistoryActivity.class);
		spec = tabHost
				.newTabSpec("tab_4")
				.setIndicator(new MyTabView(this,""))
				.setContent(intent);
		tabHost.addTab(spec);
		// Tab 0 is selected before the listener is attached, so no background is swapped for this
		// first selection.
		tabHost.setCurrentTab(0);

		tabHost.setOnTabChangedListener(this);
		// Forces each tab indicator to a height of 100 pixels by editing its existing layout
		// params.
		for(int i=0; i<tabHost.getTabWidget().getChildCount(); i++)
		{
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 100;
		}
		
		//main_bottom buttons
		Button readBtn = (Button) findViewById(R.id.readBtn);
		Button cloneBtn = (Button) findViewById(R.id.cloneBtn);
		Button lockBtn = (Button) findViewById(R.id.lockBtn);
		Button resetBtn = (Button) findViewById(R.id.resetBtn);
		Button addBtn = (Button) findViewById(R.id.work_add);
		Button myTag = (Button) findViewById(R.id.myTagBtn);
		Button writeBtn = (Button) findViewById(R.id.tagWriteBtn);
		Button p2pwriteBtn = (Button) findViewById(R.id.p2pWriteBtn);
		
		// button1 opens the wireless settings and button2 opens InfoActivity; every button shares
		// the one OnClick listener, which branches on the view id.
		Button nfcBtn = (Button) findViewById(R.id.button1);
		Button infoBtn = (Button) findViewById(R.id.button2);
		nfcBtn.setOnClickListener(OnClick);
		infoBtn.setOnClickListener(OnClick);
		//intent for activity
		readBtn.setOnClickListener(OnClick);
		cloneBtn.setOnClickListener(OnClick);
		lockBtn.setOnClickListener(OnClick);
		resetBtn.setOnClickListener(OnClick);
		addBtn.setOnClickListener(OnClick);
		myTag.setOnClickListener(OnClick);
		writeBtn.setOnClickListener(OnClick);
		p2pwriteBtn.setOnClickListener(OnClick);
		
		//slidingdrawer
		sliding = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
		handle = (Button)findViewById(R.id.handle);
		
		// Each opening creates and opens a new DBTest; workListMethod closes it after loading.
		sliding.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			public void onDrawerOpened() { 
				
				dbAdapter = new DBTest(MainActivity.this);
				dbAdapter.open();
				workListMethod();
				handle.setBackgroundResource(R.drawable.btn_sliding_on);
			}
		});

		sliding.setOnDrawerCloseListener(new OnDrawerCloseListener() {

			public void onDrawerClosed() {
				handle.setBackgroundResource(R.drawable.btn_sliding_off);
				}

		});
		
		// A single one-second countdown delays the NFC check. onFinish runs once and offers the
		// wireless settings screen if the adapter exists but is off; the dialog can only be left
		// through its buttons.
		new CountDownTimer(1000, 1000) {
			public void onTick(long millisUntilFinished) {}
			public void onFinish() {
				if (nfc != null && !nfc.isEnabled()) {
					android.app.AlertDialog.Builder alt_bld = new android.app.AlertDialog.Builder(MainActivity.this);
					alt_bld.setMessage(R.string.Toast_nfcsetting)
					.setCancelable(false)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					android.app.AlertDialog alert = alt_bld.create();
					alert.setTitle("Notification");
					alert.show();
				}
			}
		}.start();	
	}

	/**
	 * Each of the four tab ids maps to its own background drawable for the whole tab widget; any
	 * other id leaves the background unchanged.
	 */
	public void onTabChanged(String tabId) {

 

		if (tabId == "tab_1") {
			tabHost.getTabWidget().setBackgroundResource(
					R.drawable.tab_1);
		} else {
			if (tabId == "tab_2") {
				tabHost.getTabWidget().setBackgroundResource(
						R.drawable.tab_2);
			} else {
				if (tabId == "tab_3") {
					tabHost.getTabWidget().setBackgroundResource(
							R.drawable.tab_3);
				} else {
					if (tabId == "tab_4") {
						tabHost.getTabWidget().setBackgroundResource(
								R.drawable.tab_4);
					}
				}
			}
		}

	}

	/**
	 * Tab indicator: a vertical layout holding one horizontally centered TextView with the given
	 * label.
	 */
	public class MyTabView extends LinearLayout {
		TextView tv;

		public MyTabView(Context c, String label) {
			super(c);
			tv = new TextView(c);
			tv.setText(label);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			this.setOrientation(VERTICAL);
			this.addView(tv);
		}
	}

	/**
	 * Shared click handler; an exception in any branch is printed and swallowed, so the activity
	 * stays on screen.
	 */
	public OnClickListener OnClick = new OnClickListener() {

		
		public void onClick(View v) {
			try{
			// RowActivity is the default target; the read, clone, lock and reset cases differ only
			// in the extra key they set, each with a value equal to its key.
			intent = new Intent(MainActivity.this, RowActivity.class);

			switch (v.getId()) {
			case R.id.button2:
				intent = new Intent(MainActivity.this, InfoActivity.class);
				startActivity(intent);
				break;
			case R.id.button1:
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				break;
			case R.id.readBtn:
				intent.putExtra("Read", "Read");
				startActivity(intent);
				break;
			case R.id.cloneBtn:
				intent.putExtra("Clone", "Clone");
				startActivity(intent);
				break;
			case R.id.lockBtn:
				intent.putExtra("Lock", "Lock");
				startActivity(intent);
				break;
			case R.id.resetBtn:
				intent.putExtra("Reset", "Reset");
				startActivity(intent);
				break;
			case R.id.myTagBtn:
				intent = new Intent(MainActivity.this, DialogActivity.class);
				intent.putExtra("listposition",999);
				startActivity(intent);
				break;
			case R.id.tagWriteBtn:
				StringBuilder builder = new StringBuilder();
				dbAdapter = new DBTest(MainActivity.this);
				dbAdapter.open();
				// Reads every stored row. Column 7 of each row is appended in cursor order with no
				// separator, so the '|' characters inside the values become the split points.
				Cursor result= dbAdapter.fetchAllNotes();
				
				result.moveToFirst();
				while(!result.isAfterLast())
				{
					builder.append(result.getString(7));
					// Only the last row's column 0 (proc_cd) is left here once the loop ends.
					tagListNumber = result.getString(0);
					result.moveToNext();
				}
				result.close();
				
				// split drops trailing empty strings, so "TEXT#|a*URL#|b*" from two rows gives
				// three parts. With no rows the builder is empty, split yields one part, and the
				// prefixed multi-record branch runs.
				String[] cust = builder.toString().split("\\|");
				String ndef="";
				// a single record of a plain type is written as its bare payload
				if(cust.length==2)
				{
					// A two-part string whose first part is not one of the four listed prefixes is
					// still sent in prefixed form, and singleTagBool keeps its previous value.
					if(!cust[0].equals("CU#") && !cust[0].equals("TEXT#") && !cust[0].equals("BOOK#") && !cust[0].equals("URL#"))
					{
						builder.insert(0,"nfcq://*");
						ndef = builder.toString();
					}
					else
					{
						// Worked example: "TEXT#|hello*" splits to ["TEXT#","hello*"] and yields
						// "hello": what follows the first '|', less the closing '*'.
						ndef = builder.substring(builder.indexOf("|") + 1, builder.length() - 1);
						singleTagBool = false;
					}
					// Both two-part cases count as one record.
					singleTagNumber = 1;
				}
				else
				{
					builder.insert(0,"nfcq://*");
					ndef = builder.toString();
					singleTagNumber = 2;
					singleTagBool = true;
				}
				
				// The extras carry the last row's column 0, the string to write, the record count
				// and a main flag.
				intent = new Intent(MainActivity.this, WriteActivity.class);
				intent.putExtra("tagListNumber",tagListNumber);
				intent.putExtra("ndef",ndef);
				intent.putExtra("singleTagNumber",singleTagNumber);
				intent.putExtra("main",true);
				startActivity(intent);  
				// The database is closed only after WriteActivity is started, and then the drawer
				// is toggled.
				dbAdapter.close();
				sliding.toggle();
				break;

			case R.id.p2pWriteBtn:
				StringBuilder br = new StringBuilder();
				dbAdapter = new DBTest(MainActivity.this);
				dbAdapter.open();
				Cursor result2= dbAdapter.fetchAllNotes();
				
				result2.moveToFirst();
				while(!result2.isAfterLast())
				{
					br.append(result2.getString(7));
					// Like tag writing, this keeps the last row's column 0.
					tagListNumber = result2.getString(0);
					result2.moveToNext();
				}
				result2.close();
				
				String[] cust2 = br.toString().split("\\|");
				DebugLog.e(cust2.length+"/////"+cust2[0]);
				String ndef2="";
				// Same choice as the tag write path, except that singleTagBool is cleared for any
				// two-part string; singleTagNumber is computed here but not put in the intent.
				if(cust2.length==2)
				{
					if(!cust2[0].equals("CU#") && !cust2[0].equals("TEXT#") && !cust2[0].equals("BOOK#") && !cust2[0].equals("URL#"))
					{
						br.insert(0,"nfcq://*");
						ndef2 = br.toString();
					}
					else
					{
						ndef2 = br.substring(br.indexOf("|") + 1, br.length() - 1);
					}
					singleTagNumber = 1;
					singleTagBool = false;
				}
				else
				{
					br.insert(0,"nfcq://*");
					ndef2 = br.toString();
					singleTagNumber = 2;
					singleTagBool = true;
				}
				
				intent = new Intent(MainActivity.this, P2PWriteActivity.class);
				intent.putExtra("tagListNumber",tagListNumber);
				intent.putExtra("ndef",ndef2);
				intent.putExtra("main",true);
				startActivity(intent);
				dbAdapter.close();
				sliding.toggle();
				break;
				
			case R.id.work_add:
				// Toggles the drawer, then switches to the first tab through slidingAdd.
				sliding.toggle();
				slidingAdd();
				break;

			default:
				break;
			}
			
			}catch(Exception e)
			{e.printStackTrace();}
		}
	};
	public void onclickview(View view){
		
	}
	//Sliding
	public void workListMethod()
	{
		
			
		// Columns are passed to WorkItem in the order 1, 0, 2 through 10; column 9 is both stored
		// in the item and added to the byte total.
		Cursor result = dbAdapter.fetchAllNotes();
		item = new ArrayList<WorkItem>();
		
		try{
		result.moveToFirst();
		// Reset before the loop so that reopening the drawer does not add onto the previous total.
		totalTagBytes=0;
		while(!result.isAfterLast())
		{
			item.add(new WorkItem(result.getString(1),result.getString(0),result.getInt(2),result.getString(3),result.getString(4),result.getString(5),result.getString(6),result.getString(7),result.getInt(8),result.getInt(9),result.getString(10)));
			totalTagBytes+=result.getInt(9);
			result.moveToNext();
		}
		result.close();
		
		
			// Example: three rows with column 9 values 10, 20 and 5 give workListSize 3 and the
			// label "Bytes : 35".
			workListSize=item.size();
			adapter = new WorkAdapter(MainActivity.this,R.layout.listitem,item);
	    	workList.setAdapter(adapter);
	    	TextView slidingtext = (TextView) findViewById(R.id.slidingText);
	    	slidingtext.setText("Bytes : "+totalTagBytes);
	    
		    // Closes the adapter that onDrawerOpened opened.
		    dbAdapter.close();
	    
		}catch(Exception e)
		{e.printStackTrace();}
	}
	
	public void slidingAdd(){
			// Selects tab 0 and registers this activity as the tab listener again, then calls
			// NewTagActivity's static viewVisibility.
			tabHost = getTabHost();
			intent = new Intent().setClass(MainActivity.this, NewTagActivity.class);
			spec = tabHost
			.newTabSpec("tab_1")
			.setIndicator(new MyTabView(MainActivity.this,""))
			.setContent(intent);
			tabHost.setCurrentTab(0);
			tabHost.setOnTabChangedListener(MainActivity.this);
			NewTagActivity.viewVisibility();
			
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Only ACTION_TAG_DISCOVERED is matched, and the null tech list adds no tech-based
		// filtering; matching tags are delivered to this activity while it is in the foreground.
		IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		IntentFilter[] tagFilters = new IntentFilter[] { filter };
		Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
		if (nfc != null)
			nfc.enableForegroundDispatch(this, pIntent, tagFilters, null);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Foreground dispatch must be switched off before the activity leaves the foreground, so
		// onPause undoes what onResume enabled.
		if (nfc != null)
			nfc.disableForegroundDispatch(this);
	}
	@Override
	public void onBackPressed() {
		// Back closes an open drawer; with the drawer closed the press does nothing, because the
		// superclass handler is not called.
		if(sliding.isOpened())
			sliding.close();
	}
}
