/*
 * Drives an NFC tag tool that works in one of four modes (Read, Clone, Lock or Reset), chosen by
 * string extras on the launching intent. onCreate adapts the screen to the mode, and
 * onResume/onPause route every discovered tag to this activity through foreground dispatch. Each
 * tap arrives in onNewIntent: in Read mode read() rebuilds the screen with tag details, and the
 * other modes hand the tag to background tasks. Clone takes two taps, with the isClone flag and
 * the ndefRecord array carrying the copied records from the first tag to the second. AsyncWriter
 * writes a message, can chain into AsyncLockHandler to make the tag read-only, and both tasks
 * close the activity two seconds after finishing.
 */
package com.ralrovik.tag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Charsets;
import com.ralrovik.tag.log.DebugLog;
import com.ralrovik.tag.nfc.Common;
import com.ralrovik.tag.nfc.NdefMessageParser;
import com.ralrovik.tag.nfc.ParsedNdefRecord;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("unused")
public class RowActivity extends Activity {

	/**
	 * Holds null when the device has no NFC adapter, so every use below checks it first.
	 */
	private NfcAdapter nfc;
	/**
	 * PendingIntent that foreground dispatch fires for each discovered tag; it targets this same
	 * activity so the tag comes back through onNewIntent.
	 */
	PendingIntent pIntent;
	Intent gIntent;
	LinearLayout layout;
	CheckBox check;

	TextView text1;
	TextView text2;
	TextView text3;
	DebugLog log = new DebugLog();

	// Parcelable
	private Parcelable[] ndefBytes = null;
	/**
	 * Last tag delivered to onNewIntent; read() and the write and lock tasks all work on this
	 * instance.
	 */
	private Tag tag = null;
	/**
	 * Each of the four mode fields holds its own word (for example "Lock") when that mode was
	 * requested and null otherwise.
	 */
	String intentLock;
	String intentClone;
	String intentRest;
	String uriPayload;
	String intentRead;
	/**
	 * Set when the tapped tag holds no NDEF messages. read() then shows a notice instead of the
	 * records.
	 */
	Boolean UNKNOWN = false;
	// Clone
	Parcelable[] ndefArray = null;
	/**
	 * Message handed to AsyncWriter, built either from the cloned records or from the single empty
	 * reset record.
	 */
	NdefMessage ndefMessage = null;
	NdefMessage[] ndefMessages;
	/**
	 * Copy buffer for Clone mode, filled on the first tap and written to the tag of the second
	 * tap.
	 */
	NdefRecord[] ndefRecord;
	/**
	 * Records of the first NDEF message most recently read, shared by the clone path and read().
	 */
	NdefRecord[] ndefRecords;
	NdefRecord ndefRecord1;

	// Test for Clone
	boolean isClone = true;
	// Test for NdefRecords
	boolean isNdefRecords = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nfc = NfcAdapter.getDefaultAdapter(this);

		// Only the extra that matches the requested mode is expected to be set; the others come
		// back null.
		gIntent = getIntent();
		intentRead = gIntent.getStringExtra("Read");
		intentClone = gIntent.getStringExtra("Clone");
		intentLock = gIntent.getStringExtra("Lock");
		intentRest = gIntent.getStringExtra("Reset");

		// SINGLE_TOP with CLEAR_TOP makes a tag tap reuse this running instance, so onNewIntent
		// sees it instead of a fresh onCreate.
		pIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
		setContentView(R.layout.row);

