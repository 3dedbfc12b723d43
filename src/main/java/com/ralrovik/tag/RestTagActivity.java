/*
 * Shows a two-level list screen whose content depends on the current tab of MainActivity.tabHost.
 * On tab 1 it lists modes read from DBTest, and a click opens a detail list of string-array items
 * with write buttons. On tab 2 it lists saved tags, and a click opens their detail rows from the
 * database. Clicks on either top list work only when the "check" preference is true; otherwise a
 * dialog offers to open InfoActivity. State moves through fields in a fixed order: list() builds
 * the adapter, a click sets item1 or pos, list2 fills mytagint, br and tagListNumber, and the
 * button listeners and the delete dialog then read them.
 */
package com.ralrovik.tag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.ralrovik.tag.list.RestListEntry;
import com.ralrovik.tag.log.DebugLog;
import com.ralrovik.tag.work.MyTagAdapter;
import com.ralrovik.tag.work.MyTagItem;
import com.ralrovik.tag.work.MyTagItem_detl;
import com.ralrovik.tag.work.MyYagAdapter_detl;

import java.util.ArrayList;

public class RestTagActivity extends Activity {
	DebugLog log = new DebugLog();
	
	/**
	 * Top-level entries for tab 1. list() adds to this list and never clears it; the tab-1 branch
	 * of list() is reached only from onCreate, because onResume calls list() only on tab 2.
	 */
	ArrayList<RestListEntry> abList = new ArrayList<RestListEntry>();
	ArrayList<MyTagItem> listItem;
	ArrayList<MyTagItem_detl> listItem2;
	
	RestListEntry item;
	ArrayAdapter<RestListEntry> abAdapter;	
	MyTagAdapter adapter;
	MyYagAdapter_detl adapter_detl;
	
	/**
	 * Holds the column-8 strings of the open tag's detail rows, concatenated in cursor order;
	 * list2 rebuilds it and OnClick splits it into the write payload.
	 */
	StringBuilder br = new StringBuilder();
	
	SharedPreferences pref;	
	
	ListView restList;
	ListView restList_detl;
	
	RelativeLayout resTagView;
	LinearLayout linear;
	
	DBTest dbAdapter;
	Button myTag_work_add;

	private Handler m_hHandler;
	/**
	 * True during the two-second window after a first back press on the top list.
	 */
	private boolean m_bFlag = false;	//Back key
	
	/**
	 * Database id of the tag whose details are shown, taken from adapter.getItemNo(pos) in list2;
	 * the delete dialog and the write extras use it.
	 */
	int mytagint;
	
	String[] tagString;
	/**
	 * Column 1 of the last detail row read by list2, passed on as the tagListNumber extra.
	 */
	String tagListNumber;
	
	/**
	 * These fields are static, so their values outlive this instance and are shared by every
	 * instance of the class.
	 */
	public static boolean infodate=false;
	public static int singleTagNumber;
	public static int modeBytes;
	/**
	 * item1 is the clicked mode position on tab 1 and pos the clicked tag position on tab 2;
	 * detlTotalBytes and listSize are the column-9 sum and the row count of the shown tag's
	 * details.
	 */
	public static int item1,pos,detlTotalBytes,listSize;
	
	Button myTag_myTagBtn;
	Button myTag_tagWriteBtn;
	Button myTag_p2pWriteBtn;
	
