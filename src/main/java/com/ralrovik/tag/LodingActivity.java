/*
 * Runs the launch screen: on creation it touches the database, seeds default preferences on the
 * first run, reads the app's version name and sends it to a version server with a blocking
 * request. A reply code of "00", including the default kept when the request fails, moves to
 * MainActivity after one second. Any other code branches on the second dot-separated field of the
 * version name: "2" waits a second and then either enters MainActivity or swaps in a hidden
 * layout, depending on the "check" preference; other values show the server's message with an
 * update offer. onResume shows a closing dialog when probing the NFC adapter throws.
 */
package com.ralrovik.tag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.log.DebugLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**로딩 화면 
 * 버전 체크 .. 현재 버전의 두번째 자리 0 = 마켓으로 업데이트 안내
 *				   1 = T store로 업데이트 안내
 *				   2 = 업데이트 안내 없음
 **/
public class LodingActivity extends Activity {
	/**
	 * Only incremented by the timer ticks.
	 */
	int 			value = 0;
	SharedPreferences pref;
	CheckBox 			  chec;
	DebugLog	  	    log = new DebugLog ();
	Tag					tag = null;
	public static Boolean infoBoolean;
	/**
	 * resCode starts as "00", so a timeout, an error or a reply without a '|' all take the
	 * straight-to-main path.
	 */
	String  	version, res[], resCode = "00";
	