		// After a second, ask to open the settings if NFC is turned off
		new CountDownTimer(1000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {

				// Runs one second after onCreate; does nothing when the device has no adapter or
				// NFC is already on.
				if (nfc != null && !nfc.isEnabled()) {
					AlertDialog.Builder alt_bld = new AlertDialog.Builder(
							RowActivity.this);
					// The dialog cannot be dismissed by back or outside taps, so the user must
					// pick Yes (open wireless settings) or No (close this screen).
					alt_bld.setMessage(R.string.Toast_nfcsetting)
							.setCancelable(false)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Action for 'Yes' Button
											RowActivity.this.startActivity(new Intent(
													Settings.ACTION_WIRELESS_SETTINGS));
										}
									})
							.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Action for 'No' Button
											dialog.cancel();
											// Without NFC this screen cannot do anything, so
											// declining the settings closes it.
											RowActivity.this.finish();
										}
									});
					AlertDialog alert = alt_bld.create();
					alert.setTitle("Notification");
					alert.show();
				}

			}

		}.start();

		// These views are also used later: the clone path shows the checkbox after the first tap,
		// and AsyncWriter reads its checked state.
		check = (CheckBox) findViewById(R.id.checkBox1);
		text1 = (TextView) findViewById(R.id.textView1);
		text2 = (TextView) findViewById(R.id.textView2);
		text3 = (TextView) findViewById(R.id.textView3);
		Button nfcBtn = (Button) findViewById(R.id.button1);
		nfcBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));

			}
		});

		Button infoBtn = (Button) findViewById(R.id.button2);
		infoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(RowActivity.this, InfoActivity.class);
				RowActivity.this.startActivity(intent);

			}
		});

		// When an extra is absent, calling equals on the null string throws and the empty catch
		// skips that block, so only the requested mode's block changes the screen.
		try {
			if (intentRead.equals("Read")) {
				check.setVisibility(View.INVISIBLE);
				text2.setVisibility(View.INVISIBLE);
				text3.setVisibility(View.INVISIBLE);
				text1.setText(R.string.rowRead);
			}
		} catch (Exception e) {
		}

		try {
			if (intentClone.equals("Clone")) {
				check.setVisibility(View.INVISIBLE);
				text2.setVisibility(View.INVISIBLE);
				text3.setVisibility(View.INVISIBLE);
				text1.setText(R.string.rowRead);
			}
		} catch (Exception e) {
		}

		// Lock mode keeps text2 and text3 visible to show its two lock messages.
		try {
			if (intentLock.equals("Lock")) {
				check.setVisibility(View.INVISIBLE);
				text2.setText(R.string.rowLock);
				text1.setText(R.string.rowRead);
				text3.setText(R.string.rowLock_1);
			}
		} catch (Exception e) {
		}

		// Reset mode keeps only text1 and text2 visible.
		try {
			if (intentRest.equals("Reset")) {
				check.setVisibility(View.INVISIBLE);
				text3.setVisibility(View.INVISIBLE);
				text2.setText(R.string.rowRest);
				text1.setText(R.string.rowRead);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		// Foreground dispatch only delivers ACTION_TAG_DISCOVERED, so this branch handles every
		// tap while the activity is in front. Each mode block below sits in its own try, where a
		// null mode extra throws and skips the block.
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			DebugLog.d("NDEF Scanned! I'm in onNewIntent()");

			// EXTRA_NDEF_MESSAGES is null when the tag carries no NDEF data.
			ndefBytes = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			try {// This criterion check if App is READ

				// From Intent.
				if (gIntent.getStringExtra("Read").equals("Read")) {
					DebugLog.d("Read");
					Toast.makeText(this, R.string.Toast_readSucc,
							Toast.LENGTH_SHORT).show();
					// read() turns a null ndefArray into its "no valid NDEF" notice.
					ndefArray = intent
							.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
					read();
				}

			} catch (Exception e) {
			}

			try {// This criterion check if App is CLONE
				// Clone works in two taps: while isClone is true this tap is the source tag, and
				// once it is false the tap is the target tag.
				if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())&&gIntent.getStringExtra("Clone").equals("Clone")) {
					
						ndefArray = intent
								.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
						if (ndefArray != null) {
							// The parcelables are cast one by one because the extra comes back as
							// a Parcelable array, not an NdefMessage array.
							ndefMessages = new NdefMessage[ndefArray.length];
							for (int i = 0; i < ndefArray.length; i++) {
								ndefMessages[i] = (NdefMessage) ndefArray[i];
							}
						}
						try {
							// Only the first message is cloned; any further messages on the source
							// tag are ignored. This throws when the tag had no messages, which
							// leads to the notice below.
							ndefRecords = ndefMessages[0].getRecords();
						} catch (Exception e) {
							Toast.makeText(this, R.string.Toast_noValue,
									Toast.LENGTH_SHORT).show();

							// Closes the activity two seconds after the "no value" toast so the
							// user can read it.
							new CountDownTimer(2000, 1000) {
								public void onTick(long millisUntilFinished) {
								}
								public void onFinish() {
									finish();

								}
							}.start();
							isNdefRecords = false;

						}

						// method to clone NDEF
						if (isClone) {
							// The copy array is sized from the source records, for example three
							// source records give three copies.
							ndefRecord = new NdefRecord[ndefRecords.length];
							if (isNdefRecords) {
								Toast.makeText(this, R.string.Toast_readSucc,
										Toast.LENGTH_SHORT).show();
							}

							for (int i = 0; i < ndefRecords.length; i++) {
								// The payload is decoded as UTF-8 only for the debug log; the copy
								// below keeps the raw bytes.
								String di2 = new String(
										ndefRecords[i].getPayload(),
										Charsets.UTF_8);
								DebugLog.e(di2);
								// Each copy keeps TNF, type and payload but gets an empty ID.
								ndefRecord[i] = new NdefRecord(
										ndefRecords[i].getTnf(),
										ndefRecords[i].getType(), new byte[0],
										ndefRecords[i].getPayload());
							}
							// Flipping the flag makes the next tap take the write branch; the
							// checkbox shown here lets the user ask for a lock after the copy.
							isClone = false;
							check.setText(R.string.rowLock);
							check.setVisibility(View.VISIBLE);
							text1.setText(R.string.rowCloneTxt);
						} else {

							// Second tap: tag now refers to the target tag.
							if (tag == null) {

								Toast.makeText(this, R.string.Toast_notRead,
										Toast.LENGTH_SHORT).show();

							} else {

								if (ndefRecord != null) {
									// All copied records from the first tap go into one message.
									ndefMessage = new NdefMessage(ndefRecord);
								} else {
									ndefMessage = null;
								}
							}
							if (ndefMessage == null) {
								Toast.makeText(this,
										R.string.Toast_notAvailable,
										Toast.LENGTH_SHORT).show();
								// No Clone if NDEF record is Empty.
								
							} else {
								// The write task starts the lock once the tag is written (see
								// onPostExecute), so a failed write leaves the tag unlocked.
								 new AsyncWriter(this,ndefMessage,tag).execute();

							}

							Toast.makeText(this, R.string.Toast_copySucc,
									Toast.LENGTH_SHORT).show();
						}

				} 
			} catch (Exception e) {
			}

			try {// This criterion check if App is Lock
				// Lock mode makes the tapped tag read-only in the background.
				if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())&&gIntent.getStringExtra("Lock").equals("Lock")) {
					
						new AsyncLockHandler(tag).execute();
				} 
			} catch (Exception e) {
			}

			try {// This criterion check if App is Reset
				if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())&& gIntent.getStringExtra("Reset").equals("Reset")) {
					
						// The reset message is one TNF_EMPTY record whose type, ID and payload are
						// all zero-length, replacing whatever the tag held.
						byte[] empty = new byte[0];
						ndefRecord1 = new NdefRecord(NdefRecord.TNF_EMPTY,
								empty, empty, empty);
						if (tag == null) {

							Toast.makeText(this, R.string.Toast_notRead,
									Toast.LENGTH_SHORT).show();

						} else {

							if (ndefRecord1 != null) {
								ndefMessage = new NdefMessage(
										new NdefRecord[] { ndefRecord1 });
							} else {
								ndefMessage = null;
							}
							if (ndefMessage == null) {
								Toast.makeText(this,
										R.string.Toast_notAvailable,
										Toast.LENGTH_SHORT).show();
								
							} else {
								 // AsyncWriter shows the reset-success toast when it finishes
								 // without a warning.
								 new AsyncWriter(this,ndefMessage,tag).execute();
								

							}

						}
				} 
			} catch (Exception e) {
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Foreground dispatch is registered for ACTION_TAG_DISCOVERED only, with no tech lists, so
		// every tag type is sent to this activity while it is in front.
		IntentFilter ndef = new IntentFilter(
				NfcAdapter.ACTION_TAG_DISCOVERED);

		IntentFilter[] filters = new IntentFilter[] { ndef, };

		if (nfc != null)
			nfc.enableForegroundDispatch(this, pIntent, filters, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Android requires dispatch to be turned off before the activity leaves the foreground, so
		// this must stay paired with onResume.
		if (nfc != null)
			nfc.disableForegroundDispatch(this);
	}

	/**
	 * Does something only in Read mode, where it replaces the screen with a scrolling list of
	 * labelled sections about the current tag: tag type, memory size, NFC Forum compatibility,
	 * NDEF size, NDEF contents, technologies and protocol values. When no tag is set, the list
	 * holds only "No Tag detected...".
	 */
	public void read() {
		if (gIntent.getStringExtra("Read").equals("Read")) {
			// Rebuilds pIntent with the same target and flags as onCreate.
			Intent itnt = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pIntent = PendingIntent.getActivity(this, 0, itnt, 0);

			ScrollView scrollView = new ScrollView(this);
			layout = new LinearLayout(this);

			layout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.VERTICAL);

			// Headers are gray bars with cyan bold text, and each is followed by a value view; tt9
			// ("Memory Size") is created here but added after the type text in each branch.
			if (tag != null) {

				TextView tt5 = new TextView(this);
				tt5.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				tt5.setBackgroundColor(Color.GRAY);
				tt5.setTextColor(Color.CYAN);
				tt5.setPadding(4, 4, 4, 4);
				tt5.setHeight(40);
				tt5.setText("Tag Type");
				layout.addView(tt5);

				TextView tt9 = new TextView(this);
				tt9.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				tt9.setBackgroundColor(Color.GRAY);
				tt9.setTextColor(Color.CYAN);
				tt9.setPadding(4, 4, 4, 4);
				tt9.setHeight(40);
				tt9.setText("Memory Size");

				TextView tt6 = new TextView(this);
				tt6.setPadding(4, 4, 4, 4);
				tt6.setLines(5);

				TextView tt7 = new TextView(this);
				tt7.setPadding(4, 4, 4, 4);
				tt7.setLines(3);

				// MIFARE Classic is checked first, then Ultralight, then the generic NFC
				// technologies; only the first match fills the type and size views.
				if (MifareClassic.get(tag) != null) {
					DebugLog.i("MifareClassic");
					// MifareClassic
					switch (MifareClassic.get(tag).getType()) {
					case MifareClassic.TYPE_UNKNOWN:
						tt7.setText("Unknown(Mifare Classic compatible)");
						break;
					case MifareClassic.TYPE_CLASSIC:
						tt7.setText("Mifare Classic");
						break;
					case MifareClassic.TYPE_PLUS:
						tt7.setText("Mifare Plus");
						break;
					case MifareClassic.TYPE_PRO:
						tt7.setText("Mifare Pro");
						break;
					default:
						break;
					}
					layout.addView(tt7);
					layout.addView(tt9);
					// getSize returns bytes, so the text repeats that number; a size outside the
					// four cases leaves tt6 empty.
					switch (MifareClassic.get(tag).getSize()) {
					case MifareClassic.SIZE_1K:
						tt6.setText("Tag Size: "
								+ MifareClassic.get(tag).getSize()
								+ " bytes\n>16 sectors with 4 blocks per sector"
								+ "\n>16 bytes per block");
						break;
					case MifareClassic.SIZE_2K:
						tt6.setText("Tag Size: "
								+ MifareClassic.get(tag).getSize()
								+ " bytes\n>32 sectors with 4 blocks per sector"
								+ "\n>16 bytes per block");
						break;
					case MifareClassic.SIZE_4K:
						tt6.setText("Tag Size: "
								+ MifareClassic.get(tag).getSize()
								+ " bytes\n>32 sectors with 4 blocks per sector"
								+ "\n>8 sectors with 4 blocks per sector"
								+ "\n>16 bytes per block");
						break;
					case MifareClassic.SIZE_MINI:
						tt6.setText("Tag Size: "
								+ MifareClassic.get(tag).getSize()
								+ " bytes\n>5 sectors with 4 blocks per sector"
								+ "\n>16 bytes per block");
						break;
					default:
						break;
					}
					layout.addView(tt6);

				} else if (MifareUltralight.get(tag) != null) {
					// MifareUltralight
					DebugLog.i("MifareUltralight");
					// Both known Ultralight types get fixed size text; TYPE_UNKNOWN sets a type
					// name but leaves the size view blank.
					switch (MifareUltralight.get(tag).getType()) {
					case MifareUltralight.TYPE_UNKNOWN:
						tt7.setText("Unknown(Mifare Ultralight Compatible)");
						break;
					case MifareUltralight.TYPE_ULTRALIGHT:
						tt7.setText("Mifare Ultralight");

						tt6.setText("Tag Size: 192 bytes\n"
								+ ">48 pages with 4 bytes per page");

						break;
					case MifareUltralight.TYPE_ULTRALIGHT_C:

						tt7.setText("Mifare Ultralight C");
						tt6.setText("Tag Size: 192 bytes\n"
								+ ">48 pages with 4 bytes per page");

						break;
					default:
						break;
					}
					layout.addView(tt7);
					layout.addView(tt9);
					layout.addView(tt6);
				} else {
					DebugLog.i("Nfc");
					// The generic branch shows only the first technology found in the order A, B,
					// F, V, IsoDep and adds no size text under the Memory Size header.
					if (NfcA.get(tag) != null) {
						tt7.setText("NfcA");
					} else if (NfcB.get(tag) != null) {
						tt7.setText("NfcB");
					} else if (NfcF.get(tag) != null) {
						tt7.setText("NfcF");
					} else if (NfcV.get(tag) != null) {
						tt7.setText("NfcV");
					} else if (IsoDep.get(tag) != null) {
						tt7.setText("IsoDep");
					}

					layout.addView(tt7);
					layout.addView(tt9);
				}

				TextView tt = new TextView(this);
				tt.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				tt.setBackgroundColor(Color.GRAY);
				tt.setTextColor(Color.CYAN);
				tt.setPadding(4, 4, 4, 4);
				tt.setHeight(40);
				tt.setText("NFC Forum Compatibility");
				layout.addView(tt);

				// This section shows only when the tag exposes Ndef; any of the four strings can
				// stay empty, which leaves a blank line in the text.
				if (Ndef.get(tag) != null) {
					DebugLog.i("Ndef");
					String nfcType = "";
					String nfcSize = "";
					String nfcWrite = "";
					String nfcPWrite = "";
					Ndef ndef = Ndef.get(tag);

					// The Ndef type string is matched by substring, and a type that matches none
					// leaves nfcType empty.
					if (ndef.getType().contains("mifare")) {
						nfcType = "NDEF on Mifare Classic";
					} else if (ndef.getType().contains("type1")) {
						nfcType = "NFC Forum Tag Type 1";
					} else if (ndef.getType().contains("type2")) {
						nfcType = "NFC Forum Tag Type 2";
					} else if (ndef.getType().contains("type3")) {
						nfcType = "NFC Forum Tag Type 3";
					} else if (ndef.getType().contains("type4")) {
						nfcType = "NFC Forum Tag Type 4";
					}

					// getMaxSize gives the NDEF capacity in bytes.
					nfcSize = "" + ndef.getMaxSize();

					if (ndef.canMakeReadOnly()) {
						nfcPWrite = "Can make read-only";
					}

					if (ndef.isWritable()) {
						nfcWrite = "Writable";
					}

					TextView tt1 = new TextView(this);
					tt1.setPadding(4, 4, 4, 4);
					tt1.setLines(5);
					tt1.setText(nfcType + "\nMaximum NDEF Size: " + nfcSize
							+ " bytes\n" + nfcPWrite + "\n" + nfcWrite);
					layout.addView(tt1);
				}

				if (NdefFormatable.get(tag) != null) {
					DebugLog.i("NdefFormatable");
					TextView tt1 = new TextView(this);
					tt1.setPadding(4, 4, 4, 4);
					tt1.setText("NDEF Formatable");
					layout.addView(tt1);
				}

				TextView t3 = new TextView(this);
				t3.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				t3.setBackgroundColor(Color.GRAY);
				t3.setTextColor(Color.CYAN);
				t3.setPadding(4, 4, 4, 4);
				t3.setHeight(40);
				t3.setText("NDEF Size");
				layout.addView(t3);

				// Used size is the sum of the serialized lengths of all messages, for example
				// messages of 20 and 12 bytes give 32.
				int memSize = 0;
				if (ndefArray != null) {
					DebugLog.i("ndefArray");
					UNKNOWN = false;
					// This loop also fills ndefMessages, which the contents section below reads.
					ndefMessages = new NdefMessage[ndefArray.length];
					for (int i = 0; i < ndefArray.length; i++) {
						ndefMessages[i] = (NdefMessage) ndefArray[i];
						memSize = memSize + ndefMessages[i].toByteArray().length;
					}
				} else {
					DebugLog.i("UNKNOWN");
					UNKNOWN = true;
				}

				TextView t4 = new TextView(this);
				t4.setLines(4);
				t4.setPadding(4, 4, 4, 4);
				int mxSize = 0;
				if (Ndef.get(tag)!=null) {
					DebugLog.i("storageSize");
					mxSize = Ndef.get(tag).getMaxSize();
				}
				// Without Ndef support the maximum stays 0.
				t4.setText("Maximum NDEF Storage: " + mxSize + " bytes\n");
				t4.append("Currently Used: " + memSize + " bytes");

				TextView t5 = new TextView(this);
				t5.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				t5.setBackgroundColor(Color.GRAY);
				t5.setTextColor(Color.CYAN);
				t5.setPadding(4, 4, 4, 4);
				t5.setHeight(40);
				t5.setText("NDEF Contents");
				layout.addView(t4);
				layout.addView(t5);

				// Contents come only from the first message.
				if (!UNKNOWN) {
					DebugLog.i("text");
					TextView tt10 = new TextView(this);

					// Each record contributes its TNF label, its type name and its payload decoded
					// as UTF-8, with blank lines between records.
					ndefRecords = ndefMessages[0].getRecords();

					for (int i = 0; i < ndefRecords.length; i++) {
						String recType = "";
						String type = "";
						// TNF values with no matching constant fall through to "No Record Type".
						if (ndefRecords[i].getTnf() == NdefRecord.TNF_EMPTY) {
							recType = "Empty";
						} else if (ndefRecords[i].getTnf() == NdefRecord.TNF_WELL_KNOWN) {
							recType = "WELL-KNOWN";
						} else if (ndefRecords[i].getTnf() == NdefRecord.TNF_MIME_MEDIA) {
							recType = "MIME";
						} else if (ndefRecords[i].getTnf() == NdefRecord.TNF_ABSOLUTE_URI) {
							recType = "URL";
						} else if (ndefRecords[i].getTnf() == NdefRecord.TNF_EXTERNAL_TYPE) {
							recType = "External";
						} else if (ndefRecords[i].getTnf() == NdefRecord.TNF_UNKNOWN) {
							recType = "Unknown";

						} else {
							recType = "No Record Type";
						}

						// The short well-known type names U, T, Sp and Gc are shown as words, and
						// any other type is shown as its raw UTF-8 text.
						if (new String(ndefRecords[i].getType(),
								Charsets.UTF_8).equals("U")) {
							type = "URI";
						} else if (new String(ndefRecords[i].getType(),
								Charsets.UTF_8).equals("T")) {
							type = "TEXT";
						} else if (new String(ndefRecords[i].getType(),
								Charsets.UTF_8).equals("Sp")) {
							type = "SmartPoster";
						} else if (new String(ndefRecords[i].getType(),
								Charsets.UTF_8).equals("Gc")) {
							type = "Generic Control";
						} else {
							type = new String(ndefRecords[i].getType(),
									Charsets.UTF_8);
						}

						// All records share the single view tt10.
						tt10.append("Record Type: " + recType + "\n");
						tt10.append("Type: "
								+ type
								+ "\n"
								+ new String(ndefRecords[i].getPayload(),
										Charsets.UTF_8) + "\n\n\n\n");

					}
					layout.addView(tt10);
				} else {
					DebugLog.i("UNKNOWN");
					TextView tt11 = new TextView(this);
					tt11.setPadding(4, 4, 4, 4);
					tt11.setText("No valid NDEF Messages... Impossible to process!");
					layout.addView(tt11);
				}
				TextView t51 = new TextView(this);
				t51.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				t51.setBackgroundColor(Color.GRAY);
				t51.setTextColor(Color.CYAN);
				t51.setPadding(4, 4, 4, 4);
				t51.setHeight(40);
				t51.setText("Technologies Supported");
				layout.addView(t51);

				TextView tt8 = new TextView(this);
				tt8.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				tt8.setBackgroundColor(Color.GRAY);
				tt8.setTextColor(Color.CYAN);
				tt8.setPadding(4, 4, 4, 4);
				tt8.setHeight(40);
				tt8.setText("Protocols");

				TextView tt1 = new TextView(this);
				tt1.setPadding(4, 4, 4, 4);
				tt1.setLines(5);

				String techLog = "";
				// Each technology class name from the tag goes on its own line.
				for (int i = 0; i < tag.getTechList().length; i++) {
					techLog += tag.getTechList()[i];
					techLog += "\n";
				}
				tt1.setText(techLog);

				layout.addView(tt1);
				layout.addView(tt8);

				// Protocol
				TextView tt2 = new TextView(this);
				tt2.setPadding(4, 4, 4, 4);
				tt2.setLines(5);
				// Hex helpers return null for an empty array, and string concatenation then prints
				// the word "null".
				tt2.append("Tag ID: " + byteArrayToHex(tag.getId()) + "\n");

				// MIFARE tags show only the NfcA ATQA and SAK values, while the other tags show
				// the values of their first matching technology.
				if (MifareClassic.get(tag) != null) {

					if (NfcA.get(tag) != null) {
						tt2.append("ATQA: 0x"
								+ byteArrayToHex(NfcA.get(tag).getAtqa())
								+ "\n");
						tt2.append("SAK: 0x"
								+ shortToHex(NfcA.get(tag).getSak()) + "\n");
					}

				} else if (MifareUltralight.get(tag) != null) {

					if (NfcA.get(tag) != null) {
						tt2.append("ATQA: 0x"
								+ byteArrayToHex(NfcA.get(tag).getAtqa())
								+ "\n");
						tt2.append("SAK: 0x"
								+ shortToHex(NfcA.get(tag).getSak()) + "\n");
					}

				} else {
					// Same priority order as the type section: NfcA, then NfcB, NfcF, NfcV,
					// IsoDep.
					if (NfcA.get(tag) != null) {
						tt2.append("ATQA: 0x"
								+ byteArrayToHex(NfcA.get(tag).getAtqa())
								+ "\n");
						tt2.append("SAK: 0x"
								+ shortToHex(NfcA.get(tag).getSak()) + "\n");
					} else if (NfcB.get(tag) != null) {
						tt2.append("Application Data: 0x"
								+ byteArrayToHex(NfcB.get(tag)
										.getApplicationData()) + "\n");
						tt2.append("Protocol Info: 0x"
								+ byteArrayToHex(NfcB.get(tag)
										.getProtocolInfo()));
					} else if (NfcF.get(tag) != null) {
						tt2.append("Manufacturer: 0x"
								+ byteArrayToHex(NfcF.get(tag)
										.getManufacturer()) + "\n");
						tt2.append("System Code: 0x"
								+ byteArrayToHex(NfcF.get(tag).getSystemCode()));
					} else if (NfcV.get(tag) != null) {
						tt2.append("DSF ID: 0x"
								+ byteToHex(NfcV.get(tag).getDsfId()) + "\n");
						tt2.append("Response Flag: 0x"
								+ byteToHex(NfcV.get(tag).getResponseFlags()));
					} else if (IsoDep.get(tag) != null) {

						if (NfcA.get(tag) != null) {
							tt2.append("ATQA: 0x"
									+ byteArrayToHex(NfcA.get(tag).getAtqa())
									+ "\n");
							tt2.append("SAK: 0x"
									+ shortToHex(NfcA.get(tag).getSak()) + "\n");
							tt2.append("ISO-DEP History: 0x"
									+ byteArrayToHex(IsoDep.get(tag)
											.getHistoricalBytes()));
						} else if (NfcB.get(tag) != null) {
							tt2.append("Application Data: 0x"
									+ byteArrayToHex(NfcB.get(tag)
											.getApplicationData()) + "\n");
							tt2.append("Protocol Info: 0x"
									+ byteArrayToHex(NfcB.get(tag)
											.getProtocolInfo()));
							tt2.append("Higher layer Response: 0x"
									+ byteArrayToHex(IsoDep.get(tag)
											.getHiLayerResponse()));
						}
					}
				}
				if (Ndef.get(tag) != null) {

				}
				if (NdefFormatable.get(tag) != null) {

				}

				layout.addView(tt2);

			} else {
				TextView tt = new TextView(this);
				tt.setPadding(4, 4, 4, 4);
				tt.setText("No Tag detected...");
				layout.addView(tt);
			}

			scrollView.addView(layout);
			setContentView(scrollView);

		}
	}

	/**
	 * Parses only the first message with NdefMessageParser and appends one view per parsed record
	 * to layout. It returns at once for a null or empty array, and it needs read() to have created
	 * layout.
	 */
	void buildRecordViews(NdefMessage[] nfcMessage) {
		if (nfcMessage == null || nfcMessage.length == 0) {
			return;
		}

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout content = layout;

		List<ParsedNdefRecord> records = NdefMessageParser
				.parse(nfcMessage[0]);
		final int size = records.size();

		for (int i = 0; i < size; i++) {
			ParsedNdefRecord record = records.get(i);
			content.addView(record.getView(this, inflater, content, i));

		}

	}

	/**
	 * Writes four nibbles, most significant first, each used as an index into Common.hexChar. For
	 * example, 0x1234 gives the indexes 1, 2, 3 and 4, and the mask keeps every index within 0 to
	 * 15 even for negative shorts.
	 */
	String shortToHex(short shortValue) {

		StringBuffer sB = new StringBuffer();
		sB.append(Common.hexChar[(shortValue >>> 12) & 0x0f]);
		sB.append(Common.hexChar[(shortValue >>> 8) & 0x0f]);
		sB.append(Common.hexChar[(shortValue >>> 4) & 0x0f]);
		sB.append(Common.hexChar[shortValue & 0x0f]);
		return sB.toString();

	}

	/**
	 * The byte is sign-extended to an int before the shift, and the 0x0f mask still picks the
	 * right high nibble. For example, 0xA5 gives the indexes 10 and 5.
	 */
	String byteToHex(byte byteValue) {

		StringBuffer sB = new StringBuffer();
		sB.append(Common.hexChar[(byteValue >>> 4) & 0x0f]);
		sB.append(Common.hexChar[byteValue & 0x0f]);
		return sB.toString();

	}

	/**
	 * Pads each byte to two lowercase hex digits: 0x0A gives "0" + "a" = "0a", and 0xFF gives
	 * "0ff", cut to the last two as "ff". Null or empty input returns null, not "".
	 */
	String byteArrayToHex(byte[] bA) {
		if (null == bA || bA.length == 0) {
			return null;
		}
		StringBuffer sB = new StringBuffer(bA.length * 2);
		String sTmp;
		for (int i = 0; i < bA.length; i++) {
			sTmp = "0" + Integer.toHexString(0xFF & bA[i]);
			sB.append(sTmp.substring(sTmp.length() - 2));
		}
		return sB.toString();
	}

	/**
	 * Writes one NdefMessage to one tag off the UI thread and collects any failure as a warning
	 * string for onPostExecute. The activity is closed two seconds after it ends.
	 */
	private class AsyncWriter extends AsyncTask<Void, Void, Void> {

		Activity parent;
		NdefMessage ndefMessage = null;
		Tag tag = null;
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
				if (null == tag) {
				}

				Ndef ndef = Ndef.get(tag);

				if (null != ndef) {
					try {
						ndef.connect();
						try {
							// Nothing is written to a read-only tag or when the message is too
							// big, for example a 150-byte message on a tag with a 137-byte
							// maximum.
							if (!ndef.isWritable()) {
								warn = getResources().getString(
										R.string.Toast_readonly);
							} else if (ndef.getMaxSize() < ndefMessage
									.toByteArray().length) {
								warn = getResources().getString(
										R.string.Toast_Message);
							} else {
								ndef.writeNdefMessage(ndefMessage);
							}
						} catch (TagLostException e1) {
							// A tag taken away mid-write is reported apart from other I/O or
							// format failures.
							warn = getResources().getString(
									R.string.Toast_left);
						} catch (IOException e1) {
							warn = getResources().getString(
									R.string.Toast_failure);
						} catch (FormatException e1) {
							warn = getResources().getString(
									R.string.Toast_malformed);
						}
					} catch (Exception e) {
						// Any failure here, connect included, reports a connect warning and
						// returns early, but finally still closes the Ndef connection.
						warn = getResources().getString(
								R.string.Toast_connect);
						return null;
					} finally {
						// Runs on every path after connect was attempted, so the tag is released
						// before the task ends.
						ndef.close();
					}
				} else {
					// Formatting writes ndefMessage as the tag's first NDEF content.
					NdefFormatable format = NdefFormatable.get(tag);
					if (null != format) {
						try {
							format.connect();
							try {
								format.format(ndefMessage);
							} catch (Exception e2) {
								warn = getResources().getString(
										R.string.Toast_format);
							}
						} catch (Exception e) {
							warn = getResources().getString(
									R.string.Toast_NdefFormatable);
							return null;
						} finally {
							format.close();
						}
					} else {
						warn = getResources().getString(
								R.string.Toast_support);
					}
				}
			} catch (Exception e) {
				// Outer catch for anything the inner handlers do not cover, such as a failure
				// while closing.
				Log.e("", "Exception occured during writing tag...", e);
				warn = getResources().getString(R.string.Toast_Exception)
						+ " : " + e.getMessage();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... unUsedVoid) {
		}

		@Override
		protected void onPostExecute(Void unUsedVoid) {
			if (null != warn) {

				Toast.makeText(parent, warn, Toast.LENGTH_SHORT).show();
			} else {
				try {
					// In modes other than Reset, intentRest is null and the empty catch skips the
					// toast.
					if (intentRest.equals("Reset")) {
						Toast.makeText(parent, R.string.Toast_resetSucc,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
				// the lock box shows only in clone mode
				if (check.isChecked()) {
					new AsyncLockHandler(tag).execute();
				}
			}

			// The two-second delay keeps the toast on screen before the parent finishes.
			new CountDownTimer(2000, 1000) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {

					parent.finish();

				}

			}.start();
		}
	}

	/**
	 * Makes the tag's NDEF area read-only in the background, reporting a failure or success with a
	 * toast and closing the activity two seconds later. makeReadOnly cannot be undone on the tag.
	 */
	private class AsyncLockHandler extends AsyncTask<Void, Void, Void> {

		Tag tag = null;
		String warn = null;

		AsyncLockHandler(Tag tag) {
			this.tag = tag;
		}

		@Override
		protected void onPreExecute() {

		}

		/**
		 * A tag without Ndef, or one that cannot be made read-only, gets the read-only warning; a
		 * false result from makeReadOnly or an I/O error gets the operation warning.
		 */
		@Override
		protected Void doInBackground(Void... foo) {
			try {
				if (null == tag) {
					Log.d("Debug", "Tag is null so Ndef also is null");
				}

				Ndef ndef = Ndef.get(tag);

				if (null != ndef) {
					try {
						ndef.connect();
						try {
							// Checking canMakeReadOnly first skips the lock attempt on tags that
							// do not support it.
							if (!ndef.canMakeReadOnly()) {
								warn = getResources().getString(
										R.string.Toast_readonly);
							} else {
								// makeReadOnly returns false when the tag refused the change.
								if (!ndef.makeReadOnly()) {
									warn = getResources().getString(
											R.string.Toast_operation);
								}
							}
						} catch (TagLostException e1) {
							warn = getResources()
									.getString(R.string.Toast_left);
						} catch (IOException e1) {
							warn = getResources().getString(
									R.string.Toast_operation);
						}
					} catch (Exception e) {
						warn = getResources().getString(R.string.Toast_connect);
						return null;
					} finally {
						ndef.close();
					}
				} else {
					// a tag without Ndef is not locked
					warn = getResources().getString(R.string.Toast_readonly);
				}
			} catch (Exception e) {
				Log.e("Debug", "Exception occured during writing tag...", e);
				warn = getResources().getString(R.string.Toast_Exception)
						+ " : " + e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unUsedVoid) {
			// The success toast shows only when no warning was set.
			if (null != warn) {
				Toast.makeText(RowActivity.this, warn, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(RowActivity.this,
						getResources().getString(R.string.Toast_lock),
						Toast.LENGTH_SHORT).show();

			}

			// finish is called on the enclosing activity after two seconds.
			new CountDownTimer(2000, 1000) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {

					finish();

				}

			}.start();

		}
	}
}
