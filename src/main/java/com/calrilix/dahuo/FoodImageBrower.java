/*
 * Shows the pictures of one food item full screen, one per page, with a caption and a page
 * counter. onCreate requests the picture list for the "fid" extra, and its callback does the
 * setup: it fills the static list, builds a pager of imgSum*2 EnlargeFragment pages, and jumps to
 * the starting image. Activity and fragments share state through static fields (list, imgSum, cnum
 * and the two isdone flags), and onCreate resets them before the request. The pager appears only
 * after the starting image's load callback and a 700 ms delay have both run. TouchListener passes
 * touches on the pager to double-tap and pinch detectors.
 */
package com.calrilix.dahuo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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

import com.androidquery.callback.AjaxStatus;
import com.taldario.act.BaseFragmentActivity;
import com.taldario.framework.widget.IViewPager;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import framework.util.DdUtil;
import framework.util.MyQuery;
import framework.util.MyTextView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.HashMap;

@ContentView(R.layout.foodimagebrower)
public class FoodImageBrower extends BaseFragmentActivity {
	@ViewInject(R.id.finfo)
	MyTextView finfo;
	private int fid;
	TextView mFirstPageTv;
	TextView mLastPageTv;
	ImageView poster_close_btn;
	TextView poster_pages_tv;
	/**
	 * Activity reference used inside the anonymous listeners and passed to each EnlargeFragment.
	 */
	Activity mthis;

	/**
	 * The pager is revealed only when both flags are set: isdone1 when the starting image has
	 * loaded or failed, isdone2 when the 700 ms delay has passed. Whichever side finishes last shows it.
	 * They are static so the static EnlargeFragment can read and set them.
	 */
	static boolean isdone1 = false;
	static boolean isdone2 = false;
	private Handler handler = new Handler();
	/**
	 * Reused buffer that getLocationOnScreen fills in TouchListener.onTouch, so no array is
	 * allocated per touch event.
	 */
	int[] location = new int[2];

	/**
	 * Image view of the selected page, set in onPageSelected; it stays null until the first page
	 * is selected.
	 */
	private ImageViewTouch mImageView;
	private IViewPager pager;
	/**
	 * Image URLs shared with EnlargeFragment; a page at pager position p shows list.get(p %
	 * imgSum).
	 */
	static ArrayList<String> list;
	/**
	 * Zero-based index in list of the image to open first; fragments compare it with their own
	 * image index.
	 */
	static int cnum;
	/**
	 * Number of images, used as the modulus that maps pager positions back to list indexes.
	 */
	static int imgSum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mthis = this;
		super.onCreate(savedInstanceState);
		// Static fields outlive this activity instance, so they are cleared here; otherwise a
		// second browser would start with the previous item's images and flags.
		list = new ArrayList<String>();
		imgSum = 0;
		cnum = 0;
		isdone1 = false;
		isdone2 = false;

		// Defaults to -1 when the extra is missing, and that value is still sent in the request.
		fid = getIntent().getIntExtra("fid", -1);

		poster_close_btn = (ImageView) findViewById(R.id.poster_close_btn);

		poster_pages_tv = (TextView) findViewById(R.id.poster_pages_tv);
		mFirstPageTv = (TextView) findViewById(R.id.post_first_page_tag_tv);
		mLastPageTv = (TextView) findViewById(R.id.post_last_page_tag_tv);

