package com.calrilix.dahuo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.calrilix.dahuo.adapter.AdapterCook_Food_Rank;

/**
 * 要加头部布局的话，直接加到view 下面就好了
 * 
 */
public class CookRankFragment extends Fragment {

	
	public View view;
	public WebView webView;
	public ImageView img_line_blue;
	
	/**
	 * 当前界面的下标
	 */
	private int index;
	public ProgressBar progressBar;
	public CookRankAct mthis;
	
	ListView listView1, listView2;
	
	SimpleAdapter adapter1, adapter2;

	/**
	 * The index goes into the arguments bundle, which the framework keeps when it re-creates the
	 * fragment. mthis is a plain field; after re-creation it is taken from the host activity.
	 */
	public static CookRankFragment newInstance(CookRankAct mthis, int index) {
		CookRankFragment fragment = new CookRankFragment();
		// 传值
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		fragment.setArguments(bundle);

		fragment.mthis = mthis;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Missing arguments fall back to page 0.
		index = args != null ? args.getInt("index") : 0;
		if (mthis == null) {
			mthis = (CookRankAct) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		switch (index) {
		case 0:
			view = inflater.inflate(R.layout.cookmain_list, container, false);//普通页
			
			// The adapter is built once per fragment instance and set on each new list. The adapter wraps the
			// activity's list1 itself, so rows the activity adds appear after
			// notifyDataSetChanged.
			listView1 = (ListView) view.findViewById(R.id.list);
			if (adapter1 == null) {
				// Row keys "fname" and "num" fill R.id.cname and R.id.txt2.
				adapter1 = new AdapterCook_Food_Rank(mthis,
						mthis.list1, R.layout.cook_food_rank_item,
						new String[] { "fname", "num" }, new int[] {
								R.id.cname, R.id.txt2 });
			}
			listView1.setAdapter(adapter1);
			break;
		case 1:

			view = inflater.inflate(R.layout.cookmain_list, container, false);//普通页
			
			img_line_blue = (ImageView) view.findViewById(R.id.img_line_blue);

			
			listView2 = (ListView) view.findViewById(R.id.list);
			if (adapter2 == null) {
				adapter2 = new AdapterCook_Food_Rank(mthis,
						mthis.list2, R.layout.cook_food_rank_item,
						new String[] { "fname", "num" }, new int[] {
								R.id.cname, R.id.txt2 });
			}
			listView2.setAdapter(adapter2);
			break;
		default:
			break;
		}
		return view;
	}

}
