/*
 * Shows a help screen: a four-row list whose rows each hide the list and reveal one detail panel,
 * and the back key closes the open panel and brings the list back, or finishes when the list
 * itself is showing. Two panels carry checkboxes that are loaded from and saved to the "pref"
 * preferences file under "check" and "workCheckBox". The static RestTagActivity.infodate flag
 * makes creation open the first panel directly, once. Buttons either open the system wireless
 * settings or start RowActivity with an extra naming the tag operation.
 */
package com.ralrovik.tag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.tag.list.ListEntry;
import com.ralrovik.tag.log.DebugLog;

import java.util.ArrayList;

/**사용법, 회사 정보 등 안내 정보 표시*/
public class InfoActivity extends Activity {
	/**
	 * check mirrors the "check" preference in the first panel; workCheckBox mirrors "workCheckBox"
	 * in the fourth panel.
	 */
	CheckBox		check, workCheckBox;
	ListView		infolist;
	/**
	 * The order of entries here fixes the positions that onItemClickListener1 maps to panels.
	 */
	ArrayList<ListEntry> 	abList = new ArrayList<ListEntry>();
	/**
	 * Panels for list positions 0 to 3 in that order; each is shown by hiding infolist, and
	 * onBackPressed reverses that.
	 */
	RelativeLayout  liayoutDate, useLiayout, comLiayout, workLiayout;
	/**
	 * Stays null until the first or fourth panel is opened; the preference writes in OnClick and
	 * onBackPressed run after one of those assignments.
	 */
	SharedPreferences	pref;
	DebugLog		log = new  DebugLog ();
	TextView 		text_New, text_New_detl, text_Mode, text_Mode_detl, text_My, text_My_detl, 
					text_History, text_History_detl, text_Read, text_Read_detl, text_Lock, text_Lock_detl;
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );
		setContentView ( R.layout.info );	
		//checkBox
		check				= (CheckBox) findViewById ( R.id.infoCheck );
		workCheckBox		= (CheckBox) findViewById ( R.id.infoWork );
		//text_guide
		text_New			= (TextView) findViewById ( R.id.textView1 );
		text_New_detl		= (TextView) findViewById ( R.id.textView2 );
		text_Mode			= (TextView) findViewById ( R.id.textView3 );
		text_Mode_detl		= (TextView) findViewById ( R.id.textView4 );
		text_My				= (TextView) findViewById ( R.id.textView5 );
		text_My_detl		= (TextView) findViewById ( R.id.textView6 );
		text_History		= (TextView) findViewById ( R.id.textView7 );
		text_History_detl	= (TextView) findViewById ( R.id.textView8 );
		text_Read			= (TextView) findViewById ( R.id.textView9 );
		text_Read_detl		= (TextView) findViewById ( R.id.textView10 );
		text_Lock			= (TextView) findViewById ( R.id.textView11 );
		text_Lock_detl		= (TextView) findViewById ( R.id.textView12 );
		//manual text설정
		text_New.setText ( R.string.guide_New );
		text_New_detl.setText ( R.string.guide_New_detl );
		text_Mode.setText ( R.string.guide_Mode );
		text_Mode_detl.setText ( R.string.guide_Mode_del );
		text_My.setText ( R.string.guide_My );
		text_My_detl.setText ( R.string.guide_My_detl );
		text_History.setText ( R.string.guide_History );
		text_History_detl.setText ( R.string.guide_History_detl );
		text_Read.setText ( R.string.guide_Read );
		text_Read_detl.setText ( R.string.guide_Read_detl );
		text_Lock.setText ( R.string.guide_Lock );
		text_Lock_detl.setText ( R.string.guide_Lock_detl );
				
		//button 설정
		Button 			readBtn	 = (Button) findViewById ( R.id.readBtn );  
		Button 			cloneBtn = (Button) findViewById ( R.id.cloneBtn );
		Button 			lockBtn	 = (Button) findViewById ( R.id.lockBtn );	  
		Button 		resetBtn = (Button) findViewById ( R.id.resetBtn );
		Button 		    nfcBtn	 = (Button) findViewById ( R.id.button1 );
		Button 		   infoBtn	 = (Button) findViewById ( R.id.infoBtn );
		//button Listener
		nfcBtn.setOnClickListener ( OnClick );
		readBtn.setOnClickListener ( OnClick );
		cloneBtn.setOnClickListener ( OnClick );
		lockBtn.setOnClickListener ( OnClick );
		resetBtn.setOnClickListener ( OnClick );
		infoBtn.setOnClickListener ( OnClick );
		infolist =     (ListView) findViewById ( R.id.listView1 );
		//listView list 설정
		ListEntry ne1 = new ListEntry ( R.string.infoDeta, R.drawable.icon_sms );
				abList.add ( ne1 );
		ListEntry ne2 = new ListEntry ( R.string.infoUse, R.drawable.icon_school );
				abList.add ( ne2 );
		ListEntry ne3 = new ListEntry ( R.string.infoCompany, R.drawable.icon_business );
				abList.add ( ne3 );
		ListEntry ne4 = new ListEntry ( R.string.infoworkText, R.drawable.icon_data );
				abList.add ( ne4 );
		
		
		// A custom adapter is used because each row shows an icon as well as a name; getView fills
		// both views itself.
		ArrayAdapter <ListEntry> abAdapter = new ListArrayAdapter ( this, R.layout.entry, R.id.eName, abList );
		infolist.setAdapter ( abAdapter );
		infolist.setDividerHeight ( 0 );
		infolist.setOnItemClickListener ( onItemClickListener1 );
		
		liayoutDate 	= (RelativeLayout) findViewById ( R.id.layoutDate );
		useLiayout 		= (RelativeLayout) findViewById ( R.id.howView );
		comLiayout 		= (RelativeLayout) findViewById ( R.id.companyView );
		workLiayout 	= (RelativeLayout) findViewById ( R.id.workView );
		//RestTagActivity.infodate가 설정된 경우 바로 상세 화면 표시
		if ( RestTagActivity.infodate ) {
			liayoutDate.setVisibility ( View.VISIBLE );
			infolist.setVisibility ( View.GONE );
			pref = getSharedPreferences ( "pref", MODE_PRIVATE );
			check.setChecked ( pref.getBoolean ( "check", false ) );
			RestTagActivity.infodate = false;
		}
	}
	//listview item 선택했을 때
	private AdapterView.OnItemClickListener onItemClickListener1 = new AdapterView.OnItemClickListener () {
		// Positions outside 0 to 3 change nothing.
		public void onItemClick ( AdapterView <?> parent, View v, int position, long id ) {
			if ( position == 0 ) {
				liayoutDate.setVisibility ( View.VISIBLE );
				infolist.setVisibility ( View.GONE );
				// Preferences are read each time the panel opens, so the box shows the last
				// committed value; a missing "check" reads as false.
				pref = getSharedPreferences ( "pref", MODE_PRIVATE );
				check.setChecked ( pref.getBoolean ( "check", false ) );
			}  else if ( position == 1 ) {
				useLiayout.setVisibility ( View.VISIBLE );
				infolist.setVisibility ( View.GONE  );
			}  else if ( position == 2 ) {
				comLiayout.setVisibility ( View.VISIBLE );
				infolist.setVisibility ( View.GONE  );
			}  else if ( position == 3 ) {
				workLiayout.setVisibility ( View.VISIBLE );
				infolist.setVisibility ( View.GONE  );
				pref = getSharedPreferences ( "pref", MODE_PRIVATE );
				// A missing "workCheckBox" reads as true, unlike "check" above.
				workCheckBox.setChecked ( pref.getBoolean ( "workCheckBox", true ) );
			}
		}
	};
	//button click
									public View.OnClickListener 			OnClick = new View.OnClickListener () {
										public void onClick ( View v ) {
											// The intent is built for every click but only started
											// by the four tag buttons; each sets one extra whose
											// key and value are the same operation name.
											Intent i = new Intent ( InfoActivity.this, RowActivity.class );
											switch ( v.getId () ) {
											case R.id.button1 :	 startActivity ( new Intent ( Settings.ACTION_WIRELESS_SETTINGS ) ); break;
											case R.id.readBtn :	 i.putExtra ( "Read", "Read" );  startActivity ( i ); break;  
											case R.id.cloneBtn :	 i.putExtra ( "Clone", "Clone" ); startActivity ( i ); break;  
											case R.id.lockBtn :	 i.putExtra ( "Lock", "Lock" ); startActivity ( i ); break;  
											case R.id.resetBtn : i.putExtra ( "Reset", "Reset" ); startActivity ( i ); break;  
											case R.id.infoBtn :
												// Same save-and-return steps as pressing back on the
												// first panel.
												Editor edit = pref.edit ();
													edit.putBoolean ( "check", check.isChecked ( ) );
													edit.commit ();
													liayoutDate.setVisibility ( View.GONE );
													infolist.setVisibility ( View.VISIBLE );
											break;  
											} 
										}
									};
	//back 버튼
	@Override
	public void onBackPressed () {
		// Panels are tested in position order and only the first visible one is closed. Only the
		// first and fourth panels save their checkbox. If neither any panel nor the list is
		// visible, back does nothing.
		if ( liayoutDate.getVisibility ( ) == View.VISIBLE )  {
			Editor edit = pref.edit ();
			edit.putBoolean ( "check", check.isChecked ( ) );
			edit.commit ();
			liayoutDate.setVisibility ( View.GONE );
			infolist.setVisibility ( View.VISIBLE );
		} else if ( useLiayout.getVisibility ( ) == View.VISIBLE ) {
			useLiayout.setVisibility ( View.GONE );
			infolist.setVisibility ( View.VISIBLE );
		} else if ( comLiayout.getVisibility ( ) == View.VISIBLE ) {
			comLiayout.setVisibility ( View.GONE );
			infolist.setVisibility ( View.VISIBLE );
		} else if ( workLiayout.getVisibility ( ) == View.VISIBLE ) {
			Editor edit = pref.edit ();
			edit.putBoolean ( "workCheckBox", workCheckBox.isChecked ( ) );
			edit.commit ();
			workLiayout.setVisibility ( View.GONE );
			infolist.setVisibility ( View.VISIBLE );
		} else if ( infolist.getVisibility ( ) == View.VISIBLE  ) { 
			finish ();
		}
	}

	//listview adapter 설정
	private class ListArrayAdapter extends ArrayAdapter <ListEntry> {
		/**
		 * items is the list given to the constructor; rsrc is the row layout inflated for new
		 * rows.
		 */
		private ArrayList <ListEntry> items;
		private int rsrc;
		public ListArrayAdapter ( Context context, int resource, int textViewResourceId,
				ArrayList <ListEntry> objects ) {
			super ( context, resource, textViewResourceId, objects );
			items = objects;
			rsrc = resource;
		}

		@Override
		public View getView ( int position, View convertView, ViewGroup parent ) {
			// A recycled row view is reused; only when none is given is rsrc inflated, with no
			// parent.
			View v = convertView;
			if ( v == null ) {
				LayoutInflater vi = (LayoutInflater) getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
				v = vi.inflate ( rsrc, null );
			}
			ListEntry e = items.get ( position );
			// Name and icon are both resource ids taken from the entry.
			if ( e != null ) {
				( (TextView) v.findViewById ( R.id.eName ) ).setText ( e.getName ( ) );
				( (ImageView) v.findViewById ( R.id.eImage ) ).setImageResource ( e.getPhotoId ( ) );
			}
			return v;
		}
	}

}