	/**
	 * Top-list click on tab 2: with "check" true it stores the position in pos and lets list2
	 * build the detail view; otherwise it asks about opening InfoActivity, and a yes also sets
	 * infodate.
	 */
	private OnItemClickListener onItemClickListener2 = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if(pref.getBoolean("check", false)){
				pos = position;
				list2();
			}
			else{
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(RestTagActivity.this);
			       alt_bld.setMessage(R.string.dataDialog)
			   	    .setCancelable(false)
			   	    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			   	    public void onClick(DialogInterface dialog, int id) {
			   	   		Intent intent = new Intent(RestTagActivity.this,InfoActivity.class);
			   	    	startActivity(intent);
			   	    	infodate = true;
			   	    	}
			   	    	})
		   	    	.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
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
	 * Top-list click on tab 1: it replaces the mode list with a header, the three buttons and a
	 * detail list filled from a string array chosen by position.
	 */
	private OnItemClickListener onItemClickListener1 = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if(pref.getBoolean("check", false)){
				item1 = position;
				item = abAdapter.getItem(position);
			resTagView = (RelativeLayout)findViewById(R.id.resTagView);
			TextView resTagtxt_nm = (TextView)findViewById(R.id.resTagtxt_nm);
			TextView modetext = (TextView)findViewById(R.id.modetext);
			TextView modetext_detl = (TextView)findViewById(R.id.modetext_detl);
			modetext_detl.setVisibility(TextView.VISIBLE);
			// mode_detl is indexed by the same list position, so it needs at least as many entries
			// as the mode list has rows.
			String[] nameDetl = getResources().getStringArray(R.array.mode_detl);
	    	 modetext_detl.setText(nameDetl[item1]);
			modetext.setText(item.getName());
			modetext.setVisibility(TextView.VISIBLE);
			resTagtxt_nm.setVisibility(TextView.GONE);
			ImageView resTagImage = (ImageView)findViewById(R.id.resTagImage);
			resTagImage.setImageResource(item.getPhotoId());
			resTagImage.setVisibility(ImageView.VISIBLE);
			
			linear = (LinearLayout)findViewById(R.id.myTag_view);
			myTag_myTagBtn = (Button)findViewById(R.id.myTag_myTagBtn);
			myTag_tagWriteBtn = (Button)findViewById(R.id.myTag_tagWriteBtn);
			myTag_p2pWriteBtn = (Button)findViewById(R.id.myTag_p2pWriteBtn);
			myTag_myTagBtn.setTextColor(Color.BLACK);
			myTag_tagWriteBtn.setTextColor(Color.BLACK);
			myTag_p2pWriteBtn.setTextColor(Color.BLACK);
			// On this tab the buttons are driven by touch listeners rather than click listeners,
			// and OnTouch consumes their events.
			myTag_tagWriteBtn.setOnTouchListener(OnTouch);
			myTag_p2pWriteBtn.setOnTouchListener(OnTouch);
			myTag_myTagBtn.setOnTouchListener(OnTouch);
			restList.setVisibility(View.GONE);
			resTagView.setVisibility(View.VISIBLE);
			restList_detl.setVisibility(View.VISIBLE);
			linear.setVisibility(View.VISIBLE);
			restList_detl.setBackgroundColor(Color.rgb(243, 243, 243));
			// Positions 0 to 2 keep the myTag button and use the A button images; position 3 hides
			// that button and uses the left and right B images, the same look list2 gives tab 2.
			if(position==0){
				myTag_myTagBtn.setVisibility(Button.VISIBLE);
				myTag_tagWriteBtn.setBackgroundResource(R.drawable.btn_a_write);
				myTag_p2pWriteBtn.setBackgroundResource(R.drawable.btn_a_p2pshare);
				tagString = getResources().getStringArray(R.array.etiquetteItem);
			}
			else if(position==1){
				myTag_myTagBtn.setVisibility(Button.VISIBLE);
				myTag_tagWriteBtn.setBackgroundResource(R.drawable.btn_a_write);
				myTag_p2pWriteBtn.setBackgroundResource(R.drawable.btn_a_p2pshare);
				tagString = getResources().getStringArray(R.array.businessItem);
			}
			else if(position==2){
				myTag_myTagBtn.setVisibility(Button.VISIBLE);
				myTag_tagWriteBtn.setBackgroundResource(R.drawable.btn_a_write);
				myTag_p2pWriteBtn.setBackgroundResource(R.drawable.btn_a_p2pshare);
				tagString = getResources().getStringArray(R.array.schoolItem);
			}
			else if(position==3){
				myTag_tagWriteBtn.setBackgroundResource(R.drawable.btn_b_left);
				myTag_p2pWriteBtn.setBackgroundResource(R.drawable.btn_b_right);
				myTag_myTagBtn.setVisibility(Button.GONE);
				tagString = getResources().getStringArray(R.array.KillArray);
			}
			// Each string is shown in the eName view of the entry layout.
			restList_detl.setAdapter(new ArrayAdapter(RestTagActivity.this,
					R.layout.entry,
							R.id.eName, tagString));
			restList_detl.setDividerHeight(0);
			
		}
			else{
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(RestTagActivity.this);
			       alt_bld.setMessage(R.string.dataDialog)
			   	    .setCancelable(false)
			   	    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			   	    public void onClick(DialogInterface dialog, int id) {
			   	   		Intent intent = new Intent(RestTagActivity.this,InfoActivity.class);
			   	    	startActivity(intent);
			   	    	infodate = true;
			   	    	}
			   	    	})
		   	    	.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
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
	  * Button handler for the tab-1 detail view, attached in onItemClickListener1.
	  */
	 public View.OnTouchListener OnTouch = new View.OnTouchListener() {
		 
	        // Returning true consumes every touch, so the buttons' click handling never runs while
	        // this listener is attached; the work happens on the down event only.
	        public boolean onTouch(View v, MotionEvent event) {
	        	if( event.getAction()==MotionEvent.ACTION_DOWN){
			 
	         switch (v.getId()) {	         	        
	         // modeBytes is reset first and then receives the sum of column 9 over every
	         // Mode_detl_Notes row, so an empty cursor leaves 0. The query key is the list
	         // position plus one: position 0 queries 1.
	         case R.id.myTag_myTagBtn:
	         {
	        	    dbAdapter = new DBTest(RestTagActivity.this);
				 	dbAdapter.open();
				 	Cursor result = dbAdapter.Mode_detl_Notes(item1+1);
				 	modeBytes = 0;
					 try	{
						 result.moveToFirst();
						 while( result.isAfterLast() == false ){
						 modeBytes += result.getInt(9);
						 result.moveToNext();
						 }
								
						 result.close();
						 dbAdapter.close();
						 }
					 catch (Exception e)	{
						 e.printStackTrace();
						 }
					 // The dialog opens even if reading the cursor threw, in which case it sees
					 // whatever sum had been reached.
					 Intent intent = new Intent(RestTagActivity.this, DialogActivity.class);
					 intent.putExtra("listposition",888);
					 startActivity(intent);					 
					 break;
	         }
	         case R.id.myTag_tagWriteBtn:
	         		// The write buttons act only on tab 1; on any other tab the touch is consumed
	         		// and nothing starts. restint carries item1, the selected mode.
	         		if(MainActivity.tabHost.getCurrentTab()==1){
	         		Intent intent = new Intent(RestTagActivity.this, WriteActivity.class);
	         		intent.putExtra("restint", item1);
	         		intent.putExtra("tagItem", MainActivity.tabHost.getCurrentTab());
	         		startActivity(intent);
	     	         }
	         	break;
	         case R.id.myTag_p2pWriteBtn:
	         		if(MainActivity.tabHost.getCurrentTab()==1){
	         		Intent intent = new Intent(RestTagActivity.this, P2PWriteActivity.class);
	         		intent.putExtra("restint", item1);
	         		intent.putExtra("tagItem", MainActivity.tabHost.getCurrentTab());
	         		startActivity(intent);
	 	         }
	         break;

	         }
	     	}
	        return true;
			}
	 };
		
	/**
	 * Button handler for the tab-2 detail view, attached in list2; it reads br, tagListNumber and
	 * mytagint, so list2 must have run first.
	 */
	public View.OnClickListener OnClick = new View.OnClickListener() {
		 
	        public void onClick(View v) {
	
	         switch (v.getId()) {         
	         	         	        
	         // Same mode-size summing and dialog as the myTag case of the touch handler.
	         case R.id.myTag_myTagBtn:
	         {
	        	    dbAdapter = new DBTest(RestTagActivity.this);
				 	dbAdapter.open();
				 	Cursor result = dbAdapter.Mode_detl_Notes(item1+1);
				 	modeBytes = 0;
					 try	{
						 result.moveToFirst();
						 while( result.isAfterLast() == false ){
						 modeBytes += result.getInt(9);
						 result.moveToNext();
						 }
								
						 result.close();
						 dbAdapter.close();
						 }
					 catch (Exception e)	{
						 e.printStackTrace();
						 }
					 Intent intent = new Intent(RestTagActivity.this, DialogActivity.class);
					 intent.putExtra("listposition",888);
					 startActivity(intent);					 
					 break;
	         }
	         case R.id.myTag_tagWriteBtn:
	         		if(MainActivity.tabHost.getCurrentTab()==2){
	         			String[] cust = br.toString().split("\\|");
	         			DebugLog.e(cust.length+"/////"+cust[0]);
	         			String str;
	         		// Exactly two pieces whose first is CU#, TXT#, BOOK# or URL# is written as
	         		// plain content: what follows the first "|", less the closing "*". For example,
	         		// "URL#|http://a.example/#top*" gives "http://a.example/#top".
	         		if(cust.length==2){
	         			if(cust[0].equals("CU#")||cust[0].equals("TXT#")||cust[0].equals("BOOK#")||cust[0].equals("URL#")){
	         			str = br.substring(br.indexOf("|") + 1, br.length() - 1);
	         			MainActivity.singleTagBool=false;
	         			}
	         			else{
	            			// Two pieces with any other first piece are still sent in nfcq form
	            			// but counted as a single tag, and singleTagBool keeps whatever value
	            			// it had.
	            			str = "nfcq://*"+br.toString();	    
	         			}
	            		singleTagNumber = 1;
	         		}
	         		else{
	         			// An empty br also lands here, since splitting it yields one empty piece.
	         			str = "nfcq://*"+br.toString();	    
	         			singleTagNumber = 2;
	         			MainActivity.singleTagBool=true;
	         		}
	            		// The extras carry the payload together with the tag id, the tagListNumber
	            		// value and the current tab.
	            		Intent intent = new Intent(RestTagActivity.this, WriteActivity.class);
	            		intent.putExtra("ndef", str);
	            		intent.putExtra("tagListNumber", tagListNumber);
	            		intent.putExtra("RestMode", mytagint);
	            		intent.putExtra("singleTagNumber", singleTagNumber);
	            		intent.putExtra("tagItem", MainActivity.tabHost.getCurrentTab());

	            		startActivity(intent);
 
		         }
	         	break;
	         case R.id.myTag_p2pWriteBtn:
	         	// Builds the payload by the same rules as the write button but hands it to
	         	// P2PWriteActivity.
	         	if(MainActivity.tabHost.getCurrentTab()==2){
         			String[] cust2 = br.toString().split("\\|");
         			DebugLog.e(cust2.length+"/////"+cust2[0]);
         			String str;
         		if(cust2.length==2){
         			if(cust2[0].equals("CU#")||cust2[0].equals("TXT#")||cust2[0].equals("BOOK#")||cust2[0].equals("URL#")){
         			str = br.substring(br.indexOf("|") + 1, br.length() - 1);
         			MainActivity.singleTagBool=false;
         			}
         			else{
            			str = "nfcq://*"+br.toString();	    
         			}

            		singleTagNumber = 1;
         		}
         		else{
         			str = "nfcq://*"+br.toString();	    
         			singleTagNumber = 2;
         			MainActivity.singleTagBool=true;
         		}
		         		Intent intent = new Intent(RestTagActivity.this, P2PWriteActivity.class);
	            		intent.putExtra("ndef", str);
	            		intent.putExtra("tagListNumber", tagListNumber);
	            		intent.putExtra("RestMode", mytagint);
	            		intent.putExtra("singleTagNumber", singleTagNumber);
	            		intent.putExtra("tagItem", MainActivity.tabHost.getCurrentTab());

	            		startActivity(intent);
	     	         }
	         break;

	         }
	        	 
	         }
	 };
	
	/**
	 * A click on any detail row offers to delete the whole tag shown, whichever row was clicked.
	 * On yes, the tag's detail rows are first copied into tb_tmp_proc, which is emptied
	 * beforehand; then its detail rows and its tb_mytag row are deleted.
	 */
	private OnItemClickListener onItemClickListener3 = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(RestTagActivity.this);
		       alt_bld.setMessage(R.string.mytagDialog)
		   	    .setCancelable(false)
		   	    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		   	    public void onClick(DialogInterface dialog, int id) {
		   	   		// Reuses the dbAdapter that list2 created and closed, so it is reopened here.
		   	   		dbAdapter.open();
				 	dbAdapter.delete_table("tb_tmp_proc");
				 	Cursor result = dbAdapter.mytag_detl_Notes(mytagint);
				 	result.moveToFirst();
					while( result.isAfterLast() == false ){							
					 // Copies columns 1 to 9 and column 11 of each row; columns 0 and 10 are not
					 // carried over.
					 dbAdapter.work_tag_tmp("tb_tmp_proc", result.getInt(1), result.getString(2), result.getInt(3), result.getString(4),
							 			result.getString(5), result.getString(6), result.getString(7), result.getString(8), result.getInt(9),
							 			result.getString(11));
					result.moveToNext();
					}
					result.close();
					dbAdapter.delete_detl_table("tb_mytag_detl", mytagint);
					dbAdapter.delete_mytag("tb_mytag", mytagint);
				 	dbAdapter.close();
				 	// The tag list on screen is not rebuilt in this handler.
				 	MainActivity.sliding.toggle();
		   	    	}
		   	    	})
	   	    	.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		   	    public void onClick(DialogInterface dialog, int id) {
		   	    dialog.cancel();
		   		}
		   	    });
		   		AlertDialog alert = alt_bld.create();
		   	    alert.setTitle("Notification");
		   	    alert.show();
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.resttag);
        restList = (ListView)findViewById(R.id.restList);
	    restList_detl = (ListView)findViewById(R.id.restList_detl);
        // Both top-level click listeners read this store; a missing "check" key counts as false.
        pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
        
        
        // Exceptions from list() are printed and swallowed, so onCreate still finishes and sets up
        // the handler.
        try {list();}
        catch (Exception e) { e.printStackTrace(); }
        
        // onKeyDown posts message 0 two seconds after the first back press, and handling it closes
        // the exit window.
        m_hHandler = new Handler()	{
	 		@Override
	 		public void handleMessage(Message msg){
	 		if (msg.what == 0) m_bFlag = false;
	 		}
	 	};
	}
	
	/**
	 * Fills restList from the database according to the current tab; on any tab other than 1 or 2
	 * it adds nothing.
	 */
	public void list(){
		
        if(MainActivity.tabHost.getCurrentTab()==1){
        dbAdapter = new DBTest(this);
        dbAdapter.open();
    	
    	Cursor result = dbAdapter.mode_Notes();
    	
    	result.moveToFirst();
    	while( result.isAfterLast() == false ){
			 // Rows are matched on column 1, and a name outside the four known modes gets no
			 // entry.
			 if(result.getString(1).equals("Etiquette Mode"))
				 abList.add(new RestListEntry( result.getString(1).toString(),
						 R.drawable.icon_etiket));
			 
			 else if(result.getString(1).equals("Business Mode"))
				 abList.add(new RestListEntry( result.getString(1).toString(),
						 R.drawable.icon_business));
			
			 else if(result.getString(1).equals("School Mode"))
				 abList.add(new RestListEntry( result.getString(1).toString(),
						 R.drawable.icon_school));

			 else if(result.getString(1).equals("Optimization Mode"))
				 abList.add(new RestListEntry( result.getString(1).toString(),
						 R.drawable.icon_appkiller));
					
			 result.moveToNext();
		 }

		abAdapter = new ListArrayAdapter(this, R.layout.entry,
						R.id.eName, abList);
		restList.setAdapter(abAdapter);	
		restList.setOnItemClickListener(onItemClickListener1);
		restList.setDividerHeight(0);
		
		result.close();		
		dbAdapter.close();
        }
		else if(MainActivity.tabHost.getCurrentTab()==2){
			// Tab 2 rebuilds listItem and the adapter on every call, so the repeated calls from
			// onResume show fresh data; list2 later reads this adapter through pos.
			listItem = new ArrayList<MyTagItem>();
			restList = (ListView)findViewById(R.id.restList);
			restList.setDividerHeight(0);	    	
			dbAdapter = new DBTest(this);
		    dbAdapter.open();
		    
	        Cursor result = dbAdapter.mytag_Notes();
			 try	{
				 result.moveToFirst();
				 while( result.isAfterLast() == false ){	
					 listItem.add(new MyTagItem(result.getInt(0), result.getString(1),
							 result.getInt(2), result.getString(3)));
			                result.moveToNext();
					 }	
				 result.close();
				 adapter = new MyTagAdapter(this,R.layout.resttagrow, listItem);
				 restList.setAdapter(adapter);
				 restList.setItemsCanFocus(true);
				 restList.setOnItemClickListener(onItemClickListener2);
				 dbAdapter.close();
				 }
			 catch (Exception e)	{
				 e.printStackTrace();
				 }			 
		}
	}	
	/**
	 * Closes the sliding panel if it is open, or else collapses an open detail view back to the
	 * top list. With the top list showing it does nothing, which leaves exiting to the double
	 * press in onKeyDown.
	 */
	@Override
	public void onBackPressed() {
		if( MainActivity.sliding.isOpened() ) MainActivity.sliding.close();
		else if(MainActivity.tabHost.getCurrentTab()==1){
			if(restList_detl.getVisibility()==View.VISIBLE){
	     		restList.setVisibility(View.VISIBLE);
	     		restList_detl.setVisibility(View.GONE);
	     		resTagView.setVisibility(View.GONE);
	     		linear.setVisibility(View.GONE);
	     	}
		}
		else if(MainActivity.tabHost.getCurrentTab()==2){
			if(restList_detl.getVisibility()==View.VISIBLE){
	     		restList.setVisibility(View.VISIBLE);
	     		restList_detl.setVisibility(View.GONE);
	     		resTagView.setVisibility(View.GONE);
	     		linear.setVisibility(View.GONE);
	     		myTag_work_add.setVisibility(View.GONE);
	     	}
		}
	}
	/**
	 * A set DialogActivity.finsh means the activity is returning from DialogActivity: the flag is
	 * cleared and the detail view stays open. Any other return collapses the detail view, and on
	 * tab 2 the tag list is reloaded first. Exceptions are swallowed without logging.
	 */
	@Override
	protected void onResume() {
    	super.onResume();
    	try	{
	    	if(DialogActivity.finsh){
	    		DialogActivity.finsh=false;
	    	}
	    	else{
	    		if(MainActivity.tabHost.getCurrentTab()==1){
			     		if(restList_detl.getVisibility()==View.VISIBLE){
			     		restList.setVisibility(View.VISIBLE);
			     		restList_detl.setVisibility(View.GONE);
			     		resTagView.setVisibility(View.GONE);
			     		linear.setVisibility(View.GONE);
			     	}
			     }
	    		else if(MainActivity.tabHost.getCurrentTab()==2){
	    			list();
			     		if(restList_detl.getVisibility()==View.VISIBLE){
			     		restList.setVisibility(View.VISIBLE);
			     		restList_detl.setVisibility(View.GONE);
			     		resTagView.setVisibility(View.GONE);
			     		linear.setVisibility(View.GONE);
			     		myTag_work_add.setVisibility(View.GONE);
			     	}
			     }	    		
	    	}
	     	
    	}
    	catch(Exception e){
    	}
	}
	/**
	 * With the top list visible, a first back press shows a toast and opens a two-second window. A
	 * second press inside that window finishes through Activity's own onBackPressed, bypassing
	 * this class's override. While a detail view is showing, every key returns false here.
	 */
	@Override
