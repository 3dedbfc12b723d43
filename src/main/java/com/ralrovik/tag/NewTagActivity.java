/*
 * Guides the user through up to three nested lists to choose the kind of tag to write. The first
 * list is built from fixed entries, and choosing one hides it and fills a second list from a
 * string array that depends on that choice; only the first category leads to a third list. The
 * positions chosen at each level are kept in fields and combined into a decimal code that is sent
 * to DialogActivity, while the switch category opens SwitchDialog instead. On return, onResume
 * reads the chosen switch from the database to build switchTag, which the write button passes to
 * WriteActivity. Back presses step up one level, and on the top list a second back press within
 * two seconds leaves the screen.
 */
package com.ralrovik.tag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.dialog.DialogActivity;
import com.ralrovik.tag.dialog.SwitchDialog;
import com.ralrovik.tag.list.ListEntry;
import com.ralrovik.tag.log.DebugLog;
import com.ralrovik.tag.work.MyTagItem_detl;

import java.util.ArrayList;

public class NewTagActivity extends Activity{
	
	ArrayAdapter<ListEntry> abAdapter;

	/**
	 * Static so that the static viewVisibility can reset the screen to the top list without an
	 * instance.
	 */
	static ListView tagList1;
	ListView tagList2;
	ListView tagList3;
	
	private Handler					m_hHandler;
	
	/**
	 * Position picked in the first list; it selects the array in list2 and gives the leading digit
	 * of the code built in the item listeners.
	 */
	static int tagList1Number;
	int tagList2Number;
	int tagList3Number;
	
	String[] tagList2String;
	String[] tagList3String;
	
	ImageView tagList1Image;
	ImageView tagList2Image;
	
	/**
	 * Codes that show the not-available toast instead of opening a dialog. In the three-level
	 * code, 147 means positions 0, 3 and 6.
	 */
	int[] undevelopedListNumber ={147};
	
	static RelativeLayout tagView1;
	static RelativeLayout tagView2;
	
	final ArrayList<ListEntry> abList = new ArrayList<ListEntry>();	
	DebugLog log = new DebugLog();
	
	TextView tagList1Text;
	TextView tagList2Text;

	ListEntry item;
	
	/**
	 * True during the two seconds after the first back press on the top list; the handler's
	 * message 0 sets it back to false.
	 */
	private boolean					m_bFlag		= false;

	// スイッチタグ
	String switchTagId = "";
	/**
	 * switchTagId and switchTagId2 hold the database values for the first and second switch slot,
	 * and switchTag joins them; the write button needs both slots to be non-empty.
	 */
	String switchTagId2 = "";
	String switchTag = "";
	LinearLayout switchview;
	SharedPreferences pref;

