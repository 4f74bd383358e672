/*
 * Shows the user's locally stored browsing footprints in a list. onCreate reads up to 100
 * foodLogItem rows from the xUtils database, newest id first, and copies each into a HashMap in
 * list, which ListAdapter then binds. The same list backs the adapter and both click handlers, so
 * a row's position indexes straight into it. A long press asks for confirmation, then deletes the
 * row from the database and from list; a plain click opens the food by its fid. The second header
 * button switches to CooksBuyedListAct without a transition.
 */
package com.calrilix.dahuo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taldario.act.BaseActivity;
import com.calrilix.bean.foodLogItem;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FootLogAct extends BaseActivity {
	/**
	 * Holds one map per row with keys id, fid, fname, nickname, price and fpic; ListAdapter
	 * receives this same instance, so removals here show after notifyDataSetChanged.
	 */
	public ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ListView listView;
	private ListAdapter adapter;
	DbUtils db;
	View t_btn_1 ;
	View t_btn_2 ;
	/**
	 * Changed only by dateBtnFun.
	 */
	int t_btn_type = 1 ;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		mainbom_index = 4 ;
		setContentView(R.layout.foot_log);
		super.onCreate(savedInstanceState);
		t_btn_1 = findViewById(R.id.t_btn_1);
		t_btn_2 = findViewById(R.id.t_btn_2) ;
		aq.id(R.id.txt_nodata).text("您还没浏览记录哦~");
		aq = new MyQuery(this);
		listView = aq.id(R.id.list).getListView();
		db = DbUtils.create(mthis);
		try {
			// The true flag orders descending, so with 150 stored rows the 100 highest ids are
			// shown; any exception leaves list empty and the no-data tip appears.
			List<foodLogItem> list_s = db.findAll(Selector.from(foodLogItem.class).limit(100)
					.orderBy("id", true));
			if (list_s != null && list_s.size() > 0) {
				for (foodLogItem foodLogItem : list_s) {
					HashMap<String,Object> map = new HashMap<String, Object>();
					map.put("id", foodLogItem.getId());
					map.put("fid", foodLogItem.getFid());
					map.put("fname", foodLogItem.getFname());
					map.put("nickname", foodLogItem.getNickname());
					map.put("price", foodLogItem.getPrice());
					map.put("fpic", foodLogItem.getFpic());
					list.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter = new ListAdapter(mthis, list, R.layout.foot_log_item, new String[] { "fname",  "nickname", "price"},
				new int[] {R.id.fname,  R.id.nickname, R.id.price });
		listView.setAdapter(adapter);
		listView.setDivider(null);
		if (list.size() > 0) {
			aq.id(R.id.list).visible();
			findViewById(R.id.tip_nodata).setVisibility(View.GONE);
			
			// Listeners are attached only when rows existed at creation, so an empty screen has no
			// click handling.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					DdUtil.showDialog(mthis,"确定要删除这条足迹吗?",new ICallBack(){
						@Override
						public void OnCallBack() {
							// position is captured when the dialog opens. The database row is
							// removed first, and list is shortened only if that delete does not
							// throw, which keeps the two in step.
							int id = DdUtil.getInt(DdUtil.getHashMap(list.get(position)).get("id"));
							try {
								db.deleteById(foodLogItem.class, id);
								list.remove(position);
								adapter.notifyDataSetChanged();
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					});
					return true;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int fid = DdUtil.getInt(DdUtil.getHashMap(list.get(position)).get("fid"));
					DdUtil.toFood(mthis, fid);
				}
			});

		} else {
			findViewById(R.id.tip_nodata).setVisibility(View.VISIBLE);

		}
        t_btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
		t_btn_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DdUtil.toIntent(mthis, CooksBuyedListAct.class);
				// Finishing with a zero animation makes the two header buttons behave like tabs
				// rather than stacking screens.
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}
	/**
	 * Resets both header buttons to orange text on their white backgrounds before one of them is
	 * highlighted.
	 */
	private void set_t_btns() {
		aq.id(t_btn_1).textColorId(R.color.orange);
		aq.id(t_btn_2).textColorId(R.color.orange);
		
		aq.id(t_btn_1).background(R.drawable.btn_white_small);
		aq.id(t_btn_2).background(R.drawable.btn_white_right);
	}
	/**
	 * Records which button is chosen, then paints its text white after the reset.
	 */
	private void dateBtnFun(View v,int num) {
		t_btn_type = num;
		set_t_btns();
		aq.id(v).textColorId(R.color.white);
	}
	public class ListAdapter extends SimpleAdapter {
		public ListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Reads the row map from the outer list, which is the adapter's own data, and loads
			// fpic as a rounded image; SimpleAdapter itself binds only the three text fields.
			HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
			aq.id(view.findViewById(R.id.fpic)).imageRound(DdUtil.getStr(map.get("fpic")));
			return view;
		}

	}
}
