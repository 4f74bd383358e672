/*
 * Loads a paged JSON list into a ListView and fetches the next page when the user scrolls near the
 * bottom. A subclass sets listView, adapter and url before super.onCreate. That call keeps url as
 * burl, adds a loading footer and starts at page 1 through netErrorFun. Each getJson appends
 * topage and pagesize to burl. The callback reads pageinfo to decide whether more pages exist and
 * which page comes next, then refreshes the adapter. onScroll checks hasNextPage and calls getJson
 * again. A failed request turns the footer text into a retry button.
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
import com.calrilix.dahuo.NeighbourDetailAct;
import com.calrilix.dahuo.R;
import com.calrilix.dahuo.SearchFoodListDetailAct;
import com.calrilix.dahuo.SearchListDetailAct;

import framework.util.DdUtil;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class PageListAct extends BaseActivity implements
		AbsListView.OnScrollListener {
	protected ListView listView;
	public ArrayList list = new ArrayList();
	public AjaxCallback callback;
	protected long cachetime = -1;
	protected int topage = 1;
	protected int pagesize = 10;
	/**
	 * Kept as a string and compared with "true", so any other value, including this start value,
	 * means no further page is loaded.
	 */
	public String hasNextPage = "fasle";
	protected String noDataMsg = "暂无数据";
	/**
	 * Set from the response's pageinfo; -1 or 0 means no explicit next page, and topage is then
	 * simply incremented.
	 */
	public int nextpage = -1;

	protected LinearLayout loadingLayout;
	public LayoutInflater minflater;
	public BaseAdapter adapter;
	public String url;
	public String burl;
	protected DdUtil.LoadingType loadtype = DdUtil.LoadingType.PAGELOADING;// 是否显示加载中

	/**
	 * Everything here runs before super.onCreate, so listView, adapter and url must already be set
	 * by the subclass; when url is non-null, listView must be non-null too.
	 */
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
			// Checked so the footer is added only once if this path runs again on the same list.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(loadingLayout, null, false);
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

	/**
	 * Full restart: empties the list and goes back to page 1 before fetching, then lets the base
	 * class run its own handling.
	 */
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
	 * Subclass hook for the response; returning false skips advancing topage, the end-of-list
	 * footer and the adapter refresh.
	 */
	public boolean OnGetJson(final JsonResult4 j) {
		return true;
	}

	/**
	 * Unlike netErrorFun, topage is left unchanged, so the request asks for whatever page number
	 * is current.
	 */
	public void reload() {
		list.clear();
		getJson();

	}

	public void getJson() {
		aq.id(loadingLayout.findViewById(R.id.pb1)).visible();
		aq.id(loadingLayout.findViewById(R.id.txt1)).text("加载下一页中...");
		// Replaces any retry click left by onGetBinError with a no-op while this request is
		// running.
		aq.id(loadingLayout.findViewById(R.id.txt1)).clicked(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		// Always rebuilt from burl so page parameters don't pile up, e.g. topage 3 and pagesize 10
		// append "&topage=3&pagesize=10".
		url = burl + "&topage=" + topage + "&pagesize=" + pagesize;

		// Only the first page uses the configured loading style; later pages load quietly behind
		// the footer.
		DdUtil.LoadingType type = (topage == 1 ? loadtype : DdUtil.LoadingType.NOLOADING);
		DdUtil.getJson(mthis, url,
				cachetime, type, noDataMsg, new OnCallBack() {

					@Override
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus status) {
						try {
							// Reset first so a response without pageinfo ends paging.
							hasNextPage = "false";
							hideFooter();
							// Subclasses usually add rows to list here, before the paging fields
							// are read below.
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

							if (OnGetJson(j)) {
								// 处理下页事件

								if ("true".equals(hasNextPage)) {

									// Example: hasNextPage "true" with nextpage 0 moves topage
									// from 1 to 2; with nextpage 5 it jumps straight to 5.
									if (nextpage != -1 && nextpage != 0) {
										topage = nextpage;
									} else {
										topage++;
									}
								} else {

									// 提示
									if (list.size() > 3
											&& (mthis instanceof NeighbourDetailAct
													|| mthis instanceof SearchListDetailAct || mthis instanceof SearchFoodListDetailAct)) {
										// On the last page, only the three detail screens with
										// more than 3 rows get the "no more" footer; all other
										// screens keep it hidden.
										loadingLayout.findViewById(R.id.ll_main)
												.setVisibility(View.GONE);
										loadingLayout.findViewById(
												R.id.ll_no_more).setVisibility(
												View.VISIBLE);
									} else {
										loadingLayout.findViewById(
												R.id.ll_no_more).setVisibility(
												View.GONE);
									}
								}

								if (adapter != null)

									try {
										adapter.notifyDataSetChanged();
										
									} catch (Exception e) {
										e.printStackTrace();
									}
							}
							// A topage above 1 means at least one page has come back with more to
							// follow, so the no-data tip is hidden.
							if (topage > 1
									&& findViewById(R.id.tip_nodata) != null)
								mthis.findViewById(R.id.tip_nodata)
										.setVisibility(View.GONE);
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

						// The retry keeps the current topage, so the same page is requested again.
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalCount) {

		// Runs only while a next page is known to exist; it is set to "false" before each fetch,
		// which blocks repeat requests from further scroll events.
		if ("true".equals(hasNextPage)) {

			final int headnum = listView.getHeaderViewsCount();

			final int totalItemCount = totalCount + headnum;
			// 这里得注意有没有header和footer
			final int lastItem = firstVisibleItem + headnum + visibleItemCount
					- 1;

			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (totalItemCount > headnum
							&& totalItemCount - lastItem <= 1) {

						hasNextPage = "false";
						// The first page is fetched by netErrorFun, so paging from scroll starts
						// only once topage has moved past 1.
						if (topage > 1) {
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
