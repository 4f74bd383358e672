/*
 * Collects images from a custom camera, the system camera, an album picker or a crop screen,
 * optionally rotates and resamples them, and hands the per-file results to overridable callbacks.
 * Entry points such as takePicture and takePictureByAlbum start a picker. Results come back
 * through onActivityResult or Album actions, which fill the application-wide toUploadimgs list or
 * set bmp from a crop, then reach doUpload via beginNoCutUpload or doSelPicCallback. doUpload
 * works on a background thread and reports through mHandler, which builds a JSON string for
 * submitFinishCallback or calls submitFailCallback. maxnum, isNeedCut and isUpdate choose between
 * cropping, direct sending and handing files to selPicCallback, and imgpath is the shared file
 * target the camera paths write to.
 */
package com.calrilix.dahuo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taldario.act.BaseActivity;
import com.taldario.act.DDApplication;
import com.taldario.util.DDAlert;
import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;
import com.netease.nim.uikit.common.media.picker.model.PickerContract;
import com.soundcloud.android.crop.Crop;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.selrorix.camera.main.activity.MyCameraActivity;

import framework.util.DdUtil;
import framework.util.FileUtils;
import framework.util.IChoiceCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Subclasses override selPicCallback, submitFinishCallback and submitFailCallback, and set maxnum,
 * isNeedCut, isUpdate and isShowTip to pick a flow.
 */
public class CameraActivity extends BaseActivity{

