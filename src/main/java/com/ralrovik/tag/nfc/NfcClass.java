/*
 * Runs device actions read from a scanned NFC tag. onCreate takes the first URI record of an
 * NDEF-discovered intent and passes its text to runTag. The text is a '*'-separated list of
 * commands; each command is a '|'-separated array whose first field is a code such as "W#" or
 * "RV#", and nfcStrat hands every array to all the handlers, each of which acts only on its own
 * codes. A payload containing ';' is a switch tag: a DBTest row keyed by its two halves stores
 * state 1 or 2, and each scan runs one half and flips the state. After a tag is run the activity
 * finishes itself, so the shared fields hold state only for that one pass.
 */
package com.ralrovik.tag.nfc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.common.base.Charsets;
import com.ralrovik.tag.DummyActivity;
import com.ralrovik.tag.LodingActivity;
import com.ralrovik.tag.R;
import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.log.DebugLog;
import com.ralrovik.tag.receiver.AlarmReceiver;
import com.ralrovik.tag.wifihotspot.WifiApManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class NfcClass extends Activity{
	/**
	 * Fields of the command being run, rewritten by nfcStrat for each entry: index 0 is the code,
	 * and the meaning of the later indexes depends on that code.
	 */
	String [] tag;
    DebugLog log = new DebugLog();
    Intent intent;
    Parcelable[] ndefArray = null;
    NfcAdapter nfc;
    NdefMessage[] ndefMessages;
    NdefRecord[] ndefRecords;
    /**
     * First set in onCreate to a self-relaunch intent, then replaced by alarmNfc with the
     * broadcast PendingIntent for the "Alarm" action.
     */
    PendingIntent pIntent;
    Intent gIntent;
    DBTest db;
    
  	//Sending 
  	PendingIntent sentPI;
  	PendingIntent deliveredPI;
  	
  	//AlarmTime 
  	SharedPreferences sh;
  	
  	//BackLight
  	float BackLightValue = 0.1f;
	/**
	 * The brightness from a BC# command scaled back to the 0–255 system range and written to
	 * SCREEN_BRIGHTNESS.
	 */
	int SysBackLightValue;
    
	/**
	 * Entries of the payload split on '*'; for a switch tag, this is rebuilt from whichever half
	 * runs on this scan.
	 */
	String[] title;
	
	/**
	 * For a switch tag, the payload split on ';': indexes 1 and 2 hold the two alternative command
	 * lists, and their concatenation is the DB key, while index 0 is never read.
	 */
	String[] switchArray;
	int loopIndex;

	
    /**
     * An NDEF launch copies the messages and runs them through launchActivities, and a missing
     * extra only shows a toast. Any other launch shows the loading layout and runs nothing.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before any tag is run, because alarmNfc writes the alarm settings through sh
        // during this same onCreate.
        sh = getSharedPreferences("sh",android.content.Context.MODE_PRIVATE);

        gIntent = getIntent();
        pIntent = PendingIntent.getActivity(this,  0, new Intent(this, 
                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
        nfc = NfcAdapter.getDefaultAdapter(this);
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(gIntent.getAction())) {
        	ndefArray = gIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (ndefArray != null) {
            	ndefMessages = new NdefMessage[ndefArray.length];
                // The extra arrives as Parcelable[], so each element is cast on its own; the array
                // itself cannot be cast to NdefMessage[].
                for (int i = 0; i < ndefArray.length; i++) {
                	ndefMessages[i] = (NdefMessage) ndefArray[i];
                }
            launchActivities(ndefMessages);
            }else
            {
            	Toast.makeText(this, R.string.Toast_notTag, Toast.LENGTH_SHORT).show();
            }
        }else
        {
        	setContentView(R.layout.loding);
        }
    }
    
	/**
	 * Routes a payload either straight to nfcStrat or through the switch state in DBTest. Every
	 * exception, such as a missing field or a bad number, is caught at the bottom, so one failing
	 * command silently skips the rest of the payload, and the activity still finishes.
	 */
	public void runTag(String uriPayload)
	{
        try{
        	// True when a ';' appears anywhere. A switch payload needs at least three ';' fields,
        	// or switchArray[2] throws and the catch below ends the run.
        	if(uriPayload.matches(".*;.*"))
        	{
        		switchArray = uriPayload.split(";");
        		// Example: "x;W#|2;B#|2" gives the key "W#|2B#|2". The same two halves always give
        		// the same key, whatever is in field 0.
        		String switchMsg = switchArray[1]+switchArray[2];
        		log.e(switchMsg);
        		db = new DBTest(this);
    			db.open();
    			
    			Cursor re = db.switchAllNotes(switchMsg);
    			re.moveToFirst();
    			
    			log.e(re.isAfterLast()+"111");
    			// Right after moveToFirst, isAfterLast is true only for an empty cursor. So
    			// switchTag is called with state 1 the first time a key is seen, and the query is
    			// run again below so that the loop reads the stored state.
    			if(re.isAfterLast())
    			{
    				db.switchTag(1,switchArray[1]+switchArray[2]);
    			}
    			
    			re.close();
    			re = db.switchAllNotes(switchMsg);
    			re.moveToFirst();
    			log.e(re.isAfterLast()+"111");
    			while(re.isAfterLast() == false)
    			{
    				log.e(re.getString(1));
    				// Column 0 is the stored state. State 1 runs the first half and stores 2, and
    				// any other value runs the second half and stores 1, so successive scans of
    				// one tag alternate between the two lists.
    				if(1 == re.getInt(0))
    				{
    					for(loopIndex =0;loopIndex<switchArray.length;loopIndex++)
    					{
    						title = switchArray[1].split("\\*");
    					}
    					db.updateSwitch(switchArray[1]+switchArray[2],2);
    				}else
    				{
    					for(loopIndex =0;loopIndex<switchArray.length;loopIndex++)
    					{
    						title = switchArray[2].split("\\*");
    					}
    					db.updateSwitch(switchArray[1]+switchArray[2],1);
    				}
    				
    				// Runs once per matching row, after the state for this scan has been written.
    				nfcStrat(title);
    				re.moveToNext();
    			}
    			re.close();
    			db.close();
    			
        	}else
        	{
        		// Plain payload: every '*' entry is run in order, for example "W#|0*B#|1" turns
        		// Wi-Fi on and then Bluetooth off.
        		title = uriPayload.split("\\*");
        		nfcStrat(title);
        	}

        }catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Entries without a '|' are skipped. Each remaining entry goes to every handler in a fixed
	 * order, and each handler checks tag[0] itself, so only the handler that owns the code acts on
	 * the entry.
	 */
	public void nfcStrat(String[] title)
	{
		for(int idx = 0; idx < title.length;idx++)
		{
			if(title[idx].matches(".*\\|.*"))
			{
				log.e(title[idx]);
				// String.split drops trailing empty fields, so "W#|" becomes ["W#"]. wifiNfc then
				// reads tag[1] and throws, and runTag's catch abandons the remaining entries.
				tag = title[idx].split("\\|");
	            
	            wifiNfc(tag);
	            blueNfc(tag);
	            airNfc(tag);
	            ringNfc(tag);
	            screenNfc(tag);
	            uriNfc(tag);
	            urlNfc(tag);
	            fileNfc(tag);
	            alarmNfc(tag);
	            if(tag[0].equals("APP#"))
	    		{
	    			PackageManager pm = getPackageManager();
	    			try {
	    				log.e("APP");
	    				pm.getApplicationInfo(tag[1], PackageManager.GET_META_DATA);
	    				intent = getPackageManager().getLaunchIntentForPackage(tag[1]);
	    				startActivity(intent);
	    			} catch (PackageManager.NameNotFoundException e) {
	    				intent = new Intent("android.intent.action.VIEW",Uri.parse("market://details?id="+tag[1]));
	    				startActivity(intent);
	    			}
	    		}
	            if(tag[0].equals("ST#"))
	    		{
	            	
	    		}
	            if(tag[0].equals("BM#"))
	    		{
	            	
	    		}
	            if(tag[0].equals("FM#"))
	    		{
	            	
	    		}
	            if(tag[0].equals("FV#"))
	    		{
	            	
	    		}
	            if(tag[0].equals("FP#"))
	    		{
	            	
	    		}
	            if(tag[0].equals("TB#"))
	    		{
	            	
	    		}
	            // Shows a toast, then makes two passes over every package of every running
	            // process: the first calls killBackgroundProcesses and the second calls
	            // restartPackage.
	            if(tag[0].equals("Kill#"))
	    		{
	            	Toast.makeText(this, R.string.Toast_kill, Toast.LENGTH_LONG).show();
	            	ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
	            	try{
	            		log.e("==="+am.getRunningAppProcesses().size()) ;
	            		// getRunningAppProcesses is queried afresh on each check and access, so
	            		// the bounds and indexes follow the latest list while processes are being
	            		// ended.
	            		for( int q =0; q<am.getRunningAppProcesses().size(); q++) {
	            			for( int i =0; i<am.getRunningAppProcesses().get(q).pkgList.length; i++) {
	            				log.e(am.getRunningAppProcesses().get(q).pkgList[i]); // 앱패키지명
	            				am.killBackgroundProcesses(am.getRunningAppProcesses().get(q).pkgList[i]);  // kill 시키는 부분 (시키고자하는 패키지명)
	            				}
	            		}
	            	} catch (Exception e) {
	            		e.printStackTrace();
	            	}
	            	// Kept in its own try, so an exception in the kill pass does not stop this
	            	// second pass.
	            	try{
	            		log.e("==="+am.getRunningAppProcesses().size()) ;
	            		for( int q =0; q<am.getRunningAppProcesses().size(); q++) {
	            			for( int i =0; i<am.getRunningAppProcesses().get(q).pkgList.length; i++) {
	            				log.e(am.getRunningAppProcesses().get(q).pkgList[i]); // 앱패키지명
	            				am.restartPackage(am.getRunningAppProcesses().get(q).pkgList[i]);  // kill 시키는 부분 (시키고자하는 패키지명)
	            				}
	            		}
	            	} catch (Exception e) {
	            		e.printStackTrace();
	            	}
	    		}
			}
		}
	}

	/**
	 * W# sets Wi-Fi on ("0"), off ("1"), toggled ("2") or on (any other value). WC# adds and
	 * connects to a network, and WH# drives the hotspot through WifiApManager. Both use the same 0
	 * = on, 1 = off, other = toggle scheme.
	 */
	public void wifiNfc(String[] tag)
	{
		log.e("WIFI");
		WifiManager wifi = (WifiManager)getSystemService(WIFI_SERVICE);
        // One configuration is built per call and shared by the WC# and WH# branches and by the
        // delayed timer callbacks below.
        WifiConfiguration wfc = new WifiConfiguration();
        WifiApManager wifiApManager = new WifiApManager(this);

        if(tag[0].equals("W#"))
        {
        	if(tag[1].equals("0"))
            {
            	wifi.setWifiEnabled(true);
            }else if(tag[1].equals("1"))
            {
            	wifi.setWifiEnabled(false);
            }else if(tag[1].equals("2"))
            {
            	if(wifi.isWifiEnabled())
        		{
        			wifi.setWifiEnabled(false);
        		}else
        		{
        			wifi.setWifiEnabled(true);
        		}
            }else
            {
            	wifi.setWifiEnabled(true);
            }
        }
        
        if(tag[0].equals("WC#"))
        {
        	if(tag[1].equals("0"))
            {
        		// WifiConfiguration expects an ASCII SSID and passphrase inside double quotes, so
        		// both are wrapped here.
        		wfc.SSID = "\"" + tag[2] + "\"";
        		wfc.status = WifiConfiguration.Status.DISABLED;
        		wfc.priority = 40;
        		// tag[3] "0" marks an open network (KeyMgmt.NONE). Any other value selects WPA-PSK
        		// and reads the key from tag[4], so that field must be present.
        		if(tag[3].equals("0")){
        			wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        			wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        			wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        			wfc.allowedAuthAlgorithms.clear();
        			wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        		}else
        		{
        			wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        			wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        			wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        			wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        			wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        			wfc.preSharedKey = "\"" + tag[4] + "\"";
        		}
        		if(wifi.isWifiEnabled())
        		{
        			// addNetwork returns the new network id, and enableNetwork with true connects
        			// to it while disabling the other saved networks.
        			wifi.enableNetwork(wifi.addNetwork(wfc), true);
        		}else
                {
                	wifi.setWifiEnabled(true);
                	// Enabling Wi-Fi is asynchronous, so the connect is retried after 10 s; onTick
                	// does nothing. If Wi-Fi is still off at that point, nothing is connected.
                	new CountDownTimer(10000, 1000) {
                 		public void onTick(long millisUntilFinished) {
            			}
                 		
                 		public void onFinish() {      
                 			Log.e("","asd");
                 			if(wifi.isWifiEnabled())
                 			{
                 				Log.e("", "11");
                 				wifi.enableNetwork(wifi.addNetwork(wfc), true);
                 			}
                 		}

                 	}.start();
                }
        		// Runs at once, without waiting for the timer: the config is added again, its id
        		// is kept in wfc.networkId, and saveConfiguration persists the saved networks.
        		wfc.networkId =  wifi.addNetwork(wfc);
            	wifi.saveConfiguration();
            }else if(tag[1].equals("1"))
            {
            	wifi.setWifiEnabled(false);
            }else
            {
            	// Toggle: when Wi-Fi is on it is only switched off. When it is off, it is switched
            	// on and the network is set up as in mode "0".
            	if(wifi.isWifiEnabled())
        		{
        			wifi.setWifiEnabled(false);
        		}else
        		{
        			wifi.setWifiEnabled(true);
        			wfc.SSID = "\"" + tag[2] + "\"";
            		wfc.status = WifiConfiguration.Status.DISABLED;
            		wfc.priority = 40;
            		if(tag[3].equals("0")){
            			wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            			wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            			wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            			wfc.allowedAuthAlgorithms.clear();
            			wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            		}else
            		{
            			wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            			wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            			wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            			wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            			wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            			wfc.preSharedKey = "\"" + tag[4] + "\"";
            		}
            		// Called right after setWifiEnabled(true), this check may still see Wi-Fi off,
            		// in which case the 10 s timer path does the connect.
            		if(wifi.isWifiEnabled())
            		{
            			wifi.enableNetwork(wifi.addNetwork(wfc), true);
            		}else
                    {
                    	wifi.setWifiEnabled(true);
                    	new CountDownTimer(10000, 1000) {
                     		public void onTick(long millisUntilFinished) {
                			}
                     		
                     		public void onFinish() {      
                     			Log.e("","asd");
                     			if(wifi.isWifiEnabled())
                     			{
                     				Log.e("", "11");
                     				wifi.enableNetwork(wifi.addNetwork(wfc), true);
                     			}
                     		}

                     	}.start();
                    }
            		wfc.networkId =  wifi.addNetwork(wfc);
                	wifi.saveConfiguration();
        		}
            }
        }
        if(tag[0].equals("WH#"))
        {
            if(tag[1].equals("0"))
            {
            	// Unlike WC#, the hotspot SSID and key are passed without added quotes. Key
            	// management is set only when tag[3] is "1", and the key then comes from tag[4].
            	wfc.SSID = tag[2];
            	if(tag[3].equals("1")){
            		wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            		wfc.preSharedKey = tag[4];
            	}
            	if(wifiApManager.isWifiApEnabled()){
        			// already on: it stays on, with the tag's settings
        			wifiApManager.setWifiApEnabled(wfc, true);
        		}else
        		{
        			// The hotspot is started 10 s after the scan rather than at once.
        			new CountDownTimer(10000, 1000) {
                 		public void onTick(long millisUntilFinished) {
                		}
                 		
                 		public void onFinish() {      
                 			wifiApManager.setWifiApEnabled(wfc, true);
                 		}

                 	}.start();
        		}
            }else if(tag[1].equals("1"))
            {
            	wifiApManager.setWifiApEnabled(wfc, false);
            }else
            {
            	// Toggle: a running hotspot is stopped. Otherwise it is configured from tag[2..4]
            	// and started after the same 10 s delay.
            	if(wifiApManager.isWifiApEnabled()){
        			wifiApManager.setWifiApEnabled(wfc, false);
        		}else
        		{
        			wfc.SSID = tag[2];
                	if(tag[3].equals("1")){
                		wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                		wfc.preSharedKey = tag[4];
                	}
                	if(wifiApManager.isWifiApEnabled()){
            			wifiApManager.setWifiApEnabled(wfc, false);
            		}else
            		{
            			new CountDownTimer(10000, 1000) {
                     		public void onTick(long millisUntilFinished) {
                    		}
                     		
                     		public void onFinish() {      
                     			wifiApManager.setWifiApEnabled(wfc, true);
                     		}

                     	}.start();
            		}
        		}
            }
        }
	}
	/**
	 * B# uses the same 0 = on, 1 = off, 2 = toggle, other = on scheme as W#. BD# acts only for
	 * "0", where it asks the system to make the device discoverable.
	 */
	public void blueNfc(String[] tag)
	{
		log.e("BLUE");
		BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
		if(tag[0].equals("B#"))
		{
			if(tag[1].equals("0"))
            {
				blueAdapter.enable();
            }else if(tag[1].equals("1"))
            {
            	blueAdapter.disable();
            }else if(tag[1].equals("2"))
            {
            	if(blueAdapter.isEnabled())
        		{
            		blueAdapter.disable();
        		}else
        		{
        			blueAdapter.enable();
        		}
            }else
            {
            	blueAdapter.enable();
            }
		}
		
		if(tag[0].equals("BD#"))
		{
			
			if(tag[1].equals("0"))
			{
				Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				// 300 s of discoverability is requested. The system shows its own prompt, and the
				// user grants or refuses it there.
				discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
		        startActivity(discoverableIntent);
			}
			
		}
	}
	
	/**
	 * Airplane mode: "0" turns it on, "1" turns it off, and any other value toggles it. The toggle
	 * decides from the setting as read before the write.
	 */
	public void airNfc(String[] tag)
	{
		log.e("AIR");
		if(tag[0].equals("A#"))
		{
	      	boolean isAir = false;
	    	if(Settings.System.getInt(getContentResolver(), 
	      	        Settings.System.AIRPLANE_MODE_ON, 0) == 1){
	      	    isAir= true;
	      	 }
	    	// 0 (On) and 1 (Off) set the mode as the broadcasts below tell; only Toggle flips it
	    	Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, tag[1].equals("0") ? 1 : tag[1].equals("1") ? 0 : isAir ? 0 : 1);
	    	
			// Two broadcasts follow each write: a bare ACTION_AIRPLANE_MODE_CHANGED, then one
			// carrying "state" (1 for on, 0 for off). The "state" value matches what was just
			// written, for example toggling from on writes 0 and sends state 0.
			if(tag[1].equals("0"))
			{
				intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				intent.putExtra("state", 1);
				sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
				sendBroadcast(intent);
			}else if(tag[1].equals("1"))
			{
				intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				intent.putExtra("state", 0);
				sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
				sendBroadcast(intent);
			}else
			{
				if(isAir){
					intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
					intent.putExtra("state", 0);
					sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
					sendBroadcast(intent);
				}else{
					intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
					intent.putExtra("state", 1);
					sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
					sendBroadcast(intent);
				}
			}
		}
	}
	
	/**
	 * Ringer, sound and volume codes. RT# "0" sets normal mode. "1" switches normal to silent and
	 * any other mode, vibrate included, back to normal. "2" does the same with vibrate. Any other
	 * value sets vibrate.
	 */
	public void ringNfc(String[] tag)
	{
		log.e("RING");
		AudioManager aManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		if(tag[0].equals("RT#"))
		{
			if(tag[1].equals("0"))
			{
				aManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			}else if(tag[1].equals("1"))
			{
				if(aManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL)
				{
					aManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				}else if(aManager.getRingerMode()!=AudioManager.RINGER_MODE_NORMAL)
				{
					aManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				}
			}else if(tag[1].equals("2"))
			{
				if(aManager.getRingerMode()==AudioManager.RINGER_MODE_NORMAL)
				{
					aManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				}else if(aManager.getRingerMode()!=AudioManager.RINGER_MODE_NORMAL)
				{
					aManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				}
			}else
			{
				aManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			}
				
		}
		
		if(tag[0].equals("RS#"))
		{
		     // tag[1] is a file path, and the file name is the part after the last '/'. The title
		     // is the name up to its first '.', for example "/sdcard/a.b.mp3" gives "a". A name
		     // with no '.' makes indexOf return -1, so substring throws.
		     int tmpSize = tag[1].split("/").length;
		     String fileName = tag[1].split("/")[tmpSize-1];
		     
		     ContentValues values = new ContentValues();
		     values.put(MediaStore.MediaColumns.DATA, tag[1]);
		     values.put(MediaStore.MediaColumns.TITLE, fileName.substring(0, fileName.indexOf(".")));
		     values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		     values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		     
		     Uri uri = MediaStore.Audio.Media.getContentUriForPath(tag[1]);
		     // Any media row with the same DATA path is deleted first, so the insert below leaves
		     // a single entry for the file.
		     getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{tag[1]});
		     Uri newUri = getContentResolver().insert(uri, values);
		     
		     // The newly inserted row becomes the default phone ringtone.
		     RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
		}
		
		if(tag[0].equals("RV#"))
		{
			// tag[1] must be an integer volume index; a non-number throws NumberFormatException
			// and ends the payload in runTag. Flag 0 changes the volume without showing the volume
			// UI.
			int tagInt = Integer.parseInt(tag[1]);
			aManager.setStreamVolume(AudioManager.STREAM_RING, tagInt, 0);
		}
		
		if(tag[0].equals("NT#"))
		{
			 int tmpSize = tag[1].split("/").length;
		     String fileName = tag[1].split("/")[tmpSize-1];
		     
		     ContentValues values = new ContentValues();
		     values.put(MediaStore.MediaColumns.DATA, tag[1]);
		     values.put(MediaStore.MediaColumns.TITLE, fileName.substring(0, fileName.indexOf(".")));
		     values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		     values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		     
		     Uri uri = MediaStore.Audio.Media.getContentUriForPath(tag[1]);
		     getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{tag[1]});
		     Uri newUri = getContentResolver().insert(uri, values);
		     
		     // The NT# row is flagged IS_NOTIFICATION, and its URI becomes the default
		     // notification sound.
		     RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
		}
		
		if(tag[0].equals("NV#"))
		{
			int tagInt = Integer.parseInt(tag[1]);
			aManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, tagInt, 0);
		}
		if(tag[0].equals("MV#"))
		{
			int tagInt = Integer.parseInt(tag[1]);
			aManager.setStreamVolume(AudioManager.STREAM_MUSIC, tagInt, 0);
		}
		if(tag[0].equals("MP#"))
		{
			MediaPlayer mMediaPlayer = new MediaPlayer();
			if(tag[1].equals("0"))
			{
				try { 
					
					String path = "";
					mMediaPlayer.setDataSource(path);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
				 } catch (Exception e) {
				  e.printStackTrace();
				 }
			}else
			{
				mMediaPlayer.stop();
			}
		}
	}
	
	/**
	 * AR# sets auto-rotate: "0" on, "1" off, any other value toggles it. Here isAir records
	 * whether rotation was on before the change. BC# sets the screen brightness from a 0–255
	 * value.
	 */
	public void screenNfc(String[] tag)
	{
		log.e("SCREEN");
		if(tag[0].equals("AR#"))
		{
			boolean isAir = false;
	    	if(Settings.System.getInt(getContentResolver(),
	    			android.provider.Settings.System.ACCELEROMETER_ROTATION, 0)==1){
	    		isAir= true;
	      	 }
			if(tag[1].equals("0"))
			{
				Settings.System.putInt(getContentResolver(),
						android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
			}else if(tag[1].equals("1"))
			{
				Settings.System.putInt(getContentResolver(),
						android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
			}else
			{
				if(isAir)
				{
					Settings.System.putInt(getContentResolver(),
							android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
				}else
				{
					Settings.System.putInt(getContentResolver(),
							android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
				}
			}
		}

		if(tag[0].equals("BC#"))
		{
			// Switches to manual brightness first, so the value written below is not replaced by
			// automatic brightness.
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
   		
			int i = Integer.parseInt(tag[1]);
            
            // Example: tag[1] = "0" gives 0, which is raised to 0.1, so the system value becomes
            // (int)(0.1 × 255) = 25 and the screen never reaches full black.
            BackLightValue = i/255f;
            
            if(BackLightValue == 0)
            {
            	BackLightValue = 0.1f;
            }
            SysBackLightValue = (int)(BackLightValue*255f);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, SysBackLightValue);
            
            WindowManager.LayoutParams LightValue = getWindow().getAttributes();
            // The window attribute uses the 0–1 fraction and applies to this window at once, while
            // the system setting uses the 0–255 value.
            LightValue.screenBrightness = BackLightValue;
            getWindow().setAttributes(LightValue);
            
            Intent intent=new Intent(this,DummyActivity.class);
            startActivity(intent);
		}
	}
	
	/**
	 * S# opens an SMS draft to tag[1] with body tag[2]. M# offers an email chooser with recipient
	 * tag[1], subject tag[2] and text tag[3]. T# opens the dialer. CU# views any URI string given
	 * in tag[1].
	 */
	public void uriNfc(String[] tag)
	{
		log.e("URI");
		if(tag[0].equals("S#"))
		{
			String message = "";
    		// Doubled apostrophes in the tag text are collapsed, for example "It''s" becomes
    		// "It's".
    		message += tag[2].replace("''", "'");
			// the messaging app opens with the text, and the user sends it
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tag[1]));
			intent.putExtra("sms_body", message);
			startActivity(intent);
		}else if(tag[0].equals("M#"))
		{
			 String[] recipients = {tag[1]};
			 Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);  
			 sendIntent.setType("text/csv"); 
			 sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients); 
			 sendIntent.putExtra(Intent.EXTRA_SUBJECT, tag[2]);  
			 sendIntent.putExtra(Intent.EXTRA_TEXT, tag[3]); 
			 startActivity(Intent.createChooser(sendIntent, "Send email"));
		}else if(tag[0].equals("T#"))
		{
			// the dialer opens with the number, and the user places the call
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tag[1]));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else if(tag[0].equals("CU#"))
		{
			intent = new Intent("android.intent.action.VIEW", Uri.parse(""+tag[1]));
			startActivity(intent);
		}
        
	}
	/**
	 * URL# and BOOK# are handled the same way: tag[1] is opened with ACTION_VIEW by whatever app
	 * handles that URI.
	 */
	public void urlNfc(String[] tag)
	{
		log.e("URL");
		if(tag[0].equals("URL#"))
		{
			log.e(tag[1]);
			intent = new Intent("android.intent.action.VIEW", Uri.parse(""+tag[1]));
			startActivity(intent);
		}
		if(tag[0].equals("BOOK#"))
		{
			log.e(tag[1]);
			intent = new Intent("android.intent.action.VIEW", Uri.parse(""+tag[1]));
			startActivity(intent);
		}
			
	}
	/**
	 * SA# schedules a daily alarm at tag[1] in HHmm form, stores tag[2] and tag[3] in preferences,
	 * and posts a persistent notification labelled with tag[4]. AV# sets the alarm stream volume.
	 */
	public void alarmNfc(String[] tag)
	{
		log.e("ALARM");
		if(tag[0].equals("SA#"))
		{
			String beginTime = tag[1];
			SimpleDateFormat formatter = new SimpleDateFormat("HHmm");
	    	SimpleDateFormat curDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
	    	String curDate = curDateFormat.format(new Date());
	    	 // curDate is yyyyMMddHHmm, so substring(8) is the current HHmm and substring(0, 8) is
	    	 // today's yyyyMMdd.
	    	 String endTime = curDate.substring(8);
	    	 String toDay = curDate.substring(0,8);
	    	 Calendar cal =  Calendar.getInstance();
	    	try {
		    	Date beginDate =  formatter.parse(beginTime);
				// Both times are parsed as HHmm on the same base day, so this is now minus the
				// alarm time. Example: now 2130 and alarm 0700 is positive, so the alarm goes to
				// the next day. Now 0600 and alarm 0700 is negative, so it stays on today. An
				// equal time also moves to the next day.
				long diffSeconds = (formatter.parse(endTime).getTime() - beginDate.getTime()) / 1000;
				String alarmTime;
				log.e("====================="+diffSeconds);
				if(diffSeconds>=0)
				{
					String nextDay = add(toDay, 1);
					
					log.e("==================="+nextDay);
					alarmTime = nextDay + beginTime;
				}else
				{
					log.e("==================="+toDay);
					alarmTime = toDay +beginTime;
				}
				
				log.e("==================="+alarmTime);
		    	// Example: from 21:30 to 07:00 the next day is 570 minutes, which the toast shows
		    	// as 9 : 30.
		    	int diffMinutes = (int) diffOfDate(curDate,alarmTime);
		    	log.e("diffMinutes=================="+diffMinutes);
		    	// diffMinutes/60 is already integer division, so the floor keeps that value.
		    	int hour =(int) Math.floor(diffMinutes/60);
		    	int rest = diffMinutes % 60;
		    	log.e(hour+" hour "+rest+" minutes later alarming");
		    	Toast.makeText(this, getResources().getString(R.string.Toast_alarmSelect1)+" "+hour+" : "+rest+" "
		    				+getResources().getString(R.string.Toast_alarmSelect2), 
		    			Toast.LENGTH_SHORT).show();
				 SimpleDateFormat df=new SimpleDateFormat("yyyyMMddHHmm");
			     Date resultDate = df.parse(alarmTime);
			     // If any parse above throws, cal keeps the current time, and the alarm below is
			     // set for now.
			     cal.setTime(resultDate);
	    	} catch (Exception e) {
	    		e.printStackTrace();
			}
			

			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		    
			Intent intent = new Intent("Alarm");
			// With the same action and request code 0 on every SA# scan, the PendingIntent matches
			// the earlier one, so setRepeating replaces the previous alarm instead of adding a
			// second.
			pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);
			
			// Saves the trigger time, ring type and file path, keyed "alarm", "ringType" and
			// "filePath".
			SharedPreferences.Editor edit = sh.edit();
			edit.putLong("alarm", cal.getTimeInMillis());
			edit.putString("ringType", tag[2]);
			edit.putString("filePath", tag[3]);
			edit.commit();
		    
			Intent contentIntent = new Intent(this, AlarmReceiver.class);
			contentIntent.setAction("Noti");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0 ,  contentIntent , PendingIntent.FLAG_UPDATE_CURRENT);

			//RemoteViews
			Notification notification = new Notification(R.drawable.ic_launcher, null, System.currentTimeMillis());  
			RemoteViews content = new RemoteViews(getPackageName(),R.layout.noti);
			content.setOnClickPendingIntent(R.id.button1, pendingIntent);
			content.setTextViewText(R.id.textView1, getResources().getString(R.string.alramDialog)+" "+tag[4]);
			
			notification.contentView = content; 
			// FLAG_NO_CLEAR keeps the notification from being cleared by the user. Its button
			// sends the "Noti" action to AlarmReceiver, and id 1 makes each new SA# notification
			// replace the last.
			notification.flags = Notification.FLAG_NO_CLEAR; 
			
			NotificationManager nm =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nm.notify(1, notification); 
			
		}else if(tag[0].equals("AV#"))
		{
			AudioManager aManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			int tagInt = Integer.parseInt(tag[1]);
			aManager.setStreamVolume(AudioManager.STREAM_ALARM , tagInt, 0);
		}
		
	}
	/**
	 * VD# parses tag[1] as a URI string, while P#, MC# and FILE# treat it as a local path wrapped
	 * with Uri.fromFile. The wildcard MIME types let any viewer of that kind offer to open the
	 * item.
	 */
	public void fileNfc(String[] tag)
	{
		log.e("FILE");
		if(tag[0].equals("VD#"))
		{
			Intent it = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(tag[1]);
			it.setDataAndType(uri, "video/*");
			startActivity(it);
		}else if(tag[0].equals("P#"))
		{
			Intent it = new Intent(Intent.ACTION_VIEW);
			  Uri uri = Uri.fromFile(new File(tag[1]));
			  it.setDataAndType(uri, "image/*");
			  startActivity(it);
		}else if(tag[0].equals("MC#"))
		{
			File file = new File(tag[1]);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile( file) , "audio/*");
			startActivity(i);
		}else if(tag[0].equals("FILE#"))
		{
			File file = new File(tag[1]);
			Intent i = new Intent(Intent.ACTION_VIEW);
			// one call: a setType after setDataAndType cleared the file again
			i.setDataAndType(Uri.fromFile(file), "application/*");
			startActivity(i);
		}
	}
	
	
	/**
	 * Returns end minus begin in whole minutes for two yyyyMMddHHmm strings; any remainder under a
	 * minute is truncated. A negative result means end is earlier. A parse failure is printed and
	 * rethrown as a plain Exception.
	 */
	public static long diffOfDate(String begin, String end) throws Exception
    {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");

            try {    
                    Date beginDate = formatter.parse(begin);
                    Date endDate = formatter.parse(end);
                    return (endDate.getTime() - beginDate.getTime()) / (60*1000);
            }
            catch(Exception e)
            {  
                    e.printStackTrace();
                    throw new Exception("날짜 계산 오류");
            }
    }
	 /**
	  * Shifts a yyyyMMdd string by a number of days. Calendar rolls over month and year, so the
	  * last day of a month plus 1 gives the first day of the next month.
	  */
	 public static String add(String date, int amount) throws ParseException {
	        return format(add(changeStringToDate(date), Calendar.DAY_OF_MONTH,
	                amount), "yyyyMMdd");
	    }
	 /**
	  * Returns a new Date with amount added to the given Calendar field, leaving the argument
	  * unchanged.
	  */
	 public static Date add(Date date, int fieldType, int amount) {

	        Calendar cal = Calendar.getInstance();
	              
	        cal.setTime(date);

	        cal.add(fieldType, amount);
	        
	        return cal.getTime();
	    }
	 /**
	  * Parses yyyyMMdd. On unparsable input it prints the trace and returns null instead of
	  * throwing.
	  */
	 public static Date changeStringToDate(String dataInput)
	            throws ParseException {

	        Date resultDate = null;
	        String dateFormat = "yyyyMMdd";
	        SimpleDateFormat df = new SimpleDateFormat(dateFormat);
	        try {
	            resultDate = df.parse(dataInput);
	        } catch (ParseException e) {
	        	e.printStackTrace();
			}
	        
	        return resultDate;
	    }
	/**
	 * A null pattern falls back to SimpleDateFormat's default pattern for the current locale.
	 */
	public static String format(Date dt, String pattern) {

        SimpleDateFormat sdf;

        if (pattern == null) {
            sdf = new SimpleDateFormat();
        } else {
            sdf = new SimpleDateFormat(pattern);
        }
        
        return sdf.format(dt);
    }
	/**
	 * Only the first record of the first message is read, and only a well-known URI record is
	 * acted on; anything else leaves the activity open with nothing run.
	 */
	void launchActivities( NdefMessage[] ndefMessages) {
		ndefRecords = ndefMessages[0].getRecords();
	    if (ndefRecords[0].getTnf() == NdefRecord.TNF_WELL_KNOWN &&
	        Arrays.equals(ndefRecords[0].getType(), NdefRecord.RTD_URI)) {
	    	String uriPayload = new String(ndefRecords[0].getPayload(), Charsets.UTF_8);
	    	log.e(uriPayload);
		    if(uriPayload.length() == 8 || uriPayload.equals("nfcq://"))
		    {
		    	Intent intent=new Intent(this,LodingActivity.class);
		    	startActivity(intent);
		    }else
		    {
		    	runTag(uriPayload);
		    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,  
	                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND);  
	                    
	    		// With a 1 ms duration, onFinish fires almost at once. Because it is posted to the
	    		// main loop, finish runs after onCreate returns and the actions started by runTag
	    		// have been launched.
	    		new CountDownTimer(1, 1000) {
	         		public void onTick(long millisUntilFinished) {
	        		}
	         		
	         		public void onFinish() {      
	         			finish();
	         		}

	         	}.start();
		    }
	    }
	 }

}
