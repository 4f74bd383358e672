/*
 * Lets the user pick images from the device's MediaStore in two steps: first a list of albums,
 * each one an image directory, then a grid of that directory's photos. Each checked photo adds its
 * path to mSelectedPhotos and a thumbnail to a horizontal strip, and hashMap maps the path to that
 * thumbnail. removePath undoes all of this and also refreshes the counter label. Confirming copies
 * the selection into the application's toUploadimgs, sets the static isChoose flag, returns result
 * code 9 and finishes. onDestroy clears that shared list when the user leaves without confirming.
 */
package com.taldario.framework.widget.MultiAlbum;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.taldario.act.BaseActivity;
import com.taldario.act.DDApplication;
import com.calrilix.dahuo.R;

import framework.util.DdUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectPicsActivity extends BaseActivity {
	/**
	 * Reset in onCreate and set only by choosePic; onDestroy reads it to decide whether to clear
	 * the shared upload list.
	 */
	public static boolean isChoose = false;
	private ListView listView;
	private GridView gridView;
	private AlbumListViewAdapter listViewAdapter;
	private GridViewAdapter gridViewAdapter;
	private Button okButton,  btn_cancel;
	private LinearLayout selectedImageLayout;
	private ArrayList<String> mPhotos = new ArrayList<String>();
	private ArrayList<String> mSelectedPhotos = new ArrayList<String>();
	private HorizontalScrollView scroll_view;
	private ArrayList<Album> albums;
	/**
	 * A key present here means the path is selected and has a thumbnail in the strip; removePath
	 * relies on this to report whether anything was removed.
	 */
	private HashMap<String, ImageView> hashMap = new HashMap<String, ImageView>();

	/**
	 * 最多可选择的图片数量
	 */
	int maxnum = 9;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isChoose = false;
		setContentView(R.layout.imgs_main);
		super.onCreate(savedInstanceState);
		// With the default of 9 or any value above 1 the bottom bar is shown; with 1 the selection
		// finishes on the first pick instead.
		maxnum = getIntent().getIntExtra("maxnum", 9);
		if (maxnum > 1) {
			findViewById(R.id.bottom).setVisibility(View.VISIBLE);
		}
		DdUtil.setTitle(mthis, "选择图片");
		listView = (ListView) findViewById(R.id.list_view);
		gridView = (GridView) findViewById(R.id.grid_view);
		listViewAdapter = new AlbumListViewAdapter(getApplicationContext());
		selectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		scroll_view = (HorizontalScrollView) findViewById(R.id.scrollview);
		btn_cancel = (Button) findViewById(R.id.cancel);
		okButton = (Button) findViewById(R.id.ok_button);
		okButton.setText("完成(0/" + maxnum + ")");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePic();
			}
		});
		// The list order is what the album click handler indexes by position.
		albums = getAlbums();
		listViewAdapter.setAlbumsList(albums);
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				listView.setVisibility(View.INVISIBLE);
				gridView.setVisibility(View.VISIBLE);
				// mName holds the directory string from Util.getDir, which getPhotos compares
				// exactly.
				String album_dir = albums.get(position).mName;
				DdUtil.log("album_dir:" + album_dir);
				mPhotos = getPhotos(album_dir);
				// A new adapter and listener are built each time an album is opened.
				gridViewAdapter = new GridViewAdapter(getApplicationContext(), mPhotos, mSelectedPhotos);
				gridView.setAdapter(gridViewAdapter);// 为GridView添加适配器
				gridViewAdapter.setOnItemClickListener(new GridViewAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(final ToggleButton toggleButton, View pview, final int position, final String path, boolean isChecked) {
						if (isChecked) {
							// At the limit the toggle is unchecked again; for example, with maxnum
							// 9 and nine chosen, checking a tenth new photo shows the toast, while
							// a path already selected is just deselected.
							if (mSelectedPhotos.size() >= maxnum) {
								toggleButton.setChecked(false);
								if (!removePath(path)) {
									Toast toast = Toast.makeText(SelectPicsActivity.this, "只能选择" + maxnum + "张图片", 200);
									toast.show();
								}
							} else {

								pview.findViewById(R.id.img_check).setTag(path);
								pview.findViewById(R.id.img_check).setVisibility(View.VISIBLE);
								gridViewAdapter.img_checks.add(pview.findViewById(R.id.img_check));

								// Prevents a second thumbnail when a path that is already selected
								// is checked again, for example after reopening its album.
								if (!hashMap.containsKey(path)) {
									final ImageView imageView = (ImageView) LayoutInflater.from(SelectPicsActivity.this).inflate(R.layout.choose_imageview,
											selectedImageLayout, false);
									selectedImageLayout.addView(imageView);
									imageView.postDelayed(new Runnable() {
										@Override
										public void run() {
											// Waits 100 ms so the strip is measured after addView,
											// then scrolls to its end: content 600 px wide in a
											// 480 px view scrolls to 120.
											int off = selectedImageLayout.getMeasuredWidth() - scroll_view.getWidth();
											if (off > 0) {
												scroll_view.smoothScrollTo(off, 0);
											}
										}
									}, 100);
									hashMap.put(path, imageView);
									mSelectedPhotos.add(path);
									Constants.imageLoader.displayImage("file://" + mPhotos.get(position), imageView, Constants.image_display_options);
									// Tapping a thumbnail deselects it: it unchecks the toggle,
									// removes the path, and hides the check mark tagged with the
									// same path.
									imageView.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											toggleButton.setChecked(false);
											removePath(path);

											View nview = null;
											for (View view : gridViewAdapter.img_checks) {
												if (view.getTag() != null && path.equals(view.getTag().toString())) {
													nview = view;
													break;
												}
											}
											if (nview != null) {
												nview.setVisibility(View.INVISIBLE);
												gridViewAdapter.img_checks.remove(nview);
											}

										}
									});
									// The label is updated only when a new thumbnail was added.
									okButton.setText("完成(" + mSelectedPhotos.size() + "/" + maxnum + ")");
								}

								if (maxnum == 1) {
									okButton.callOnClick();
								}

							}
						} else {
							// Unchecking hides the mark, drops it from img_checks and removes the
							// path if it was selected.
							pview.findViewById(R.id.img_check).setVisibility(View.INVISIBLE);
							gridViewAdapter.img_checks.remove(pview.findViewById(R.id.img_check));
							removePath(path);
						}
					}
				});

			}
		});

	}

	/**
	 * isChoose is set before finish so that onDestroy keeps the list; the upload list is replaced,
	 * not appended to, and keeps the order of selection.
	 */
	private void choosePic() {
		isChoose = true;
		DDApplication.getInstance().toUploadimgs.clear();
		for (String str : mSelectedPhotos) {
			DDApplication.getInstance().toUploadimgs.add(str);
		}
		Intent it = new Intent();
		setResult(9, it);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (gridView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.INVISIBLE);
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * 获取相册列表，相机相册排在前面
	 */
	public ArrayList<Album> getAlbums() {
		// The query sorts by DATE_MODIFIED ascending and the loop walks from the last row
		// backwards, so images are seen newest first and the first image seen in a directory
		// becomes its cover. Paths containing "dahuo" are skipped. Paths containing "Camera" or
		// "camera" are inserted at index 0, so an older camera directory ends up ahead of newer
		// ones. Any exception is only printed, which leaves the albums collected so far.
		ArrayList<Album> albums = new ArrayList<Album>();
		try {
			ContentResolver resolver = getContentResolver();
			String[] projections = { MediaStore.Images.ImageColumns.DATA };
			Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED);
			cursor.moveToLast();
			int fileNum = cursor.getCount();
			for (int i = 0; i < fileNum; i++) {
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

				String file_dir = Util.getDir(path);
				boolean existed = false;
				for (Album temp_album : albums) {
					if (temp_album.mName.equals(file_dir)) {
						existed = true;
						break;
					}
				}
				if (!existed) {
					Album album = null;
					album = new Album();
					album.mName = Util.getDir(path);
					String num = "";
					// The count is left as an empty string.
					album.mNum = num;
					album.mCoverUrl = path;
					if (path.indexOf("dahuo") < 0) {// 如果是大活专用相册，过滤
						if (path.indexOf("Camera") >= 0 || path.indexOf("camera") >= 0) { // 相机相册排在前面
							albums.add(0, album);
						} else {
							albums.add(album);
						}
					}
				}
				cursor.moveToPrevious();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return albums;
	}

	@Deprecated
	public int getPicNum(String album_file_dir) {
		ContentResolver resolver = getContentResolver();
		String[] projections = { MediaStore.Images.ImageColumns.DATA };
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
		cursor.moveToFirst();
		int fileNum = cursor.getCount();
		int photo_num = 0;
		for (int i = 0; i < fileNum; i++) {
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			String file_dir = Util.getDir(path);
			if (album_file_dir.equals(file_dir)) {
				photo_num++;
			}
			cursor.moveToNext();
		}
		cursor.close();
		return photo_num;
	}

	/**
	 * 获取相册中的图片
	 */
	public ArrayList<String> getPhotos(String album_dir) {
		// Rows come oldest first and each match is inserted at index 0, so the result lists the
		// newest photo first.
		ArrayList<String> photos = new ArrayList<String>();

		ContentResolver resolver = getContentResolver();
		String[] projections = { MediaStore.Images.ImageColumns.DATA };
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED);
		cursor.moveToFirst();
		int fileNum = cursor.getCount();
		for (int i = 0; i < fileNum; i++) {
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			String file_dir = Util.getDir(path);
			if (file_dir.equals(album_dir)) {
				photos.add(0, path);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return photos;
	}

	/**
	 * Returns false and changes nothing if the path was not selected; the click handler uses this
	 * result to decide whether to show the limit toast.
	 */
	private boolean removePath(String path) {
		boolean res = false;
		if (hashMap.containsKey(path)) {
			selectedImageLayout.removeView(hashMap.get(path));
			hashMap.remove(path);
			removeOneData(mSelectedPhotos, path);
			okButton.setText("完成(" + mSelectedPhotos.size() + "/" + maxnum + ")");
			res = true;

		}
		return res;
	}

	/**
	 * Only the first equal entry is removed; the break stops the loop right after the index shift.
	 */
	private void removeOneData(ArrayList<String> list, String path) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(path)) {
				list.remove(i);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Leaving without confirming empties toUploadimgs, so earlier paths do not remain in it.
		if (!isChoose) {
			DDApplication.getInstance().toUploadimgs.clear();
		}
		super.onDestroy();
	}
}
