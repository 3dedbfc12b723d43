/*
 * Shows the detail rows of one saved tag as a list and lets the user reorder or delete them. Each
 * change is written straight to the local database through DBTest, and then list2 is called on the
 * hosting RestTagActivity. getView binds the row text and three buttons, and each button's
 * listener captures the row position. The up and down buttons swap the seq values of two
 * neighbouring rows. The delete button rewrites the remaining detail rows and recomputes the
 * parent's total byte count.
 */
package com.ralrovik.tag.work;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovik.tag.R;
import com.ralrovik.tag.RestTagActivity;
import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.log.DebugLog;

import java.net.URLDecoder;
import java.util.ArrayList;

public class MyYagAdapter_detl extends BaseAdapter{
	DebugLog log = new DebugLog();
	
	Context context;
    /**
     * Kept by reference, so removals made in the delete listener are seen by whoever built this
     * list.
     */
    ArrayList<MyTagItem_detl> data = null;
    int layout;
    DBTest dbAdapter;
    
    public MyYagAdapter_detl(Context context, int layout, ArrayList<MyTagItem_detl> data) {
    	this.context = context;
		this.layout = layout;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the tag name rather than the item; getItem2 and getItem3 give the byte count and
	 * mytag_no for the same position.
	 */
	@Override
	public Object getItem(int position) {
		return data.get(position).getTag_nm();
	}

	public Object getItem2(int position) {
		return data.get(position).getTag_bytes();
	}
	public Object getItem3(int position) {
		return data.get(position).getMytag_no();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Listeners are attached again on every call, recycled views included, so each button acts on
	 * the position this view currently shows.
	 */
	@Override
	public View getView(final int position, View cView, ViewGroup parent) {
		//만약 cView 가 null 이라면, 최초 생성 세팅 후 기존 뷰 재사용
		
		if(cView == null){
			cView = View.inflate(context, layout, null);
		}
		
		TextView tv = (TextView)cView.findViewById(R.id.work_tag_text);
		DebugLog.e(data.get(position).getOption());
		try {
			// Decodes with the platform default charset; if decoding throws, for example on a
			// malformed percent escape, the catch shows the raw option.
			String str = URLDecoder.decode(data.get(position).getOption());
			tv.setText(data.get(position).getTag_nm()+" "+str);
		} catch (Exception e) {
			e.printStackTrace();
			tv.setText(data.get(position).getTag_nm()+" "+data.get(position).getOption());
		}
		
		tv.setTextColor(Color.BLACK);
		// The context must be a RestTagActivity, otherwise this cast throws ClassCastException for
		// every row.
		final RestTagActivity rs = (RestTagActivity) context;
		
		Button up=(Button)cView.findViewById(R.id.up);
		Button down=(Button)cView.findViewById(R.id.down);
		Button work_delete= (Button)cView.findViewById(R.id.work_delete);
		
		// Buttons inside a ListView row are made non-focusable so the row itself can still take
		// item clicks.
		up.setFocusable(false);
		down.setFocusable(false);
		work_delete.setFocusable(false);
		
		up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.e("up");
				
				int p = position;
				if(position == 0){
					return;
				}
				
				dbAdapter = new DBTest(context);
				dbAdapter.open();
				// Each row is rewritten with its own fields but the other row's seq, so the two
				// rows trade order values; for rows 2 and 3 with seq 5 and 7, row 2 gets 7 and row
				// 3 gets 5.
				dbAdapter.updateMyTagProc("tb_mytag_detl",data.get(p-1).getMytag_no(),data.get(p-1).getTag_cd(), data.get(p-1).getTag_nm() ,data.get(p-1).getSet_val(),data.get(p-1).getDummy1(), data.get(p-1).getDummy2(),data.get(p-1).getDummy3(),data.get(p-1).getDummy4(),data.get(p-1).getNdef_msg(),data.get(p-1).getTag_bytes(),data.get(p).getSeq(),data.get(p-1).getOption());
				dbAdapter.updateMyTagProc("tb_mytag_detl",data.get(p).getMytag_no(),data.get(p).getTag_cd(), data.get(p).getTag_nm() ,data.get(p).getSet_val(),data.get(p).getDummy1(), data.get(p).getDummy2(),data.get(p).getDummy3(),data.get(p).getDummy4(),data.get(p).getNdef_msg(),data.get(p).getTag_bytes(),data.get(p-1).getSeq(),data.get(p).getOption());
				dbAdapter.close();
				
				rs.list2();
			}
		});
		
		down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.e("down");
				int p = position;
				// The row is treated as last when p+1 equals the static RestTagActivity.listSize,
				// and then nothing is swapped.
				if(RestTagActivity.listSize == p+1){
					return;
				}
				dbAdapter = new DBTest(context);
				dbAdapter.open();
				dbAdapter.updateMyTagProc("tb_mytag_detl",data.get(p+1).getMytag_no(),data.get(p+1).getTag_cd(),data.get(p+1).getTag_nm() ,data.get(p+1).getSet_val(),data.get(p+1).getDummy1(), data.get(p+1).getDummy2(),data.get(p+1).getDummy3(),data.get(p+1).getDummy4(),data.get(p+1).getNdef_msg(),data.get(p+1).getTag_bytes(),data.get(p).getSeq(),data.get(p+1).getOption());
				dbAdapter.updateMyTagProc("tb_mytag_detl",data.get(p).getMytag_no(), data.get(p).getTag_cd(),data.get(p).getTag_nm() ,data.get(p).getSet_val(),data.get(p).getDummy1(), data.get(p).getDummy2(),data.get(p).getDummy3(),data.get(p).getDummy4(),data.get(p).getNdef_msg(),data.get(p).getTag_bytes(),data.get(p+1).getSeq(),data.get(p).getOption());
				dbAdapter.close();
				rs.list2();
			}
		});
		
		work_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dbAdapter = new DBTest(context);
				dbAdapter.open();
				
				int mytag_no = data.get(position).getMytag_no();
				// The item is removed first, so the loop below sees only the rows that remain.
				data.remove(position);
				int mytaglen = 0;
				if( data.size() != 0 ){ //남은 detail 재등록, detail 을 모두 삭제했을경우 master , detail 삭제
					// All detail rows of this mytag_no are deleted and the remaining items are
					// re-inserted in list order, while mytaglen sums their tag_bytes; remaining
					// rows of 10 and 24 bytes store 34 in tb_mytag.
					dbAdapter.delete_detl_table("tb_mytag_detl", mytag_no);
					for(int i=0; i< data.size(); i++){
						dbAdapter.work_tag_my_detl2("tb_mytag_detl",data.get(i).getMytag_no(),data.get(i).getTag_cd(),data.get(i).getTag_nm(),data.get(i).getSet_val(),data.get(i).getDummy1(),data.get(i).getDummy2(),data.get(i).getDummy3(),data.get(i).getDummy4(),data.get(i).getNdef_msg(),data.get(i).getTag_bytes(),data.get(i).getOption());
						mytaglen += data.get(i).getTag_bytes();
					}
					dbAdapter.updateMyTagBytes("tb_mytag",mytag_no,mytaglen);
				}else{
					// Removing the only remaining row also deletes the parent record in tb_mytag.
					dbAdapter.delete_detl_table("tb_mytag_detl", mytag_no);
					dbAdapter.delete_mytag("tb_mytag", mytag_no);
				}
				
				rs.list2();
				
				dbAdapter.close();
			}
		});
		
		return cView;
	}

}
