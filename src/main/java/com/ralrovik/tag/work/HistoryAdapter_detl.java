/*
 * Backs the list of one history entry's detail rows, showing each row's name followed by its
 * URL-decoded option text. Each row has up, down and delete buttons that write straight to
 * tb_history_detl through a freshly opened DBTest. Each button then has the host HistoryActivity
 * redraw through list2(). Moving a row swaps its seq value with its neighbour's. Deleting rewrites
 * the remaining rows and recomputes the entry's byte total in tb_history. The context must be a
 * HistoryActivity, since getView casts it.
 */
package com.ralrovik.tag.work;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovik.tag.HistoryActivity;
import com.ralrovik.tag.R;
import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.log.DebugLog;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * ボタン表示のリストアダプタ
 */
public class HistoryAdapter_detl extends BaseAdapter{

	DBTest dbAdapter;
    DebugLog log = new DebugLog();

	//コンテキスト
	Context context;

	//テーブルレイアウト
	int layout;

	//アイテム
	ArrayList<MyTagItem_detl> data = null;

	public HistoryAdapter_detl(Context context, int layout, ArrayList<MyTagItem_detl> data) {
		this.context = context;
		this.layout = layout;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position).getTag_nm();
	}

	public Object getItem2(int position) {
		return data.get(position).getTag_bytes();
	}

	/**
	 * Returns the row's history number, boxed as an Integer.
	 */
	public Object getItem3(int position) { return data.get(position).getMytag_no();	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, layout, null);
		}

		TextView tv = (TextView)convertView.findViewById(R.id.work_tag_text);

		try {
			// If decoding throws, for example on a malformed percent sequence, the catch shows the
			// raw option text instead.
			tv.setText(data.get(position).getTag_nm()+" "+URLDecoder.decode(data.get(position).getOption()));
		} catch (Exception e) {
			e.printStackTrace();
			tv.setText(data.get(position).getTag_nm()+" "+data.get(position).getOption());
		}
		tv.setTextColor(Color.BLACK);

		final HistoryActivity his=(HistoryActivity)context;
		Button up = (Button)convertView.findViewById(R.id.up);
		Button  down =(Button)convertView.findViewById(R.id.down);
		Button  work_delete =(Button)convertView.findViewById(R.id.work_delete);

		up.setFocusable(false);
		down.setFocusable(false);
		work_delete.setFocusable(false);

		//タグ上げ処理
		up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.e("up");
				// The first row cannot move up. Each update writes one row's fields with the other
				// row's seq. For rows at seq 3 and 4, the upper row's data gets 4 and the clicked
				// row's data gets 3, which swaps their order.
				if (position != 0) {
					dbAdapter = new DBTest(context);
					dbAdapter.open();
					dbAdapter.updateHisgProc("tb_history_detl", data.get(position - 1).getMytag_no(), data.get(position - 1).getTag_cd(), data.get(position - 1).getTag_nm(), data.get(position - 1).getSet_val(), data.get(position - 1).getDummy1(), data.get(position - 1).getDummy2(), data.get(position - 1).getDummy3(), data.get(position - 1).getDummy4(), data.get(position - 1).getNdef_msg(), data.get(position - 1).getTag_bytes(), data.get(position).getSeq(), data.get(position - 1).getOption());
					dbAdapter.updateHisgProc("tb_history_detl", data.get(position).getMytag_no(), data.get(position).getTag_cd(), data.get(position).getTag_nm(), data.get(position).getSet_val(), data.get(position).getDummy1(), data.get(position).getDummy2(), data.get(position).getDummy3(), data.get(position).getDummy4(), data.get(position).getNdef_msg(), data.get(position).getTag_bytes(), data.get(position - 1).getSeq(), data.get(position).getOption());
					dbAdapter.close();
					his.list2();
				}
			}
		});

		//タグ下げ処理
		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.e("down");
				int pos = position;
				DebugLog.e("listSize"+HistoryActivity.listSize);
				// The last-row check uses HistoryActivity.listSize rather than data.size(), so the
				// two must agree; with 5 rows, position 4 does nothing. The two updates swap seq
				// values the same way as the up button.
				if(HistoryActivity.listSize != pos+1){
					dbAdapter = new DBTest(context);
					dbAdapter.open();
					dbAdapter.updateHisgProc("tb_history_detl", data.get(pos + 1).getMytag_no(), data.get(pos + 1).getTag_cd(), data.get(pos + 1).getTag_nm(), data.get(pos + 1).getSet_val(), data.get(pos + 1).getDummy1(), data.get(pos + 1).getDummy2(), data.get(pos + 1).getDummy3(), data.get(pos + 1).getDummy4(), data.get(pos + 1).getNdef_msg(), data.get(pos + 1).getTag_bytes(), data.get(pos).getSeq(), data.get(pos + 1).getOption());
					dbAdapter.updateHisgProc("tb_history_detl", data.get(pos).getMytag_no(), data.get(pos).getTag_cd(), data.get(pos).getTag_nm(), data.get(pos).getSet_val(), data.get(pos).getDummy1(), data.get(pos).getDummy2(), data.get(pos).getDummy3(), data.get(pos).getDummy4(), data.get(pos).getNdef_msg(), data.get(pos).getTag_bytes(), data.get(pos + 1).getSeq(), data.get(pos).getOption());
					dbAdapter.close();
					his.list2();
				}
			}
		});

		//タグ削除処理
		work_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dbAdapter = new DBTest(context);
				dbAdapter.open();
				int tag_val=0;
				int history_NoNm = data.get(position).getMytag_no() ;
				// The row is removed from the in-memory list first, so the size check below counts
				// only what remains.
				data.remove(position);
				DebugLog.e(data.size()+"");
				if(data.size()!=0){

					// All detail rows under the removed row's number are deleted. The remaining
					// rows are then inserted again in list order, with no seq passed, while their
					// bytes are summed. Remaining rows of 10 and 25 bytes give a header total of
					// 35.
					dbAdapter.delete_detl_table_history("tb_history_detl", history_NoNm);
					for(int i=0;i<data.size();i++){
						dbAdapter.work_tag_his_detl("tb_history_detl", data.get(i).getMytag_no(), data.get(i).getTag_cd(), data.get(i).getTag_nm(), data.get(i).getSet_val()
								, data.get(i).getDummy1(), data.get(i).getDummy2(), data.get(i).getDummy3(), data.get(i).getDummy4(), data.get(i).getNdef_msg()
								, data.get(i).getTag_bytes(), data.get(i).getOption());
						tag_val=tag_val + data.get(i).getTag_bytes();
					}
					dbAdapter.updateHistoryTagBytes("tb_history",history_NoNm,tag_val) ;
				}else{
					dbAdapter.delete_detl_table_history("tb_history_detl", history_NoNm);
					dbAdapter.delete_mytag_history("tb_history",history_NoNm);
				}
				his.list2();
				dbAdapter.close();
			}
		});

		return convertView;
	}
}
