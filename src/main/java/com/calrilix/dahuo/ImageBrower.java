/*
 * Full-screen image viewer with swipe paging. onCreate builds a static URL list from the
 * comma-separated "urls" extra or the single "url" extra, picks the start index cnum, and gives
 * the pager twice as many pages as images so that positions wrap by modulo imgSum. Each
 * EnlargeFragment loads its image into a zoomable view tagged with its pager position. The pager
 * stays hidden behind the loading view until two static flags are both set: isdone1 when the
 * starting image finishes loading, and isdone2 when the 700 ms timer fires. Whichever of the two
 * comes second reveals the pager. A long press offers to save the image to the gallery.
 */
package com.calrilix.dahuo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldario.framework.widget.IViewPager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.MyQuery;
import framework.util.imgUtl;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class ImageBrower extends FragmentActivity {

	/**
	 * Shared statically with EnlargeFragment, which reads it by position; onCreate clears it first
	 * because static contents outlive a previous viewer.
	 */
	static ArrayList<String> list = new ArrayList<String>();

	private IViewPager pager;
	/**
	 * cnum is the list index to open on, and imgSum is list.size(), the modulus that maps any
	 * pager position back to an image index.
	 */
	static int cnum, imgSum;
	private ImageViewTouch mImageView;
	Activity mthis;
	// The pager is shown once the current image has loaded (isdone1) and the delay has passed (isdone2)
	static boolean isdone1, isdone2;
	public ImageView loading_pbview;
	public Animation animLoading;
	private AnimationDrawable loadingAnimation;
	private boolean isAminRun;

	private Handler handler = new Handler();

	/**
	 * Reused buffer that onTouch fills with the current image view's screen coordinates.
	 */
	int location[] = new int[2];

	/**
	 * Passes touch events to the double-tap and scale detectors only while the current image's
	 * left edge is at screen x 0, so a view that is partly scrolled sideways gets no gesture
	 * input.
	 */
	protected class TouchListener implements View.OnTouchListener {
		private GestureDetector doubleTapDetector;
		private ScaleGestureDetector scaleDetector;

		public TouchListener(Context context) {
			this.doubleTapDetector = new GestureDetector(context,
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {

							return false;
						}

						@Override
						public void onLongPress(MotionEvent e) {

						};

						@Override
						public boolean onDoubleTap(MotionEvent event) {
							return true;
						}
					});

			this.scaleDetector = new ScaleGestureDetector(context,
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							return true;
						}
					});
		}

		public GestureDetector getDoubleTapDetector() {
			return doubleTapDetector;
		}

		public void setDoubleTapDetector(GestureDetector doubleTapDetector) {
			this.doubleTapDetector = doubleTapDetector;
		}

		public ScaleGestureDetector getScaleDetector() {
			return scaleDetector;
		}

		public void setScaleDetector(ScaleGestureDetector scaleDetector) {
			this.scaleDetector = scaleDetector;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Returns false so the pager still handles the event; before any page is selected
			// mImageView is null and the event is consumed instead.
			if (mImageView != null) {
				mImageView.getLocationOnScreen(location);
				if (location[0] == 0) {
					this.doubleTapDetector.onTouchEvent(event);
					this.scaleDetector.onTouchEvent(event);
				}

				if (!this.scaleDetector.isInProgress()) {

				}

			} else {
				return true;
			}

			return false;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Statics keep values from any earlier viewer, so they are reset before use.
		list.clear();
		isdone1 = false;
		isdone2 = false;
		setContentView(R.layout.imagebrower);
		mthis = this;
		super.onCreate(savedInstanceState);

		String urls = getIntent().getStringExtra("urls");
		String url = getIntent().getStringExtra("url");
		// With neither extra present, there is nothing to show, so it shows a tip and finishes.
		if (DdUtil.getStr(url).length() == 0
				&& DdUtil.getStr(urls).length() == 0) {
			DdUtil.showTip(mthis, "暂无图片");
			this.finish();
		} else {
			findViewById(R.id.head_top).setVisibility(View.GONE);
			if (mthis.findViewById(R.id.loading_net) != null) {
				if (mthis.findViewById(R.id.loading_tv) != null) {
					((TextView) mthis.findViewById(R.id.loading_tv))
							.setText("");
				}
				mthis.findViewById(R.id.loading_net).setVisibility(
						View.VISIBLE);
			}

			pager = (IViewPager) findViewById(R.id.pager);
			if (DdUtil.getStr(urls).length() > 0) {
				// Strips a leading comma that would otherwise give an empty first entry after
				// split.
				if (",".equals(urls.substring(0, 1))) {
					urls = urls.substring(1);
				}
				String[] strs = urls.split(",");

				for (String s : strs) {
					// URLs on clouddn.com get an 800x800, quality-75 resize query unless they
					// already carry ?imageView2; both forms get DdUtil.waterRemark appended, while
					// other hosts go through imgUtl.getOri.
					if (s.indexOf("clouddn.com") > 0) {
						if (s.indexOf("?imageView2") > 0) {
							s = s + DdUtil.waterRemark;
						} else {
							s += "?imageView2/1/w/800/h/800/q/75"
									+ DdUtil.waterRemark;
						}
					} else {
						s = imgUtl.getOri(s);
					}
					list.add(s);

				}
				imgSum = list.size();
			} else {
				list.add(url);
				imgSum = list.size();
			}
			DdUtil.log(urls);
			DdUtil.log(url);
			// Finds the start index by comparing url with each entry after cutting off any
			// ?imageView2 suffix (or applying getOri), so "a.jpg?imageView2/1/w/200" matches
			// "a.jpg?imageView2/1/w/800/..." because both reduce to "a.jpg"; with no match cnum
			// keeps its prior static value.
			if (DdUtil.getStr(url).length() > 0) {
				for (int i = 0; i < list.size(); i++) {
					String key1 = url;
					String key2 = list.get(i);
					if (key1.indexOf("?imageView2") > 0) {
						key1 = key1.substring(0, key1.indexOf("?imageView2"));
					} else {
						key1 = imgUtl.getOri(key1);
					}

					if (key2.indexOf("?imageView2") > 0) {
						key2 = key2.substring(0, key2.indexOf("?imageView2"));
					} else {
						key2 = imgUtl.getOri(key2);
					}
					if (key1.equals(key2)) {
						ImageBrower.cnum = i;
						break;
					}
				}

			} else {
				// With only "urls" given, the start index comes from the "cnum" extra, defaulting
				// to 0.
				ImageBrower.cnum = getIntent().getIntExtra("cnum", 0);
			}

			// Requests the starting image through MyQuery before the pager creates its fragments.
			if (list != null && list.size() > cnum) {
				MyQuery aq = new MyQuery(mthis);
				aq.image(list.get(cnum));
			}

			// The count is doubled and the pager opens at cnum + imgSum so the user can swipe
			// backwards from the start; with 3 images and cnum 1 there are 6 pages, the pager
			// opens on position 4, and 4 % 3 = 1.
			ImagePagerAdapter adapter = new ImagePagerAdapter(
					getSupportFragmentManager(), imgSum * 2);
			pager.setAdapter(adapter);
			pager.setOnTouchListener(new TouchListener(this));
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					// Fragments tag their image view with their pager position, so findViewWithTag
					// finds the selected page's view, which is then reset to fit-screen zoom.
					mImageView = (ImageViewTouch) pager.findViewWithTag(arg0);
					mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});

			// Deferred by 100 ms before jumping to the middle copy of the starting image.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pager.setCurrentItem(ImageBrower.cnum + ImageBrower.imgSum);
				}
			}, 100);
			// After 700 ms it marks the delay done; the pager is revealed here only if the start
			// image has already loaded, and otherwise onLoadingComplete reveals it.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					isdone2 = true;
					if (isdone1) {
						findViewById(R.id.pager).setVisibility(View.VISIBLE);
						findViewById(R.id.loading_net)
								.setVisibility(View.GONE);
					}
				}
			}, 700);

		}
	}

	/**
	 * Runs on every focus change; the isAminRun guard keeps the animation from being set up twice.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		startLoadingAnim();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Once per activity, looks up loading_pb, sets its background to the frame animation and
	 * starts it; nothing happens if the layout has no loading_net view.
	 */
	public void startLoadingAnim() {
		if (findViewById(R.id.loading_net) != null) {
			if (!this.isAminRun) {
				isAminRun = true;

				if (loading_pbview == null) {
					if (findViewById(R.id.loading_pb) != null) {
						loading_pbview = (ImageView) findViewById(R.id.loading_pb);
						this.animLoading = AnimationUtils.loadAnimation(mthis,
								R.anim.loading_anim);
						loading_pbview
								.setBackgroundResource(R.anim.donkey_loading_anim);
						this.loadingAnimation = (AnimationDrawable) loading_pbview
								.getBackground();
					}
				}

				if (loadingAnimation != null) {
					loadingAnimation.start();
				}
			}
		}
	}

	/**
	 * Reports a fixed page count and builds a new EnlargeFragment for each requested position.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			return EnlargeFragment.newInstance(position, ImageBrower.this);
		}
	}

	/**
	 * mthis_ and aq are static and replaced by every newInstance call, so all pages use the
	 * activity and MyQuery from the latest call.
	 */
	public static class EnlargeFragment extends Fragment {
		private static final String IMAGE_DATA_EXTRA = "IMAGE_DATA_EXTRA";
		private ImageViewTouch mImageView;
		private int mImageNum;
		static Activity mthis_;
		static MyQuery aq;

		public static EnlargeFragment newInstance(int imageNum, Activity mthis) {
			final EnlargeFragment f = new EnlargeFragment();
			final Bundle args = new Bundle();
			args.putInt(IMAGE_DATA_EXTRA, imageNum);
			f.setArguments(args);
			mthis_ = mthis;
			aq = new MyQuery(mthis_);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Falls back to -1 when the fragment has no arguments.
			mImageNum = getArguments() != null ? getArguments().getInt(
					IMAGE_DATA_EXTRA) : -1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			final View v = inflater.inflate(R.layout.imagebrower_view,
					container, false);
			mImageView = (ImageViewTouch) v.findViewById(R.id.iv);

			// The pager position set as tag is what onPageSelected and the long-press handler read
			// back.
			mImageView.setTag(mImageNum);
			mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			String path;
			if (list != null && list.size() > 0) {

				if (list.get(mImageNum % ImageBrower.imgSum).indexOf("http") == 0) {
					path = list.get(mImageNum % ImageBrower.imgSum);
				} else {
					path = "http://" + list.get(mImageNum % ImageBrower.imgSum);
				}
				aq.id(mImageView).image(path, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Only the page holding the starting image, either of the two positions
						// that map to cnum, sets isdone1, and it reveals the pager only if the
						// timer already set isdone2.
						if (cnum == mImageNum % ImageBrower.imgSum) {
							isdone1 = true;
							if (isdone2) {
								mthis_.findViewById(R.id.pager).setVisibility(
										View.VISIBLE);
								mthis_.findViewById(R.id.loading_net)
										.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

				mImageView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						final String pa = list.get(
								DdUtil.getInt(v.getTag()) % ImageBrower.imgSum)
								.toString();
						DdUtil.showDialog(mthis_, "确定要保存到相册吗?",
								new ICallBack() {
									@Override
									public void OnCallBack() {
										// After the user confirms, it loads the image into the
										// same view again and saves the resulting bitmap to the
										// gallery.
										aq.id(mImageView)
												.image(pa,
														new ImageLoadingListener() {
															@Override
															public void onLoadingStarted(
																	String imageUri,
																	View view) {

															}

															@Override
															public void onLoadingFailed(
																	String imageUri,
																	View view,
																	FailReason failReason) {

															}

															@Override
															public void onLoadingComplete(
																	String imageUri,
																	View view,
																	Bitmap loadedImage) {

																DdUtil.saveImgToGallery(
																		mthis_,
																		loadedImage);
															}

															@Override
															public void onLoadingCancelled(
																	String imageUri,
																	View view) {

															}
														});
									}
								});

						// Returning false leaves the long click unconsumed.
						return false;
					}
				});

			}

		}

	}

}
