/*
 * Shows a single dialog whose contents depend on the integer listposition passed in the launching
 * intent, lets the user pick or type a value, and saves the result as a tag string of the form
 * "PREFIX#|field|...*". viewMethod looks up the views and calls listpositionIf, which reveals the
 * matching sub-view (radio list, long list, Wi-Fi form, slider, text form, URL browser or time
 * picker) and fills it from resources, the file system, MediaStore, bookmarks or installed apps.
 * onItemClickListener1 handles list taps by recording pos, option and work_tag. The OK button
 * builds work_tag for the form and slider codes, URL-encodes it and writes it to tb_tmp_proc
 * through DBTest before finishing. Codes 999, 888 and 777 instead copy detail rows under a new
 * tb_mytag number, and code 51 saves the image picker's result in onActivityResult.
 */
package com.ralrovik.tag.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralrovik.tag.HistoryActivity;
import com.ralrovik.tag.MainActivity;
import com.ralrovik.tag.R;
import com.ralrovik.tag.RestTagActivity;
import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.log.DebugLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DialogActivity extends Activity {

	/**
	 * Created in viewMethod; each save opens it just before writing and closes it right after.
	 */
	private DBTest dbAdapter;
	int nMax;
	int nCurrentVolumn;
	/**
	 * Last slider progress. The seek bar listener also updates it when listpositionIf calls
	 * setProgress, so saving without moving the slider stores the level the stream already has.
	 */
	int seekint;
	/**
	 * Code read from the intent, defaulting to 0. It chooses the sub-view that is shown and the
	 * tag prefix that is built, and it is stored with the tag.
	 */
	int listposition;
	LinearLayout radioView;
	LinearLayout longView;
	LinearLayout dialogWifiView;
	LinearLayout seekView;
	LinearLayout emailView;
	ListView list;
	ListView longlist;
	EditText dialogWifiId, dialogWifiPass;
	EditText emailTo;
	EditText emailSubject;
	EditText emailComposeMail;
	Spinner dialogWifiSpn;
	/**
	 * Security spinner position. At 0 the password field is hidden and the Wi-Fi tag has four
	 * fields; at 1 the password is shown and added as a fifth field.
	 */
	int dialogWifiSpnIndex;

	DebugLog log = new DebugLog();

	/**
	 * Tag under construction. It stays null until a list tap or the OK handler sets it, and a null
	 * tag makes OK close the dialog without writing.
	 */
	String work_title, work_tag;
	String option;
	String ringPath;
	String pkgName;

	SeekBar seekBar;
	ArrayList<String> arrayApp;
	ArrayList<String> arrayPkg;
	/**
	 * Absolute file paths, appended in the same order as the rows of the list that shows them, so
	 * a row index is also a path index (shifted by one for code 151).
	 */
	ArrayList<String> audioMediaArray = new ArrayList<String>();
	/**
	 * MediaStore titles for codes 52 and 53, kept parallel to audioMediaArray.
	 */
	ArrayList<String> audioMediaArray2 = new ArrayList<String>();

	Cursor cursor;

	RestTagActivity restTag = new RestTagActivity();

	ListAdapter adapter;
	String[] dialogListArray;
	String[] audioMedia;

	/**
	 * Full paths for code 54, parallel to the names shown in the long list.
	 */
	List<String> path;

	AudioManager audioManager;

	String namePoto51;
	String pathPoto51;

	Bitmap bmp;
	BitmapFactory.Options bo = new BitmapFactory.Options();
	Bitmap resized;

	TimePicker timePic;
	Spinner spinner;

	WebView webView;
	EditText urlEdit;
	/**
	 * Set when a secured Wi-Fi entry has an empty SSID or password; while it is true, OK shows a
	 * toast instead of saving.
	 */
	Boolean wifiBool = false;

	public static boolean finsh;

	int k=0;
	/**
	 * Row last tapped in any list that uses onItemClickListener1; the OK handler reads it for
	 * codes 112, 113 and 151.
	 */
	int pos;

	int Rest;

	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.radiodialog);

		listposition = getIntent().getIntExtra("listposition", 0);
		pref = getSharedPreferences("pref", MODE_PRIVATE);

		DebugLog.e(listposition+"");
		work_title = getIntent().getStringExtra("work_title");
		// Must run before the listeners below are attached, because dialogWifiSpn and the other
		// view fields stay null until viewMethod looks them up.
		viewMethod();

		Button urlBtn = (Button)findViewById(R.id.urlBtn);
		urlBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The WebView is set up on tap, and each tap loads whatever URL is currently
				// typed; the client keeps followed links inside this WebView.
				webView = (WebView)findViewById(R.id.webView);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.loadUrl(urlEdit.getText().toString());
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return false;
					}
				});
			}
		});
		Button btn = (Button) findViewById(R.id.dialogOK);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Codes 999, 888 and 777 save a named group. Each takes the number from
				// selectMaxNo, writes a parent row named by the emailTo text with a byte total,
				// then copies every detail row under that same number. They return early, so none
				// of the tag building below runs for them.
				if (listposition == 999) {
					dbAdapter.open();
					int maxNo = dbAdapter.selectMaxNo("tb_mytag", "mytag");
					dbAdapter.work_tag_my("tb_mytag", maxNo, emailTo.getText()
							.toString(), MainActivity.totalTagBytes);
					Cursor result;
					result = dbAdapter.fetchAllNotes();
					result.moveToFirst();
					while (!result.isAfterLast()) {
						// Reads columns 0–7, 9 and 10 of the fetchAllNotes cursor; these indexes
						// have to match that query's column order.
						dbAdapter.work_tag_my_detl("tb_mytag_detl", maxNo,
								result.getString(0), result.getString(1),
								result.getInt(2), result.getString(3),
								result.getString(4), result.getString(5),
								result.getString(6), result.getString(7), result.getInt(9),
								result.getString(10));
						result.moveToNext();
					}
					result.close();
					// Only this branch clears tb_tmp_proc once its rows have been copied.
					dbAdapter.delete_table("tb_tmp_proc");
					dbAdapter.close();
					// The sliding menu is toggled once when workCheckBox is set and twice
					// otherwise, so its state flips only in the first case.
					if (pref.getBoolean("workCheckBox", false)) {
						MainActivity.sliding.toggle();
					} else {
						MainActivity.sliding.toggle();
						MainActivity.sliding.toggle();
					}
					finish();
					return;
				} else if (listposition == 888) {
					dbAdapter.open();
					int maxNo = dbAdapter.selectMaxNo("tb_mytag", "mytag");
					// Passes item1 + 1 to select the mode whose detail rows are copied.
					Cursor result = dbAdapter.Mode_detl_Notes(RestTagActivity.item1 + 1);
					dbAdapter.work_tag_my("tb_mytag", maxNo, emailTo.getText()
							.toString(), RestTagActivity.modeBytes);
					result.moveToFirst();
					while (!result.isAfterLast()) {
						// These branches read columns 1–8, 9 and 11, one column further along than
						// the 999 branch for the first eight values.
						dbAdapter.work_tag_my_detl("tb_mytag_detl", maxNo,
								result.getString(1), result.getString(2),
								result.getInt(3), result.getString(4),
								result.getString(5), result.getString(6),
								result.getString(7), result.getString(8),
								result.getInt(9), result.getString(11));
						result.moveToNext();
					}
					result.close();
					dbAdapter.close();
					finish();
					return;
				} else if (listposition == 777) {
					dbAdapter.open();
					int maxNo = dbAdapter.selectMaxNo("tb_mytag", "mytag");
					Cursor result = dbAdapter
							.his_detl_Notes(HistoryActivity.historyNo);
					dbAdapter.work_tag_my("tb_mytag", maxNo, emailTo.getText()
							.toString(), HistoryActivity.modeBytes);

					result.moveToFirst();

					while (!result.isAfterLast()) {
						dbAdapter.work_tag_my_detl("tb_mytag_detl", maxNo,
								result.getString(1), result.getString(2),
								result.getInt(3), result.getString(4),
								result.getString(5), result.getString(6),
								result.getString(7), result.getString(8),
								result.getInt(9), result.getString(11));
						result.moveToNext();
					}
					result.close();
					dbAdapter.close();
					finish();
					return;
				}

				// Extra columns passed to work_tag_tmp. They stay empty unless a branch below
				// fills them.
				String dummy1 = "";
				String dummy2 = "";
				String dummy3 = "";
				String dummy4 = "";

				// Numeric column for the row: pos for the Wi-Fi codes, the slider level for the
				// slider codes, and 0 for everything else.
				int setVal = 0;
				if (listposition == 112) {
					setVal = pos;
					dummy1 = dialogWifiId.getText().toString();
					option = dialogWifiId.getText().toString();
					dummy2 = String.valueOf(dialogWifiSpnIndex);
					if (dialogWifiSpnIndex == 1) {
						// Example: pos 2, SSID "home", spinner index 1 and password "abc" give
						// "WC#|2|home|1|abc*".
						work_tag = "WC#|" + pos + "|"
								+ dialogWifiId.getText().toString() + "|"
								+ dialogWifiSpnIndex + "|"
								+ dialogWifiPass.getText().toString() + "*";
						dummy3 = dialogWifiPass.getText().toString();
						// An empty SSID or password blocks the save only in the secured case.
						if(dialogWifiPass.getText().toString().equals("") || dialogWifiId.getText().toString().equals("")) {
							wifiBool = true;
						} else { wifiBool = false; }
					} else {
						// Open network: the tag has one field fewer and no password. wifiBool is
						// cleared, so a secured try without a password no longer blocks saving.
						wifiBool = false;
						work_tag = "WC#|" + pos + "|"
								+ dialogWifiId.getText().toString() 
								+ "|" + dialogWifiSpnIndex + "*";}
				} else if (listposition == 113) {
					setVal = pos;
					dummy1 = dialogWifiId.getText().toString();
					option = dialogWifiId.getText().toString();
					dummy2 = String.valueOf(dialogWifiSpnIndex);
					if (dialogWifiSpnIndex == 1) {
						dummy3= dialogWifiPass.getText().toString();
						// Same field layout as the WC# tag, with the WH# prefix.
						work_tag = "WH#|" + pos + "|"
								+ dialogWifiId.getText().toString() + "|"
								+ dialogWifiSpnIndex + "|"
								+ dialogWifiPass.getText().toString() + "*";
						if(dialogWifiPass.getText().toString().equals("") || dialogWifiId.getText().toString().equals("")) {
							wifiBool = true;
						} else { wifiBool = false; }
					} else {
						wifiBool = false;
						work_tag = "WH#|" + pos + "|"
								+ dialogWifiId.getText().toString()
								+ "|" + dialogWifiSpnIndex + "*";
					}
				} else if (listposition == 31) {
					option = emailTo.getText().toString();
					dummy2 = emailSubject.getText().toString();
					dummy3 = emailComposeMail.getText().toString();
					work_tag = "M#|" + emailTo.getText().toString()
							+ "|" + emailSubject.getText().toString() + "|"
							+ emailComposeMail.getText().toString() + "*";
				} else if (listposition == 32) {
					option = emailTo.getText().toString();
					// Single quotes are doubled in both the stored column and the tag, so "it's"
					// becomes "it''s".
					dummy2 = emailComposeMail.getText().toString().replace("'", "''");
					work_tag = "S#|" + emailTo.getText().toString() + "|"
							+  emailComposeMail.getText().toString().replace("'", "''") + "*"; 
				} else if (listposition == 33) {
					option = emailTo.getText().toString(); 
					work_tag = "T#|" + emailTo.getText().toString() + "*";
				} else if (listposition == 34) {
					option = emailTo.getText().toString(); 
					work_tag = "CU#|" + emailTo.getText().toString() + "*";
				} else if (listposition == 42) {
					option = urlEdit.getText().toString();
					work_tag = "URL#|" + urlEdit.getText().toString() + "*";
				} else if (listposition == 71) {
					option = emailTo.getText().toString();
					work_tag = "TEXT#|" + emailTo.getText().toString() + "*";
				} else if (listposition == 143) {
					// Slider codes put the level in setVal, option and the tag; for example, code
					// 143 at level 5 gives "RV#|5*".
					setVal = seekint;
					option = seekint + "";
					work_tag = "RV#|" + seekint + "*";
				} else if (listposition == 145) {
					setVal = seekint;
					option = seekint + "";
					work_tag = "NV#|" + seekint + "*";
				} else if (listposition == 146) {
					setVal = seekint;
					option = seekint + "";
					// For code 146 this replaces any MV# tag set by a list tap with the slider
					// level.
					work_tag = "MV#|" + seekint + "*";
				} else if (listposition == 152) {
					setVal = seekint;
					option = seekint + "";
					work_tag = "AV#|" + seekint + "*";
				} else if (listposition == 161) {
					setVal = seekint;
					option = seekint + "";
					work_tag = "BC#|" + seekint + "*";
				} else if (listposition == 151) {
					// Hour and minute are padded to two digits: 7:05 gives sHour "07" and sMin
					// "05", option "07 : 05" and the tag prefix "SA#|0705|".
					int curHour = timePic.getCurrentHour();
					String sHour = curHour + "";
					if (curHour < 10) {
						sHour = "0" + sHour;
					}

					int curMin = timePic.getCurrentMinute();
					String sMin = curMin + "";
					if (curMin < 10) {
						sMin = "0" + sMin;
					}
					option = sHour + " : " + sMin;
					// Spinner row 0 is the "default rington" entry. Its path comes from the DATA
					// column of the default ringtone URI, and if that URI is null, work_tag is
					// left as it was.
					if (spinner.getSelectedItemPosition() == 0) {
						Uri uri = RingtoneManager.getActualDefaultRingtoneUri(
								getApplicationContext(),
								RingtoneManager.TYPE_RINGTONE);
						if (uri != null) {
							Cursor c = getContentResolver().query(uri, null,
									null, null, null);
							c.moveToFirst();
							String title = c.getString(c
									.getColumnIndex(MediaStore.MediaColumns.DATA));
							c.close();
							work_tag = "SA#|" + sHour + sMin + "|" + pos + "|"
									+ title + "|" + option + "*";
						}
					} else {
						// Row p maps to path p - 1 because row 0 is the default entry, which has
						// no path; for example, row 3 reads audioMediaArray index 2.
						work_tag = "SA#|" + sHour + sMin + "|" + pos
								+ "|"
								+ audioMediaArray
								.get(spinner.getSelectedItemPosition() - 1)
								+ "|" + option + "*";
					}
				} 

				try {
					if (work_tag != null) {

						if(!wifiBool) {
							dbAdapter.open();

							// Encoding turns "WC#|2|home|1|abc*" into
							// "WC%23%7C2%7Chome%7C1%7Cabc*", 27 bytes, and that encoded length is
							// what gets stored. option is encoded the same way, so "07 : 05"
							// becomes "07+%3A+05".
							work_tag = URLEncoder.encode(work_tag);
							option = URLEncoder.encode(option);
							dbAdapter.work_tag_tmp("tb_tmp_proc",
									listposition, work_title, setVal, dummy1, dummy2, dummy3, dummy4, work_tag, work_tag.getBytes().length, option);

							Log.e("",listposition+"/"+work_tag.getBytes().length+"/"+work_title);


							dbAdapter.close();

							// finish only schedules the close, so the sliding toggle below still
							// runs.
							finish();

							if (pref.getBoolean("workCheckBox", false)) {
								MainActivity.sliding.toggle();
							}
						}
						else {
							// The dialog stays open so the missing Wi-Fi fields can be filled in.
							Toast.makeText(DialogActivity.this, R.string.Toast_wifiBoolean, Toast.LENGTH_SHORT).show();
						}

					} else {
						// Nothing was chosen, so the dialog closes without writing a row.
						finish();
					}
				} catch (NullPointerException e) {

					e.printStackTrace();
				}
			}
		});

		Button btn2 = (Button) findViewById(R.id.dialogFinsh);
		btn2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		// Positions 0 and 1 switch the password field's visibility, and any other position leaves
		// it as it is.
		dialogWifiSpn
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				dialogWifiSpnIndex = position;
				if (dialogWifiSpnIndex == 0) {
					dialogWifiPass.setVisibility(View.GONE);
				} else if (dialogWifiSpnIndex == 1) {
					dialogWifiPass.setVisibility(View.VISIBLE);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Looks up every view, sets the default radio-list array, lets listpositionIf adjust it, and
	 * only then binds the radio list. That order lets a code replace dialogListArray before the
	 * list adapter reads it.
	 */
	public void viewMethod() {
		dbAdapter = new DBTest(this);

		radioView = (LinearLayout) findViewById(R.id.radioView);
		radioView.setVisibility(View.VISIBLE);
		longView = (LinearLayout) findViewById(R.id.longView);
		dialogWifiView = (LinearLayout) findViewById(R.id.dialogWifiView);
		seekView = (LinearLayout) findViewById(R.id.seckView);
		emailView = (LinearLayout) findViewById(R.id.emailView);
		list = (ListView) findViewById(R.id.radioList);
		// The radio list allows one choice and shares the tap listener with the long list.
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(onItemClickListener1);

		longlist = (ListView) findViewById(R.id.longList);
		dialogWifiId = (EditText) findViewById(R.id.dialogWifiId);
		dialogWifiPass = (EditText) findViewById(R.id.dialogWifiPass);
		emailTo = (EditText) findViewById(R.id.emailTo);
		emailSubject = (EditText) findViewById(R.id.emailSubject);
		emailComposeMail = (EditText) findViewById(R.id.emailCompose);
		urlEdit = (EditText) findViewById(R.id.urlEdit);
		dialogWifiSpn = (Spinner) findViewById(R.id.dialogWifiSpn);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.wifisecurityArray,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dialogWifiSpn.setAdapter(adapter);

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// Moves the slider one unit at a time.
		seekBar.incrementProgressBy(1);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				seekint = progress;
			}
		});

		// Default contents of the radio list; codes 122, 141, 147 and 151 replace this array.
		dialogListArray = getResources().getStringArray(R.array.radioArrayEDT);
		listpositionIf();

		list.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_list_item_single_choice, dialogListArray));
	}

	/**
	 * Shows the sub-view for listposition and fills it. Codes not handled here leave only the
	 * radio list visible with the default array.
	 */
	public void listpositionIf() {

		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);

		if (listposition == 112) { // WIFI 
			dialogWifiView.setVisibility(View.VISIBLE);
			// On the first call from viewMethod, dialogWifiSpnIndex is still 0, so this line has
			// an effect only on later calls.
			if (dialogWifiSpnIndex == 1) {
				dialogWifiPass.setVisibility(View.VISIBLE);
			}
			dialogWifiId.setHint(R.string.Hint_wifiID);
			dialogWifiPass.setHint(R.string.Hint_wifiPa);
		} else if (listposition == 113) { // WIFI
			dialogWifiView.setVisibility(View.VISIBLE);
			if (dialogWifiSpnIndex == 1) {
				dialogWifiPass.setVisibility(View.VISIBLE);
			}
			dialogWifiId.setHint(R.string.Hint_wifiID);
			dialogWifiPass.setHint(R.string.Hint_wifiPa);
		} else if (listposition == 122) { // BLUETOOTH
			dialogListArray = getResources().getStringArray(
					R.array.blueArray);
		} else if (listposition == 141) {
			dialogListArray = getResources().getStringArray(
					R.array.radioArrayNSV);
		} else if (listposition == 142) { // 142 = RingTone 선택
			radioView.setVisibility(View.GONE);
			longView.setVisibility(View.VISIBLE);

			// Files are listed only when the system directory holds at least one match. The sdcard
			// directory is listed first and then the system one, and names and paths are appended
			// together, so a row index is also a path index.
			String ph = "/system/media/audio/ringtones/";
			String ph2 = "/mnt/sdcard/media/audio/ringtones/";

			File music = new File(ph);
			File music2 = new File(ph2);

			ArrayList<String> arraylist = new ArrayList<String>();

			if (music.listFiles(new Mp3Filter2()).length > 0) {
				File[] list2;
				if (music2.isDirectory()) {
					list2 = music2.listFiles(new Mp3Filter2());
					for (File file2 : list2) {
						arraylist.add(file2.getName());
						audioMediaArray.add(file2.getAbsolutePath());
					}
				}

				File[] list = music.listFiles(new Mp3Filter2());
				for (File file : list) {
					arraylist.add(file.getName());
					audioMediaArray.add(file.getAbsolutePath());
				}
			}

			longlist.setAdapter(new ArrayAdapter(this,
					android.R.layout.simple_list_item_single_choice, arraylist));
			longlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			longlist.setOnItemClickListener(onItemClickListener1);

		} else if (listposition == 143) { // RINGTONE VOLUME
			// The slider range is 0 to the stream's maximum volume, and it starts at the current
			// volume.
			int nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			int nCurrentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			seekBar.setMax(nMax);
			seekBar.setProgress(nCurrentVolumn);
			radioView.setVisibility(View.GONE);
			seekView.setVisibility(View.VISIBLE);
		} else if (listposition == 144) { // NOTIFICATION SET
			radioView.setVisibility(View.GONE);
			longView.setVisibility(View.VISIBLE);

			String ph = "/system/media/audio/notifications/";
			String ph2 = "/mnt/sdcard/media/audio/notifications/";

			File music = new File(ph);
			File music2 = new File(ph2);

			ArrayList<String> arraylist = new ArrayList<String>();

			if (music.listFiles(new Mp3Filter2()).length > 0) {
				File[] list2;
				if (music2.isDirectory()) {
					list2 = music2.listFiles(new Mp3Filter2());
					for (File file2 : list2) {
						arraylist.add(file2.getName());
						audioMediaArray.add(file2.getAbsolutePath());
					}
				}

				File[] list = music.listFiles(new Mp3Filter2());
				for (File file : list) {
					arraylist.add(file.getName());
					audioMediaArray.add(file.getAbsolutePath());
				}
			}

			longlist.setAdapter(new ArrayAdapter(this,
					android.R.layout.simple_list_item_single_choice, arraylist));
			longlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			longlist.setOnItemClickListener(onItemClickListener1);

		} else if (listposition == 145) { // NOTIFI VOLUME
			nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
			nCurrentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			seekBar.setMax(nMax);
			seekBar.setProgress(nCurrentVolumn);
			radioView.setVisibility(View.GONE);
			seekView.setVisibility(View.VISIBLE);
		} else if (listposition == 146) { // MEDIA VOLUME
			nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			nCurrentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			seekBar.setMax(nMax);
			seekBar.setProgress(nCurrentVolumn);
			radioView.setVisibility(View.GONE);
			seekView.setVisibility(View.VISIBLE);
		} else if (listposition == 147) { // POWERSAVIMG TIME
			dialogListArray = getResources().getStringArray(
					R.array.radioArrayPS);
		} else if (listposition == 151) { // ALRAM TIME SETTING
			// The radio list stays visible with this array, and a tap in it sets pos, which
			// becomes the SA# tag's second field.
			dialogListArray = getResources().getStringArray(R.array.AlramItem);
			timePic = (TimePicker) findViewById(R.id.timePicker1);
			timePic.setVisibility(View.VISIBLE);
			spinner = (Spinner) findViewById(R.id.spinner1);
			spinner.setVisibility(View.VISIBLE);

			String ph = "/system/media/audio/ringtones/";
			String ph2 = "/mnt/sdcard/media/audio/ringtones/";

			File music = new File(ph);
			File music2 = new File(ph2);

			ArrayList<String> arraylist = new ArrayList<String>();

			// The default entry sits at index 0 and has no path in audioMediaArray, which causes
			// the off-by-one mapping in the OK handler.
			arraylist.add("default rington");

			if (music.listFiles(new Mp3Filter2()).length > 0) {
				File[] list2;
				if (music2.isDirectory()) {
					list2 = music2.listFiles(new Mp3Filter2());
					for (File file2 : list2) {
						arraylist.add(file2.getName());
						audioMediaArray.add(file2.getAbsolutePath());
					}
				}

				File[] list = music.listFiles(new Mp3Filter2());
				for (File file : list) {
					arraylist.add(file.getName());
					audioMediaArray.add(file.getAbsolutePath());
				}
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, arraylist);
			spinner.setAdapter(adapter);

		} else if (listposition == 152) { // ALRAM VOLUME
			nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			nCurrentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			seekBar.setMax(nMax);
			seekBar.setProgress(nCurrentVolumn);
			radioView.setVisibility(View.GONE);
			seekView.setVisibility(View.VISIBLE);
		} else if (listposition == 161) { // BRIGHTNESS
			radioView.setVisibility(View.GONE);
			seekView.setVisibility(View.VISIBLE);
			// Brightness uses the range 0–255. If the setting cannot be read, the progress keeps
			// its previous value.
			seekBar.setMax(255);
			int curBright = 0;
			try {
				curBright = android.provider.Settings.System.getInt(
						getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS);

				seekBar.setProgress(curBright);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			seekBar.incrementProgressBy(1);
		} else if (listposition == 21){
			radioView.setVisibility(View.GONE);
			longView.setVisibility(View.VISIBLE);
			arrayApp = new ArrayList<String>();
			arrayPkg = new ArrayList<String>();
			PackageManager manager = getPackageManager();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
			Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));
			int iend = apps.size();
			for (int i = 0; i < iend; i++) {
				ResolveInfo ri = apps.get(i);
				pkgName = ri.activityInfo.applicationInfo.packageName;
				String label = (String) ri.loadLabel(manager);
				ri.activityInfo.loadIcon(manager);
				// only apps that are not part of the system image
				if((ri.activityInfo.applicationInfo.flags &ApplicationInfo.FLAG_SYSTEM)==0){
					arrayApp.add(label);
					arrayPkg.add(pkgName);
				}
			}
			longlist.setAdapter(new ArrayAdapter(this,
					android.R.layout.simple_list_item_single_choice, arrayApp));
			longlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			longlist.setOnItemClickListener(onItemClickListener1);
		} else if (listposition == 31) {
			radioView.setVisibility(View.GONE);
			emailView.setVisibility(View.VISIBLE);
		} else if (listposition == 32) {
			radioView.setVisibility(View.GONE);
			emailView.setVisibility(View.VISIBLE);

			emailSubject.setVisibility(View.GONE);

			emailTo.setHint(R.string.Hint_PhoneNumber);
			emailComposeMail.setHint(R.string.Hint_Message);

		} else if (listposition == 33) {
			radioView.setVisibility(View.GONE);
			emailView.setVisibility(View.VISIBLE);

			emailSubject.setVisibility(View.GONE);
			emailComposeMail.setVisibility(View.GONE);

			emailTo.setHint(R.string.Hint_PhoneNumber);
		} else if (listposition == 34) { 
			radioView.setVisibility(View.GONE);
			emailView.setVisibility(View.VISIBLE);

			emailSubject.setVisibility(View.GONE);
			emailComposeMail.setVisibility(View.GONE);
			emailTo.setHint(R.string.Hint_CustomURI);
		} else if (listposition == 41) {
			radioView.setVisibility(View.GONE);
			longView.setVisibility(View.VISIBLE);

			ArrayList<String> arraylist = new ArrayList<String>();

			// Each column value of each bookmark row becomes its own list entry, so a row with n
			// columns adds n entries. A tap stores the text of the tapped entry.
			Cursor cur = Browser.getAllBookmarks(getContentResolver());
			if (cur.moveToFirst()) {
				do {

					for (String name : cur.getColumnNames()) {
						int columnIndex = cur.getColumnIndex(name);
						arraylist.add(cur.getString(columnIndex));
					}
				} while (cur.moveToNext());
			}
			cur.close();

			longlist.setAdapter(new ArrayAdapter(this,
					android.R.layout.simple_list_item_single_choice, arraylist));
			longlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			longlist.setOnItemClickListener(onItemClickListener1);
		} else if (listposition == 42) {
			RelativeLayout urlView = (RelativeLayout)findViewById(R.id.urlView);

			radioView.setVisibility(View.GONE);
			urlView.setVisibility(View.VISIBLE);

			urlEdit.setText("http://www.");

		} else if (listposition == 51) {
			// No sub-view is shown here; the picker is started with request code 0 and its result
			// is handled in onActivityResult.
			Intent intent5 = new Intent(Intent.ACTION_PICK);
			intent5.setType("image/*");  
			intent5.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent5, 0);
		} else if (listposition == 52) {
			radioView.setVisibility(View.GONE);
			longView.setVisibility(View.VISIBLE);

			// Limits the query to rows that MediaStore marks as music.
			String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
			String[] projection = { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.ALBUM_ID };

			cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					projection, selection, null, null);
			// The cursor is walked once to fill DATA (index 3) and TITLE (index 2) in parallel.
			// The adapter then reuses the same cursor, so list row n matches element n of both
			// arrays.
			while (cursor.moveToNext()) {
				audioMediaArray.add(cursor.getString(3));
				audioMediaArray2.add(cursor.getString(2));
			}
			audioMedia = new String[] { MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DATA, };

			adapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_list_item_single_choice, cursor,
					audioMedia, new int[] { android.R.id.text1,
							android.R.id.text2 });

			longlist.setAdapter(adapter);
			longlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			longlist.setOnItemClickListener(onItemClickListener1);

		} else if (listposition == 53) {
			radioView.setVisibility(View.GONE);
			longView.setVisibility(View.VISIBLE);
			final String[] projection = {
					MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA	};
			// In this projection TITLE is index 1 and DATA is index 2; the loop below depends on
			// that order.
			cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,projection, null, null, null);

			while (cursor.moveToNext()) {
				audioMediaArray.add(cursor.getString(2));
				audioMediaArray2.add(cursor.getString(1));
			}
			audioMedia = new String[] { MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA };

			adapter = new SimpleCursorAdapter(
					this, 
					android.R.layout.simple_list_item_single_choice, 
					cursor, 
					audioMedia, 
					new int[] {
							android.R.id.text1,
							android.R.id.text2} );

			longlist.setAdapter(adapter);
			longlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			longlist.setOnItemClickListener(onItemClickListener1);
		} else if (listposition == 54) {
			radioView.setVisibility(View.GONE);
			longView.setVisibility(View.VISIBLE);

			List<String> item = new ArrayList<String>();
			// path is reset before the scan because obtainAllImageInDirectory appends to it.
			path = new ArrayList<String>();

			File f = new File("/sdcard/");
			// Walks everything under /sdcard/ recursively before the list is shown.
			obtainAllImageInDirectory(f, item);

			longlist.setAdapter(new ArrayAdapter(this,
					android.R.layout.simple_list_item_single_choice, item));

			longlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			longlist.setOnItemClickListener(onItemClickListener1);

		} else if (listposition == 71) { 
			radioView.setVisibility(View.GONE);
			emailView.setVisibility(View.VISIBLE);

			emailSubject.setVisibility(View.GONE);
			emailComposeMail.setVisibility(View.GONE);
			emailTo.setHint(R.string.Hint_Message);
		} else if (listposition == 999 || listposition == 888 || listposition == 777) {
			radioView.setVisibility(View.GONE);
			emailView.setVisibility(View.VISIBLE);

			emailSubject.setVisibility(View.GONE);
			emailComposeMail.setVisibility(View.GONE);
			emailTo.setHint(R.string.Hint_mytag);
		}
	}

	/**
	 * Walks fl recursively and adds each file whose name contains one of the extension strings
	 * anywhere in it. A name that matches two entries is added twice; for example, "a.txt.pdf"
	 * matches both ".pdf" and ".txt". Null arguments throw IllegalArgumentException, and a missing
	 * root or a plain file adds nothing. An exception while listing one directory skips that
	 * directory's remaining entries, but anything gathered from subdirectories already visited is
	 * kept.
	 */
	public void obtainAllImageInDirectory(File fl, List<String> item2) {
		String[] extension = new String[] {".pdf", "ppt", ".txt"};//can input more types

		if (fl == null || item2 == null) { 
			throw new IllegalArgumentException();
		}
		if (fl.isDirectory() && fl.exists()) { 
			try {
				File[] files = fl.listFiles();
				for (File file : files) { 
					if (file.isDirectory()) { 
						obtainAllImageInDirectory(file, item2);
					} else {
						for(int i = 0; i< extension.length; i++){
							if (file.getName().contains(extension[i])) { 

								DebugLog.e(file.getName());
								item2.add(file.getName());
								path.add(file.getPath());

							}
						}

					}
				}
			} catch (Exception ex) { 

				ex.printStackTrace();
			}
		}
	}

	/**
	 * Shared by the radio list and the long list. Radio-list codes store the row number, and
	 * long-list codes look up the tapped row in the matching parallel array; codes not listed only
	 * update pos.
	 */
	private AdapterView.OnItemClickListener onItemClickListener1 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, 
				View view, int position, long id) {

			pos = position;
			switch (listposition) {
			case 21:
				option = arrayApp.get(position);
				work_tag = "APP#|" + arrayPkg.get(position)+ "*";
				break;
			case 41:
				// Stores the tapped bookmark text, which can be any column value from the bookmark
				// rows.
				option = longlist.getItemAtPosition(position).toString();
				work_tag = "BOOK#|" + longlist.getItemAtPosition(position).toString() + "*";
				break;
			case 52:
				option = audioMediaArray2.get(position);
				work_tag = "MC#|" + audioMediaArray.get(position) + "*";
				break;
			case 53:
				option = audioMediaArray2.get(position);
				work_tag = "VD#|" + audioMediaArray.get(position) + "*";
				break;
			case 54:
				option = longlist.getItemAtPosition(position).toString();
				work_tag = "FILE#|" + path.get(position) + "*";
				break;
			// Radio-list codes encode the row index; for example, code 141 with row 2 tapped gives
			// "RT#|2*".
			case 61:
				option = list.getItemAtPosition(position).toString();
				work_tag = "TB#|" + position + "*";
				break;
			case 111:
				option = list.getItemAtPosition(position).toString();
				work_tag = "W#|" + position + "*";
				break;
			case 121:
				option = list.getItemAtPosition(position).toString();
				work_tag = "B#|" + position + "*";
				break;
			case 122:
				option = list.getItemAtPosition(position).toString();
				work_tag = "BD#|" + position + "*";
				break;
			case 131:
				option = list.getItemAtPosition(position).toString();
				work_tag = "A#|" + position + "*";
				break;
			case 141:
				option = list.getItemAtPosition(position).toString();
				work_tag = "RT#|" + position + "*";
				break;
			case 142:
				// The row index reads the file path from audioMediaArray, filled in the same order
				// as the displayed names.
				option = longlist.getItemAtPosition(position).toString();
				work_tag = "RS#|" + audioMediaArray.get(position) + "*";
				break;
			case 144:
				option = longlist.getItemAtPosition(position).toString();
				work_tag = "NT#|" + audioMediaArray.get(position) + "*";
				break;
			case 146:
				option = list.getItemAtPosition(position).toString();
				work_tag = "MV#|" + position + "*";
				break;
			case 147:
				option = list.getItemAtPosition(position).toString();
				work_tag = "MP#|" + position + "*";
				break;
			case 162:
				option = list.getItemAtPosition(position).toString();
				work_tag = "AR#|" + position + "*";

				break;
			}
		}
	};

	// 테마적용
	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid,
			boolean first) {
		super.onApplyThemeResource(theme, resid, first);
		// Dialog animation and panel styling are applied on top of the base theme after it is set.
		theme.applyStyle(android.R.style.Animation_Dialog, true);
		theme.applyStyle(android.R.style.Theme_Panel, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Cursor c = getContentResolver().query(data.getData(), null,null,null,null);
			c.moveToNext(); 
			pathPoto51 = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
			namePoto51 = c.getString(c.getColumnIndex(MediaStore.MediaColumns.TITLE));
			c.close();

			String dummy2 = "";
			String dummy3 = "";
			String dummy4 = "";

			int setVal = 0;
			switch (listposition) {
			case 51:
				work_tag = "P#|" + pathPoto51 + "*";
				option = namePoto51;
				try {

					if (work_tag != null) {

						dbAdapter.open();

						dbAdapter.work_tag_tmp("tb_tmp_proc",
								listposition, work_title, setVal, work_tag, dummy2, dummy3, dummy4, work_tag, work_tag.getBytes().length, option);

						Log.e("",listposition+"/"+work_tag+"/"+work_title);


						dbAdapter.close();

						// finish does not end this method, so the preference check and toggle
						// below still run.
						finish();

						if (pref.getBoolean("workCheckBox", false)) {
							MainActivity.sliding.toggle();
						}
						finish();
					} else {
						finish();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
			}
		} catch (Exception e) {
			finish();
		}
	}
}
