/*
 * Loads a paged JSON list and fetches further pages when the user scrolls to the top, with the
 * loading view placed as a list header. Setup is the same as the bottom-paging variant: subclass
 * fields are read before super.onCreate, and netErrorFun starts at page 1. Each response sets
 * hasNextPage and nextpage from pageinfo and always refreshes the adapter. When more pages exist,
 * the list is scrolled away from the top and topage is advanced. onScroll then reloads once the
 * top rows come into view again.
 */
package com.taldario.act;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.R;

import framework.util.DdUtil;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class PageTopListAct extends BaseActivity implements
		AbsListView.OnScrollListener {
	protected ListView listView;
	public ArrayList list = new ArrayList();
	public AjaxCallback callback;
	protected long cachetime = -1;
	protected int topage = 1;
	protected int pagesize = 10;
	public String hasNextPage = "fasle";
	protected String noDataMsg = "暂无数据";
	public int nextpage = -1;

	protected LinearLayout loadingLayout;
	public LayoutInflater minflater;
	public BaseAdapter adapter;
	public String url;
	public String burl;
	/**
	 * Distance from the last visible row to the end, counting headers; recomputed on every scroll
	 * event.
	 */
	public int viewPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		minflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (aq == null)
			aq = new MyQuery(this);

		if (url != null) {
			burl = url;

			loadingLayout = (LinearLayout) aq.inflate(null,
					R.layout.pagefooter, null);
			// The loading view is a header here, so it sits above the rows that later pages add.
			if (listView.getHeaderViewsCount() == 0) {
				listView.addHeaderView(loadingLayout, null, false);
			}
			netErrorFun();
		}
		// 装入listView数据

		if (listView != null) {

			if (!(listView instanceof ExpandableListView))
				listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void netErrorFun() {

		if (findViewById(R.id.tip_nodata) != null) {
			findViewById(R.id.tip_nodata).setVisibility(View.GONE);
		}
		list.clear();
		topage = 1;
		getJson();
		super.netErrorFun();
	}

	/**
	 * Unlike the bottom-paging list this returns nothing, so the adapter is always refreshed after
	 * it runs.
	 */
	public void OnGetJson(final JsonResult4 j) {

	}

	public void reload() {
		list.clear();
		getJson();

	}

	public void getJson() {
		aq.id(loadingLayout.findViewById(R.id.pb1)).visible();
		aq.id(loadingLayout.findViewById(R.id.txt1)).text("加载更多中...");
		aq.id(loadingLayout.findViewById(R.id.txt1)).clicked(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		url = burl + "&topage=" + topage + "&pagesize=" + pagesize;

		// Page 1 always shows the page-wide loading style; later pages show none.
		DdUtil.LoadingType type = (topage == 1 ? DdUtil.LoadingType.PAGELOADING
				: DdUtil.LoadingType.NOLOADING);
		DdUtil.getJson(mthis, url,
				cachetime, type, noDataMsg, new OnCallBack() {

					@Override
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus status) {
						try {
							hasNextPage = "false";
							hideFooter();
							onGetJson(url,j,status);
							if (url != null) {
								HashMap<String, Object> imap = DdUtil
										.getInfoMap(j);
								if (imap != null && imap.get("pageinfo")!=null) {
									HashMap<String, Object> pageinfo = DdUtil
											.getHashMap(imap.get("pageinfo"));
									if (pageinfo != null) {
										hasNextPage = DdUtil.getStr(pageinfo
												.get("hasNextPage"));
										nextpage = DdUtil.getInt(pageinfo
												.get("nextpage"));
									}
								}
							}

							{
								OnGetJson(j);
								if (adapter != null)
									try {
										adapter.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}
							}

							if (topage > 1
									&& findViewById(R.id.tip_nodata) != null)
								mthis.findViewById(R.id.tip_nodata)
										.setVisibility(View.GONE);
							// 处理下页事件
							if ("true".equals(hasNextPage)) {
								// Scrolls to the position equal to the number of rows just
								// returned, e.g. 10 rows gives setSelection(10), so the view
								// leaves the top rows that trigger the next load.
								listView.setSelection(DdUtil.getResultList(j)
										.size());

								if (nextpage != -1 && nextpage != 0) {
									
									topage = nextpage;
								} else {
									topage++;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onGet(int percent) {

					}

					@Override
					public void onGetBinError(String msg) {
						aq.id(loadingLayout.findViewById(R.id.pb1)).gone();
						aq.id(loadingLayout.findViewById(R.id.txt1)).text("加载失败,刷新一下?");

						aq.id(loadingLayout.findViewById(R.id.txt1)).clicked(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										getJson();
									}
								});

						DdUtil.log(msg);
					}
				});
	}

	/**
	 * 用于在获取数据后处理
	 */

	protected void onGetJson(String url, JsonResult4 j, AjaxStatus status) {

	}

	// 拖动条方法
	@Override
	public void onScroll(AbsListView view, final int firstVisibleItem,
			int visibleItemCount, int totalCount) {
		final int headnum = listView.getHeaderViewsCount();

		final int totalItemCount = totalCount + headnum;
		// 这里得注意有没有header和footer
		final int lastItem = firstVisibleItem + visibleItemCount - 1;
		// Example: headnum 1, totalCount 20, first visible 3, visible 5 gives lastItem 7 and
		// viewPos 21 - 7 = 14.
		viewPos = totalItemCount - lastItem;

		if ("true".equals(hasNextPage)) {

			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Requires rows already present, so the empty list during the first load can't
					// trigger a fetch; firstVisibleItem 0 or 1 means the header or first row is
					// showing.
					if (list.size() > 0) {
						if (firstVisibleItem <= 1) {
							hasNextPage = "false";
							addFooter();
							getJson();
						}
					}
				}
			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// 显示footer

	private void addFooter() {

		if (loadingLayout != null)
			loadingLayout.findViewById(R.id.ll_main)
					.setVisibility(View.VISIBLE);
	}

	// 隐藏footer

	public void hideFooter() {

		if (loadingLayout != null)
			loadingLayout.findViewById(R.id.ll_main).setVisibility(View.GONE);
	}

}
