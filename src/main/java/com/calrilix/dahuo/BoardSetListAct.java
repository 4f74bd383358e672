/*
 * Shows a shop's product boards in a drag-sortable list and lets the user add, rename, reorder and
 * delete boards, or open FoodSelListAct to choose a board's products. onCreate wires the
 * DragSortListView, its footers and the request url before super.onCreate runs; OnGetJson then
 * appends each page of rows to the inherited list. The list drives ListAdapter, the drop listener
 * and getInts, so any change to the list is followed by notifyDataSetChanged. The static selMap
 * carries the row being edited from showDlg or toEdit, and the static isRefresh lets onResume call
 * netErrorFun once after another screen sets it.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.PageListAct;
import com.taldario.framework.view.FlowLayout;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;
import framework.util.OnToggleStateChangeListener;
import framework.util.SlideButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardSetListAct extends PageListAct  implements
       OnToggleStateChangeListener{ 
	  /**
	   * Static flag; onResume clears it before calling netErrorFun, so each time it is set leads
	   * to one netErrorFun call.
	   */
	  public static   boolean isRefresh=false;
      /**
       * Static holder for the board row being edited: showDlg and toEdit set it, the OK handler
       * reads it, and OnGetJson resets it to null.
       */
      public static HashMap<String, Object> selMap=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		setContentView(R.layout.board_setlist);
		DdUtil.setTitle(mthis, "商品版块归纳");
		aq=new MyQuery(this);
		listView = (com.mobeta.android.dslv.DragSortListView) findViewById(R.id.list);
		
		 // buildController also clears the list, so the list is empty before the adapter is
		 // created and before the first load.
		 DragSortController mController =buildController((com.mobeta.android.dslv.DragSortListView) listView);
         ((com.mobeta.android.dslv.DragSortListView) listView).setFloatViewManager(mController);
         ((com.mobeta.android.dslv.DragSortListView) listView).setOnTouchListener(mController); 
         ((com.mobeta.android.dslv.DragSortListView) listView).setDragEnabled(true);
         ((com.mobeta.android.dslv.DragSortListView) listView).setDropListener(onDrop); 
         mController.setDragInitMode(2); 
         
         foot = (RelativeLayout) LayoutInflater.from(mthis)
 				.inflate(R.layout.publishfoodfooter, listView, false);
         //隐藏底部发菜按钮
         foot.findViewById(R.id.ll_add_food)
 				.setVisibility(View.GONE);
 		listView.addFooterView(foot); 
		noDataMsg = "添加版块后, 小铺的商品就可以分版块显示, 邻居们浏览更方便!";

		aq.id(R.id.image_nodata).image(R.drawable.noeat);
		loadingLayout = (LinearLayout) aq.inflate(null, R.layout.pagefooter,
				null);
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(loadingLayout, null, false);
		}
		// The shop id goes in the query string, so only that shop's boards are requested.
		url = DdUtil.getUrl(mthis, R.string.getBoardOfCook) + "?cid="
				+ DdUtil.getCookId(mthis);
		super.onCreate(savedInstanceState);
		
		adapter = new ListAdapter(mthis, list,
				R.layout.boardset_item, new String[] { "b_tit",
						"b_desc" },
				new int[] { R.id.b_tit, R.id.b_desc });
		listView.setAdapter(adapter);
		listView.setDivider(null);// 去掉分隔线
		aq.id(R.id.rl_add).clicked(new OnClickListener(){
			public void onClick(View v) {
				showDlg(null);
			}
		});
	}

	/**
	 * Opens product selection for an existing board, passing its title, description, id and
	 * comma-joined product ids ("fids") as extras.
	 */
	protected void toEdit(HashMap<String, Object> sel_map) {
		selMap=sel_map;
		Intent it=new Intent(mthis, FoodSelListAct.class);
		it.putExtra("b_tit", DdUtil.getStr(selMap.get("b_tit")));
		it.putExtra("b_desc", DdUtil.getStr(selMap.get("b_desc")));
		if(selMap!=null){
			it.putExtra("bid", DdUtil.getStr(selMap.get("id")));
			it.putExtra("fids", DdUtil.getStr(selMap.get("fids")));
			}
 		mthis.startActivity(it);	
	}

	/**
	 * With null this opens the add-board dialog; with a row map it opens in edit mode, retitled
	 * and prefilled from that row.
	 */
	protected void showDlg(HashMap<String, Object> sel_map) {
		final Dialog dlg=new Dialog(mthis, R.style.DataSheet);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		final MyQuery aq=new MyQuery(mthis);
		View layout=aq.inflate(null, R.layout.add_borad, null);
		final EditText b_tit=(EditText) layout.findViewById(R.id.b_tit);
		final EditText b_desc=(EditText) layout.findViewById(R.id.b_desc);
		if(sel_map!=null){
			aq.id(layout.findViewById(R.id.txt_tit)).text("修改版块");
			b_tit.setText(DdUtil.getStr(sel_map.get("b_tit")));
			b_desc.setText(DdUtil.getStr(sel_map.get("b_desc")));
		}
		// Stored so the OK handler can tell edit mode (non-null) from add mode (null).
		selMap=sel_map;
		Button btn_no=(Button) layout.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DdUtil.hideboardOfDlg(mthis);
				dlg.dismiss();
			}
		});
		Button btn_ok=(Button) layout.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty title only shows a tip, and the dialog stays open because dismiss is
				// reached only in the else branch.
				if(b_tit.getText().length()==0)
				{
					DdUtil.showTip(mthis, "板块名称不能为空");
				}
				else
				{  
					// Edit mode sends the edited title and description together with the board's
					// current fids and bid, so the update request carries the full board record.
					if(selMap!=null){
					String bid=DdUtil.getStr(selMap.get("id"));
					String fids=DdUtil.getStr(selMap.get("fids")); 
					Map<String, Object> pm	=new HashMap<String, Object>();
					pm.put("cid", DdUtil.getCookId(mthis));
					pm.put("b_tit", DdUtil.getStr(b_tit.getText()));
					pm.put("b_desc", DdUtil.getStr(b_desc.getText()));
					pm.put("fids", fids);
					pm.put("bid", bid); 
					DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.updateBoardOfCook), pm, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack(){
						@Override
						public void onGetFinish(String url, JsonResult4 j,
								AjaxStatus status) {
							DdUtil.dealStatus(mthis, j, new
									ICallBack(){
									@Override
									public void OnCallBack() {
									// Once dealStatus runs this callback, the row map is changed
									// in place, so the list shows the new text without reloading.
									sel_map.put("b_tit", DdUtil.getStr(b_tit.getText()));
									sel_map.put("b_desc", DdUtil.getStr(b_desc.getText())); 
									adapter.notifyDataSetChanged();	
								}}); 
					}
						@Override
						public void onGetBinError(String msg) {
							
						}
						@Override
						public void onGet(int percent) {
							
						}}); 	
					}
					else {
					// Add mode sends no bid and creates nothing here; the new title and
					// description go to FoodSelListAct as extras.
					Intent it=new Intent(mthis, FoodSelListAct.class);
					it.putExtra("b_tit", DdUtil.getStr(b_tit.getText()));
					it.putExtra("b_desc", DdUtil.getStr(b_desc.getText()));
			 		mthis.startActivity(it);			 
				     }
				dlg.dismiss();
				} 
			}});
		// A minimum width far above any screen width makes the content as wide as the dialog
		// window lets it be.
		layout.setMinimumWidth(10000);
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;

		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
	}
	
 
	RelativeLayout foot;
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 77 with an "fname" extra, the data is returned to this activity's
		// caller and the activity closes.
		if (requestCode==77){
			if(data!=null&&data.getStringExtra("fname")!=null){
 				setResult(77, data);
				finish();
 			} }
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * After a drag ends, moves the row locally, then sends the full new id order to the server.
     */
    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Dropping a row back on its own place sends no request.
                    if (from != to) {  
                    	HashMap<String, Object> obj= DdUtil.getHashMap(list.get(from));
                    	   // Example: ids [5,9,2] with from=0 and to=2; removing index 0 gives
                    	   // [9,2], inserting at 2 gives [9,2,5], so the request sends bids=9,2,5.
                    	   list.remove(from);
                    	   list.add(to, obj);
                    	   adapter.notifyDataSetChanged(); 
                    	   DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.orderBoardIndex)+"?bids="
                    		+getInts("id"), DdUtil.LoadingType.NOLOADING, new OnCallBack() {
							@Override
							public void onGetFinish(String url, JsonResult4 j,
									AjaxStatus status) {
								DdUtil.dealStatus(mthis,j, new ICallBack() {
									
									// The list is already reordered locally, so the success
									// callback has nothing left to do.
									@Override
									public void OnCallBack() {
									}
								});
							}

							@Override
							public void onGetBinError(String msg) {
								
							}

							@Override
							public void onGet(int percent) {
								
							}
						});
                    }
                }
            };

	    
	@Override
	public boolean OnGetJson(JsonResult4 j) {
		// Each page is appended, not swapped in, so earlier pages stay in the list.
		ArrayList<HashMap<String, Object>> rslist = DdUtil.getResultList(j);
 		if (rslist.size() > 0) {
			for (HashMap<String, Object> hashMap : rslist) {
				// ctime is turned from a number into display text before the row enters the list.
				hashMap.put("ctime",
				DdUtil.FormatDate(Long.valueOf(DdUtil.getLong(hashMap.get("ctime")))));
				list.add(hashMap);
			}
 			aq.id(listView).visible();
		} else if (list.isEmpty()) {
 			aq.id(listView).gone();
 		} 
		selMap=null;
		if (rslist.size() == 0) { 
			aq.id(R.id.image_nodata).image(R.drawable.boardset_none);
 		}
 
		return super.OnGetJson(j);
	}

    @Override
    protected void onResume() { 
         if(isRefresh)
         {
        	 isRefresh=false;
        	 netErrorFun();
         }
         super.onResume();
    }

 	/**
 	 * Builds every picture url in flist, each with a leading comma (two pictures a and b give
 	 * ",a,b"), and opens ImageBrower at the tapped image's url.
 	 */
 	private void setImgClick(
			final ArrayList<HashMap<String, Object>> flist,
			HashMap<String, Object> kMap, ImageView img) {
		final String imgsrc = DdUtil.dealpic(kMap.get("pic"));
		final StringBuffer sb = new StringBuffer();
		for (HashMap<String, Object> hashMap : flist) {
			sb.append("," + DdUtil.dealpic(hashMap.get("pic")));
		}
		img.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(mthis, ImageBrower.class);
				it.putExtra("urls", sb.toString());
				it.putExtra("url", imgsrc);
				startActivity(it);
			}
		});
	}
	@Override
	public void onToggleStateChange(boolean state, SlideButton sb) {
		
	}
 
	/**
	 * Drags start only from the rl_main handle, and the dragged row's floating copy is drawn by
	 * the list's own adapter.
	 */
	private class MyDSController extends DragSortController {

        DragSortListView mDslv;
 

		public MyDSController(DragSortListView dslv) {
            super(dslv);
            setDragHandleId(R.id.rl_main);
  
            mDslv = dslv;
        }
 
        @Override
        public View onCreateFloatView(int position) {  
            // Builds a fresh row view (no convertView) so the floating copy looks like the row
            // being dragged.
            View v = adapter.getView(position, null, mDslv);
            Drawable d = v.getBackground();
            // 10000 is the highest Drawable level.
            d.setLevel(10000); 
            return v;
        }
 
        @Override
        public void onDestroyFloatView(View floatView) {
            //do nothing
        }
        
        @Override
        public int startDragPosition(MotionEvent ev) {
            // Returns the row under the touch only when it lands on the drag handle; this result
            // is what the method returns.
            int res = super.dragHandleHitPosition(ev);
            int width = mDslv.getWidth();

            if ((int) ev.getX() < width / 3) {
            	
            }
            return res;
        }
    }
	
	 /**
	  * Used in onCreate as both the list's float-view manager and its touch listener.
	  */
	 public DragSortController buildController(com.mobeta.android.dslv.DragSortListView dslv) {
         MyDSController c = new MyDSController(dslv); 
         list.clear();
        return c;
    }

	/**
	 * Adds per-row thumbnails and edit, product and delete actions on top of SimpleAdapter's
	 * binding of b_tit and b_desc.
	 */
	public class ListAdapter extends SimpleAdapter {
		 

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			View view = super.getView(position, convertView, parent);
			// Rows are read from the list itself, so the map captured here is the same object that
			// the edit dialog and delete update.
			final HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
			final String bid=DdUtil.getStr(map.get("id"));
			final ArrayList<HashMap<String, Object>> flist = DdUtil.getList(map
					.get("flist")); 
			 			
			if (flist.size() > 0) {
				aq.id(view.findViewById(R.id.hs_dp)).visible();
				FlowLayout ll_dp_1 = (FlowLayout) view.findViewById(R.id.ll_dp_1);
				// Recycled row views still hold the old thumbnails, so they are cleared before
				// this row's thumbnails are added.
				ll_dp_1.removeAllViews(); 
					for (final HashMap<String, Object> dppicMap : flist) {
						RelativeLayout rl_img = (RelativeLayout) LayoutInflater.from(mthis)
							.inflate(R.layout.cookdetail_imageview, ll_dp_1, false);
						ImageView img = (ImageView) rl_img.findViewById(R.id.img);
						aq.id(img).image(DdUtil.getStr(dppicMap.get("pic"))); 
						TextView txt = (TextView) rl_img.findViewById(R.id.txt);
						// Thumbnails are shown without their caption text.
						aq.id(txt).gone(); 
 						ll_dp_1.addView(rl_img); 
				} 
					// Tapping the thumbnail strip does the same as the product button: it opens
					// toEdit for this board.
					ll_dp_1.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							toEdit(map);
 						}
				});
		 
 			} else 
				aq.id(view.findViewById(R.id.hs_dp)).gone();
 			final TextView  btn_update=(TextView) view.findViewById(R.id.btn_update); 
			btn_update.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showDlg(map);
				}
			});
			
			final TextView  btn_update_food=(TextView) view.findViewById(R.id.btn_update_food); 
			btn_update_food.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					toEdit(map);
				}
			});
			
			final TextView  btn_del=(TextView) view.findViewById(R.id.btn_del); 
			btn_del.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) { 
					// Deleting needs a confirmation; the message notes that the products
					// themselves are not deleted.
					DdUtil.showDialog(mthis, "确定要删除该版块?", "放心哦，商品不会被删除", 3, "删除",  
							  "取消",   new ICallBack() {
								@Override
								public void OnCallBack() {
							    DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.delBoardOfCook)+"?cid="+
						DdUtil.getCookId(mthis)+"&bid="+bid, DdUtil.LoadingType.NOLOADING, new OnCallBack() {
						@Override
						public void onGetFinish(String url, JsonResult4 j,
								AjaxStatus status) {
							DdUtil.dealStatus(mthis,j, new ICallBack() {
								
								@Override
								public void OnCallBack() {
									// The row is removed only after the server reports success, so
									// a failed request leaves the list unchanged.
									list.remove(map);
									adapter.notifyDataSetChanged();
							  // Deleting the last board hides the list and shows the no-boards tip
							  // and image.
							  if (list.size()==0) { 
								aq.id(listView).gone(); 
								aq.id(R.id.tip_nodata).visible();
					 			aq.id(R.id.image_nodata).image(R.drawable.boardset_none); 
								}
								}
							});
						}
						@Override
						public void onGetBinError(String msg) { 
							
						}
						@Override
						public void onGet(int percent) { 
						}});} }); 
				}});
				return view;
		}

	}

	/**
	 * Joins the id of each row in list order; [3,7] becomes ",3,7", which is returned as "3,7". A
	 * null or empty list gives "".
	 */
	private String getInts(String key) {
		if (list != null && list.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (Object Obj : list) {
				sb.append("," + DdUtil.getHashMap(Obj).get("id"));
			}
			if (sb.length() > 0)
				return sb.substring(1);
		}
		return "";
	}
}
