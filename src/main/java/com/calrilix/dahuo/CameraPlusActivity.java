/*
 * Lets the user add photos or one short video to an upload, on top of the camera screen it
 * extends. takePicture clears the shared upload list and makes sure video-upload credentials are
 * held, then showSel offers four sources. Photos from the camera or album are written into the
 * application's toUploadimgs list and handed to beginNoCutUpload. A recorded or picked video goes
 * to upVods, which saves a frame as a cover image at imgpath and uploads the video and cover with
 * the VOD client. Progress, success and token refresh come back through two Handlers, and on
 * success the video id goes in pbrs_arr to the base class's mHandler.
 */
package com.calrilix.dahuo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.vod.upload.VODSVideoUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClient;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;
import com.alibaba.sdk.android.vod.upload.session.VodHttpClientConfig;
import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;
import com.aliyun.demo.recorder.AliyunVideoRecorder;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.snap.AliyunSnapVideoParam;
import com.androidquery.callback.AjaxStatus;
import com.taldario.act.DDApplication;
import com.taldario.util.DDAlert;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.soundcloud.android.crop.Crop;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.Filter;
import com.yanzhenjie.album.api.ImageCameraWrapper;
import com.yanzhenjie.album.api.ImageMultipleWrapper;
import com.yanzhenjie.album.api.VideoSingleWrapper;