	public static final int CUT_PICTURE = 8;
	public static final int ALBUM_PICTURE = 7;
    /**
     * Request code for the system camera intent; its result comes back to onActivityResult, where
     * the image at imgpath is cropped or queued.
     */
    public final int TAKE_PICTURE = 6;
    /**
     * Request code whose result is read with PickerContract.getPhotos as a list of photos.
     */
    public final int ALBUM_PICTURE_OWN = 1;
	/**
	 * Output of the last successful crop; doUpload's single-image branch reads its path, so a crop
	 * must have set it before that branch runs.
	 */
	public Uri bmp;
    ProgressDialog progressDialog;
    /** 免裁剪的分类id */
    String noCutCids = ",106,6941,";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// On a fresh start, empties the camera folder before anything else, which also removes the
		// upload<uuid>.jpg copies that doUpload leaves there.
		if (savedInstanceState == null) FileUtils.deleteDir(DdUtil.IMGFILEPATH_CAMERA);
		super.onCreate(savedInstanceState);
	}

    /**
     * True routes camera and album picks through the crop screen; false queues them as picked,
     * with multi-select from the album.
     */
    boolean isNeedCut=true;
    boolean isNeedOri=false;

    /**
     * With isNeedCut, 1 selects the single cropped-image branch in doUpload; 77 sends crop output
     * straight to the upload list and skips EXIF rotation and resampling in doUpload.
     */
    public int maxnum=1;
    /**
     * Filled per file by doUpload's worker thread and read by mHandler case 2.
     */
    ArrayList<String> pbrs_arr=new ArrayList<String>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent result) {

        if (requestCode == TAKE_PICTURE) {

            // With maxnum 1 and cropping on, the photo written to imgpath goes to the crop screen;
            // any other setup queues imgpath alone.
            if(maxnum==1 && isNeedCut) {
                if(maxnum==77 && noCutCids.indexOf(","+DdUtil.getCookId(mthis)+",")>=0){
                    //直接上传图片
                    DDApplication.getInstance().toUploadimgs.clear();
                    DDApplication.getInstance().toUploadimgs.add(imgpath);
                    beginNoCutUpload();
                }else{
                //不直接上传，先剪切，然后才上传
                beginCrop(Uri.fromFile(new File(imgpath)));}
            }else{
                //直接上传图片
                DDApplication.getInstance().toUploadimgs.clear();
                DDApplication.getInstance().toUploadimgs.add(imgpath);
                beginNoCutUpload();
            }
        }else if(requestCode== ALBUM_PICTURE_OWN){
            //多图选择*********************************************************
            try {
                // Only a non-empty list counts; every returned photo's absolute path replaces the
                // upload list, and any exception is only printed.
                List<PhotoInfo> photos= PickerContract.getPhotos(result);
                if(photos!=null && photos.size()>=1){
                    PhotoInfo info=photos.get(0);
                    if (result != null) {
                        DDApplication.getInstance().toUploadimgs.clear();
                        for(PhotoInfo p : photos){
                            DDApplication.getInstance().toUploadimgs.add(p.getAbsolutePath());
                        }
                        beginNoCutUpload();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //相册选择及裁剪结果**************************************************************
        else if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // Cook ids are matched with commas on both sides, so id 6941 finds ",6941," and skips
            // cropping, while id 69 finds no ",69," and goes to beginCrop.
            if(maxnum==77 && noCutCids.indexOf(","+DdUtil.getCookId(mthis)+",")>=0){
                try {
                    //执行压缩
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 decodes at half width and half height, e.g. 4000x3000 becomes
                    // 2000x1500, before the bitmap is written over imgpath.
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
                            .openInputStream(result.getData()), null, options);
                    //保存压缩后的图片
                    DdUtil.SaveStream(mthis,bitmap,imgpath,true);

                    //直接上传图片
                    DDApplication.getInstance().toUploadimgs.clear();
                    DDApplication.getInstance().toUploadimgs.add(imgpath);
                    beginNoCutUpload();
                }catch (Exception e){e.printStackTrace();}
            }else {
                beginCrop(result.getData());
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            // For maxnum 77 the crop output goes straight to the upload list; other values go
            // through handleCrop, which sets bmp and runs doSelPicCallback. A cancelled crop
            // matches neither result code and does nothing.
            if(maxnum==77){
                if (resultCode == RESULT_OK) {
                    bmp = Crop.getOutput(result);
                    DDApplication.getInstance().toUploadimgs.clear();
                    DDApplication.getInstance().toUploadimgs.add(bmp.getPath());
                    beginNoCutUpload();
                } else if (resultCode == Crop.RESULT_ERROR) {
                    DdUtil.showTipWin(mthis, Crop.getError(result).getMessage());
                }
            }else {
                handleCrop(resultCode, result);
            }
        }

        else if (requestCode == 787) {
            //相机拍摄自定义相机，结果返回
            if (result != null && result.getStringExtra("fail") == null) {
                // When the custom camera's result carries an "old" extra, the system camera is
                // launched instead, writing to the same imgpath and returning as TAKE_PICTURE.
                if (result!=null && result.getStringExtra("old")!=null){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgpath)));
                    startActivityForResult(intent, TAKE_PICTURE);
                }else {
                    // Same routing as the TAKE_PICTURE result: crop for a single image with
                    // cropping on, otherwise queue imgpath directly.
                    if (maxnum == 1 && isNeedCut)
                        beginCrop(Uri.fromFile(new File(imgpath)));
                    else {
                        DDApplication.getInstance().toUploadimgs.clear();
                        DDApplication.getInstance().toUploadimgs.add(imgpath);
                        beginNoCutUpload();
                    }
                }
            }else {
                // Reached when the result is null or carries a "fail" extra.
                DdUtil.showTip(mthis, "\u62cd\u7167\u5931\u8d25!");
            }
        }
    }

    /**
     * Starts only when the shared upload list has entries; the dialog is shown only when isUpdate
     * is true, and doUpload sets its message before the worker starts.
     */
    public void beginNoCutUpload(){
        if(DDApplication.getInstance().toUploadimgs.size()>0){
            if(isUpdate){
                progressDialog=new ProgressDialog(mthis);
                progressDialog.setProgress(0);
                progressDialog.setTitle("\u8bf7\u7a0d\u5019");
                progressDialog.show();
            }
            //执行上传操作*********************************************************************************
            doUpload();
        }
    }
    /**
     * Every crop writes to the same cache file, so a new crop overwrites the previous output; the
     * result returns through onActivityResult as Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "dahuo"));
            Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * On success bmp holds the cropped file and doSelPicCallback continues to doUpload; on error
     * the crop library's message is shown; any other result code is ignored.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            bmp = Crop.getOutput(result);
            /**这里执行截取图片后的回调方法*/
            doSelPicCallback();
        } else if (resultCode == Crop.RESULT_ERROR) {
            DdUtil.showTip(mthis, Crop.getError(result).getMessage());
        }
    }


    /**
     * Default target for camera captures. doUpload names resaved copies by replacing its
     * "upload.jpg" part, and the picker entry points reset it to this value.
     */
    protected String imgpath = DdUtil.IMGFILEPATH_CAMERA + "upload.jpg";

    public void takePicture(){
        this.takePicture("");
    }
    /**
     * When false, mHandler case 1 shows neither its success nor its failure tip; case 2 does not
     * read it.
     */
    public boolean isShowTip=true;

    /**
     * 使用自定义相机拍摄图片
     */
    public void takePictureByCamera(){
        // Reset because doUpload can leave imgpath pointing at a resaved file when isUpdate is
        // false.
        imgpath = DdUtil.IMGFILEPATH_CAMERA + "upload.jpg";
        Intent intent = new Intent(mthis,MyCameraActivity.class);
        // Request code 787 is handled in onActivityResult.
        startActivityForResult(intent, 787);
    }

    /** 拍照截图，弹出要求 */
    public void takePicture(String tit) {
        try {
            // Any earlier file at imgpath is removed before a new capture writes there; delete
            // failures are swallowed.
            imgpath = DdUtil.IMGFILEPATH_CAMERA + "upload.jpg";
            File f = new File(imgpath);
            f.delete();
        } catch (Exception e) {
        }
        // The shared list is emptied before the choice dialog, so nothing from an earlier pick
        // remains while this one runs.
        DDApplication.getInstance().toUploadimgs.clear();
        // Button 0 takes a photo and button 1 picks from the album; isNeedCut decides whether each
        // goes through the crop flow.
        DDAlert.showAlert(mthis, "", new String[]{"\u62cd\u7167", "\u4ece\u624b\u673a\u76f8\u518c\u9009\u62e9"}, "", new IChoiceCallBack() {

            @Override
            public void OnCallBack(int whichButton) {
                switch (whichButton) {
                    case 0:
                        if(isNeedCut){takePictureByCamera();}
                        else {
                            // Without cropping, the Album camera writes to imgpath and its result
                            // action queues that single file; request code 2 is only passed to the
                            // library.
                            Album.camera(mthis)
                                    .image()
                                    .filePath(imgpath)
                                    .requestCode(2)
                                    .onResult(new Action<String>() {
                                        @Override
                                        public void onAction(int requestCode, @NonNull String result) {
                                            DDApplication.getInstance().toUploadimgs.clear();
                                            DDApplication.getInstance().toUploadimgs.add(imgpath);
                                            beginNoCutUpload();
                                        }
                                    })
                                    .onCancel(new Action<String>() {
                                        @Override
                                        public void onAction(int requestCode, @NonNull String result) {
                                            DdUtil.showTip(mthis, result);
                                        }
                                    })
                                    .start();
                        }
                        break;
                    case 1:

                        if(isNeedCut){
                            // Crop.pickImage returns through onActivityResult as
                            // Crop.REQUEST_PICK.
                            Crop.pickImage(mthis);
                        }else{
                            // selPics is cleared before being passed as checkedList, so the picker
                            // opens with nothing preselected; up to 15 images can be chosen and
                            // all their paths replace the upload list.
                            selPics.clear();
                            Album.image(mthis) // Image selection.
                                    .multipleChoice()
                                    .camera(false)
                                    .columnCount(3)
                                    .selectCount(15)
                                    .checkedList(selPics)
                                    .onResult(new Action<ArrayList<AlbumFile>>() {
                                        @Override
                                        public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> photos) {

                                            if(photos!=null && photos.size()>=1){
                                                DDApplication.getInstance().toUploadimgs.clear();
                                                for(AlbumFile p : photos){
                                                    DDApplication.getInstance().toUploadimgs.add(p.getPath());
                                                }

                                                beginNoCutUpload();
                                            }
                                        }
                                    })
                                    .onCancel(new Action<String>() {
                                        @Override
                                        public void onAction(int requestCode, @NonNull String result) {
                                            DdUtil.showTip(mthis, result);
                                        }
                                    })
                                    .start();
                        }
                        break;
                }
            }
        });
    }
    ArrayList<AlbumFile> selPics = new ArrayList<>();
    /**
     * Single-choice album pick without cropping. doUpload still checks maxnum and isNeedCut first,
     * so with maxnum 1 and isNeedCut true it reads bmp rather than the path queued here.
     */
    public void takePictureByAlbum(){
        imgpath = DdUtil.IMGFILEPATH_CAMERA + "upload.jpg";
        selPics.clear();
        Album.image(mthis) // Image selection.
                .singleChoice()
                .camera(false)
                .columnCount(3)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> photos) {

                        if(photos!=null && photos.size()>=1){
                            DDApplication.getInstance().toUploadimgs.clear();
                            for(AlbumFile p : photos){
                                DDApplication.getInstance().toUploadimgs.add(p.getPath());
                            }
                            beginNoCutUpload();
                        }
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {
                        DdUtil.showTip(mthis, result);
                    }
                })
                .start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 998:
                // Request 998 checks only the first grant result; on grant the system camera
                // writes to imgpath and returns as TAKE_PICTURE.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri the_uri = Uri.fromFile(new File(imgpath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, the_uri);
                    startActivityForResult(intent, TAKE_PICTURE);
                }else {
                    DdUtil.showTip(mthis,"\u83b7\u53d6\u6743\u9650\u5931\u8d25");
                }
                break;
        }
    }

    /**
     * When false, no dialog is shown and doUpload sends nothing, handing each processed file to
     * selPicCallback through imgpath instead.
     */
    protected boolean isUpdate=true;
    public void setUploadUrl(String url_){}
    /**
     * Runs after a successful crop: the selPicCallback hook first, then the dialog and doUpload;
     * exceptions thrown on this thread are only printed.
     */
    public void doSelPicCallback() {
        try{
            selPicCallback();
            if(isUpdate){
                progressDialog=new ProgressDialog(mthis);
                progressDialog.setProgress(0);
                progressDialog.setTitle("\u8bf7\u7a0d\u5019");
                progressDialog.show();
            }
            //执行上传操作*********************************************************************************
            doUpload();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Hooks for subclasses: selPicCallback runs after a crop and, when isUpdate is false, once per
     * processed file on the worker thread; the two submit callbacks receive mHandler's outcome.
     */
    public void selPicCallback(){}

    /** 取到的上传完的图片路径 */
    public void submitFinishCallback(String pbrs){}
    public void submitFailCallback(){}

    /**
     * Single-image result set by doUpload's first branch and read by mHandler case 1; null when
     * nothing was returned.
     */
    public String pbrs;
    protected Map<String, String> values = new HashMap<String, String>();
    /**
     * Built with the no-argument constructor, so it handles messages on the thread that constructs
     * the activity; doUpload's worker sends what 1 from the cropped-image branch and what 2 from
     * the list branch.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(progressDialog!=null)
                        progressDialog.dismiss();
                    // Success builds {"infoMap":{"img":pbrs}} as the string for
                    // submitFinishCallback and clears the shared list; an empty pbrs shows the
                    // failure tip and calls submitFailCallback.
                    if (DdUtil.getStr(pbrs).length() > 0) {

                        //回调上传结果*******************************************************************************
                        try {
                            DdUtil.log(pbrs);
                            JSONObject rs=new JSONObject();
                            JSONObject infoMap=new JSONObject();
                            infoMap.put("img", pbrs);
                            rs.put("infoMap",infoMap);
                            if(isShowTip)DdUtil.showTip(mthis, "\u4e0a\u4f20\u6210\u529f!");
                            submitFinishCallback(rs.toString());
                        }catch(Exception ex){ex.printStackTrace();}

                        DDApplication.getInstance().toUploadimgs.clear();
                    } else {
                        if(isShowTip)DdUtil.showTip(mthis, "\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u901a\u7545");
                        submitFailCallback();
                    }

                    break;
                case 2:
                    if(progressDialog!=null)
                        progressDialog.dismiss();
                    //上传多个图片******************************************************************
                    try{
                        // Each empty entry reports a failure and the loop goes on; the list built
                        // from the other entries is passed to submitFinishCallback when it holds
                        // any. If pbrs_arr is empty, neither callback runs.
                        if(pbrs_arr.size()>0){
                            // The result string has the form {"list":[{"img":...,"isvod":0},...]};
                            // isvod comes from msg.arg1, which doUpload never sets, so it is 0 for
                            // its messages.
                            JSONObject rs=new JSONObject();
                            JSONArray arr=new JSONArray();
                            for(String pbrs : pbrs_arr){
                                if (DdUtil.getStr(pbrs).length() > 0) {
                                    JSONObject infoMap = new JSONObject();
                                    infoMap.put("img", pbrs);
                                    infoMap.put("isvod",msg.arg1);
                                    arr.add(infoMap);
                                } else {
                                    // These tips show whatever isShowTip holds, and a failure here
                                    // is reported once per empty entry.
                                    DdUtil.showTip(mthis, "\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u901a\u7545");
                                    submitFailCallback();
                                }
                            }
                            rs.put("list", arr);
                            if(arr.size()>0){
                                DdUtil.showTip(mthis, "\u4e0a\u4f20\u6210\u529f!");
                                submitFinishCallback(rs.toString());
                                DDApplication.getInstance().toUploadimgs.clear();
                            }
                        }
                    }catch(Exception ex){ex.printStackTrace();
                    }

                    break;

            }

            super.handleMessage(msg);
        };
    };

    int up_index=0;
    /**
     * 上传图片
     */
    private void doUpload() {
        // Only a dialog created by beginNoCutUpload or doSelPicCallback gets the message; the work
        // runs on a new thread so the sequential aq.uploadSync calls stay off the main thread.
        if(progressDialog!=null)
            progressDialog.setMessage("\u6b63\u5728\u4e0a\u4f20\u4e2d...");

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Cropped-image branch: pbrs_arr holds at most one entry, and pbrs is null when
                // nothing was added, e.g. with isUpdate false or when the call threw. Afterwards
                // the shared list holds only bmp's path.
                if(maxnum==1 && isNeedCut){

                    try {
                        pbrs_arr.clear();
                        if(isUpdate) {
                            pbrs_arr.add(aq.uploadSync(bmp.getPath()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pbrs = pbrs_arr.size()>0 ? pbrs_arr.get(0) : null;

                    DDApplication.getInstance().toUploadimgs.clear();
                    DDApplication.getInstance().toUploadimgs.add(bmp.getPath());
                    Message message1 = new Message();
                    message1.what = 1;
                    mHandler.sendMessage(message1);

                }else  if (DDApplication.getInstance().toUploadimgs != null
                        && DDApplication.getInstance().toUploadimgs.size() > 0) {
                    // List branch: paths are processed in order and missing files are skipped, so
                    // pbrs_arr can hold fewer entries than the list. When the list is empty or
                    // null, nothing is sent to mHandler.
                    pbrs_arr.clear();
                    // Captured once so every copy in this run is named from the same base, even
                    // though the loop can reassign imgpath.
                    String imgpath_base = imgpath;
                    try {
                        int picnum = DDApplication.getInstance().toUploadimgs.size();
                        up_index=0;
                        for (int i = 0; i < picnum; i++) {
                            String path = DDApplication.getInstance().toUploadimgs.get(i);
                            File file=new File(path);
                            if (file.exists()) {
                                //先做图片旋转处理，默认是有旋转的情况******************************************
                                if(maxnum!=77)
                                try{
                                    // Skipped for maxnum 77, which sends files unchanged. Only the
                                    // rotate-90, 180 and 270 tags give a non-zero angle; flip and
                                    // transpose tags, like normal, leave degree at 0.
                                    ExifInterface exifInterface = new ExifInterface(path);
                                    if(exifInterface!=null) {
                                        int orientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
                                        int degree = 0;
                                /*
                                ExifInterface.ORIENTATION_NORMAL 1
    ExifInterface.ORIENTATION_TRANSPOSE 5
    ExifInterface.ORIENTATION_ROTATE_90 6
    ExifInterface.ORIENTATION_TRANSVERSE 7
    ExifInterface.ORIENTATION_ROTATE_270 8
    ExifInterface.ORIENTATION_FLIP_HORIZONTAL 2
    ExifInterface.ORIENTATION_ROTATE_180 3
    ExifInterface.ORIENTATION_UNDEFINED 0
    ExifInterface.ORIENTATION_FLIP_VERTICAL 4
                                */
                                        switch (orientation) {
                                            case ExifInterface.ORIENTATION_ROTATE_90:
                                                degree = 90;
                                                break;
                                            case ExifInterface.ORIENTATION_ROTATE_180:
                                                degree = 180;
                                                break;
                                            case ExifInterface.ORIENTATION_ROTATE_270:
                                                degree = 270;
                                                break;
                                        }
                                        //文件大小大于1000000字节就压缩到1/2，否则不压缩
                                        long size = FileUtils.getFileSize(file);
                                        // Files over 1000000 bytes decode at half size and are
                                        // saved compressed, e.g. a 2500000-byte photo gets
                                        // inSampleSize 2; at 1000000 bytes or less they decode
                                        // whole and are saved uncompressed.
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        boolean isCompress=true;
                                        options.inSampleSize = 2;
                                        if (size <= 1000000) {
                                            //不压缩
                                            options.inSampleSize = 1;
                                            isCompress=false;
                                        }
                                        // A rotated image is saved to upload<uuid>.jpg beside the
                                        // base, or over imgpath_base itself when isUpdate is
                                        // false; replace only renames when the base contains
                                        // "upload.jpg".
                                        if (degree != 0) {
                                            //第1步，按采样率读取图片，
                                            //第2步，按图片的方向旋转
                                            //第3步，保存图片为新的 文件
                                            Uri uri=Uri.fromFile(file);
                                            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
                                                    .openInputStream(uri), null, options);
                                            bitmap = DdUtil.rotateBitmapByDegree(bitmap, degree);
                                            String path_tmp = imgpath_base.replace("upload.jpg", "upload" + UUID.randomUUID() + ".jpg");
                                            if(!isUpdate)path_tmp=imgpath_base;//不上传时直接保存到imgpath
                                            DdUtil.SaveStream(mthis, bitmap, path_tmp,isCompress);
                                            file = new File(path_tmp);
                                        } else {
                                            //第1步，按采样率读取图片，
                                            //第2步，保存图片为新的 文件
                                            Uri uri=Uri.fromFile(file);
                                            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
                                                    .openInputStream(uri), null, options);
                                            // Upright images are still decoded and resaved to a
                                            // fresh upload<uuid>.jpg, even when isUpdate is false.
                                            String path_tmp = imgpath_base.replace("upload.jpg", "upload" + UUID.randomUUID() + ".jpg");
                                            DdUtil.SaveStream(mthis, bitmap, path_tmp,isCompress);
                                            file=new File(path_tmp);
                                        }
                                    }
                                }catch(Exception ex){
                                    // Any failure while reading, rotating or saving falls back to
                                    // the original file and shows the exception text as a tip.
                                    file = new File(DDApplication.getInstance().toUploadimgs.get(i));
                                    if (ex != null) {
                                        ex.printStackTrace();
                                        DdUtil.showTip(mthis, ex.toString());
                                    }
                                }

                                // With isUpdate, each file's aq.uploadSync return is appended in
                                // list order; otherwise imgpath is pointed at the file and
                                // selPicCallback runs on this worker thread, once per file.
                                if(file.exists()) {
                                    if (isUpdate) {
                                        pbrs_arr.add(aq.uploadSync(file.getAbsolutePath()));
                                    } else {
                                        //不上传时交给回调处理*****************
                                        imgpath = file.getAbsolutePath();
                                        selPicCallback();
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent after the loop even if it threw partway, so case 2 sees whatever
                    // pbrs_arr holds by then.
                    Message message1 = new Message();
                    message1.what = 2;
                    mHandler.sendMessage(message1);

                }
            }
        });
        thread.start();
    }

}
