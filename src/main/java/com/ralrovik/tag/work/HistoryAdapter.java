/*
 * Backs a list of saved history entries, each row showing an entry's name and a line with its save
 * date and byte count. getView inflates the row layout only when no recycled view is passed, fills
 * both texts and wires up a close button. That button deletes the entry's detail rows and then its
 * header row, both keyed by the entry's number. It then calls list() on the host so the list is
 * rebuilt. The context given to the constructor must be a HistoryActivity, because getView casts
 * it.
 */
package com.ralrovik.tag.work;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovik.tag.HistoryActivity;
import com.ralrovik.tag.R;
import com.ralrovik.tag.RestTagActivity;
import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.log.DebugLog;

import java.util.ArrayList;

/**
 * ボタン表示のリストアダプタ
 */
public class HistoryAdapter extends BaseAdapter{

	DBTest dbAdapter;
    DebugLog log = new DebugLog();
	protected static Class<RestTagActivity> gContext;

	//コンテキスト
	Context context;

	//テーブルレイアウト
	int layout;

	//アイテム
	ArrayList<MyTagItem> data = null;

	public HistoryAdapter(Context context, int layout, ArrayList<MyTagItem> data) {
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
		// Returns the entry's name, not the MyTagItem itself.
		return data.get(position).getMyTag_nm();
	}

	public Object getItem2(int position) {
		return data.get(position).getTag_bytes();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getItemNo(int position) {
		return data.get(position).getMytag_no();
	}

	public String getItemString (int position) {
		// Builds the same text as the row's second line; for 42 bytes it ends in "Bytes 42".
		return "Save "+data.get(position).getRegDt() +" | Bytes "+String.valueOf(data.get(position).getTag_bytes());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, layout, null);
		}

		TextView tv = (TextView)convertView.findViewById(R.id.mytag_name);
		tv.setText(data.get(position).getMyTag_nm());

		TextView tv2 = (TextView)convertView.findViewById(R.id.mytag_bytes);
		tv2.setText("");
		tv2.setText("Save "+data.get(position).getRegDt() +" | Bytes "+String.valueOf(data.get(position).getTag_bytes()));

		Button myTag_close = (Button)convertView.findViewById(R.id.myTag_close);
		// Keeps the button from taking focus so the row itself stays clickable.
		myTag_close.setFocusable(false);
		final HistoryActivity his=(HistoryActivity)context;

		myTag_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					dbAdapter = new DBTest(context);
					dbAdapter.open();

					// 履歴とその明細をデータベースから削除
					int history_NoNm = data.get(position).getMytag_no() ;
					dbAdapter.delete_detl_table_history("tb_history_detl", history_NoNm);
					dbAdapter.delete_mytag_history("tb_history",history_NoNm);
					dbAdapter.close();
					his.list();
				}
		});
		return convertView;
	}

	public int gethistoryNo(int position) {
		return data.get(position).getMytag_no();
	}
}