	DBTest dbAdapter;
	ArrayList<String> list;
	ArrayList<String> listItem;
	ArrayList<MyTagItem_detl> listItem2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newtag);
		
		// The "switchInt" key in this file records which second-level row was tapped, so Switch()
		// can relabel that row after SwitchDialog returns.
		pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
		
		tagList1 = (ListView) findViewById(R.id.tagList1);
		tagList2 = (ListView) findViewById(R.id.tagList2);
		switchview = (LinearLayout) findViewById(R.id.newTag_view);
		tagList3 = (ListView) findViewById(R.id.tagList3);

		tagList1Image = (ImageView) findViewById(R.id.imageView1);
		tagList2Image = (ImageView) findViewById(R.id.imageView2);
		
		tagList1Text = (TextView) findViewById(R.id.listte);
		tagList2Text = (TextView) findViewById(R.id.listte2);
		
		tagView1 = (RelativeLayout) findViewById(R.id.tagView1);
		tagView2 = (RelativeLayout) findViewById(R.id.tagView2);
		
		Button write = (Button)findViewById(R.id.newTag_tagWriteBtn);
		write.setOnClickListener(OnClick);
		
		// Must run after tagList1 is found above, because it sets that list's adapter.
		list1();
		
		m_hHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 0:
					// 戻るキー連打判定のリセット
					m_bFlag = false;
					break;
				}
			}
		};
	}
	
	public OnClickListener OnClick = new OnClickListener() {
		public void onClick(View v) {
				switch (v.getId()) {
				case R.id.newTag_tagWriteBtn:
					// Each slot is filled only in onResume after a return from SwitchDialog, so
					// the user must pick both slots before writing.
					if (switchTagId.equals("") || switchTagId2.equals("")) {
						Toast.makeText(NewTagActivity.this, R.string.Toast_switch,
								android.widget.Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(NewTagActivity.this, WriteActivity.class);
						intent.putExtra("switchTag", switchTag);
						startActivity(intent);
					}
					break;
				}
			}
		};
	
	public void list1() {
		// Entries are added after the adapter is set, but the adapter wraps the same abList, so
		// they still appear. The order below gives the positions tested in onItemClickListener1
		// and list2.
		abAdapter  = new ListArrayAdapter(this, R.layout.entry, R.id.eName, abList);
		tagList1.setAdapter(abAdapter);
		tagList1.setDividerHeight(0);
		tagList1.setBackgroundColor(Color.WHITE);
		tagList1.setOnItemClickListener(onItemClickListener1);

		ListEntry ne1 = new ListEntry(R.string.Cfunctions, R.drawable.icon_setting);
		abList.add(ne1);
		ListEntry ne2 = new ListEntry(R.string.AStart, R.drawable.icon_app);
		abList.add(ne2);
		ListEntry ne3 = new ListEntry(R.string.URI, R.drawable.icon_uri);
		abList.add(ne3);
		ListEntry ne4 = new ListEntry(R.string.URL, R.drawable.icon_url);
		abList.add(ne4);
		ListEntry ne5 = new ListEntry(R.string.FOpen, R.drawable.icon_file);
		abList.add(ne5);
		ListEntry ne6 = new ListEntry(R.string.EBCard,R.drawable.icon_vcard);
		abList.add(ne6);
		ListEntry ne7 = new ListEntry(R.string.Message, R.drawable.icon_sms);
		abList.add(ne7);
		ListEntry ne8 = new ListEntry(R.string.Switch,R.drawable.icon_switch);
		abList.add(ne8);
		ListEntry ne9 = new ListEntry(R.string.nullstr,R.drawable.andytagsbanner);
		abList.add(ne9);
	}
	
    private OnItemClickListener onItemClickListener1 = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
        	
			// Kept in a field because the second-level listener reuses this entry's icon.
			item = abAdapter.getItem(position);
			
			tagList1Text.setText(item.getName());
			tagList1Image.setImageResource(item.getPhotoId());
			
			tagList1Number = position;
			// Position 5 only shows a toast, and position 8 opens a web page. Every other position
			// hides the top list and opens the second level.
			switch(position) {
			case 5:
				Toast.makeText(NewTagActivity.this, R.string.Toast_nip, android.widget.Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.nfc-app.example"));
				startActivity(intent);
				break;
			default:
				tagList1.setVisibility(View.GONE);
				tagView1.setVisibility(View.VISIBLE);
				list2();
			}
        }
    };
    public void list2() {
		
		tagList2.setOnItemClickListener(onItemClickListener2);
		tagList2.setDividerHeight(0);
		
		// Only position 7, the switch category, shows switchview with the two switch slots.
		if (tagList1Number == 0) {
			switchview.setVisibility(View.GONE);
			tagList2String = getResources().getStringArray(R.array.CfArray);
		} else if (tagList1Number == 1) {
			switchview.setVisibility(View.GONE);
			tagList2String = getResources().getStringArray(R.array.ASArray);
		} else if (tagList1Number == 2) {
			switchview.setVisibility(View.GONE);
			tagList2String = getResources().getStringArray(R.array.URIArray);
		} else if (tagList1Number == 3) {
			switchview.setVisibility(View.GONE);
			tagList2String = getResources().getStringArray(R.array.URLArray);
		} else if (tagList1Number == 4) {
			switchview.setVisibility(View.GONE);
			tagList2String = getResources().getStringArray(R.array.FOArray);
		} else if (tagList1Number == 5) {
			switchview.setVisibility(View.GONE);
			tagList2String = getResources().getStringArray(R.array.EBArray);
		} else if (tagList1Number == 6) {
			switchview.setVisibility(View.GONE);
			tagList2String = getResources().getStringArray(R.array.MeArray);
		} else if (tagList1Number == 7) {
			switchview.setVisibility(View.VISIBLE);
			tagList2String = getResources().getStringArray(R.array.SwArray);
		}
		tagList2.setAdapter(new ArrayAdapter<String>(this, R.layout.entry, R.id.eName, tagList2String));
	}
    
    public void Switch() {
    	if (SwitchDialog.switchBool == true) {
    		// Replaces the label of the row last tapped (saved as switchInt) with the name picked
    		// in SwitchDialog, then sets a new adapter so the list shows the change.
    		tagList2String[pref.getInt("switchInt", 0)] = SwitchDialog.swtichString;
    		tagList2.setAdapter(new ArrayAdapter<String>(this, R.layout.entry, R.id.eName, tagList2String));
    	}
    }

    private OnItemClickListener onItemClickListener2 = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
        	
        	// Saved right away so that Switch() can read it after the dialog activity returns.
        	tagList2Number = position;
        	SharedPreferences.Editor edit = pref.edit();
        	edit.putInt("switchInt", tagList2Number);
        	edit.commit();
        	DebugLog.e(tagList2Number+"");
        	// Two-level code: first position 1 and second position 2 give (1+1)*10 + (2+1) = 23.
        	int listposition = ((tagList1Number + 1)*10 + (tagList2Number+1));
    		
        	String work_title = tagList2.getItemAtPosition(position).toString();
        	
        	tagList2Image.setImageResource(item.getPhotoId());
    		tagList2Text.setText(""+tagList2.getItemAtPosition(position));
    		// Only the first category has a third level; all the others act on this tap directly.
    		if (tagList1Number == 0) {
    			tagView1.setVisibility(View.GONE);
    			tagView2.setVisibility(View.VISIBLE);
    			list3();
    		} else {
                boolean kaihatsuBool = true;
            	for(int i=0; i<undevelopedListNumber.length; i++){
                	// For these categories, row 4 of the second list is also treated as
                	// unavailable, whatever the code is.
                	if(listposition==undevelopedListNumber[i]||position==4){ 
                		Toast.makeText(NewTagActivity.this, R.string.Toast_nip, android.widget.Toast.LENGTH_SHORT).show();
                		kaihatsuBool = false;
                		break;
                	}
                }
            	// The switch category opens SwitchDialog whatever kaihatsuBool is.
            	if (tagList1Number == 7) {
					Intent intent = new Intent(NewTagActivity.this, SwitchDialog.class);
					startActivity(intent); 
				} else {
            	
            	if (kaihatsuBool) {
					Intent intent = new Intent(NewTagActivity.this, DialogActivity.class);
					intent.putExtra("listposition",listposition);
					intent.putExtra("work_title", work_title);
					startActivity(intent); 
            	}
				}
    		}
    	}
    };
    
    public void list3() {
		
		tagList3.setOnItemClickListener(onItemClickListener3);
		tagList3.setDividerHeight(0);
		
		// Only second-level positions 0 to 5 have a third-level array.
		if (tagList2Number == 0) {
			tagList3String = getResources().getStringArray(R.array.WCArray);
		} else if (tagList2Number == 1) {
			tagList3String = getResources().getStringArray(R.array.BCArray);
		} else if (tagList2Number == 2) {
			tagList3String = getResources().getStringArray(R.array.AMArray);
		} else if (tagList2Number == 3) {
			tagList3String = getResources().getStringArray(R.array.SVArray);
		} else if (tagList2Number == 4) {
			tagList3String = getResources().getStringArray(R.array.ALArray);
		} else if (tagList2Number == 5) {
			tagList3String = getResources().getStringArray(R.array.SSArray);
		}
		tagList3.setAdapter(new ArrayAdapter<String>(this, R.layout.entry, R.id.eName, tagList3String));
	}
    
    private OnItemClickListener onItemClickListener3 = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
        	
        	tagList3Number = position;
        	// Three-level code: positions 0, 3 and 6 give 1*100 + 4*10 + 7 = 147, which is in
        	// undevelopedListNumber, so only the toast is shown.
        	int listposition = ((tagList1Number + 1)*100 + (tagList2Number+1)*10 + (tagList3Number+1));
        	String work_title = tagList3.getItemAtPosition(position).toString();
        	
        	boolean kaihatsuBool = true;
        	for(int i=0; i<undevelopedListNumber.length; i++){
            	if(listposition==undevelopedListNumber[i]){ 
            		Toast.makeText(NewTagActivity.this, R.string.Toast_nip, android.widget.Toast.LENGTH_SHORT).show();
            		kaihatsuBool = false;
            		break;
            	}
            }
        	if (kaihatsuBool) {
			Intent intent = new Intent(NewTagActivity.this, DialogActivity.class);
			intent.putExtra("listposition",listposition);
			intent.putExtra("work_title", work_title);
			startActivity(intent); 
        	}
    	}
    };
    
    @Override
	public void onBackPressed() {
    	
    	// Closes MainActivity's sliding panel first if it is open; otherwise it moves up one
    	// level.
    	if (MainActivity.sliding.isOpened()) {
			MainActivity.sliding.close();
		} else if (tagView1.getVisibility() == tagView1.VISIBLE) {
    		// Puts the first-level choice outside the list's 0 to 8 positions until a new item is
    		// tapped.
    		tagList1Number = 10;
			tagView1.setVisibility(View.GONE);
			tagList1.setVisibility(View.VISIBLE);
		} else if (tagView2.getVisibility() == tagView2.VISIBLE) {
			tagView2.setVisibility(View.GONE);
			tagView1.setVisibility(View.VISIBLE);
		} 
    }
    
    /**
     * Static reset to the top list that can be called without an instance.
     */
    public static void viewVisibility() {
    	tagList1.setVisibility(View.VISIBLE);
		tagView1.setVisibility(View.GONE);
		tagView2.setVisibility(View.GONE);
    	
    }
    
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// This branch handles a return that did not come from SwitchDialog. Unless
		// DialogActivity.finsh is set, an open second or third level is closed back to the top
		// list.
		if (SwitchDialog.switchBool == false) {
			if (DialogActivity.finsh == false && (tagView1.getVisibility() == tagView1.VISIBLE || tagView2.getVisibility() == tagView2.VISIBLE)) {
		    	tagView1.setVisibility(View.GONE);
				tagList1.setVisibility(View.VISIBLE);
				tagView2.setVisibility(View.GONE);
			}
		} else {
			
			// Second-level row 0 fills the first slot and any other row fills the second; the
			// chosen slot is cleared before values are appended.
			if (tagList2Number == 0) {
				switchTagId = "";
			} else {
				switchTagId2 = "";
			}
			dbAdapter = new DBTest(this);
			dbAdapter.open();
			Cursor switchCursor = dbAdapter.mytag_detl_Notes(SwitchDialog.switchNo);
			try {
				switchCursor.moveToFirst();
				while (!switchCursor.isAfterLast()) {
					
					if (tagList2Number == 0) {
						// Column 8 of every row returned for SwitchDialog.switchNo is concatenated
						// into the slot.
						switchTagId += switchCursor.getString(8);
					} else {
						switchTagId2 += switchCursor.getString(8);
					}
					switchCursor.moveToNext();
				}
				switchCursor.close();
				dbAdapter.close();
				
				// Fixed prefix, then ";*" before each slot's value. An empty slot still adds its
				// separator.
				switchTag = "nfcq://;*"+switchTagId+";*"+switchTagId2;
				DebugLog.e(switchTag);
				
			} catch(Exception e) {
				
			}
		}
		// Runs on every resume, but it changes the list only when SwitchDialog.switchBool is set.
		Switch();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cleared here so that the next onResume treats switch data as new only if SwitchDialog
		// sets the flag again.
		SwitchDialog.switchBool = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		super.onKeyDown(keyCode, event);

		// The two-press exit applies only while the top list is shown; the lower levels are
		// handled by onBackPressed.
		if (event.getAction() == KeyEvent.ACTION_DOWN && tagList1.getVisibility() == tagList1.VISIBLE)
		{
			switch (keyCode)
			{
				// 戻るキー
				case KeyEvent.KEYCODE_BACK:
					if (!m_bFlag)
					{
						Toast.makeText(getApplicationContext(), R.string.Toast_fini, android.widget.Toast.LENGTH_SHORT).show();
						m_bFlag = true;
						// Message 0 arrives after 2000 ms and clears m_bFlag, so a second press
						// after that only shows the toast again.
						m_hHandler.sendEmptyMessageDelayed(0, 2000);
					}
					else
					{
						super.onBackPressed();	
						return true;
					}
					break;
				default:
					break;
			}
		}
		return false;
	}
	
	/**
	 * Draws each ListEntry as its icon and name in the entry layout.
	 */
	private class ListArrayAdapter extends ArrayAdapter<ListEntry> {
		private ArrayList<ListEntry> items;
		private int rsrc;
		public ListArrayAdapter(Context ctx, int rsrcId, int txtId, ArrayList<ListEntry> data) {
			super(ctx, rsrcId, txtId, data);

			items = data;
			rsrc = rsrcId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Inflates a new row only when there is no recycled view to reuse; a recycled view
			// just gets its text and icon replaced.
			if (v == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(rsrc, null);
			}
			ListEntry e = items.get(position);
			if (e != null) {
				TextView tv = (TextView)v.findViewById(R.id.eName);
				tv.setText(e.getName());
				
				ImageView iv = (ImageView)v.findViewById(R.id.eImage);
				iv.setImageResource(e.getPhotoId());
			}
			return v;
		}
	}

}