public boolean onKeyDown(int KeyCode, KeyEvent event){
	
	super.onKeyDown(KeyCode, event);
	
		if( event.getAction() != KeyEvent.ACTION_DOWN ) return false;
		// List layer
		if( restList.getVisibility() == View.VISIBLE )
		{
			switch( KeyCode ){
			case KeyEvent.KEYCODE_BACK:
				if(!m_bFlag){
					Toast.makeText(getApplicationContext(), R.string.Toast_fini, Toast.LENGTH_SHORT).show();
		 			m_bFlag = true;
		 			// The delayed message resets m_bFlag, so a press after 2000 ms starts a new
		 			// window.
		 			m_hHandler.sendEmptyMessageDelayed(0, 2000);
		 			return false;
				}
				else{
					super.onBackPressed();
					return true;
				} //UI exit
			}
			return false;
		}

		return false;
	}
	/**
	 * Opens the detail view for the tag at pos; it needs the adapter built by list() and the pos
	 * set by onItemClickListener2. It wires the buttons to OnClick, hides the myTag button and
	 * loads the tag's detail rows.
	 */
	public void list2(){
		resTagView = (RelativeLayout)findViewById(R.id.resTagView);
		TextView resTagtxt_nm = (TextView)findViewById(R.id.resTagtxt_nm);
		TextView resTagtxt_by = (TextView)findViewById(R.id.resTagtxt_by);
		resTagtxt_by.setVisibility(TextView.VISIBLE);
		linear = (LinearLayout)findViewById(R.id.myTag_view);
		LinearLayout btnView = (LinearLayout)findViewById(R.id.btnView);
		btnView.setPadding(15, 15, 15, 15);
		myTag_work_add = (Button)findViewById(R.id.myTag_work_add);
		myTag_myTagBtn = (Button)findViewById(R.id.myTag_myTagBtn);
		myTag_tagWriteBtn = (Button)findViewById(R.id.myTag_tagWriteBtn);
		myTag_p2pWriteBtn = (Button)findViewById(R.id.myTag_p2pWriteBtn);
		myTag_tagWriteBtn.setBackgroundResource(R.drawable.btn_b_left);
		myTag_p2pWriteBtn.setBackgroundResource(R.drawable.btn_b_right);
		myTag_tagWriteBtn.setTextColor(Color.BLACK);
		myTag_p2pWriteBtn.setTextColor(Color.BLACK);
		myTag_myTagBtn.setOnClickListener(OnClick);
		myTag_tagWriteBtn.setOnClickListener(OnClick);
		myTag_p2pWriteBtn.setOnClickListener(OnClick);
		restList.setVisibility(View.GONE);
		myTag_myTagBtn.setVisibility(View.GONE);
		resTagView.setVisibility(View.VISIBLE);
		restList_detl.setVisibility(View.VISIBLE);
		linear.setVisibility(View.VISIBLE);
		myTag_work_add.setVisibility(View.VISIBLE);
		listItem2 = new ArrayList<MyTagItem_detl>();    	
	    dbAdapter = new DBTest(this);
	    dbAdapter.open();
	    mytagint = adapter.getItemNo(pos);
	    Cursor result = dbAdapter.mytag_detl_Notes(mytagint);
	    detlTotalBytes = 0;
	    // Emptied first so that br holds only this tag's strings.
	    br.setLength(0);
	    try	{
			 result.moveToFirst();
			 while( result.isAfterLast() == false ){					 
				 detlTotalBytes += result.getInt(9);
				 listItem2.add(new MyTagItem_detl(result.getInt(0),result.getString(1), result.getString(2),
						 result.getInt(3), result.getString(4), result.getString(5), result.getString(6),
						 result.getString(7), result.getString(8), result.getInt(9), result.getInt(10),
						 result.getString(11)));
				 br.append(result.getString(8));
				 // Overwritten on every row, so it ends as column 1 of the last row; with no rows
				 // it keeps its previous value.
				 tagListNumber = result.getString(1);
		          result.moveToNext();
				 }	
			 listSize=listItem2.size();
			 result.close();
			 adapter_detl = new MyYagAdapter_detl(RestTagActivity.this,R.layout.taglistitem, listItem2);			 			 
			 restList_detl.setOnItemClickListener(onItemClickListener3);
			 restList_detl.setAdapter(adapter_detl);
			 restList_detl.setDividerHeight(0);
			 dbAdapter.close();
			 }
		 catch (Exception e)
		 {
			 e.printStackTrace();
		 }
	    // The header text comes from the top-list adapter, so pos must still match that adapter's
	    // contents.
	    resTagtxt_nm.setText(adapter.getItem(pos).toString());
	    resTagtxt_by.setText(adapter.getItemString(pos));
		
		
	}

	
	/**
	 * Shows each RestListEntry as its name in eName and its image in eImage of the given layout,
	 * reusing the recycled row view when one is passed in.
	 */
	private class ListArrayAdapter extends ArrayAdapter<RestListEntry> {
		
		private ArrayList<RestListEntry> items;
		private int rsrc;
		
		public ListArrayAdapter(Context ctx, int rsrcId,
									int txtId, ArrayList<RestListEntry> data) {
			super(ctx, rsrcId, txtId, data);
			items = data;
			rsrc = rsrcId;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent, so the layout parameters of the layout file's root
				// are not applied.
				v = li.inflate(rsrc, null);
			}
			RestListEntry e = items.get(position);
			if (e != null)
			{
				((TextView)v.findViewById(R.id.eName))
							.setText(e.getName());
				((ImageView)v.findViewById(R.id.eImage))
							.setImageResource(e.getPhotoId());
			}
			return v;
		}
	}
	
}
