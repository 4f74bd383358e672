/*
 * A fluent view helper built on AQuery's AbstractAQuery that targets the current view and adds
 * image loading, file upload and view utilities. Image calls go to one of three loaders: Universal
 * Image Loader when placeholders, rounding or cache control are needed, Picasso for plain or
 * resized loads, and AQuery's own cache. Picasso falls back to the Universal Image Loader path
 * when there is no view or the load throws. Uploads run on a background thread and come back on
 * the main looper to tag the view, show the uploaded image and call the caller back. Picasso
 * loads, upload setup and screenshots all use the Activity, which only the Activity constructor
 * stores.
 */
package framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AbstractAQuery;
import com.calrilix.dahuo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;

import framework.util.oss.AliyunUtil;
import framework.util.oss.PutObjectSamples;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Random;

public class MyQuery extends AbstractAQuery<MyQuery> {
	public ImageLoader imageLoader = ImageLoader.getInstance();

	public MyQuery(View view) {
		super(view);
	}

	/**
	 * Only this constructor sets mthis, so Picasso loads, upload initialisation and screenshots
	 * need an instance built from an Activity.
	 */
	public MyQuery(Activity act) {
		super(act);
		mthis=act;
	}

	public MyQuery(Context context) {
		super(context);
	}

	public MyQuery(Activity act, View root) {
		super(act, root);
	}

	/**
	 * Uses the none drawable as the fallback and a corner radius of 10 through the overloads
	 * below.
	 */
	public MyQuery imageRound(String url) {
		return imageRound(url, R.drawable.none);
	}

	public MyQuery imageRound(String url, int backimgId) {

		return imageRound(url, backimgId, 10);
	}

	/**
	 * The last argument is the corner radius handed to RoundedBitmapDisplayer. Only the disk cache
	 * is kept. RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, so a 100x100 image
	 * takes 20,000 bytes rather than 40,000.
	 */
	public MyQuery imageRound(String url, int backimgId, int roundedBitmapDisplayer) {
		DisplayImageOptions options1 = new DisplayImageOptions.Builder().showImageForEmptyUri(backimgId)
				.showImageOnFail(backimgId).displayer(new RoundedBitmapDisplayer(roundedBitmapDisplayer))
				.cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// The view is cast to ImageView, so this call needs the current view to be an ImageView.
		this.imageLoader.displayImage(url, (ImageView) this.view, options1);
		return this;
	}
	public MyQuery imageAq(String url, boolean memcache){
		return super.image(url,memcache,true);
	}

	/**
	 * Tries AQuery's cache first. A cached bitmap is rounded with a radius of half its width,
	 * which makes a square bitmap into a circle. Otherwise the Universal Image Loader draws it
	 * with radius 100, kept in both memory and disk cache.
	 */
	public MyQuery imageAqRound(String url, int backimgId) {
		Bitmap bp = id(view).getCachedImage(url);

		if (bp != null) {
			 id(view).image(DdUtil.toRoundCorner(bp, bp.getWidth() / 2), backimgId);
		} else {

			DisplayImageOptions options1 = new DisplayImageOptions.Builder().showStubImage(backimgId)
					.showImageForEmptyUri(backimgId).showImageOnFail(backimgId).displayer(new RoundedBitmapDisplayer(100))
					.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

			this.imageLoader.displayImage(url, (ImageView) this.view, options1);
		}
		return this;
	}

	public MyQuery image(String url, DisplayImageOptions options) {
		this.imageLoader.displayImage(url, (ImageView) this.view, options);
		return this;
	}

