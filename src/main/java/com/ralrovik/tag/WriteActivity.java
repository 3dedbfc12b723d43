/*
 * Builds an NDEF message from the launching intent's extras and writes it to the next tag the user
 * taps, then optionally makes that tag read-only. onCreate turns the extras into ndefRecord1 (a
 * URI record, or a Text record when tagListNumber is "71") and a constant URI record ndefRecord2.
 * onResume and onPause route tag discoveries to this activity while it is in front. onNewIntent
 * chooses the records for the message, copies database rows into history tables through DBTest,
 * optionally sends a usage log, and starts AsyncWriter. AsyncWriter starts AsyncLockHandler only
 * after a successful write with the lock box checked, and each task closes the activity two
 * seconds after it reports.
 */
package com.ralrovik.tag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Charsets;
import com.google.common.primitives.Bytes;
import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.log.DebugLog;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WriteActivity extends Activity  {
	/**
	 * Message built on each tap in onNewIntent and handed to AsyncWriter; when it is null at the
	 * end of onNewIntent, Toast_notAvailable is shown and nothing is written.
	 */
	public NdefMessage ndefMessage = null;
	/**
	 * Names read from database rows during one tap, each followed by "*"; they are used only in
	 * the log string.
	 */
	String noteNames = "";
	
	public NdefRecord actionRecord;
    
	public NdefRecord uriRecord;
	
	NfcAdapter nfc;
	PendingIntent pIntent;
	
	/**
	 * Taken from the "tagItem" extra, 99 when absent. It decides how uri is chosen in onCreate and
	 * which history branch runs in onNewIntent.
	 */
	int tagItem;
	

	String ndef;
	String uri;
	
	SharedPreferences pref;
	/**
	 * Taken from the "restint" extra, 99 when absent. When tagItem is 1, values 0 to 3 pick a
	 * fixed uri, and restint + 1 selects the detail rows copied to history.
	 */
	int restint;
	

	/**
	 * True only when the "switchTag" extra is present; its value then replaces uri, and the final
	 * branch of onNewIntent skips the database.
	 */
	boolean switchTagBool=false;
	
	Cursor result;
	
	private Tag tag = null;

	CheckBox check;

	TextView text;
	TextView text2;

	DebugLog log = new DebugLog();
    Locale locale;
    
    /**
     * The value "71" makes onCreate build a Text record instead of a URI record.
     */
    String tagListNumber;

	DBTest dbAdapter;

	public NdefRecord ndefRecord1;
	public NdefRecord ndefRecord2;
	public NdefRecord ndefRecord3;
	
	public NdefRecord titleRecord;
	
    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// getDefaultAdapter returns null on devices without NFC, so every later use of nfc checks
		// for null first.
		nfc = NfcAdapter.getDefaultAdapter(this);	
		
		 // This PendingIntent relaunches this same activity. SINGLE_TOP makes the running instance
		 // receive tag intents through onNewIntent instead of a new instance being created.
		 pIntent = PendingIntent.getActivity(this, 0,
	                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);

		setContentView(R.layout.write);
		
	    // after one second, ask the user to turn NFC on if it is disabled
	    new CountDownTimer(1000, 1000) {
	     public void onTick(long millisUntilFinished) {
	     }
	     // setCancelable(false) forces a choice: Yes opens wireless settings and keeps this
	     // activity, while No closes it.
	     public void onFinish() {
	      if(nfc != null && !nfc.isEnabled()){
	       AlertDialog.Builder alt_bld = new AlertDialog.Builder(WriteActivity.this);
	       alt_bld.setMessage(R.string.Toast_nfcsetting).setCancelable(false)
	       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	         startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
	        }
	       }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	         dialog.cancel();
	         finish();
	        }
	       });
	       AlertDialog alert = alt_bld.create();
	       alert.setTitle("Notification");
	       alert.show();
	      }
	     }
	    }.start();
		
		
		check = (CheckBox) findViewById(R.id.checkBox1);
		
		text = (TextView) findViewById(R.id.textView1);
		text2 = (TextView) findViewById(R.id.textView2);
		
		check.setText(R.string.rowLock);
		text.setText(R.string.rowLock_1);
		text2.setText(R.string.rowCloneTxt);
		text2.setVisibility(View.VISIBLE);
		
		Intent gIntent = getIntent();
		pref =  getSharedPreferences("pref", MODE_PRIVATE);
		
		try{
			// 99 is the marker for a missing extra and matches none of the branches below.
			restint = gIntent.getIntExtra("restint", 99);
		
			
			ndef = gIntent.getStringExtra("ndef");
		
			tagItem = gIntent.getIntExtra("tagItem", 99);
	
		DebugLog.e(ndef);	

			try {
				// uri and tagListNumber are read only when "ndef" is present. If "tagListNumber"
				// is missing, toString on null throws and is swallowed, leaving uri set and
				// tagListNumber null.
				if (ndef != null){
					uri = gIntent.getStringExtra("ndef").toString();
					
					tagListNumber = gIntent.getStringExtra("tagListNumber").toString();
				}
			} catch (Exception e) {
				
			}
				
				
			DebugLog.e(tagItem+":::::"+restint);
		
			
			try {
				
				
				// For tagItem 1, restint 0 to 3 picks a fixed uri that replaces the "ndef" value;
				// restint 1 and 2 give the same string. Any other restint keeps the uri read
				// earlier.
				if(tagItem==1){
					if (restint == 0){
						 uri = "nfcq://*RT#|3*BC#|51*";
					} else if(restint == 1) {
						 uri = "nfcq://*RT#|3*W#|3*B#|3*";
					} else if(restint == 2) {
						 uri = "nfcq://*RT#|3*W#|3*B#|3*";
					} else if(restint == 3) {
						 uri = "nfcq://*Kill#|*";
					}
				}
				
				
			} catch (Exception e) {
				
			}
			
			
			try {
				if(tagItem==2){
					uri = gIntent.getStringExtra("ndef").toString();
				}
			} catch (Exception e) {
				
			}
			
			try {
				if(tagItem==3){	
					uri = gIntent.getStringExtra("ndef").toString();	
					
					tagListNumber = gIntent.getStringExtra("tagListNumber").toString();
				}
			} catch (Exception e) {
			
			}
			
			try {
				// getStringExtra returns null when "switchTag" is absent, so the equals call
				// throws a NullPointerException; the catch swallows it and switchTagBool stays
				// false. When the extra is present, its value overrides every earlier uri choice.
				if (!getIntent().getStringExtra("switchTag").equals(null))
				{
				switchTagBool=true;
				uri = gIntent.getStringExtra("switchTag");
				
				}	  				
			} catch (Exception e) {
				
			}
			
			
			// The constant goes first so that a null tagListNumber falls through to the URI
			// branch.
			if ("71".equals(tagListNumber)) {
				
				// lang is fixed, so locale is always Locale.UK, and getLanguage() gives the two
				// bytes of "en".
				String lang = "en-uk";

                // decode also turns "+" into a space. A null uri throws here, and the outer catch
                // leaves ndefRecord1 null.
                uri = URLDecoder.decode(uri);//convert %24 > $
				
				if(lang.equals("en-uk")){						
					locale = Locale.UK;
				}

				
				byte[] langBytes = locale.getLanguage().getBytes(Charsets.US_ASCII);
				byte[] textBytes = uri.getBytes(Charset.forName("UTF-8"));
				// status byte: UTF-8 (bit 7 clear) plus language code length
				int utf16BitMask = 0x00;
				// With "en" the status is 0 + 2 = 2, so data is the byte 2, then "en", then the
				// UTF-8 text.
				char status = (char) (utf16BitMask + langBytes.length);
				byte[] data = Bytes.concat(
						new byte[] { (byte) status }, langBytes, textBytes);
				ndefRecord1 = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
						NdefRecord.RTD_TEXT, new byte[0], data);
			} else {

                uri = URLDecoder.decode(uri);//convert %24 > $

				byte uriField[] = new byte[1];
				byte[] payload1 = uri.getBytes(Charset.forName("UTF-8"));
				byte[] payload = Bytes.concat(uriField, payload1);
				ndefRecord1 = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
						NdefRecord.RTD_URI, new byte[0], payload);
				DebugLog.e("asd");
			}
		} catch (Exception e) {
			// Any failure above leaves ndefRecord1 unset, and onNewIntent then writes nothing.
			e.printStackTrace();
		}
		
		// The second record is a constant URI built the same way, with a zero prefix byte;
		// onNewIntent appends it after ndefRecord1 in most branches.
		String uri2 = "http://tinyurl.com/75mw9ou";
		byte uriField[] = new byte[1];
		byte[] payload1 = uri2.getBytes(Charset.forName("UTF-8"));
		byte[] payload = Bytes.concat(uriField, payload1);
		ndefRecord2 = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,	NdefRecord.RTD_URI, new byte[0], payload);
		
		
		Button nfcBtn = (Button) findViewById(R.id.button1);
		nfcBtn.setOnClickListener(new View.OnClickListener() {
	 
			@Override
			public void onClick(View arg0) {
				// This button opens wireless settings so NFC can be switched on.
				startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}
	 
		});

		Button infoBtn = (Button) findViewById(R.id.button2);
		infoBtn.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WriteActivity.this,InfoActivity.class);
				WriteActivity.this.startActivity(intent);
		    }
	 
		});
	}
	@Override
	public void onResume() {
		super.onResume();
 
		// Dispatch is limited to ACTION_TAG_DISCOVERED with no tech lists. It is enabled here and
		// disabled in onPause because foreground dispatch may only be active while the activity is
		// resumed.
		IntentFilter tag = new IntentFilter (NfcAdapter.ACTION_TAG_DISCOVERED);
		IntentFilter []tagFilter={tag};
		
		if (nfc != null)
			nfc.enableForegroundDispatch(this,pIntent,tagFilter, null);
		
	}
 
	@Override
	public void onPause() {
		super.onPause();
		if (nfc != null)
			nfc.disableForegroundDispatch(this);
	}
 
	@Override
	public void onNewIntent(Intent intent) {
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			// the names of this write only, not those of an earlier tap
			noteNames = "";
			Toast.makeText(this, R.string.Toast_tagreading, Toast.LENGTH_SHORT).show();
			// This empty array serves as type, id and payload for the TNF_UNKNOWN placeholder
			// records below.
			byte[] payLoad = new byte[0];
			if (tag == null) {
				Toast.makeText(this, R.string.Toast_notRead, Toast.LENGTH_SHORT).show();
			}else{
			// If ndefRecord3 is set, all three records are written, with empty placeholders for
			// any missing one. Otherwise ndefRecord1 is required, and without it the message is
			// null.
			if(ndefRecord3 != null){

				if (ndefRecord1 == null) {
					ndefRecord1 = new NdefRecord(NdefRecord.TNF_UNKNOWN, payLoad, payLoad, payLoad);
				}
				if (ndefRecord2 == null) {
					ndefRecord2 = new NdefRecord(NdefRecord.TNF_UNKNOWN, payLoad, payLoad, payLoad);
				}
				ndefMessage = new NdefMessage(new NdefRecord[] {ndefRecord1, ndefRecord2 , ndefRecord3 });
			}else if(ndefRecord1 != null){
				if (ndefRecord1 == null) {
					ndefRecord1 = new NdefRecord(NdefRecord.TNF_UNKNOWN, payLoad, payLoad, payLoad);
				}
				// The "main" path writes one record, or two when MainActivity.singleTagBool is
				// true, and copies every row from fetchAllNotes into history under a new number
				// maxNo.
				if (getIntent().getBooleanExtra("main",false)) {
					
					if(MainActivity.singleTagBool==true){
						ndefMessage = new NdefMessage(new NdefRecord[] {ndefRecord1 , ndefRecord2 });
					}else{
						ndefMessage = new NdefMessage(new NdefRecord[] {ndefRecord1 });
					}
					
					dbAdapter = new DBTest(WriteActivity.this);
					dbAdapter.open();
					int maxNo = dbAdapter.selectMaxNohis("tb_history","history");
					result = dbAdapter.fetchAllNotes();
					result.moveToFirst();				

					String sMaxNo;
					// Zero padding gives two-digit work names: maxNo 7 gives "Work 07" and maxNo
					// 12 gives "Work 12".
					if (maxNo<10)
						sMaxNo = "0" + maxNo;
					else
						sMaxNo = String.valueOf(maxNo);
					
					dbAdapter.work_tag_his("tb_history", maxNo, "Work " + sMaxNo, MainActivity.totalTagBytes);
					
				while(!result.isAfterLast()){
						    						    	
						dbAdapter.work_tag_his_detl("tb_history_detl", maxNo, result.getString(0), result.getString(1), result.getInt(2) , result.getString(3), result.getString(4)
		    									, result.getString(5), result.getString(6), result.getString(7), result.getInt(9), result.getString(10));
		    			// Names are appended in cursor order, so rows "A" and "B" give "A*B*".
		    			noteNames+= result.getString(0)+ "*";
		    			 
		    			 result.moveToNext();
					}	
					

				} else if (getIntent().getIntExtra("tagItem", 99)==1){
					ndefMessage = new NdefMessage(new NdefRecord[] {ndefRecord1 , ndefRecord2 });
					// restint 3 writes the tag without a history entry. The recorded size is the
					// uri's byte length in the platform's default charset.
					if (restint != 3){

					dbAdapter = new DBTest(this);
					dbAdapter.open();
	
					int maxNo = dbAdapter.selectMaxNohis("tb_history","history");
					result = dbAdapter.Mode_detl_Notes(restint + 1);
					
					result.moveToFirst();					
					
			    	String sMaxNo;
					if (maxNo<10)
						sMaxNo = "0" + maxNo;
					else
						sMaxNo = String.valueOf(maxNo);
					dbAdapter.work_tag_his("tb_history", maxNo, "Work " + sMaxNo, uri.getBytes().length);
					
					while(!result.isAfterLast()){
							    						    	
		    			// Detail rows here are read from column 1 onward, one column later than
		    			// the "main" branch.
		    			dbAdapter.work_tag_his_detl("tb_history_detl", maxNo, result.getString(1), result.getString(2), result.getInt(3) , result.getString(4), result.getString(5)
		    									, result.getString(6), result.getString(7), result.getString(8), result.getInt(9), result.getString(11));
		    			
		    			noteNames+= result.getString(1)+ "*";
		    			 result.moveToNext();
					}	
						
					}
					
					
			
				} else if (getIntent().getIntExtra("tagItem", 99)==2) {
					ndefMessage = new NdefMessage(new NdefRecord[] {ndefRecord1 , ndefRecord2 });
					dbAdapter = new DBTest(WriteActivity.this);
					dbAdapter.open();
		
					int maxNo = dbAdapter.selectMaxNohis("tb_history","history");
	
					
					// Rows are selected by the "RestMode" extra, 99 when absent, and the size
					// stored is RestTagActivity.detlTotalBytes.
					result = dbAdapter.mytag_detl_Notes(getIntent().getIntExtra("RestMode", 99));
					
					result.moveToFirst();
					
					String sMaxNo;
					if (maxNo<10)
						sMaxNo = "0" + maxNo;
					else
						sMaxNo = String.valueOf(maxNo);

					dbAdapter.work_tag_his("tb_history", maxNo, "Work " + sMaxNo, RestTagActivity.detlTotalBytes);
				while(!result.isAfterLast()){
						dbAdapter.work_tag_his_detl("tb_history_detl", maxNo, result.getString(1), result.getString(2), result.getInt(3) , result.getString(4), result.getString(5)
    									, result.getString(6), result.getString(7), result.getString(8), result.getInt(9), result.getString(11));
		    			noteNames+= result.getString(1)+ "*";
		    			 result.moveToNext();
					}	
						
					
				} else {
					// This branch adds no history. It only collects names, unless switchTag is
					// set, in which case the database is not opened at all.
					try {
						if(switchTagBool){
							
						}else{

						dbAdapter = new DBTest(this);
						dbAdapter.open();

						result = dbAdapter.his_detl_Notes(getIntent().getIntExtra("RestMode", 99));

						
						result.moveToFirst();
						
						while(!result.isAfterLast()){
							noteNames+= result.getString(1)+ "*";
							result.moveToNext();
						}						
						}
						
						
						// The message is built inside the try, so an exception while reading names
						// skips this assignment.
						ndefMessage = new NdefMessage(new NdefRecord[] {ndefRecord1 , ndefRecord2 });
					} catch (Exception e) {
						e.printStackTrace();						
					}
				} 
				
	  				String sType = "";
	  		    	// The first matching technology wins, and the order matters because one tag
	  		    	// often exposes several. A tag with both MifareClassic and NfcA, for example,
	  		    	// is reported as the MifareClassic type.
	  		    	if (MifareClassic.get(tag) != null) {
	  		    		switch(MifareClassic.get(tag).getType()){
	  		    		case MifareClassic.TYPE_CLASSIC:
	  		    			sType = "Mifare Classic";
	  		    			break;
	  		    		case MifareClassic.TYPE_PLUS:
	  		    			sType = "Mifare Plus";
	  		    			break;
	  		    		case MifareClassic.TYPE_PRO:
	  		    			sType = "Mifare Pro";
	  		    			break;
	  		    		case MifareClassic.TYPE_UNKNOWN:
	  		    			sType = "Unknown(Mifare Classic compatible)";
	  		    			break;
	  		    		}
	  		    	} else if (MifareUltralight.get(tag) != null){
	  		    		switch(MifareUltralight.get(tag).getType()){
	  		    		case MifareUltralight.TYPE_ULTRALIGHT:
	  		    			sType = "Mifare Ultralight";
	    	  		    	break;
	    	  		    case MifareUltralight.TYPE_ULTRALIGHT_C:
	    	  		    	sType = "Mifare Ultralight C";
	    	  		    	break;
	    	  		    case MifareUltralight.TYPE_UNKNOWN:
	    	  		    	sType = "Unknown(Mifare Ultralight Compatible)";	  		    			
	    	  		    	break;
	    	  		    	}
	    		    } else if (NfcA.get(tag) != null) {
	    		    	sType = "NfcA";
	    		    } else if (NfcB.get(tag) != null) {
	    		    	sType = "NfcB";
	    		    } else if (NfcF.get(tag) != null) {
	    		      	sType = "NfcF";
	    		    } else if (NfcV.get(tag) != null) {
	    		      	sType = "NfcV";
	    		    } else if (IsoDep.get(tag) != null) {
	    		        sType = "IsoDep";
	    		    }
	  				
	  		    	// The log runs only when the "check" preference is true. Its fields are joined
	  		    	// with "|": with tagItem 2, singleTagNumber 99, names "A*B", country "GB",
	  		    	// type "NfcA" and uid "04a1", the string is "2|99|A*B|GB|NfcA|04a1".
	  		    	if (pref.getBoolean("check", false)){
	  		    		try {
			  				String uid = byteArrayToHex(tag.getId());
			  				// drop the trailing "*" separator
			  				noteNames = noteNames.substring(0, noteNames.length() - 1);
			  				Locale systemLocale = getResources().getConfiguration().locale;
			  				int singleTagNumber = getIntent().getIntExtra("singleTagNumber", 99);
			  				int logTagItem = tagItem;
			  				// An absent tagItem, 99, is logged as 0.
			  				if (logTagItem == 99)
			  					logTagItem = 0;
			  				String logStr = logTagItem + "|" + singleTagNumber
			  						+ "|" + noteNames
			  						+ "|" + systemLocale.getCountry()
			  						+ "|" + sType
			  						+ "|" + uid;
			  				DebugLog.e("logging url==="+logStr);
			  				// Encoding escapes "|", "*" and spaces so the log string fits in the
			  				// query parameter.
			  				logStr = URLEncoder.encode(logStr);
			  				String logUrl = "http://logging.example/nfc/action/smartq?logdata=" + logStr;
			  				try {
			  					HttpClient httpclient = new DefaultHttpClient();
	 			            	HttpGet httpget = new HttpGet(logUrl);
	 			            	HttpParams httpparams = httpclient.getParams();
	 			            	// Connect and read timeouts are each 5000 ms. A failed request is
	 			            	// only printed, and the tag write still goes ahead.
	 			            	HttpConnectionParams.setConnectionTimeout(httpparams, 5000);
	 			            	HttpConnectionParams.setSoTimeout(httpparams, 5000);
	 			            	
	 			            	httpclient.execute(httpget);
			  				}catch (Exception e) {
								e.printStackTrace();
							}
			  				
	    			 // The cursor and adapter are closed, and tb_tmp_proc is cleared, only inside
	    			 // this logging branch.
	    			 result.close();
	    				  	    			 
	    			 dbAdapter.delete_table("tb_tmp_proc");
					 dbAdapter.close();
				} catch (Exception e) {
				}
	  		    	}
				
			} else {
				// Reached when neither ndefRecord3 nor ndefRecord1 is set.
				ndefMessage = null;
			}

			if(ndefMessage == null){
				Toast.makeText(this, R.string.Toast_notAvailable, Toast.LENGTH_SHORT).show();
			}else{ 
				// The write task starts the lock task once the tag is written (see onPostExecute),
				// so a failed write leaves the tag as it was.
				new AsyncWriter(this, ndefMessage, tag).execute();
			}
			}
		}
	}

	
    
	/**
	 * Each byte becomes two lowercase hex digits: "0" is prefixed and the last two characters
	 * kept, so 0x0A gives "0a" and 0xFF gives "ff". A null or empty array returns null.
	 */
	static String byteArrayToHex(byte[] bArray)
    {

    if(bArray != null && bArray.length != 0){
    StringBuffer sBuffer = new StringBuffer(bArray.length * 2);
    for (int i = 0; i < bArray.length; i++)

    {

    String hexString = "0" + Integer.toHexString(0xFF & bArray[i]);

    sBuffer.append(hexString.substring(hexString.length() - 2));

    }

    return sBuffer.toString();
    
    }
    else
    return null;

    }

	/**
	 * Makes the already written tag read-only in the background and records the first failure in
	 * warn, which onPostExecute shows on the UI thread.
	 */
	private class AsyncLockHandler extends AsyncTask<Void, Void, Void> {

		Tag tag = null;
		String warn = null;
		
		
		AsyncLockHandler( Tag tag) {
			
			this.tag = tag;

		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... foo) {
			try {
				if(tag == null)
					Log.d("Debug", "Tag is null so Ndef also is null");
				Ndef ndef = Ndef.get(tag);
				if(ndef != null){
					try{
						ndef.connect();
						try {
							// canMakeReadOnly is checked first, so a tag that cannot be locked
							// gets Toast_readonly without an attempt. A false result from
							// makeReadOnly gives Toast_operation.
							if(!ndef.canMakeReadOnly()){
								warn = getResources().getString(R.string.Toast_readonly);
							}else if(!ndef.makeReadOnly()){
								warn = getResources().getString(R.string.Toast_operation);
							}
						}catch(TagLostException e){
							warn = getResources().getString(R.string.Toast_left);
						}catch(IOException e){
							warn = getResources().getString(R.string.Toast_operation);
						}	
					}catch(Exception e){
						   warn = getResources().getString(R.string.Toast_connect);
						  }finally{
							   // Closing in finally releases the connection whatever the outcome.
							   // An exception thrown by close reaches the outer catch as a
							   // Toast_Exception warning.
							   ndef.close();
							  } 
			} else {
				// no Ndef (a tag formatted just now reads as NdefFormatable): nothing is locked
				warn = getResources().getString(R.string.Toast_readonly);
			}
		}catch(Exception e){
				Log.e("Debug", "Exception occured during writing tag...", e);
				warn = getResources().getString(R.string.Toast_Exception) + " : " + e.getMessage();
		}
			return null;
		}
		@Override
		protected void onPostExecute(Void unUsedVoid) {
			// warn stays null only when makeReadOnly returned true.
			if (warn != null) {
				Toast.makeText(WriteActivity.this, warn, Toast.LENGTH_SHORT).show();
			} else {
				 Toast.makeText(WriteActivity.this, getResources().getString(R.string.Toast_lock), Toast.LENGTH_SHORT).show();
			}
			// The two-second delay lets the toast be seen before the activity finishes.
			new CountDownTimer(2000,1000) {
				
				@Override
				public void onTick(long arg0) {
				}
				
				@Override
				public void onFinish() {
					finish();
					
				}
			}.start();
		}

	}
	/**
	 * Writes the message in the background, using an existing NDEF formatting when present and
	 * formatting the tag otherwise; parent receives the toasts and is finished afterwards.
	 */
	private class AsyncWriter extends AsyncTask<Void, Void, Void> {

		NdefMessage ndefMessage = null;
		Tag tag = null;
		Activity parent;
		String warn = null;
		
		AsyncWriter(Activity parent, NdefMessage ndefMessage, Tag tag) {
			
			this.parent = parent;
			this.ndefMessage = ndefMessage;
			this.tag = tag;
			

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... foo) {
		try {
			if(tag == null){
				
			}
			
			
				Ndef ndef = Ndef.get(tag);
				if(ndef != null){
					try {
						ndef.connect();
						try {
							// The checks run in order: writability, then size. With a 137-byte
							// capacity and a 150-byte message, for example, Toast_Message is set
							// and nothing is written.
							if(!ndef.isWritable()){
								warn = getResources().getString(R.string.Toast_readonly);
								}else if (ndef.getMaxSize() < ndefMessage.toByteArray().length){
									//Message size exceeded
									warn = getResources().getString(R.string.Toast_Message);
								}else{
									ndef.writeNdefMessage(ndefMessage);
								}
						}catch (TagLostException e) {
							 warn = getResources().getString(R.string.Toast_left);
						}catch (IOException e) {
							warn =getResources().getString(R.string.Toast_failure);
						}catch (FormatException e) {
							warn = getResources().getString(R.string.Toast_malformed);
						}
					}catch(Exception e){
						   warn = getResources().getString(R.string.Toast_connect);
						  }finally{
							   ndef.close();
							  } 
				}else{
				        // A tag without NDEF data is formatted with the message in one step. Each
				        // of connect and format failures has its own warning.
				        NdefFormatable ndefFormatable = NdefFormatable.get(tag);
				        if (ndefFormatable != null) {
				            try{
				            	ndefFormatable.connect();
				            	try{
								   ndefFormatable.format(ndefMessage);
				            	}catch(Exception e){
									warn = getResources().getString(R.string.Toast_format );
								}
				            }catch(Exception e){
								   warn = getResources().getString(R.string.Toast_NdefFormatable );
								}finally{
				            	ndefFormatable.close();
				            }
				        }else{
				        	// A tag that is neither Ndef nor NdefFormatable gets Toast_support.
				        	warn= getResources().getString(R.string.Toast_support);
				        }
				    }
				}catch(Exception e){
					Log.e("", "Exception occured during writing tag...", e);
					warn = getResources().getString(R.string.Toast_Exception) +" n: "+ e.getMessage() ;
				}			
		return null;
		}
		@Override
		protected void onProgressUpdate(Void... unUsedVoid) {

		}

		@Override

		protected void onPostExecute(Void unUsedVoid) {
			if (warn != null){
				Toast.makeText(parent, warn, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(parent, R.string.Toast_tagsucces, Toast.LENGTH_SHORT).show();
				// The checkbox is read when the write finishes, so its state at that moment
				// decides whether the tag is locked.
				if (check.isChecked()) {
					new AsyncLockHandler(tag).execute();
				}
			}
			// The activity closes two seconds after any outcome, success or failure.
			new CountDownTimer(2000,1000) {
				
				@Override
				public void onTick(long arg0) {
				}
				
				@Override
				public void onFinish() {
					parent.finish();
					
				}
			}.start();
		}

	}
	
}
