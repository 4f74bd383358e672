/*
 * Collects complaint text and up to a row of photo tiles in a FlowLayout, then posts them with the
 * cid taken from the intent. The grid always ends with an add tile; a photo picked through the
 * camera base class fills that tile in submitFinishCallback, and selPicCallback turns it into a
 * photo tile and appends a new add tile. A tile's tag holds its uploaded image url, so only tagged
 * tiles are sent. imgViewLast is shared between the success and failure callbacks to know which
 * tile was last filled.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxStatus;
import com.taldario.framework.view.FlowLayout;
import com.taldario.util.DDAlert;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.IChoiceCallBack;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.complain_cook_todh)
public class ComplainCookToDhAct extends CameraActivity {

    FlowLayout      mGridLayout;
    /**
     * The tile most recently filled or rebound; submitFailCallback reads it to drop an untagged
     * tile.
     */
    View            imgViewLast;
    int cid;

    /**
     * Used only in selPicCallback, where the add-tile threshold is this value plus 6.
     */
    private final int MAX_IMAGE_NUMBER = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so they are already in place when the base class's onCreate
        // runs.
        isNeedCut = false;
        isNeedOri = true;
        maxnum = 9;
        super.onCreate(savedInstanceState);
        cid = getIntent().getIntExtra("cid", 0);
        DdUtil.setTitle(mthis, "我要投诉");
        mGridLayout = (FlowLayout) findViewById(R.id.pic_flow);
        // Starts the grid with a single add tile.
        addImage();
    }
    
    @OnClick(R.id.btn_ok)
    public void btn_okClick(View v){
        if(aq.id(R.id.desc).getText().length()==0){
            DdUtil.showTip(mthis, "投诉内容不能为空!");
        }else{
            upload();
        }
    }
    
    /**
     * Joins the dealpic form of each tagged tile with commas and drops the leading comma, e.g.
     * tags a and b give ",a,b" then "a,b"; no tagged tiles gives "".
     */
    private String getUrls() {
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<mGridLayout.getChildCount(); i++) {
            View view = mGridLayout.getChildAt(i);
            if(view.getTag() != null) {
                sb.append("," + DdUtil.dealpic(view.getTag()));
            }
        }
        return sb.length() > 0 ? sb.substring(1) : "";
    }

    private void addImage(String url) {
        View imgView = View.inflate(this, R.layout.item_photo, null);
        ImageView img = (ImageView) imgView.findViewById(R.id.img);
        // A null url makes an add tile that opens the camera; it stays untagged so it is skipped
        // by getUrls and upload.
        if(url == null) {
            img.setImageResource(R.drawable.addpic);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePicture();
                }
            });
        } else {
            // A url tile is tagged with that url, opens the image browser on click and offers
            // deletion on long press.
            aq.id(img).image(url);
            imgView.setTag(url);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = DdUtil.dealpic(v.getTag());
                    Intent it = new Intent(ComplainCookToDhAct.this.mthis, ImageBrower.class);
                    it.putExtra("urls", getUrls());
                    it.putExtra("url", tag);
                    startActivity(it);
                }
            });
            imgView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    showDeletePictureDialog(v);
                    return true;
                }
            });
        }
        mGridLayout.addView(imgView);
    }
    
    @Override
    public void submitFinishCallback(String pbrs) {
        try {
            JSONObject jo = JSON.parseObject(pbrs);
            // Each returned entry's img path is prefixed with the image base url before use.
            if(jo.get("list")!=null){
                JSONArray list = (JSONArray) jo.get("list");
                for(int i=0;i<list.size();i++){
                    String img = DdUtil.getImgBaseUrl(mthis)+((JSONObject)list.get(i)).getString("img");
                    // 添加到事先创建的ImageView中
                    imgViewLast = mGridLayout.getChildAt(mGridLayout.getChildCount() - 1);
                    aq.id(imgViewLast.findViewById(R.id.img)).image(img);
                    imgViewLast.setTag(img);
                    // Rebinds the filled tile and appends the next add tile.
                    selPicCallback();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void submitFailCallback() {
        // Removes whichever tile was last stored in imgViewLast, unless it already has its
        // uploaded url.
        if (imgViewLast != null && imgViewLast.getTag() == null)
            mGridLayout.removeView(imgViewLast);
    }
    
    /**
     * Unlike getUrls, this joins the raw tags without dealpic.
     */
    public void upload(){
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<mGridLayout.getChildCount(); i++){
            if(mGridLayout.getChildAt(i).getTag()!=null)
                sb.append("," + mGridLayout.getChildAt(i).getTag());
        }
        String imgurlall = "";
        if (sb.length() > 0){
            imgurlall = sb.substring(1);  
        }
        // 提交
        Map<String, Object> params = new HashMap<String,Object>();
        params.put("uid", DdUtil.getUserId(mthis));
        params.put("cid", cid);
        params.put("content", aq.id(R.id.desc).getText().toString());
        params.put("pics", imgurlall);
        String url = DdUtil.getUrl(mthis, R.string.addComplain);
        DdUtil.log(DdUtil.getPostUrl(url, params));
        DdUtil.getJson(mthis, url, params, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
            @Override
            public void onGetFinish(String url, JsonResult4 j, AjaxStatus arg2) {
                HashMap<String, Object> imap = DdUtil.getInfoMap(j);
                // Status 1 deletes the local upload folder, opens SuccAct and closes this screen;
                // any other status shows the server's message.
                if (DdUtil.getInt(imap.get("status")) == 1) {
                    // 成功
                    DdUtil.delFolder(mthis, DdUtil.IMGFILEPATH_UPIMGS, null);
                    DdUtil.toIntent(mthis, SuccAct.class);
                    finish();
                } else {
                    DdUtil.showTip(mthis, DdUtil.getStr(imap.get("message")));
                }
            }

            @Override
            public void onGetBinError(String url) {
                
            }

            @Override
            public void onGet(int percent) {
                
            }
        });
    }

    private void showDeletePictureDialog(final View v) {        
        // 删除选择框
        DDAlert.showAlert(mthis, "", null, "删除照片", new IChoiceCallBack() {
            @Override
            public void OnCallBack(int whichButton) {
                // Button index 0 is the single delete option offered by the dialog.
                if(whichButton==0){
                    mGridLayout.removeView(v);
                    // 当前如果只有一个View则是添加的View
                    if(mGridLayout.getChildCount() == 1) {
                        View imgView = mGridLayout.getChildAt(0);
                        ImageView img = (ImageView) imgView.findViewById(R.id.img);
                        aq.id(img).image(R.drawable.addpic);
                    }
                    
                    // 剩8个时，若第8个已有图片则再补一个添加按钮
                    if(mGridLayout.getChildCount() == 8) {
                        View view = mGridLayout.getChildAt(7).findViewById(R.id.img);
                        if(view != null && view.getTag() != null)
                            addImage();
                    } else if(mGridLayout.getChildCount() == 0) {
                        addImage();
                    }
                }
            }
        });
    }

    private void addImage() {
        addImage(null);
    }

    @Override
    public void selPicCallback() {
        // The tile just filled is the last child; its listeners are replaced with browse and
        // delete handlers.
        imgViewLast = mGridLayout.getChildAt(mGridLayout.getChildCount() - 1);
        imgViewLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = DdUtil.dealpic(v.getTag());
                Intent it = new Intent(ComplainCookToDhAct.this.mthis, ImageBrower.class);
                it.putExtra("urls", getUrls());
                it.putExtra("url", tag);
                startActivity(it);
            }
        });
        imgViewLast.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                showDeletePictureDialog(v);
                return true;
            }
        });
        // With MAX_IMAGE_NUMBER of 9 the limit is 15, so a new add tile is appended while the grid
        // has fewer than 15 children.
        if(mGridLayout.getChildCount() < MAX_IMAGE_NUMBER + 6) {
            addImage();
        }
    }

}
