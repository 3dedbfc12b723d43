/*
 * Shares an NDEF message over Android Beam while this screen is in the foreground, and on the
 * first pause writes a work history entry to the local database. onCreate chooses the text from
 * intent extras into the static uri and builds ndefMessage from it. onResume and onPause turn the
 * push on and off. createUriRecord reads the static uri, so uri must be set before it is called.
 * Three independent blocks in onPause copy rows into tb_history and tb_history_detl and then clear
 * tb_tmp_proc.
 */
package com.ralrovik.tag;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Charsets;
import com.google.common.primitives.Bytes;
import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.log.DebugLog;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Locale;

public class P2PWriteActivity extends Activity {
NfcAdapter nfc;
NdefMessage ndefMessage; 
CheckBox check;
TextView text;
NdefRecord ndefRecord;
/**
 * Static so the static createUriRecord can read it; it keeps its value from an earlier instance
 * when no extra or branch sets it.
 */
static String uri;
String tagListNumber;
Locale locale;
DBTest dbAdapter;
int restint;
String ndef;
int tagItem;
// Set once onPause has saved the history, so a later pause (screen off and on) saves none.
boolean historySaved;
DebugLog log = new DebugLog();
@Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    String url = "http://tinyurl.com/75mw9ou";
    
		// URI identifier code 0x00 means no abbreviation, so the record holds the whole string as
		// given.
		byte[] prefix = new byte[] {0x00}; 
		byte[] uriBytes = url.getBytes(Charset.forName("UTF-8"));
		byte[] payload = Bytes.concat(prefix, uriBytes); // uri and NDEF payload
		// Fixed record with an empty ID; in the URI branch it becomes the second record of the
		// message.
		ndefRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], payload);
    nfc = NfcAdapter.getDefaultAdapter(this);

    try {
    	// An absent extra yields 99, which matches none of the branches below.
    	restint = intent.getIntExtra("restint", 99);
    	ndef = intent.getStringExtra("ndef");	// tag판별여부
    	tagItem = intent.getIntExtra("tagItem", 99); //태그 종류명
    } catch (Exception e) {	
    }
    
    try {
    	if (ndef != null) {
    		uri = intent.getStringExtra("ndef").toString();
    	}
    } catch (Exception e) {
    	
    }    
    
    // Later assignments override earlier ones: a value from the ndef extra is replaced here when
    // tagItem is 1; a My Tag (tagItem 2) keeps it. The default of 99 matches no branch.
    try {
    // restint 1 and 2 give the same string, and values outside 0 to 3 leave uri as it was.
    if (tagItem == 1) {
    if (restint == 0) {
    	uri = "nfcq://*RT#|3*BC#|50*"; 
    }
    else if (restint == 1) {
    	uri = "nfcq://*RT#|3*W#|3*B#|3*"; 
    }
    else if (restint == 2) {
    	uri = "nfcq://*RT#|3*W#|3*B#|3*"; 
    	}   
      else if (restint == 3) {
      	uri = "nfcq://*Kill#|*"; 
      	}
    } 
    } catch (Exception e) {	
    	}
    
    
    // Percent escapes become characters, and "+" becomes a space, using the platform default
    // charset.
    uri = URLDecoder.decode(uri);//convert %24 > $
    DebugLog.e(uri);
    
    
    try {
    	// A missing tagListNumber extra makes equals throw, and the catch below builds the same
    	// two-record URI message as the else branch.
    	if (getIntent().getStringExtra("tagListNumber").equals("71")) {
    		String language = "en-uk";
    		// not localized encoding (utf-8 hardcoded)
            if (language.equals("en-uk")) {
            	locale = Locale.UK;
            }
            // Locale.UK gives the language "en", so langBytes has 2 bytes; the status byte is 2
            // with bit 7 clear, which marks UTF-8 text. Example: uri "abc" gives data
            // [2,'e','n','a','b','c'].
            byte[] langBytes = locale.getLanguage().getBytes(Charsets.US_ASCII);
            byte[] textBytes = uri.getBytes(Charset.forName("UTF-8"));
            // NDEF text record: status byte carries the language code length
            char status = (char) langBytes.length;
            byte[] data = Bytes.concat(new byte[]{(byte)status}, langBytes, textBytes);

            ndefRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                    NdefRecord.RTD_TEXT, new byte[0], data);
    		ndefMessage = new NdefMessage(new NdefRecord[] { ndefRecord});
    	}
    	else {
    
		// The first record carries uri and the second is the fixed record built at the start of
		// onCreate.
		ndefMessage = new NdefMessage(new NdefRecord[] { createUriRecord(), ndefRecord});
    	}
    }
    catch (Exception e) {
    	ndefMessage = new NdefMessage(new NdefRecord[] { createUriRecord(), ndefRecord});    
    }
    DebugLog.e(uri);
    setContentView(R.layout.write);
    final RelativeLayout nfclayout =(RelativeLayout)findViewById(R.id.writeView);
  	 nfclayout.setBackgroundResource(R.drawable.bg_p2pwrite);
    
    check = (CheckBox)findViewById(R.id.checkBox1);
    text = (TextView)findViewById(R.id.textView1);
    check.setVisibility(View.GONE);
    text.setText(R.string.p2ptext);  
    // With no NFC hardware, nfc is null, so the screen stays open but nothing is ever pushed.
    if (nfc != null && !nfc.isEnabled()) {
    	startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
    	finish();
    	}
    Button nfcBtn = (Button) findViewById(R.id.button1);
	nfcBtn.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View v) {		
			startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		}
	});
	// InfoActivity Button---------------------------------------------------------------
    	final Button infoBtn = (Button) findViewById(R.id.button2);
    	infoBtn.setOnClickListener(new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    	Intent newIntent = new Intent(P2PWriteActivity.this, InfoActivity.class);
    	startActivity(newIntent);
    	}
    	});
    }
   	/**
   	 * Wraps uri in a well-known URI record with no abbreviation prefix; uri must be non-null when
   	 * this is called.
   	 */
   	public static NdefRecord createUriRecord()
   	{
   		byte[] prefix = new byte[] {0x00}; 
		byte[] uriBytes = uri.getBytes(Charset.forName("UTF-8"));
		byte[] payload = Bytes.concat(prefix, uriBytes); // uri and NDEF payload   
		NdefRecord rtdUriRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI,        	    
		new byte[0], payload);
		return rtdUriRecord;
   	} 

   @Override
  public void onResume() {
    super.onResume();
    // The message built in onCreate is offered to a peer device only while this activity is
    // resumed.
    if (nfc != null)
    	nfc.enableForegroundNdefPush(this, ndefMessage);
  }
  @Override
  public void onPause() {
	  super.onPause();
	    // All history saving sits inside this check, so with no adapter nothing is saved and
	    // historySaved stays false.
	    if (nfc != null){
	    	nfc.disableForegroundNdefPush(this);
	   try{
	    if (!historySaved && getIntent().getBooleanExtra("main", false)) {
    	dbAdapter = new DBTest(P2PWriteActivity.this);
    	dbAdapter.open();		
    	// The new history number becomes a two-digit label, for example 7 gives "Work 07" and 12
    	// gives "Work 12".
    	int idx = dbAdapter.selectMaxNohis("tb_history", "history"); 
    	Cursor c = dbAdapter.fetchAllNotes();
    	c.moveToFirst();
    	String id;
    	if (idx < 10) {
    	id = "0" + idx;
    	}
    	else {
    		id = String.valueOf(idx);
    	}
    	// One header row with the total byte count, then one detail row for each temp row; column
    	// 8 is not copied.
    	dbAdapter.work_tag_his("tb_history", idx, "Work " + id, MainActivity.totalTagBytes);
    	while (!c.isAfterLast()) {    		            		
    	dbAdapter.work_tag_his_detl("tb_history_detl", idx, c.getString(0), c.getString(1), c.getInt(2), c.getString(3),
    	c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getInt(9), c.getString(10));   
    		c.moveToNext();
    	}
    	c.close();
    	// The temp rows are cleared only after they have been copied into history.
    	dbAdapter.delete_table("tb_tmp_proc");
    	dbAdapter.close();		        
    	}
	    }catch (Exception e) {
	    }
	    
	    
	    // write activity history
	    try{
	    // Each history block runs on its own: tagItem 1 is a mode, tagItem 2 a My Tag.
	    if (!historySaved && tagItem == 1) {
	    	dbAdapter = new DBTest(P2PWriteActivity.this);
	    	dbAdapter.open();		
	    	int idx = dbAdapter.selectMaxNohis("tb_history", "history"); 
	    	// Mode numbers start at 1, so restint 0 reads mode 1.
	    	Cursor c = dbAdapter.Mode_detl_Notes(restint + 1);
	    	c.moveToFirst();
	    	String id;
	    	if (idx < 10) {
	    	id = "0" + idx;
	    	}
	    	else {
	    		id = String.valueOf(idx);
	    	}
	    	// The size is the uri length in the platform default charset, not the length of the
	    	// NDEF payload.
	    	dbAdapter.work_tag_his("tb_history", idx, "Work " + id, uri.getBytes().length);
	    	while (!c.isAfterLast()) {
	    		dbAdapter.work_tag_his_detl("tb_history_detl", idx, c.getString(1), c.getString(2), c.getInt(3), c.getString(4),
		    	    c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getInt(9), c.getString(11));
	    		c.moveToNext();
	    	}
	    	c.close();
	    	dbAdapter.delete_table("tb_tmp_proc");
	    	dbAdapter.close();		        
	    	}
	    }catch (Exception e) {
	    }
	    
	    try{
		    if (!historySaved && tagItem == 2) {
		    	dbAdapter = new DBTest(P2PWriteActivity.this);
		    	dbAdapter.open();		
		    	int idx = dbAdapter.selectMaxNohis("tb_history", "history"); 
		    	// An absent RestMode extra passes 99.
		    	Cursor c = dbAdapter.mytag_detl_Notes(getIntent().getIntExtra("RestMode", 99));
		    	c.moveToFirst();
		    	String id;
		    	if (idx < 10) {
		    	id = "0" + idx;
		    	}
		    	else {
		    		id = String.valueOf(idx);
		    	}
		    	dbAdapter.work_tag_his("tb_history", idx, "Work " + id, RestTagActivity.detlTotalBytes);
		    	while (!c.isAfterLast()) {
		    		 dbAdapter.work_tag_his_detl("tb_history_detl", idx, c.getString(1), c.getString(2), c.getInt(3), c.getString(4),
		  		    	    c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getInt(9), c.getString(11));
		    		c.moveToNext();
		    	}
		    	c.close();
		    	dbAdapter.delete_table("tb_tmp_proc");
		    	dbAdapter.close();		        
		    	}
		    }catch (Exception e) {
		    }
		    // Set even if a block threw, so a failed save is not tried again on a later pause.
		    historySaved = true;
   	
   } } }
