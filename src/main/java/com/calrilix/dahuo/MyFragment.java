/*
 * Builds one of two list pages for a tabbed host activity, chosen by the index stored in the
 * fragment's arguments. newInstance records the index and the host, and onCreate reads the index
 * back. onCreateView then inflates a layout and binds the host's list1 or list2 through
 * AdapterCook_Food_Rank, mapping different data keys onto the same row views.
 */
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

import com.taldario.act.MyFragmentActivity;
import com.calrilix.dahuo.adapter.AdapterCook_Food_Rank;

public class MyFragment extends Fragment {
	private int index;
	public MyFragmentActivity mthis;
	public WebView webView;
	ListView listView1;
	SimpleAdapter adapter1;
	ListView listView2;
	SimpleAdapter adapter2;
	public ProgressBar progressBar;
	public View view;
	public ImageView img_line_blue;
	/**
	* 创建一个Fragment对象
	*/
	public static MyFragment newInstance(MyFragmentActivity mthis, int index) {
		// The index goes in the arguments bundle so it survives fragment recreation; mthis is a
		// plain field and does not, which onCreateView handles.
		MyFragment newFragment = new MyFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		newFragment.setArguments(bundle);
		newFragment.mthis = mthis;
		return newFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		index = args != null ? args.getInt("index") : 0;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.linelayout_list, container, false); 
		// After the system recreates the fragment, mthis is null, so it falls back to the attached
		// activity, which must be a MyFragmentActivity or the cast throws.
		if (mthis == null) {
			mthis = (MyFragmentActivity) getActivity();
		}
		switch (index) {
		case 0:
			// The adapter is made only the first time for this instance.
			listView1 = (ListView) view.findViewById(R.id.list);
			if (adapter1 == null) {
				adapter1 = new AdapterCook_Food_Rank(mthis, mthis.list1, R.layout.cooksbuyedlist_item,
						new String[] { "fname", "nickname" }, new int[] {
								R.id.cname, R.id.txt2  });
			}
			listView1.setAdapter(adapter1);
			
			break;
		case 1: 
			// Index 1 replaces the view inflated above with its own layout; any index other than 0
			// or 1 returns the linelayout_list view with no adapter bound.
			view = inflater.inflate(R.layout.cookmain_list, container, false); 
			// img_line_blue is set only for index 1 and stays null otherwise.
			img_line_blue= (ImageView)view.findViewById(R.id.img_line_blue);
			listView2 = (ListView) view.findViewById(R.id.list);
			if (adapter2 == null) {
				adapter2 = new AdapterCook_Food_Rank(mthis, mthis.list2, R.layout.cooksbuyedlist_item,
						new String[] { "cname", "nname" }, new int[] {
								R.id.cname, R.id.txt2  });
			}
			listView2.setAdapter(adapter2);
			
			break;
		}
		return view;
	}
}