import framework.util.DdUtil;
import framework.util.FileUtils;
import framework.util.IChoiceCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CameraPlusActivity extends CameraActivity {
	/**
	 * Request code for the recorder screen; onActivityResult handles this code itself and passes
	 * every other code to the base class.
	 */
	int REQUEST_RECORD = 577;
	private final static int PERMISSION_CODES = 1001;
	/**
	 * Runtime permissions the recorder and album pickers rely on; requestPermission asks only for
	 * those not yet granted.
	 */
	private final static String[] PERMISSIONS = new String[]{
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	private boolean permissionGranted = true;
	/**
	 * Created by setVod, and released both in onDestroy and in vodSucc, which then creates a new
	 * one after each successful upload.
	 */
	VODSVideoUploadClient vodsVideoUploadClient;
	String TAG = "CameraPlusActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// On a fresh start, empties the camera folder before the base class starts. setVod runs first so the upload
		// client exists from the start.
		if (savedInstanceState == null) FileUtils.deleteDir(DdUtil.IMGFILEPATH_CAMERA);
		setVod();
		super.onCreate(savedInstanceState);
	}
	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermission() {
		List<String> p = new ArrayList<>();
		for (String permission : PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				p.add(permission);
			}
		}
		if (p.size() > 0) {
			requestPermissions(p.toArray(new String[p.size()]), PERMISSION_CODES);
		}
	}
	private void setVod() {
		// init is called right after construction, before any upload can use the client.
		vodsVideoUploadClient = new VODSVideoUploadClientImpl(getApplicationContext());
		vodsVideoUploadClient.init();
	}
	@Override
	public void takePicture(String tit) {
		try {
			// imgpath is both the camera output for option 0 and the cover frame for videos, so a
			// file left from an earlier pick is removed first.
			imgpath = DdUtil.IMGFILEPATH_CAMERA + "upload.jpg";
			File f = new File(imgpath);
			f.delete();
		} catch (Exception ex) {
		}
		// The shared list is refilled by whichever option the user picks in showSel.
		DDApplication.getInstance().toUploadimgs.clear();
		// Upload credentials are fetched here only once, while accessKeyId is still null; later
		// calls reuse them, and an upload whose token expires fetches new ones. max_second from
		// the same reply replaces the 50-second default.
		if (this.accessKeyId == null) {
			DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getVodToken) + "?cid=" + DdUtil.getCookId(mthis), DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
				@Override
				public void onGetBinError(String msg) {
				}

				@Override
				public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
					HashMap<String, Object> imp = DdUtil.getInfoMap(j);
					CameraPlusActivity.this.accessKeyId = DdUtil.getStr(imp.get("accessKeyId"));
					CameraPlusActivity.this.accessKeySecret = DdUtil.getStr(imp.get("accessKeySecret"));
					CameraPlusActivity.this.securityToken = DdUtil.getStr(imp.get("securityToken"));
					CameraPlusActivity.this.expriedTime = DdUtil.getStr(imp.get("expriedTime"));
					vod_sed = DdUtil.getInt(imp.get("max_second"));
					showSel();
				}

				@Override
				public void onGet(int percent) {
				}
			});
		} else {
			showSel();
		}
	}
	private void showSel() {

		// whichButton is the index in the option array: 0 is a camera photo, 1 album photos, 2 a
		// recorded video and 3 an album video. The two photo options go to the base class's crop
		// flow instead when isNeedCut is set.
		DDAlert.showAlert(mthis, "拍摄时使用测光, 近距离效果更佳, 视频请横屏拍摄", new String[]{"拍照", "从相册选图片", "拍摄视频(请横屏拍摄)", "从相册选视频"}, "", new IChoiceCallBack() {
			@Override
			public void OnCallBack(int whichButton) {
				switch (whichButton) {
					case 0:
						if (CameraPlusActivity.this.isNeedCut) {
							takePictureByCamera();
							break;
						}
						// The photo is written to imgpath, and that single path becomes the whole
						// upload list.
						Album.camera(mthis).image().filePath(imgpath).requestCode(2).onResult(new Action<String>() {
							@Override
							public void onAction(int requestCode, @NonNull String result) {
								DDApplication.getInstance().toUploadimgs.clear();
								DDApplication.getInstance().toUploadimgs.add(imgpath);
								CameraPlusActivity.this.beginNoCutUpload();
							}
						}).onCancel(new Action<String>() {
							@Override
							public void onAction(int requestCode, @NonNull String result) {
								DdUtil.showTip(mthis, result);
							}
						}).start();
						break;
					case 1:
						if (CameraPlusActivity.this.isNeedCut) {
							Crop.pickImage(mthis);
							break;
						}
						// selPics is passed as checkedList, so clearing it opens the picker with
						// nothing preselected; up to 15 images may be chosen.
						selPics.clear();
						Album.image(mthis)

								.multipleChoice()
								.camera(false)
								.columnCount(3)
								.selectCount(15)
								.checkedList(selPics)
								.onResult(new Action<ArrayList<AlbumFile>>() {
									@Override
									public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
										// An empty pick starts nothing and leaves the upload list
										// as takePicture left it.
										if (result == null || result.size() < 1) return;
										DDApplication.getInstance().toUploadimgs.clear();
										for (AlbumFile m : result) {
											DDApplication.getInstance().toUploadimgs.add(m.getPath());
										}
										CameraPlusActivity.this.beginNoCutUpload();
									}
								}).onCancel(new Action<String>() {
							@Override
							public void onAction(int requestCode, @NonNull String result) {
								DdUtil.showTip(mthis, result);
							}
						}).start();
						break;
					case 2:
						if (!chkVod()) return;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							requestPermission();
						}
						try {
							// imgpath is overwritten later with the video's cover frame in upVods.
							FileUtils.deleteFile(imgpath);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// Durations are in milliseconds. With the default vod_sed of 50, the
						// recorder stops at 50000 ms and refuses clips under 1000 ms. The result
						// comes back to onActivityResult under REQUEST_RECORD.
						AliyunSnapVideoParam recordParam = new AliyunSnapVideoParam.Builder()
								.setResulutionMode(3)
								.setRatioMode(2)
								.setCameraType(CameraType.BACK)//开始拍摄时相机默认后置
								.setFlashType(FlashType.OFF)//开始拍摄时闪光灯默认关闭
								.setMaxDuration(vod_sed * 1000)
								.setMinDuration(1000)//最小拍摄时长1秒
								.setVideQuality(VideoQuality.SSD)
								.setSortMode(0)
								.setNeedClip(false)//设置是否需要支持片段编辑
								.build();
						AliyunVideoRecorder.startRecordForResult(mthis, REQUEST_RECORD, recordParam);
						break;
					case 3:
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							requestPermission();
						}
						// limitDuration caps the picker at vod_sed seconds, and timeFilter with
						// afterFilterVisibility(false) hides longer videos from the grid.
						Album.video(mthis) // Select video.
								.singleChoice()
								.camera(false)
								.columnCount(2)
								.quality(0)
								.limitDuration(vod_sed * 1000)
								.filterDuration(new timeFilter<Long>())
								.afterFilterVisibility(false)
								.onResult(new Action<ArrayList<AlbumFile>>() {
									@Override
									public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
										upVods(result, null);
									}
								}).onCancel(new Action<String>() {
							@Override
							public void onAction(int requestCode, @NonNull String result) {

							}
						}).start();
						break;
					default:
						break;
				}
			}
		});
	}
	/**
	 * The type parameter named Long hides java.lang.Long inside this class, hence the fully
	 * qualified cast. The value is the video duration in milliseconds, and returning true filters
	 * the video out. For example, with vod_sed 50 a 60000 ms clip is hidden and a 50000 ms clip
	 * stays.
	 */
	public class timeFilter<Long> implements Filter {
		@Override
		public boolean filter(Object attributes) {
			long timeVod = ((java.lang.Long) attributes).longValue();
			return timeVod > vod_sed * 1000;
		}
	}
	ArrayList<AlbumFile> selVods = new ArrayList<>();
	/**
	 * Takes the video from vptah_ (the recorder's output) or else from the first album pick; a
	 * non-empty vptah_ wins. With neither one, nothing happens and no dialog is shown.
	 */
	private void upVods(ArrayList<AlbumFile> result, String vptah_) {
		if (result != null && result.size() > 0 || (DdUtil.getStr(vptah_).length() > 0)) {
			if (DdUtil.getStr(vptah_).length() > 0) {
				vpath = vptah_;
			} else
				vpath = result.get(0).getPath();
			progressDialog = new ProgressDialog(mthis);
			progressDialog.setProgress(0);
			progressDialog.setCanceledOnTouchOutside(false);    //点击Dialog外部不能关闭
			progressDialog.setTitle("请稍候");    //设置Title
			progressDialog.setMessage("正在上传中...");    //修改Message
			progressDialog.show();
			// The retrieved frame is saved over imgpath and uploaded alongside the video as its
			// cover image.
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			media.setDataSource(vpath);
			Bitmap bitmap = media.getFrameAtTime();
			DdUtil.SaveStream(mthis, bitmap, imgpath, true);
			VodHttpClientConfig vodHttpClientConfig = new VodHttpClientConfig.Builder()
					.setMaxRetryCount(3)
					.setConnectionTimeout(10 * 1000)
					.setSocketTimeout(10 * 1000)
					.build();

			SvideoInfo svideoInfo = new SvideoInfo();
			// A random UUID gives each upload its own title; transcoding and the watermark are
			// requested for every video.
			svideoInfo.setTitle(UUID.randomUUID().toString());
			svideoInfo.setDesc("");
			svideoInfo.setCateId(1);
			svideoInfo.setShowWaterMark(true);
			// The credentials come from the fields set by the token reply, and showSel only opens
			// after that reply has set them.
			VodSessionCreateInfo vodSessionCreateInfo = new VodSessionCreateInfo.Builder()
					.setImagePath(imgpath)
					.setVideoPath(vpath)
					.setAccessKeyId(accessKeyId)
					.setAccessKeySecret(accessKeySecret)
					.setSecurityToken(securityToken)
					.setExpriedTime(expriedTime)
					.setRequestID(null)
					.setIsTranscode(true)
					.setSvideoInfo(svideoInfo)
					.setVodHttpClientConfig(vodHttpClientConfig)
					.build();

			vodsVideoUploadClient.uploadWithVideoAndImg(vodSessionCreateInfo, new VODSVideoUploadCallback() {
				@Override
				public void onUploadSucceed(String videoId, String imageUrl) {
					// On success the cover path replaces the upload list and the video id becomes
					// the only entry in pbrs_arr. The 100 ms delay hands the rest to vodSucc on
					// the handler's thread.
					DDApplication.getInstance().toUploadimgs.clear();
					DDApplication.getInstance().toUploadimgs.add(imgpath);
					CameraPlusActivity.this.pbrs_arr.clear();
					CameraPlusActivity.this.pbrs_arr.add(videoId);
					CameraPlusActivity.this.handler_vodSucc.postDelayed(CameraPlusActivity.this.vodSucc, 100);
				}

				@Override
				public void onUploadFailed(String code, String message) {
					Log.d(TAG, "onUploadFailed" + "code" + code + "message" + message);
					// As after a success, the handler's thread closes the dialog, and the user is told.
					CameraPlusActivity.this.handler_vodSucc.post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							DdUtil.showTip(mthis, "上传失败，请检查网络是否通畅");
						}
					});
				}

				@Override
				public void onUploadProgress(long uploadedSize, long totalSize) {
					// Integer percentage: 512 of 2048 bytes gives 25, which becomes the message's
					// what for the dialog text.
					CameraPlusActivity.this.progress = uploadedSize * 100 / totalSize;
					Message message = new Message();
					message.what = (int) CameraPlusActivity.this.progress;
					CameraPlusActivity.this.handler_vod_prog.sendMessage(message);
				}

				@Override
				public void onSTSTokenExpried() {
					Log.d(TAG, "onSTSTokenExpried");
					// Fetches new credentials, as takePicture does, and hands them to the running upload.
					CameraPlusActivity.this.handler_vodSucc.post(new Runnable() {
						public void run() {
							DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getVodToken) + "?cid=" + DdUtil.getCookId(mthis), DdUtil.LoadingType.NOLOADING, new OnCallBack() {
								@Override
								public void onGetBinError(String msg) {
								}

								@Override
								public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
									HashMap<String, Object> imp = DdUtil.getInfoMap(j);
									CameraPlusActivity.this.accessKeyId = DdUtil.getStr(imp.get("accessKeyId"));
									CameraPlusActivity.this.accessKeySecret = DdUtil.getStr(imp.get("accessKeySecret"));
									CameraPlusActivity.this.securityToken = DdUtil.getStr(imp.get("securityToken"));
									CameraPlusActivity.this.expriedTime = DdUtil.getStr(imp.get("expriedTime"));
									CameraPlusActivity.this.vodsVideoUploadClient.refreshSTSToken(CameraPlusActivity.this.accessKeyId, CameraPlusActivity.this.accessKeySecret, CameraPlusActivity.this.securityToken, CameraPlusActivity.this.expriedTime);
								}

								@Override
								public void onGet(int percent) {
								}
							});
						}
					});
				}

				@Override
				public void onUploadRetry(String code, String message) {
					Log.d(TAG, "onUploadRetry" + "code" + code + "message" + message);
				}

				@Override
				public void onUploadRetryResume() {
					Log.d(TAG, "onUploadRetryResume");
				}
			});
		}
	}
	boolean chkVod() {
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result_type 4001 carries a cropped clip in crop_path and 4002 a recorded and edited one
		// in output_path. Any other type leaves vpath empty, so nothing is uploaded.
		if (requestCode == REQUEST_RECORD) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				vpath = "";
				int type = data.getIntExtra("result_type", 0);
				if (type == 4001) {
					//视频裁剪
					vpath = data.getStringExtra("crop_path");
				} else if (type == 4002) {
					//视频录制+编辑
					vpath = data.getStringExtra("output_path");
				}
				if (vpath.length() > 0)
					upVods(null, vpath);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, "用户取消录制", Toast.LENGTH_SHORT).show();
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	long progress;
	/**
	 * The Handler is created with the activity on the main thread, so runnables posted here from
	 * upload callbacks run there.
	 */
	private Handler handler_vodSucc = new Handler();
	/**
	 * Clears vpath, swaps in a fresh upload client for the next video, and sends what 2 with arg1
	 * 1 to the base class's mHandler.
	 */
	private Runnable vodSucc = new Runnable() {
		public void run() {
			vpath = "";
			vodsVideoUploadClient.release();
			setVod();
			Message message = new Message();
			message.what = 2;
			message.arg1 = 1;
			mHandler.sendMessage(message);
		}
	};
	/**
	 * Maximum video length in seconds, used by the recorder, the album limit and timeFilter.
	 * max_second from the token reply replaces it.
	 */
	int vod_sed = 50;//视频最长秒数
	/**
	 * Only rewrites the message text from msg.what. progressDialog must already exist, and upVods
	 * creates it before any upload starts.
	 */
	private Handler handler_vod_prog = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.setMessage("正在上传中, 已完成" + msg.what + "%");
		}
	};
	/**
	 * Temporary upload credentials. While accessKeyId is null, takePicture fetches them before
	 * showing the options.
	 */
	String accessKeyId;
	String accessKeySecret;
	String securityToken;
	String expriedTime;
	String vpath = "";
	@Override
	protected void onDestroy() {
		// Releases the client created in setVod, or the latest replacement made in vodSucc.
		vodsVideoUploadClient.release();
		super.onDestroy();
	}
}
