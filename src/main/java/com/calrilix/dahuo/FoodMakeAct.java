/*
 * Edits an ordered list of rows, each holding an image URL, text or both, kept as a procd string
 * in which rows are joined by ┬ and each row is image├text. onCreate loads procd from the intent
 * or, given only an id, from the getFoodMakeCook request; onGetJson parses it into list,
 * ListAdapter renders and edits the rows, the drag controller and onDrop reorder them, and
 * getProcd serializes them back. In article mode (ishp 0), chk then saveProcd posts the title and
 * procd to setFoodMake. Otherwise toHp returns procd to the caller with result code 88. index_now
 * tells the picture callbacks which row they fill.
 */
package com.calrilix.dahuo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxStatus;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.IChoiceCallBack;
import framework.util.imgUtl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodMakeAct extends CameraActivity {
	/**
	 * Reset to false on every onCreate; nothing in this class sets it to true.
	 */
	public static boolean isRefresh;

	static {
		isRefresh = false;
	}

	private DragSortListView listView;
	private ListAdapter adapter;
	/**
	 * One map per row with keys img, add_txt and num, where num is the 1-based position that
	 * delete and drop renumber.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	String id;
	/**
	 * Row that the next text edit or picture result targets, with -1 meaning none; addLine sets it
	 * to list.size() so a picture lands in a new row appended at the end.
	 */
	int index_now = -1;
	private View head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isNeedCut = false;
		isRefresh = false;
		setContentView(R.layout.foodmake);
		super.onCreate(savedInstanceState);

		// 拖动控制开始
		listView = (DragSortListView) aq.id(R.id.list).getListView();
		// buildController also clears list, so the rows loaded below start from empty.
		DragSortController mController = buildController(listView);
		// The same controller both builds the floating drag view and receives the list's touch
		// events.
		listView.setFloatViewManager(mController);
		listView.setOnTouchListener(mController);
		listView.setDragEnabled(true);
		listView.setDropListener(onDrop);
		mController.setDragInitMode(2);

		id = DdUtil.getStr(getIntent().getStringExtra("id"));
		ishp = getIntent().getIntExtra("ishp", 0);
		aq.id(R.id.image_nodata).image(R.drawable.noeat);

		// The head holds the title field that chk, saveProcd and the fetch callback read.
		head = DdUtil.addHead(aq, listView, R.layout.foodmake_head);
		View foot = aq.inflate(null, R.layout.foodmake_foot, null);
		// Passing false makes the footer unselectable; it only hosts the add button.
		listView.addFooterView(foot, null, false);

		findViewById(R.id.txt_saveloc).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (chk()) {
							// saveLocal 1 marks this as a local save; the publish button below
							// sends 0.
							saveProcd(getProcd(), 1, true);
						}
					}
				});

        if (ishp == 0) {// 文章编辑
            DdUtil.setTitle(mthis, "编辑文章", "发布", new ICallBack() {
                @Override
                public void OnCallBack() {
                    if (chk()) {
                        saveProcd(getProcd(), 0, true);
                    }
                }
            });

            findViewById(R.id.del_all).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DdUtil.showDialog(mthis, "确定要删除这个文章吗?", new ICallBack() {
                                @Override
                                public void OnCallBack() {
                                    // Deleting sends an empty procd through the same setFoodMake
                                    // request used for publishing.
                                    saveProcd("", 0, true);
                                }
                            });
                        }
                    });
        } else {// 编辑图文
			aq.id(R.id.txt_saveloc).gone();
			aq.id(head.findViewById(R.id.tit)).gone();
			aq.id(head.findViewById(R.id.line_tit1)).gone();
			aq.id(head.findViewById(R.id.line_tit2)).gone();
			// The title is hidden but still given text, so chk's non-empty title check passes in
			// this mode.
			aq.id(head.findViewById(R.id.tit)).text("编辑图文");
			aq.id(R.id.del_all).text("删除图文");

			aq.id(R.id.del_all).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DdUtil.showDialog(mthis, "确定删除图文吗?", new ICallBack() {
						@Override
						public void OnCallBack() {
							// An empty procd with result code 88 tells the caller to drop its
							// content.
							Intent it = new Intent();
							it.putExtra("procd", "");
							setResult(88, it);
							FoodMakeAct.this.finish();
						}
					});
				}
			});
			
			DdUtil.setTitle(mthis, "编辑图文", "确定", new ICallBack() {
                @Override
                public void OnCallBack() {
                    if (chk()) {
                        toHp();
                    }
                }
            });
        }

		// SimpleAdapter binds only add_txt; getView handles images, tags and the edit and delete
		// buttons.
		adapter = new ListAdapter(mthis, list, R.layout.foodmake_item,
				new String[] { "add_txt" }, new int[] { R.id.add_txt });
		listView.setAdapter(adapter);

		listView.setDivider(null);

		foot.findViewById(R.id.add).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addLine();
					}
				});

		// A procd passed in the intent wins; only when it is empty is the id used to fetch from
		// the server, and with neither, no rows load and the add chooser is not opened.
		procdStr = DdUtil.getStr(getIntent().getStringExtra("procd"));
		if (procdStr.length() > 0) {
			onGetJson();
		} else if (id.length() > 0) {
			final OnCallBack onCallBack = new OnCallBack() {
				@Override
				public void onGetFinish(String url, JsonResult4 j,
						AjaxStatus status) {
					// The response supplies both the stored procd and the title shown in the head.
					HashMap<String, Object> imap = DdUtil.getInfoMap(j);
					procdStr = DdUtil.getStr(imap.get("procd"));
					String tit = DdUtil.getStr(imap.get("tit"));
					aq.id(head.findViewById(R.id.tit))
							.text(tit);
					onGetJson();
				}

				@Override
				public void onGetBinError(String msg) {
				}

				@Override
				public void onGet(int percent) {
				}
			};
			DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getFoodMakeCook)
					+ "?id=" + id, onCallBack);
		}
	}

	/**
	 * Checks the title first; content is only required in article mode, and only one tip is shown
	 * per call.
	 */
	private boolean chk() {
		boolean rs = true;
		{
			String tit = aq.id(head.findViewById(R.id.tit)).getText()
					.toString();
			if (tit.length() == 0) {
				DdUtil.showTip(mthis, "文章标题不能为空!");
				rs = false;
			} else {
				String procd = getProcd();
				if (ishp == 0 && procd.length() == 0) {
					DdUtil.showTip(mthis, "文章内容不能为空!");
					rs = false;
				}
			}
		}
		return rs;
	}

	private String procdStr = "";

	/**
	 * Empty procd opens the add chooser at once. Otherwise, for example, "a.jpg├hi┬├yo" gives rows
	 * {img a.jpg, add_txt hi, num 1} and {img empty, add_txt yo, num 2}.
	 */
	private void onGetJson() {
		if (procdStr.length() == 0) {
			addLine();
		} else {
			// Java drops trailing empty pieces, so a procd made only of ┬ splits to an empty array
			// and the list is hidden.
			String[] rslist = procdStr.split("┬");
			if (rslist.length > 0) {
				for (int i = 0; i < rslist.length; i++) {
					String[] strs = rslist[i].split("├");
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("img", strs[0]);
					// "a.jpg├" splits to one piece, so the row gets empty text; a piece with more
					// than one ├ gets no add_txt key.
					if (strs.length == 1) {
						map.put("add_txt", "");
					} else if (strs.length == 2) {
						if (strs[1].length() == 0) {
							strs[1] = "";
						}
						map.put("add_txt", strs[1]);
					}
					map.put("num", list.size() + 1);
					list.add(map);
				}
				aq.id(listView).visible();
			} else {
				aq.id(listView).gone();
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Drags start only from the rl_main handle inside a row.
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
			// The float view is a fresh row view built from the adapter rather than the row being
			// dragged, so there is nothing to release in onDestroyFloatView.
			View v = adapter.getView(position, null, mDslv);
			// 10000 is the top of the Drawable level range, giving the floating copy the
			// background's highest level.
			v.getBackground().setLevel(10000);
			return v;
		}

		@Override
		public void onDestroyFloatView(View floatView) {
		}

		@Override
		public int startDragPosition(MotionEvent ev) {

			// The drag position comes from the base class's handle hit test; the width check below
			// leaves res unchanged.
			int res = super.dragHandleHitPosition(ev);

			int width = mDslv.getWidth();

			if ((int) ev.getX() < (width / 3)) {

			}
			return res;
		}

	}

	private void delProcdLocal() {

	}

	/**
	 * Every call in this file passes isShowTip true, so dealStatus handles the reply and the
	 * activity finishes; with false, only status 1 is checked and the screen stays open.
	 */
	private void saveProcd(String procd, int saveLocal, boolean isShowTip) {
		final boolean _isShowTip = isShowTip;
		HashMap<String, Object> parm = new HashMap<String, Object>();
		parm.put("id", id);
		parm.put("tit",
				DdUtil.getStr(aq.id(head.findViewById(R.id.tit)).getText()));
		parm.put("procd", procd);
		parm.put("saveLocal", saveLocal);

		DdUtil.LoadingType type = isShowTip ? DdUtil.LoadingType.SYSTEMLOADING
				: DdUtil.LoadingType.NOLOADING;
		final OnCallBack onCallBack = new OnCallBack() {
			@Override
			public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
				if (_isShowTip) {
					DdUtil.dealStatus(mthis, j, new ICallBack() {
						@Override
						public void OnCallBack() {
							delProcdLocal();
							// Flags the list screen to reload after a successful save.
							FoodMakeCookListAct.isRefresh = true;
							FoodMakeAct.this.finish();
						}
					});
				} else {
					HashMap<String, Object> imap = DdUtil.getInfoMap(j);
					if (DdUtil.getInt(imap.get("status")) == 1) {
						delProcdLocal();
						FoodMakeCookListAct.isRefresh = true;
					}
				}
			}

			@Override
			public void onGetBinError(String msg) {
			}

			@Override
			public void onGet(int percent) {
			}
		};
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.setFoodMake), parm,
				type, onCallBack);
	}

	/**
	 * Choice 0 appends a text row straight away; choice 1 starts the camera flow, whose callbacks
	 * use index_now set here.
	 */
	private void addLine() {
		final String[] strs = { "添加文本", "添加图片" };
		DdUtil.showChoiceDialog(mthis, strs, new IChoiceCallBack() {

			@Override
			public void OnCallBack(int which) {
				index_now = list.size();
				switch (which) {
				case 0:
					final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
					View layout = aq.inflate(null, R.layout.cookreply, null);
					final Button btn_ok = (Button) layout
							.findViewById(R.id.btn_ok);
					layout.findViewById(R.id.btn_no).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.dismiss();
								}
							});
					final EditText content = (EditText) layout
							.findViewById(R.id.content);
					aq.id(content).height(120);
					content.setHint("请输入文字");

					btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Empty input shows a tip and keeps the dialog open.
							if (content.getText().length() == 0) {
								DdUtil.showTip(mthis, "文字描述不能为空");
							} else {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("add_txt", content.getText().toString());
								list.add(map);
								adapter.notifyDataSetChanged();
								dlg.dismiss();
								DdUtil.hideboardOfDlg(mthis, content);
							}
						}
					});

					// A minimum width far above any screen makes the layout stretch as wide as the
					// dialog window allows.
					layout.setMinimumWidth(10000);
					Window w = dlg.getWindow();
					WindowManager.LayoutParams lp = w.getAttributes();
					lp.gravity = Gravity.CENTER;
					dlg.onWindowAttributesChanged(lp);
					dlg.setCanceledOnTouchOutside(true);
					dlg.setContentView(layout);
					dlg.show();
					DdUtil.showKeyboardOfDlg(mthis, content);
					break;
				case 1:
					takePicture();
					break;
				}
			}
		});
	}

	/**
	 * Rows with neither image nor text are skipped, and the leading ┬ is cut off. For example,
	 * rows (a.jpg, empty), (empty, 文字描述), (empty, hi) give "a.jpg├┬├hi".
	 */
	private String getProcd() {
		String procd = "";
		StringBuffer sb = new StringBuffer();
		for (HashMap<String, Object> map : list) {
			String img = DdUtil.getStr(map.get("img"));
			String add_txt = DdUtil.getStr(map.get("add_txt"));
            // The label 文字描述 is treated as no text, so it is never saved.
            if ("文字描述".equals(add_txt)) {
                add_txt = "";
            }
			if (img.length() > 0 || add_txt.length() > 0) {
				sb.append("┬" + img + "├" + add_txt);
			}
		}
		if (sb.length() > 0) {
			procd = sb.substring(1);
		}
		return procd;
	}

	@Override
	public void selPicCallback() {
		// bmp shows the local picture at once; the uploaded URL is stored later by
		// submitFinishCallback.
		if (index_now > -1) {
			// index_now is a list position. The header count steps past the head rows that precede
			// the first item, and the first visible position maps it to a visible child.
			View view = listView.getChildAt(index_now + listView.getHeaderViewsCount()
					- listView.getFirstVisiblePosition());
			// For an appended row the computed child lies past the last item, so it may be the
			// footer or absent, which is why both views are checked for null.
			if (view != null) {
				ImageView pic = (ImageView) view.findViewById(R.id.pic);
				if (pic != null) {
                    aq.id(pic).getImageView().setImageURI(bmp);
				}
			}
		}
	}

	public class ListAdapter extends SimpleAdapter {
		/**
		 * btn_edit's tag holds the row's TextView or ImageView, and the branch on its type decides
		 * whether to edit text or retake the picture.
		 */
		View.OnClickListener txt_add_ol = new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				Object obj = view.getTag();
				if (obj instanceof TextView) {
					final TextView txt_add = (TextView) obj;
					index_now = DdUtil.getInt(txt_add.getTag());
					final Dialog dlg = new Dialog(mthis, R.style.DataSheet);
					View layout = aq.inflate(null, R.layout.cookreply, null);
					final Button btn_ok = (Button) layout
							.findViewById(R.id.btn_ok);
					layout.findViewById(R.id.btn_no).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.dismiss();
								}
							});
					final EditText content = (EditText) layout
							.findViewById(R.id.content);
					aq.id(content).height(120);
					content.setHint("请输入文字描述");
					// A row showing the label is opened with an empty field, not prefilled.
					if (!"文字描述".equals(txt_add.getText().toString())) {
						content.setText(txt_add.getText());
					}
					btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (content.getText().length() == 0) {
								DdUtil.showTip(mthis, "文字描述不能为空");
								return;
							}
							aq.id(txt_add).text(content.getText());
							HashMap<String, Object> map = list.get(index_now);
							map.put("add_txt", content.getText().toString());
							adapter.notifyDataSetChanged();
							dlg.dismiss();
							DdUtil.hideboardOfDlg(mthis, content);
						}
					});
					layout.setMinimumWidth(10000);
					Window w = dlg.getWindow();
					WindowManager.LayoutParams lp = w.getAttributes();
					lp.gravity = Gravity.CENTER;
					dlg.onWindowAttributesChanged(lp);
					dlg.setCanceledOnTouchOutside(true);
					dlg.setContentView(layout);
					dlg.show();
					DdUtil.showKeyboardOfDlg(mthis, content);
				} else {// 图片
					ImageView pic = (ImageView) obj;
					// The picture's tag is "position,..." and only the part before the comma is
					// used; takePicture then makes submitFinishCallback overwrite this row's img.
					index_now = Integer.parseInt(pic.getTag().toString()
							.split(",")[0]);
					takePicture();
				}
			}
		};

		public ListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Rows are read from list by position, so list must stay in step with the adapter's
			// data.
			HashMap<String, Object> map = DdUtil.getHashMap(list.get(position));
			ImageView pic = (ImageView) view.findViewById(R.id.pic);
			TextView add_txt = (TextView) view.findViewById(R.id.add_txt);
			View del = view.findViewById(R.id.del);
			// Tags carry the row position so the shared click handlers know which row to change.
			add_txt.setTag(position);
			del.setTag(position);
			String imgstr = DdUtil.getStr(map.get("img"));
			String add_txt_str = DdUtil.getStr(map.get("add_txt"));
			if (imgstr.length() == 0) {
				aq.id(pic).gone();
				// The tag "position,-" keeps the image edit branch working even when no picture is
				// shown.
				pic.setTag(position + ",-");
			} else {
                aq.id(pic).image(imgUtl.getS500(imgstr));

                DdUtil.setFillView(mthis,pic,1,1);
                aq.id(pic).visible();
                pic.setTag(position + ","
                        + DdUtil.dealpic(map.get("img").toString()));
                aq.id(view.findViewById(R.id.btn_edit))
                        .tag(pic);
			}
			if (add_txt_str.length() == 0) {
				aq.id(add_txt).gone();
			} else {
				aq.id(add_txt).visible();
				// When a row has both image and text, this replaces the picture tag, so the edit
				// button edits the text.
				aq.id(view.findViewById(R.id.btn_edit))
						.tag(add_txt);
			}
			aq.id(view.findViewById(R.id.btn_edit))
					.clicked(txt_add_ol);
			aq.id(del).clicked(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					DdUtil.showDialog(mthis, "确定要删除吗?", new ICallBack() {
						@Override
						public void OnCallBack() {
							// The position is read when the user confirms, then the remaining rows
							// are renumbered from 1.
							index_now = DdUtil.getInt(v.getTag());
							list.remove(index_now);
							int i = 0;
							for (HashMap<String, Object> map : list) {
								map.put("num", i + 1);
								i++;
							}
							adapter.notifyDataSetChanged();
						}
					});
				}
			});
			return view;
		}
	}

	/**
	 * Builds the drag controller and empties list, so it must run before any rows are loaded.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController c = new MyDSController(dslv);
		list.clear();
		return c;
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// For example, [A,B,C] with drop(0,2) becomes [B,C,A], and the nums are rewritten as
			// 1, 2, 3.
			if (from != to) {
				HashMap<String, Object> list_item = DdUtil.getHashMap(list
						.get(from));
				list.remove(from);
				list_item.put("", to);
				list.add(to, list_item);

				int i = 0;
				for (HashMap<String, Object> map : list) {
					map.put("num", i + 1);
					i++;
				}
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Read from the intent: 0 selects article mode with publishing, any other value selects
	 * image-text mode that returns procd to the caller.
	 */
	int ishp = 0;

	/**
	 * Finds the first row with a non-empty image and refuses to return non-empty content without
	 * one; an empty procd is still returned.
	 */
	protected void toHp() {
		String procd = getProcd();
		String arr[] = procd.split("┬");
		boolean isdone = false;
		String pimg = null;
		for (String str : arr) {
			// Padding with spaces keeps both sides when split, so " a.jpg├ " gives two pieces and
			// trim recovers the image, while "├hi" gives an empty image and the loop moves on.
			String arr1[] = (" " + str + " ").split("├");
			if (arr1.length >= 2 && isdone == false) {
				if (!(arr1[0].trim().length() > 0)) {// 图片为空
					continue;
				}
				pimg = arr1[0].trim();
				break;
			}
		}
		if (pimg == null && procd.length() > 0) {
			DdUtil.showTip(mthis, "请至少上传一张图片");
		} else {
			Intent it = new Intent();
			it.putExtra("procd", procd);
			FoodMakeAct.this.setResult(88, it);
			FoodMakeAct.this.finish();
		}
	}

	@Override
	public void submitFinishCallback(String pbrs) {
		if (index_now > -1) {
			try {
				JSONObject jo = JSON.parseObject(pbrs);
				if (jo.get("list") != null) {
					JSONArray list_img = (JSONArray) jo.get("list");
					HashMap<String, Object> map;
					for (int i = 0; i < list_img.size(); i++) {
						String img = ((JSONObject) list_img.get(i))
								.getString("img");
						// Past the end, a new row is appended; otherwise the row at index_now is
						// overwritten.
						if (index_now >= list.size()) {
							map = new HashMap<String, Object>();
							list.add(map);
						} else {
							map = list.get(index_now);
						}
						map.put("img", DdUtil.getImgBaseUrl(mthis) + img);
						// index_now advances between images but not after the last. For example,
						// index_now 3 with 3 rows and two images appends rows 3 and 4 and ends at
						// 4, while index_now 1 overwrites rows 1 and 2.
						if (list_img.size() > 1 && i < list_img.size() - 1) {
							index_now++;
						}
					}
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void submitFailCallback() {

		// Resets the picture of the child at index_now plus one to the add-picture drawable.
		View view = listView.getChildAt(index_now + 1);
		if (view != null) {
			ImageView pic = (ImageView) view.findViewById(R.id.pic);
			aq.id(pic).image(R.drawable.addpic);
		}
	}
}