	@Override
	public void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );
		// permitAll lifts the thread policy so the HTTP request below can run on the main thread
		// during onCreate without throwing.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder ().permitAll ().build ();
		StrictMode.setThreadPolicy ( policy );
		//화면 설정 부분
		setContentView ( R.layout.loding );
		Button nfcBtn = (Button) findViewById ( R.id.button1 );
		// database 초기 설정
		DBTest db = new DBTest ( this );
		db.open ();
		db.close ();
		//nfc설정버튼
		nfcBtn.setOnClickListener ( new View.OnClickListener () {
			@Override
			public void onClick ( View arg0 ) {
				startActivity ( new Intent ( Settings.ACTION_WIRELESS_SETTINGS ) );
			}
		} );
		//안내 버튼
		Button infoBtn =  (Button)findViewById ( R.id.button2 );
		infoBtn.setOnClickListener ( new View.OnClickListener () {
			@Override
			public void onClick ( View v ) {
				Intent i = new Intent(LodingActivity.this, InfoActivity.class);
				startActivity(i);
			}
		} );
		//SharedPreferences 설정 부분
		pref = getSharedPreferences ( "pref", MODE_PRIVATE );
		chec = (CheckBox) findViewById ( R.id.lodingCheck );
		// The box starts checked on every launch, whatever is stored.
		chec.setChecked ( true );
		//어플 처음시작..
		//shared 설정
		if ( !pref.getBoolean ( "isFirst", false ) ) {
			Editor edit = pref.edit ();
			edit.putBoolean ( "workCheckBox", true );
			edit.putBoolean ( "isFirst", true );
			edit.putBoolean ( "check", true );
			edit.commit ();
		} 
		//진입버튼 버튼
		Button	 btn = (Button)findViewById ( R.id.lodingBtn );
		btn.setOnClickListener ( new View.OnClickListener () {
			@Override
			public void onClick ( View v ) {
				// finish only schedules the close, so the preference write below still runs. An
				// unchecked box writes nothing and the stored value stays. infoBoolean takes the
				// stored value, with the current box state as the default.
				Intent i = new Intent(LodingActivity.this, MainActivity.class);
				startActivity(i);
				finish();
				if ( chec.isChecked ( )) {
					//영구 설정
					log.e ( chec.isChecked ( ) + "" );
					Editor edit = pref.edit ();
					edit.putBoolean ( "check", chec.isChecked ( ) );
					edit.commit ();
				}
				infoBoolean = pref.getBoolean ( "check", chec.isChecked ( ) );
			}
		});	
		
		try {
			// If the lookup fails, version stays null and the query string carries the text
			// "null".
			PackageInfo pi = getPackageManager ().getPackageInfo ( getPackageName ( ), 0 );
			version = pi.versionName;
			log.e ( version );
		} catch ( Exception e ) {
			e.printStackTrace ();
		}
		try {
			HttpClient      httpclient    = new DefaultHttpClient ();
			HttpParams      httpparams 	  = httpclient.getParams ();
			// 5000 ms connect and read timeouts cap how long onCreate blocks on this request.
			HttpConnectionParams.setConnectionTimeout ( httpparams, 5000 );
			HttpConnectionParams.setSoTimeout ( httpparams, 5000 );

			String urlStr = "http://version.example/nfc/action/chkver" + "?version=" +  version;
			HttpGet httpget = new HttpGet ( urlStr );
		
			HttpResponse          response       = httpclient.execute ( httpget );
			BufferedReader        in             = new BufferedReader ( new InputStreamReader ( response.getEntity ().getContent (), "UTF-8" ) );
			// Only the first reply line is used. The '|' is escaped because split takes a regular
			// expression. For example, "01|text" gives resCode "01" and res[1] "text".
			String resMessage = in.readLine (); 
			in.close ();
			res =   resMessage.split ( "\\|" );	   
			if ( res.length > 1 ) {
				resCode = res[0];
				log.e (resMessage + "///////" +resCode + "///////" + res[1] );
			}
		} catch ( Exception e ) {
			e.printStackTrace ();
		}
		//1초 후 화면 전환
		if ( resCode.equals ( "00" )  ) {
			// A one-second single-shot delay; the tick count is never read here.
			new CountDownTimer ( 1000, 1000 ) {
				public void onTick ( long millisUntilFinished ) { value++; }
				//화면 전환
				public void onFinish () {
					Intent i = new Intent ( LodingActivity.this, MainActivity.class );
					startActivity ( i );
					finish ();
				}
			}.start ();
		} else {
			// For example, version "1.2.3" splits into "1", "2", "3", and field 1 ("2") means no
			// update prompt.
			final String versionString[] = version.split ( "\\." );	
			if ( versionString[1].equals ( "2" ) ) {
				new CountDownTimer ( 1000, 1000 ) {
					public void onTick ( long millisUntilFinished ) { value++; }
					//화면 전환
					public void onFinish () {
						pref = getSharedPreferences ( "pref", MODE_PRIVATE );
						// A false or missing "check" keeps the user here and swaps LinearLayout01
						// for RelativeLayout01.
						if ( pref.getBoolean ( "check", false ) ) {
							log.e ( "" + pref.getBoolean ( "check", false ) );
							Intent i = new Intent ( LodingActivity.this, MainActivity.class );
							startActivity ( i );
							finish ();
						} else {
							log.e ( "" + pref.getBoolean ( "check", false ) );
							LinearLayout l = (LinearLayout)findViewById ( R.id.LinearLayout01 );
							RelativeLayout r = (RelativeLayout)findViewById ( R.id.RelativeLayout01 );
							l.setVisibility ( View.GONE );
							r.setVisibility ( View.VISIBLE );
						}
					}
				}.start ();
			} else {
				AlertDialog.Builder alt_bld = new AlertDialog.Builder ( this );
				// res[1] always exists here, because resCode only changes from "00" when the reply
				// had at least two fields.
				alt_bld.setMessage ( res[1] ).setCancelable ( false ).setPositiveButton ( R.string.yes,
						new DialogInterface.OnClickListener () {
					public void onClick ( DialogInterface dialog, int id ) {
						// "0" opens the store page for this package and "1" opens a web page; any
						// other value only finishes.
						if ( versionString[1].equals ( "0" ) )  {
							Intent i = new Intent ( Intent.ACTION_VIEW, Uri.parse ( "market://details?id=com.ralrovik.tag" ) ); 
							startActivity ( i );
						} else if ( versionString[1].equals ( "1" ) ) {
							Intent i = new Intent ( Intent.ACTION_VIEW, Uri.parse ( "http://tsto.re/0000299979" ) ); 
							startActivity ( i );
						}
						finish ();
					}
				} ).setNegativeButton ( R.string.no, new DialogInterface.OnClickListener () {
					public void onClick ( DialogInterface dialog, int id ) {
						// Declining the update follows the same one-second path as the "2" branch.
						dialog.cancel ();
						new CountDownTimer ( 1000, 1000 ) {
							public void onTick ( long millisUntilFinished ) { value++; }
							//화면 전환
							public void onFinish () {
								pref = getSharedPreferences ( "pref", MODE_PRIVATE );
								if ( pref.getBoolean ( "check", false ) ) {
									log.e ( "" + pref.getBoolean ( "check", false ) );
									Intent i = new Intent ( LodingActivity.this, MainActivity.class );
									startActivity ( i );
									finish ();
								} else {
									log.e ( "" + pref.getBoolean ( "check", false ) );
									LinearLayout l = (LinearLayout)findViewById ( R.id.LinearLayout01 );
									RelativeLayout r = (RelativeLayout)findViewById ( R.id.RelativeLayout01 );
									l.setVisibility ( View.GONE );
									r.setVisibility ( View.VISIBLE );
								}
							}
						}.start ();
					}
				} );
				AlertDialog alert = alt_bld.create ();
				alert.setTitle ( "Notification" );
				alert.show ();
			}
		}
	}
	@Override
	protected void onResume ()  {
		super.onResume ();
		try {
			// getDefaultAdapter returns null on devices without NFC, so isEnabled throws and the
			// catch shows the closing dialog. Disabled NFC on a capable device only logs false.
			NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter ( LodingActivity.this );
			log.e ( mAdapter.isEnabled () + "" );
		} catch ( Exception e ) {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder ( this );
			alt_bld.setMessage ( R.string.nfcisEnabled ).setCancelable ( false ).setPositiveButton ( R.string.ok,
					new DialogInterface.OnClickListener () {
				public void onClick ( DialogInterface dialog, int id ) {
					finish ();
				}
			} );
			AlertDialog alert = alt_bld.create ();
			alert.setTitle ( "Notification" );
			alert.show ();
		}
	}
	
}
