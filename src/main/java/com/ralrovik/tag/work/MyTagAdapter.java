/*
 * Backs the list of saved tags, each row showing a tag's name and a line with its save date and
 * byte count. getView inflates the row layout only when no recycled view is passed, fills both
 * texts and wires up a close button. That button removes the tag's rows from tb_mytag_detl and
 * then tb_mytag. It then calls list() on the host so the list is redrawn. The context must be a
 * RestTagActivity, because getView casts it.
 */
package com.ralrovik.tag.work;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovik.tag.R;
import com.ralrovik.tag.RestTagActivity;
import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.log.DebugLog;

import java.util.ArrayList;

/**
 * ボタン表示のリストアダプタ
 */
public class MyTagAdapter extends BaseAdapter{

	DBTest dbAdapter;
    DebugLog log = new DebugLog();
    RestTagActivity rest = new RestTagActivity();
	protected static Class<RestTagActivity> gContext;
	/**
	 * Overwritten on every getView call, so it holds the text of whichever row was bound last.
	 */
	public static String saveReg;

	//コンテキスト
	Context context;

	//テーブルレイアウト
	int layout;

	//アイテム
	ArrayList<MyTagItem> data = null;

	public MyTagAdapter(Context context, int layout, ArrayList<MyTagItem> data) {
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
		// Splits date and bytes over two lines, unlike the " | " separator the rows use.
		return "Save "+data.get(position).getRegDt() +"\nBytes "+String.valueOf(data.get(position).getTag_bytes());
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, layout, null);
		}

		saveReg = "Save "+data.get(position).getRegDt() +" | Bytes "+String.valueOf(data.get(position).getTag_bytes());
		TextView tv = (TextView)convertView.findViewById(R.id.mytag_name);
		tv.setText(data.get(position).getMyTag_nm());


		TextView tv2 = (TextView)convertView.findViewById(R.id.mytag_bytes);
		tv2.setText("");
		tv2.setText("Save "+data.get(position).getRegDt() +" | Bytes "+String.valueOf(data.get(position).getTag_bytes()));


		Button myTag_close = (Button)convertView.findViewById(R.id.myTag_close);
		// Keeps the button from taking focus so the row itself stays clickable.
		myTag_close.setFocusable(false);
		// This local shadows the rest field for the listener below.
		final RestTagActivity rest=(RestTagActivity)context;

		myTag_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					dbAdapter = new DBTest(context);
					dbAdapter.open();

					// マイタグとその明細をデータベースから削除
					int myTag_NoNm = data.get(position).getMytag_no() ;
					dbAdapter.delete_detl_table("tb_mytag_detl", myTag_NoNm);
					dbAdapter.delete_mytag("tb_mytag",myTag_NoNm);

					dbAdapter.close();
					rest.list();
				}
		});

		return convertView;
	}
}