	/**
	 * Does nothing when there is no view. The null-view fallbacks of the Picasso overloads below
	 * end here too.
	 */
	public MyQuery image(String url, boolean cacheInMemory) {
		if (this.view != null) {
			DisplayImageOptions options1 = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.none)
					.showImageOnFail(R.drawable.none).cacheInMemory(cacheInMemory).cacheOnDisc().cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			this.imageLoader.displayImage(url, (ImageView) this.view, options1);
		}
		return this;
	}
	
	/**
	 * Picasso scales the image to exactly w by h and centre-crops it. Any exception while starting
	 * the load is logged, and the image is then loaded through the Universal Image Loader without
	 * memory caching.
	 */
	public MyQuery image(String url, int w,int h) {
		try {

			if (this.view == null)
				return this.image(url, false);

			// Picasso is given mthis, which is null unless the instance was built from an
			// Activity.
			Picasso.with(mthis).load(url).resize(w, h).centerCrop().into((ImageView)this.view);

		} catch (Exception e) {
			e.printStackTrace();
			return this.image(url, false);
		}
		return this;
	}

	@Override
	public MyQuery image(String url) {
		try {
			if (this.view == null)
				return this.image(url, false);

			Picasso.with(mthis).load(url).placeholder(R.drawable.none).into((ImageView)this.view);

		} catch (Exception e) {
			e.printStackTrace();
			return this.image(url, false);
		}
		return this;
	}
    /**
     * Host Activity, set only by the Activity constructor.
     */
    Activity mthis;
	/**
	 * The listener gets the Universal Image Loader's loading callbacks. The none drawable serves
	 * as the stub, the empty-URL image and the failure image.
	 */
	public MyQuery image(String url, ImageLoadingListener lst) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.none)
				.showImageForEmptyUri(R.drawable.none).showImageOnFail(R.drawable.none).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		this.imageLoader.displayImage(url, (ImageView) this.view, options, lst);
		return this;
	}

	/**
	 * inSampleSize reduces the decoded size. For example, 4 decodes a 1600x1200 source at 400x300,
	 * which is one sixteenth of the pixels. Memory caching is off, so the reduced bitmap is not
	 * kept in memory.
	 */
	public MyQuery imageCompress(String url, int inSampleSize) {

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = inSampleSize;
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.none)
				.showImageForEmptyUri(R.drawable.none).showImageOnFail(R.drawable.none).decodingOptions(o2)
				.cacheInMemory(false).cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		this.imageLoader.displayImage(url, (ImageView) this.view, options);
		return this;
	}

	/**
	 * imgId is shown while loading, for an empty URL and on failure. The decoding options are left
	 * at their defaults.
	 */
	public MyQuery image(String url, int imgId) {
		BitmapFactory.Options o2 = new BitmapFactory.Options();

		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(imgId)
				.showImageForEmptyUri(imgId).showImageOnFail(imgId).decodingOptions(o2).cacheInMemory(true)
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		this.imageLoader.displayImage(url, (ImageView) this.view, options);
		return this;
	}

	public void upload(String path) {
		upload(path, null);
	}

	/**
	 * The file name is made once, before the thread starts, so the view tag, the displayed image
	 * and the callback all use the same remote name.
	 */
	public void upload(String path, ICallBackString ick) {
		if (AliyunUtil.oss == null)
			AliyunUtil.inti(mthis);

		final String fname = getUploadFname();

		new Thread(new Runnable() {
			public void run() {
				// asyncPutObjectFromLocalFile reports completion through the ICallBack below. Any
				// thread it uses is outside this class.
				new PutObjectSamples(fname, path, new ICallBack() {
					@Override
					public void OnCallBack() {
						// The result goes back to the main looper because the view tag and image
						// can only be changed on the UI thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (view != null) {
									// The tag holds the plain remote URL, so later code can read
									// where the file was stored.
									view.setTag("http://uploads.example/" + fname);

									if (view instanceof ImageView) {
										// Only the displayed copy adds the processing query with
										// quality 75. The callback gets the URL without it.
										image("http://uploads.example/" + fname + "?x-oss-process=quality,q_75");
									}
								}
								if (ick != null)
									ick.OnCallBack("http://uploads.example/" + fname);

							}

						});

					}
				})
						.asyncPutObjectFromLocalFile();
			}

		}).start();
	}

	/**
	 * Blocks the caller until putObjectFromLocalFile returns, and passes its string back
	 * unchanged. No ICallBack is used.
	 */
	public String uploadSync(String path) {
		if (AliyunUtil.oss == null)
			AliyunUtil.inti(mthis);

		return new PutObjectSamples(getUploadFname(), path, null).putObjectFromLocalFile();
	}

	/**
	 * Builds four random digits plus the current epoch milliseconds and ".jpg". nextInt(9) gives 0
	 * to 8, so each digit is in that range. For example, digits 3,0,7,1 with time 123456789 give
	 * "3071123456789.jpg".
	 */
	private String getUploadFname() {
		Random ra = new Random();
		String n1 = "" + ra.nextInt(9);
		String n2 = "" + ra.nextInt(9);
		String n3 = "" + ra.nextInt(9);
		String n4 = "" + ra.nextInt(9);
		return n1 + n2 + n3 + n4 + new Date().getTime() + ".jpg";
	}

	public MyQuery textColorId(int colorId) {
		// Resolves the colour resource through the view's Resources. With no view it returns this
		// and changes nothing.
		return view == null ? this : textColor(view.getResources().getColor(colorId));
	}

	public MyQuery backgroundColorId(int colorId) {
		return view == null ? this : backgroundColor(view.getResources().getColor(colorId));
	}

	public boolean isVisible() {
		// Visibility 0 is View.VISIBLE. A missing view counts as not visible.
		return view != null && view.getVisibility() == 0 ? true : false;
	}

	/**
	 * Dereferences view without a check, so the current view must be non-null.
	 */
	public MyQuery Focus() {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		return this;
	}

	/**
	 * Inflates the layout and adds it as a header only when the current view is a ListView.
	 * Otherwise this call does nothing.
	 */
	public MyQuery addHeaderView(int headviewid) {
		if (view != null && view instanceof ListView)
			((ListView) view).addHeaderView(this.inflate(null, headviewid, null));

		return this;
	}

	public MyQuery addHeaderView(View hview) {
		if (view != null && view instanceof ListView) {
			((ListView) view).addHeaderView(hview, null, false);
		}

		return this;
	}

	/**
	 * Returns null when there is no view. Otherwise it returns a two-element array holding the
	 * view's x and y on screen.
	 */
	public int[] getLocationOnScreen() {
		int[] h = null;
		if (view != null) {
			h = new int[2];
			view.getLocationOnScreen(h);

		}

		return h;
	}

	@Override
	public MyQuery clicked(View.OnClickListener listener) {
		return super.clicked(listener);
	}

	/**
	 * Captures the window's decor view from its drawing cache and writes it as filename.png at the
	 * root of external storage. It returns silently when storage is not mounted. After writing it
	 * shows a tip and sends a media-scan broadcast so the gallery lists the file. Exceptions are
	 * only logged.
	 */
	public void GetandSaveCurrentImage(String filename) {

		WindowManager windowManager = mthis.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		View decorview = mthis.getWindow().getDecorView();
		decorview.setDrawingCacheEnabled(true);
		Bmp = decorview.getDrawingCache();

		String sdCardPath = getSDCardPath();
		if (sdCardPath == null)
			return;
		String SavePath = sdCardPath + "/";

		try {

			File path = new File(SavePath);
			String filepath = SavePath + filename + ".png";

			File file = new File(filepath);
			if (!path.exists()) {
				path.mkdirs();
			}

			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fos = null;
			fos = new FileOutputStream(file);

			if (null != fos) {
				Bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();

				DdUtil.showTipWin(mthis, "图片已保存至sd卡根目录下");

				// 广播刷新相册

				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				mthis.sendBroadcast(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null unless external storage is in the MEDIA_MOUNTED state.
	 */
	private String getSDCardPath() {
		File sdcardDir = null;
		boolean sdcardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
		}
		return sdcardDir == null ? null : sdcardDir.toString();
	}

}
