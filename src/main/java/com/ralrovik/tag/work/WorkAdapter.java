/*
 * Lists the steps held in tb_tmp_proc and lets the user move or delete a step, writing every
 * change through DBTest. getView shows each WorkItem's name and decoded option and binds up, down
 * and delete buttons whose listeners capture the row position. The up and down buttons exchange
 * the seq of two neighbouring items. The delete button drops the item from the caller's list and
 * rebuilds the whole table from what is left. After each change, the static MainActivity.sliding
 * is toggled twice before the database is closed.
 */
package com.ralrovik.tag.work;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovik.tag.MainActivity;
import com.ralrovik.tag.R;
import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.log.DebugLog;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * 1. Adapater 생성
 * - BaseAdapter를 상속한다.
 * - 생성자에 전달인자 설정 :  Context,레이아웃 id, 데이터(ArrayList)
 * 
 *
 */
public class WorkAdapter extends BaseAdapter {
	DebugLog log = new DebugLog();
	Context context;
    int layout;
    ArrayList<WorkItem> data;
    /**
     * Only used to read workListSize in the down listener.
     */
    MainActivity main  = new MainActivity();
    private DBTest dbAdapter;
    public WorkAdapter(Context context, int layout, ArrayList<WorkItem> data) {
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
		// Returns the step's name rather than the WorkItem itself.
		return data.get(position).getProc_nm();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 액티비티에서 리스트뷰에 ArrayAdpector를 연결하면, 
	 * 자동으로 보여지기 직전에 리스트뷰 요소(row) 갯수만큼 해당 메서드가 호출된다.
	 * 그리고 해당 메서드는 현재 인덱스에 해당하는 요소(row)의 view 정보를 반환하도록 한다.
	 * 
	 * 목록 요소(row)의 갯수를 최적화 하려면, view 정보의 재사용 기능을 구현할 필요가 있다.
	 * <이유>
	 * 화면에 보여지는 리스트뷰의 내용(계속 변경되는 요소 row들)은 최소 부분만 view 객체 정보를 생성하면 되고,
	 * 불필요한 메모리 사용을 줄이기 위해 재사용할 수 있도록 하면 된다.
	 * 
	 */
	@SuppressWarnings("static-access")
	@Override
	public View getView(final int position,  View cView, ViewGroup parent) {
		//만약 cView 가 null 이라면, 최초 생성 세팅 후 기존 뷰 재사용
		
		if(cView == null){
			DebugLog.d("cView null position : " +position);
			cView = View.inflate(context, layout, null);
		}
		
		TextView tv = (TextView)cView.findViewById(R.id.work_tag_text);
		try {
			// If decoding throws, the catch falls back to the raw option; name and option are
			// joined with " : ".
			String str = URLDecoder.decode(data.get(position).getOption());
			tv.setText(data.get(position).getProc_nm()+" : "+str);
		} catch (Exception e) {
			e.printStackTrace();
			tv.setText(data.get(position).getProc_nm()+" : "+data.get(position).getOption());
		}
		
		Button up=(Button)cView.findViewById(R.id.up);
		Button down=(Button)cView.findViewById(R.id.down);
		Button work_delete= (Button)cView.findViewById(R.id.work_delete);
		
		// The captured position stays correct because getView replaces these listeners each time a
		// view is bound to a new row.
		up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.e("up");
				int p = position;
				// The first row has nothing above it, so the click is ignored.
				if(position == 0){
					return;
				}
				dbAdapter = new DBTest(context);
				dbAdapter.open();
				// Writes the item above with this item's seq and this item with the seq of the one
				// above, so they swap places; with seq 1 and 2 at positions 0 and 1, pressing up
				// on row 1 gives it 1 and the other item 2.
				dbAdapter.updateTmpProc(data.get(p-1).getProc_cd(), data.get(p-1).getProc_nm() ,data.get(p-1).getSet_val(),data.get(p-1).getDummy1(), data.get(p-1).getDummy2(),data.get(p-1).getDummy3(),data.get(p-1).getDummy4(),data.get(p-1).getNdef_msg(),data.get(p-1).getTag_bytes(),data.get(p).getSeq(),data.get(p-1).getOption());
				dbAdapter.updateTmpProc(data.get(p).getProc_cd(), data.get(p).getProc_nm() ,data.get(p).getSet_val(),data.get(p).getDummy1(), data.get(p).getDummy2(),data.get(p).getDummy3(),data.get(p).getDummy4(),data.get(p).getNdef_msg(),data.get(p).getTag_bytes(),data.get(p-1).getSeq(),data.get(p).getOption());
				// Toggling twice leaves sliding in the state it started in.
				MainActivity.sliding.toggle();
				MainActivity.sliding.toggle();
				dbAdapter.close();
			}
		});
		
		down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.e("down");
				int p = position;
				// A row is last when p+1 equals workListSize, and then the click does nothing.
				if(main.workListSize == p+1){
					return;
				}
				dbAdapter = new DBTest(context);
				dbAdapter.open();
				dbAdapter.updateTmpProc(data.get(p+1).getProc_cd(), data.get(p+1).getProc_nm() ,data.get(p+1).getSet_val(),data.get(p+1).getDummy1(), data.get(p+1).getDummy2(),data.get(p+1).getDummy3(),data.get(p+1).getDummy4(),data.get(p+1).getNdef_msg(),data.get(p+1).getTag_bytes(),data.get(p).getSeq(),data.get(p+1).getOption());
				dbAdapter.updateTmpProc(data.get(p).getProc_cd(), data.get(p).getProc_nm() ,data.get(p).getSet_val(),data.get(p).getDummy1(), data.get(p).getDummy2(),data.get(p).getDummy3(),data.get(p).getDummy4(),data.get(p).getNdef_msg(),data.get(p).getTag_bytes(),data.get(p+1).getSeq(),data.get(p).getOption());
				MainActivity.sliding.toggle();
				MainActivity.sliding.toggle();
				dbAdapter.close();
			}
		});
		
		work_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dbAdapter = new DBTest(context);
				dbAdapter.open();
				
				data.remove(position);
				// The table is emptied and every remaining item is re-inserted in list order, so
				// deleting the only item leaves tb_tmp_proc empty; no seq is passed to
				// work_tag_tmp2.
				dbAdapter.delete_table("tb_tmp_proc");
				for(int i=0; i< data.size(); i++){
					dbAdapter.work_tag_tmp2("tb_tmp_proc", data.get(i).getProc_cd(), data.get(i).getProc_nm(),data.get(i).getSet_val(),data.get(i).getDummy1(),data.get(i).getDummy2(),data.get(i).getDummy3(),data.get(i).getDummy4(),data.get(i).getNdef_msg(),data.get(i).getTag_bytes(),data.get(i).getOption());
				}
				MainActivity.sliding.toggle();
				MainActivity.sliding.toggle();
				dbAdapter.close();
			}
		});
		
		return cView;
	}

}