		poster_close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mthis.finish();
			}
		});

		// Shows the loading view with empty text while the request runs; its layout views are
		// looked up by id and skipped when absent.
		if (mthis.findViewById(R.id.loading_net) != null) {
			if (mthis.findViewById(R.id.loading_tv) != null) {
				((TextView) mthis.findViewById(R.id.loading_tv))
						.setText((CharSequence) "");
			}
			mthis.findViewById(R.id.loading_net).setVisibility(View.VISIBLE);

			if (findViewById(R.id.loading_pb) != null) {
				ImageView loading_pbview = (ImageView) findViewById(R.id.loading_pb);
				Animation animLoading = AnimationUtils.loadAnimation(mthis,
						R.anim.loading_anim);
				animLoading.setRepeatCount(-1);
				if (loading_pbview != null && animLoading != null) {
					if (!animLoading.isInitialized()) {
					}
				}
			}
		}

		pager = (IViewPager) findViewById(R.id.pager);
		// Requests getPicsByFid with "?fid=" appended; the code below it runs only when the
		// response arrives.
		DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getPicsByFid)
				+ "?fid=" + fid, DdUtil.LoadingType.PAGELOADING,
				new OnCallBack() {
					@Override
					public void onGet(int progress) {

					}

					@Override
					public void onGetBinError(String str) {

					}

					@Override
					public void onGetFinish(String url, JsonResult4 j,
							AjaxStatus status) {

						HashMap<String, Object> imp = DdUtil.getInfoMap(j);
						

						finfo.setText(DdUtil.getStr(imp.get("finfo")));
						
						ArrayList<HashMap<String, Object>> alist = DdUtil
								.getResultList(j);
						if (alist.size() > 0) {
							for (HashMap<String, Object> hashMap : alist) {
								// Each result row's "imgsrc" value goes through DdUtil.dealpic
								// before it is stored.
								list.add(DdUtil.dealpic(hashMap.get("imgsrc")));
							}
							imgSum = list.size();

							// With one image the arrows are hidden. Otherwise each arrow moves one
							// page, and the doubled pager lets "previous" wrap: with imgSum 3 and
							// the first image at page 3, previous goes to page 2, which shows
							// image 3.
							if (imgSum <= 1) {
								aq.id(mFirstPageTv).gone();
								aq.id(mLastPageTv).gone();
							} else {

								aq.id(mFirstPageTv).clicked(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												pager.setCurrentItem(pager
														.getCurrentItem() - 1);
											}
										});
								aq.id(mLastPageTv).clicked(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												pager.setCurrentItem(pager
														.getCurrentItem() + 1);
											}
										});
							}

							// Starts at 1/N; onPageSelected replaces it once the delayed jump to
							// the starting page fires.
							poster_pages_tv.setText(String.format("%d/%d", 1,
									imgSum));

						}

						// The url parameter is replaced by the first image unless a "cnum" extra
						// is given. When it is given, or the list is empty, the "cnum" extra sets
						// the starting index.
						url = (list.isEmpty() || getIntent().hasExtra("cnum")) ? null : list.get(0);
						// Here url is list.get(0), so the search stops at index 0 and cnum becomes
						// 0.
						if (url != null) {
							for (int i = 0; i < list.size(); i++) {
								if (url.equals(list.get(i))) {
									cnum = i;
									break;
								}
							}

						} else {
							// Uses the "cnum" extra, or 0 if it is missing; an index past the list
							// end skips the load just below.
							cnum = getIntent().getIntExtra("cnum", 0);
						}

						if (list != null && list.size() > cnum) {
							// Starts loading the starting image with its own MyQuery, only when
							// cnum lies inside the list.
							MyQuery aq = new MyQuery(mthis);
							aq.image(list.get(cnum));
						}
						// Two rounds of pages; the pager starts in the second round
						ImagePagerAdapter adapter = new ImagePagerAdapter(
								getSupportFragmentManager(), imgSum * 2);
						// With an empty list the adapter has zero pages.
						pager.setAdapter(adapter);

						pager.setOnTouchListener(new TouchListener(mthis));

						pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageScrollStateChanged(int state) {
							}

							@Override
							public void onPageScrolled(int position, float positionOffset,
									int positionOffsetPixels) {
							}

							@Override
							public void onPageSelected(int position) {

								// Finds the page by the position tag set in
								// EnlargeFragment.onCreateView and resets it to fit the screen, so
								// a page zoomed earlier reopens fitted.
								mImageView = (ImageViewTouch) pager
										.findViewWithTag(position);
								mImageView
										.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

								// Maps a pager position to a 1-based image number, with remainder
								// 0 meaning the last image. For imgSum 3: position 3 gives 1, 4
								// gives 2, 5 gives 3, and 2 gives 3.
								int cn = ((position + 1) % imgSum == 0) ? imgSum
										: ((position + 1) % imgSum);

								poster_pages_tv.setText(String.format("%d/%d",
										cn, imgSum));
							}
						});

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Opens the starting image in the second round of pages, leaving a
								// full round to its left for swiping back. The jump runs 100 ms
								// after the adapter is set.
								pager.setCurrentItem(cnum + imgSum);
							}
						}, 100);

						// If the starting image has already loaded, the pager is shown here.
						// Otherwise the fragment's load or failure callback shows it. If that
						// image load is cancelled, the loading view stays.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								isdone2 = true;
								if (isdone1) {
									findViewById(R.id.pager).setVisibility(
											View.VISIBLE);
									findViewById(R.id.loading_net)
											.setVisibility(View.GONE);
								}
							}
						}, 700);
					}
				});
	}

	public static class EnlargeFragment extends Fragment {

		/**
		 * Bundle key for the pager position.
		 */
		private static final String IMAGE_DATA_EXTRA = "IMAGE_DATA_EXTRA";

		/**
		 * Pager position, not list index (the list index is mImageNum % imgSum); -1 when the
		 * fragment has no arguments.
		 */
		private int mImageNum;
		private ImageViewTouch mImageView;

		/**
		 * Static, so every newInstance call replaces them and all fragments use the most recently
		 * passed activity.
		 */
		static MyQuery aq;
		static Activity mthis;

		/**
		 * Empty constructor as per the Fragment documentation
		 */
		public EnlargeFragment() {
		}

		/**
		 * Factory method to generate a new instance of the fragment given an
		 * image number.
		 * 
		 * @param imageNum
		 *            The image number within the parent adapter to load
		 * @return A new instance of EnlargeFragment with imageNum extras
		 */
		public static EnlargeFragment newInstance(int imageNum, Activity mthis3) {
			final EnlargeFragment f = new EnlargeFragment();

			final Bundle args = new Bundle();
			args.putInt(IMAGE_DATA_EXTRA, imageNum);
			f.setArguments(args);
			mthis = mthis3;
			aq = new MyQuery(mthis);
			return f;
		}

		/**
		 * Reads the image number from the arguments.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mImageNum = getArguments() != null ? getArguments().getInt(
					IMAGE_DATA_EXTRA) : -1;

		}

		/**
		 * Inflate the layout for this fragment
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			final View v = inflater.inflate(R.layout.imagebrower_view,
					container, false);
			mImageView = (ImageViewTouch) v.findViewById(R.id.iv);
			// Tagged with the pager position so onPageSelected can find this view with
			// findViewWithTag.
			mImageView.setTag(mImageNum);
			mImageView
					.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			return v;
		}

		/**
		 * Loads the image of this page and shows the pager once the current
		 * image is ready.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Nothing is loaded when the list is empty, which also keeps the % imgSum below from
			// dividing by zero.
			if (list != null && list.size() > 0) {

				// A URL with "http" at index 0 takes this branch and any other string takes the
				// else branch; both load list.get(mImageNum % imgSum) into mImageView.
				if ((list.get(mImageNum % imgSum)).indexOf("http") == 0)

					aq.id(mImageView).image(list.get(mImageNum % imgSum),
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									// A failed load counts as complete with a null bitmap, so the
									// pager is still revealed when the starting image cannot be
									// fetched.
									onLoadingComplete(imageUri, view, null);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {

									// Only pages showing the starting image set isdone1, in either
									// round: with imgSum 3 and cnum 1, that is pages 1 and 4.
									if (cnum == mImageNum % imgSum) {

										isdone1 = true;
										if (isdone2) {
											mthis.findViewById(R.id.pager)
													.setVisibility(View.VISIBLE);
											mthis.findViewById(
													R.id.loading_net)
													.setVisibility(View.GONE);
										}

									}
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}

							});

				else {
					aq.id(mImageView).image(list.get(mImageNum % imgSum),
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									// Failure is routed to completion, as in the first branch.
									onLoadingComplete(imageUri, view, null);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									if (cnum == mImageNum % imgSum) {

										isdone1 = true;
										if (isdone2) {
											mthis.findViewById(R.id.pager)
													.setVisibility(View.VISIBLE);
											mthis.findViewById(
													R.id.loading_net)
													.setVisibility(View.GONE);
										}

									}
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});

				}
			}

		}

	}

	/**
	 * Creates a new EnlargeFragment for each position it is asked for; FragmentStatePagerAdapter
	 * saves and drops fragments that leave the screen.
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
			System.out.println("position:" + position);
			return EnlargeFragment.newInstance(position, mthis);
		}
	}

	protected class TouchListener implements View.OnTouchListener {

		private GestureDetector doubleTapDetector;
		private ScaleGestureDetector scaleDetector;

		/**
		 * The listeners return fixed values and do nothing else, so the detectors are mainly fed
		 * events and queried for isInProgress.
		 */
		public TouchListener(Context context) {
			doubleTapDetector = new GestureDetector(context,
					new GestureDetector.SimpleOnGestureListener() {

						@Override
						public boolean onSingleTapConfirmed(MotionEvent event) {
							return false;
						}

						@Override
						public void onLongPress(MotionEvent event) {
						}

						@Override
						public boolean onDoubleTap(MotionEvent event) {
							return true;
						}
					});

			scaleDetector = new ScaleGestureDetector(context,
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
		public boolean onTouch(View view, MotionEvent event) {
			boolean consumed = false;

			// Until a page has been selected, every touch is consumed, and returning true keeps
			// the pager from getting the event.
			if (mImageView != null) {
				mImageView.getLocationOnScreen(location);

				// The detectors receive events only while the current image's left edge is at
				// screen x 0.
				if (location[0] == 0) {
					doubleTapDetector.onTouchEvent(event);
					scaleDetector.onTouchEvent(event);
				}

				if (!scaleDetector.isInProgress()) {
				}

			} else {
				consumed = true;
			}
			// Returning false lets the pager handle the touch normally, including swipes.
			return consumed;
		}
	}

}
