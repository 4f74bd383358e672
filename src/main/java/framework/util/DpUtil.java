/*
 * Binds a review (a map holding fields such as star_rating, dianpin, dppics and a reply text under
 * txt) to a row view, and handles the actions on it: writing or editing a reply, deleting it,
 * sharing the review and copying it. setDpView is the entry point, and its click listeners open
 * showDpReplyDlg, showDpDelDlg, showDpShare and copyDpTxt. Reply and delete send a request through
 * DdUtil.getJson. Once DdUtil.dealStatus invokes the given callback, they update the UI in one of
 * two ways: they change the shared map and call notifyDataSetChanged on the adapter, or, when
 * there is no adapter, they toggle the passed view's reply widgets directly. The map's txt entry
 * is the shared state, because whether it is empty decides which reply rows and buttons setDpView
 * shows.
 */
package framework.util;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseActivity;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.calrilix.dahuo.DpShareQrAct;
import com.calrilix.dahuo.ImageBrower;
import com.calrilix.dahuo.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DpUtil {
	/**
	 * Returns an empty string for text of five or more characters and a prompt message otherwise;
	 * for example, a 4-character text gets the prompt and a 5-character text gets an empty string.
	 * A null argument throws NullPointerException on length().
	 */
	public static String checkDp(String txt) {
		String rs = "";
		if (txt.length() < 5) {
			rs = "请输入至少5个字";
		}
		return rs;
	}
/**
 * Overload with no view, so after success only the map and adapter are refreshed.
 */
public static void showDpReplyDlg(final Context mthis,final MyQuery aq,final String txt,final Map dianping,final BaseAdapter adapter){
	showDpReplyDlg(mthis, aq, txt, dianping, adapter,  null);
}

	/**
	 * Shows a centred dialog whose edit box is prefilled with txt; OK sends the reply for the
	 * review's id and No only dismisses. Either adapter or view may be null, and each non-null one
	 * is refreshed after the request; the dialog stays open until then.
	 */
	public static void showDpReplyDlg(final Context mthis,final MyQuery aq,final String txt,final Map dianping,final BaseAdapter adapter,final View view) {
		final Dialog dlg = new Dialog(mthis,
				R.style.DataSheet);
		View layout = aq.inflate(null, R.layout.cookreply, null);
		final Button btn_ok = (Button) layout.findViewById(R.id.btn_ok);
		View btn_no=layout.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}});

		final EditText content = (EditText) layout.findViewById(R.id.content);
		content.setHint("请输入回复内容");
		content.setText(txt);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only an empty box is rejected here; checkDp's five-character rule is not
				// applied, so a one-character reply is sent.
				if (content.getText().length() == 0) {
					DdUtil.showTip(mthis, "回复内容不能为空!");
				} else {
					// The review's id becomes dpid and the current cook id becomes cid; the
					// endpoint comes from a string resource.
					int id=DdUtil.getInt(dianping.get("id"));
					Map<String,Object> parm=new HashMap<String, Object>();
					parm.put("cid", DdUtil.getCookId(mthis));
					parm.put("dpid", id);
					parm.put("txt", content.getText());
					String surl=DdUtil.getUrl(mthis, R.string.EditDianpinReply);
					DdUtil.getJson(mthis,surl, parm,
							DdUtil.LoadingType.SYSTEMLOADING,
							new OnCallBack() {

								public void onGetBinError(String arg0) {

								}

								@Override
								public void onGetFinish(String arg0,
										JsonResult4 result, AjaxStatus status) {
									 
									// Everything below runs only when dealStatus invokes this
									// callback, and the dialog is dismissed here rather than on
									// click.
									DdUtil.dealStatus(mthis,result, new ICallBack() {
										 
										@Override
										public void OnCallBack() {
											dlg.dismiss();
											
											if(adapter!=null){
												// Writing txt into the shared map makes the next
												// setDpView bind show the reply rows and the
												// edit/delete buttons; replytime holds the date
												// only, with no time of day.
												dianping.put("txt", content.getText().toString());
												dianping.put("replytime", DdUtil.FormatDate(new java.util.Date(), "yyyy-MM-dd") );
												adapter.notifyDataSetChanged();
											}
											// Without an adapter, the state that setDpView would
											// derive from a non-empty txt is applied by hand:
											// reply rows and edit/delete are shown and the reply
											// button is hidden.
											if(view!=null){
												view.findViewById(R.id.ll_reply).setVisibility(View.VISIBLE);
												view.findViewById(R.id.ll_replytxt).setVisibility(View.VISIBLE);
												view.findViewById(R.id.img_line_dp).setVisibility(View.VISIBLE);

												((TextView)view.findViewById(R.id.replytxt)).setText(content.getText().toString());
												((TextView)view.findViewById(R.id.replytime)).setText(DdUtil.FormatDate(new java.util.Date(), "yyyy-MM-dd") );
												view.findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
												view.findViewById(R.id.btn_del).setVisibility(View.VISIBLE);

												
												view.findViewById(R.id.btn_reply).setVisibility(View.GONE);
												
											}
											 
										}
									});

								}

								@Override
								public void onGet(int arg0) {

								}

								 

							});
				}
			}
		});
		
		// A minimum width far above any screen width makes the content request the widest size the
		// dialog window allows, so the dialog spans the screen instead of wrapping the edit box.
		layout.setMinimumWidth(10000);
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The gravity change is made on the attributes object and then pushed back through
		// onWindowAttributesChanged so the window applies it.
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);

		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * Overload with no view; after deletion only the map and adapter are updated.
	 */
	public static void showDpDelDlg(final Context mthis,final Map dianping,final BaseAdapter adapter){
		showDpDelDlg(mthis, dianping, adapter, null);
	}
	public static void showDpDelDlg(final Context mthis,final Map dianping,final BaseAdapter adapter,final View view) {
		// Nothing is sent until the user confirms in DdUtil.showDialog, because the request itself
		// runs in this callback.
		DdUtil.showDialog(mthis, "确定要删除这条回复吗", new ICallBack() {

			@Override
			public void OnCallBack() {
				int id=DdUtil.getInt(dianping.get("id"));
				// Delete sends cid and dpid as a query string appended to the resource URL, while
				// the reply sends them as a parameter map.
				String surl=DdUtil.getUrl(mthis, R.string.delDianpinReply)+"?cid="+DdUtil.getCookId(mthis)+"&dpid="+id;
				DdUtil.getJson(mthis, surl,
						DdUtil.LoadingType.SYSTEMLOADING,
						new OnCallBack() {

							public void onGetBinError(String arg0) {

							}

							@Override
							public void onGetFinish(String arg0,
									JsonResult4 result, AjaxStatus status) {
								 
								DdUtil.dealStatus(mthis,result, new ICallBack() {
									 
									@Override
									public void OnCallBack() {

										if(adapter!=null){
											// The reply text is removed from the shared map before
											// notifyDataSetChanged so that the rebind reflects the
											// deletion.
											dianping.put("txt", null);
											adapter.notifyDataSetChanged();
										}
										// Mirror of the reply dialog's view update: reply rows and
										// edit/delete are hidden, the text is cleared and the
										// reply button is shown.
										if(view!=null){
											view.findViewById(R.id.ll_reply).setVisibility(View.GONE);
											view.findViewById(R.id.ll_replytxt).setVisibility(View.GONE);
											view.findViewById(R.id.img_line_dp).setVisibility(View.GONE);

											((TextView)view.findViewById(R.id.replytxt)).setText("");
											view.findViewById(R.id.btn_edit).setVisibility(View.GONE);
											view.findViewById(R.id.btn_del).setVisibility(View.GONE);

											view.findViewById(R.id.btn_reply).setVisibility(View.VISIBLE);
										}
									}
								});

							}

							@Override
							public void onGet(int arg0) {

							}

							 
						});
			}
		});

	}

	/**
	 * Opens DpShareQrAct with the review's fields as extras; fid comes from fsid, and the picture
	 * passes through imgUtl.getS500.
	 */
	public static void showDpShare(final Context mthis,final MyQuery aq,final String txt,final HashMap<String, Object> dp,final BaseAdapter adapter) {
		Intent it=new Intent(mthis, DpShareQrAct.class);
		it.putExtra("fid", DdUtil.getInt(dp.get("fsid")));
		it.putExtra("upic", imgUtl.getS500(DdUtil.getStr(dp.get("pic"))));
		it.putExtra("uname", DdUtil.getStr(dp.get("uname")));
		it.putExtra("dianpin",DdUtil.getStr(dp.get("dianpin")));
		it.putExtra("star_rating", DdUtil.getInt(dp.get("star_rating")));
		mthis.startActivity(it);
		 
	}

	public static void copyDpTxt(Context mthis,
			MyQuery aq, HashMap<String, Object> dp) {
		ClipboardManager cmb = (ClipboardManager) mthis
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text joins the user name, a fixed phrase, the review text and a share link
		// whose n parameter is the review's fsid, the same value that the share screen receives as
		// fid.
		String txt = dp.get("uname") + "评价了" + dp.get("dianpin")+" http://share.example/ffood/rest/f.do?n="+dp.get("fsid");
		cmb.setText(txt);
		DdUtil.showTip(mthis, "已复制到剪贴板!");
	}
	/**
	 * Attaches a click handler that opens ImageBrower on the tapped picture and passes all of the
	 * review's pictures as urls.
	 */
	private static void setImgClick(final BaseActivity mthis,
			final ArrayList<HashMap<String, Object>> dppics,
			HashMap<String, Object> kMap, ImageView img) {
		final String imgsrc = DdUtil.dealpic(kMap.get("imgsrc"));
		// A comma is written before each entry, so two pictures a and b give ",a,b"; the tapped
		// picture's source is sent separately as url.
		StringBuffer sb = new StringBuffer();
		for (HashMap<String, Object> hashMap : dppics) {
			sb.append(","+DdUtil.dealpic(hashMap.get("imgsrc")));
		}
		// Copied into a final local so that the anonymous listener can capture it; the buffer is
		// not changed afterwards.
		final StringBuffer sb2=sb;
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mthis, ImageBrower.class);
				it.putExtra("urls", sb2.toString());
				it.putExtra("url", imgsrc);
				mthis.startActivity(it);
			}
		});
	}
	/**
	 * Fills a review row, wires its buttons and returns the same view. With an adapter, the name,
	 * review, time and reply text fields are not written here; without one, this method fills
	 * them, and later reply or delete results update the view itself. The action buttons appear
	 * only when cid equals the current cook id.
	 */
	public static  View setDpView(final BaseActivity mthis,final View view,final HashMap<String,Object> dianping,int cid,final BaseAdapter adapter){
        final MyQuery aq=mthis.aq;
        int star_rating=DdUtil.getInt(dianping.get("star_rating"));
	   // Stars 2 to 5 are reset first so that a reused view never keeps star_g images from an
	   // earlier rating.
	   aq.id(view.findViewById(R.id.ustar5)).image(R.drawable.star);
		aq.id(view.findViewById(R.id.ustar4)).image(R.drawable.star);
		aq.id(view.findViewById(R.id.ustar3)).image(R.drawable.star);
		aq.id(view.findViewById(R.id.ustar2)).image(R.drawable.star);
		if(adapter==null){
			aq.id(view.findViewById(R.id.uname)).text(DdUtil.getStr(dianping.get("uname")));
			aq.id(view.findViewById(R.id.dianpin)).text(DdUtil.getStr(dianping.get("dianpin")));
			aq.id(view.findViewById(R.id.ctime)).text(DdUtil.getStr(dianping.get("ctime")));
			
			aq.id(view.findViewById(R.id.replytxt)).text(DdUtil.getStr(dianping.get("txt")));
			aq.id(view.findViewById(R.id.replytime)).text(DdUtil.getStr(dianping.get("replytime")));
		}

		// A lower rating gives more star_g images. For example, rating 3 sets ustar5 and ustar4
		// and leaves ustar3 and ustar2 as star, while rating 1 sets all four. Ratings 5, 0 or any
		// other value match no case and keep all four as star; ustar1 is never touched here.
		switch(star_rating){
		case 4:aq.id(view.findViewById(R.id.ustar5)).image(R.drawable.star_g);break;
		case 3:aq.id(view.findViewById(R.id.ustar5)).image(R.drawable.star_g);
			   aq.id(view.findViewById(R.id.ustar4)).image(R.drawable.star_g);;break;
		case 2:aq.id(view.findViewById(R.id.ustar5)).image(R.drawable.star_g);
				aq.id(view.findViewById(R.id.ustar4)).image(R.drawable.star_g);;
				aq.id(view.findViewById(R.id.ustar3)).image(R.drawable.star_g);break;

		case 1:aq.id(view.findViewById(R.id.ustar5)).image(R.drawable.star_g);
				aq.id(view.findViewById(R.id.ustar4)).image(R.drawable.star_g);;
				aq.id(view.findViewById(R.id.ustar3)).image(R.drawable.star_g);;
				aq.id(view.findViewById(R.id.ustar2)).image(R.drawable.star_g);break;
		}
		// A non-empty reply shows the reply rows and divider, and otherwise they are hidden; the
		// reply and delete callbacks set the same state by hand.
		if(DdUtil.getStr(dianping.get("txt")).length()>0){
			view.findViewById(R.id.ll_reply).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_replytxt).setVisibility(View.VISIBLE);
			view.findViewById(R.id.img_line_dp).setVisibility(View.VISIBLE);

		}else{
			view.findViewById(R.id.ll_reply).setVisibility(View.GONE);
			view.findViewById(R.id.ll_replytxt).setVisibility(View.GONE);
			view.findViewById(R.id.img_line_dp).setVisibility(View.GONE);

		}
		aq.id(view.findViewById(R.id.upic)).imageRound(DdUtil.getStr(dianping.get("pic")),R.drawable.none_user);
		// Tapping the avatar opens ImageBrower with that single picture as both the list and the
		// current item.
		aq.id(view.findViewById(R.id.upic)).clicked(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mthis, ImageBrower.class);
				String pic=DdUtil.dealpic(dianping.get("pic"));
				it.putExtra("urls", pic);
				it.putExtra("url", pic);
				mthis.startActivity(it);
			}
			
		});
		//-------dppics----------
		ArrayList<HashMap<String, Object>> dppics = DdUtil.getList(dianping.get("dppics"));
		// With no pictures the whole strip is hidden; otherwise it is rebuilt from dppics.
		if (dppics.size() > 0) {
			aq.id(view.findViewById(R.id.hs_dp)).visible();
			LinearLayout ll_dp_1 = (LinearLayout) view.findViewById(R.id.ll_dp_1);
			// Cleared before adding so that a rebound view does not pile up thumbnails from
			// earlier binds.
			ll_dp_1.removeAllViews();
			for (HashMap<String, Object> dppicMap : dppics) {
				// Inflated with the strip as parent but with attachToRoot false, so the layout
				// params come from the strip and addView attaches the row only once.
				RelativeLayout rl_img = (RelativeLayout) LayoutInflater.from(mthis).inflate(
						R.layout.cookdetail_imageview, ll_dp_1, false);
				ImageView img = (ImageView) rl_img.findViewById(R.id.img);
				aq.id(img).image(DdUtil.getStr(dppicMap.get("imgsrc")));
				TextView txt = (TextView) rl_img.findViewById(R.id.txt);
				aq.id(txt).gone();
				setImgClick(mthis, dppics, dppicMap, img);
				ll_dp_1.addView(rl_img);
			}
		} else {
			aq.id(view.findViewById(R.id.hs_dp)).gone();
		}
		//-------dppics----------
		final String txt=DdUtil.getStr(dianping.get("txt"));
		 OnClickListener ol=new OnClickListener(){

			 
			@Override
			public void onClick(View v) {
				// Without an adapter the view is passed, so a successful reply updates it directly.
				showDpReplyDlg(mthis, aq, txt, dianping,adapter, adapter==null?view:null); 
			}};
			aq.id(view.findViewById(R.id.btn_reply)).clicked(ol);
			aq.id(view.findViewById(R.id.btn_edit)).clicked(ol);
			aq.id(view.findViewById(R.id.btn_share)).clicked(new OnClickListener(){

				@Override
				public void onClick(View v) {
					showDpShare(mthis, aq, txt,dianping,adapter); 
				}});
			aq.id(view.findViewById(R.id.btn_copy)).clicked(new OnClickListener(){

				@Override
				public void onClick(View v) {
					copyDpTxt(mthis, aq, dianping); 
				}});
			// Every action button starts hidden, so a non-matching cook id leaves only share and
			// copy in their layout state.
			aq.id(view.findViewById(R.id.btn_reply)).gone();
			aq.id(view.findViewById(R.id.btn_edit)).gone();
			aq.id(view.findViewById(R.id.btn_del)).gone();
			aq.id(view.findViewById(R.id.btn_reply)).gone();
			if(cid==DdUtil.getInt(DdUtil.getCookId(mthis))){
				// reply button only when there is no reply yet, otherwise edit/delete
				if(txt.length()==0){
					aq.id(view.findViewById(R.id.btn_reply)).visible(); 
				}else{
					aq.id(view.findViewById(R.id.btn_edit)).visible();
					aq.id(view.findViewById(R.id.btn_del)).visible();
					// Delete is wired only on this branch, where a reply already exists.
					aq.id(view.findViewById(R.id.btn_del)).clicked(new OnClickListener(){

						@Override
						public void onClick(View v) {
							showDpDelDlg(mthis, dianping, adapter, adapter==null?view:null); 
						}});
				}
			}	
		// Returns the view that was passed in, not a new one.
		return view;	
	}

}
