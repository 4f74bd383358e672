/*
 * Lets a cook edit two text details and a grid of photos, then saves them to the server. onCreate
 * fetches the current values by cook id, adds one tile per stored image URL and then a trailing
 * plus tile. Tapping the plus tile starts the base class's picture flow. selPicCallback turns that
 * tile into the new photo and appends a fresh plus tile while there is room, and the upload
 * callbacks then either tag the tile with its URL or remove it. Saving joins the tags of all
 * tagged tiles into a comma-separated list, so untagged tiles are left out: the plus tile and any
 * photo whose upload has not finished.
 */
package com.calrilix.dahuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.callback.AjaxStatus;
import com.taldario.framework.view.FlowLayout;
import com.taldario.util.DDAlert;
import com.taldario.util.OnCallBack;
import com.calrilix.bean.JsonResult4;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import framework.util.DdUtil;
import framework.util.ICallBack;
import framework.util.IChoiceCallBack;
import framework.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.cookmoreinfo)
public class CookMoreinfoAct extends CameraActivity {
    /**
     * Cap on grid children, counting the plus tile: selPicCallback appends a new plus tile only
     * while the child count after conversion is below this value.
     */
    private final int MAX_IMAGE_NUMBER = 9;
    /**
     * Holds photo tiles in display order, normally followed by one plus tile; a photo tile's tag
     * is its image URL and the plus tile has no tag.
     */
    FlowLayout mGridLayout;
    /**
     * Tile most recently filled by selPicCallback; submitFinishCallback tags it and
     * submitFailCallback removes it.
     */
    View imgViewLast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        isNeedCut = true;
        super.onCreate(savedInstanceState);
        DdUtil.setTitle(mthis, "食用油,食材来源,制作环境");

        mGridLayout = (FlowLayout) findViewById(R.id.pic_flow);

        // Loads the saved details for the logged-in cook; the response's info map holds the two
        // texts and its result list holds one entry per stored image.
        DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.getCookMoreInfo) + "?cid=" + DdUtil.getCookId(mthis),
                DdUtil.LoadingType.PAGELOADING, new OnCallBack() {
                    @Override
                    public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                        HashMap<String, Object> imap = DdUtil.getInfoMap(j);
                        aq.id(R.id.moreinfo1).text(DdUtil.getStr(imap.get("moreinfo1")));
                        aq.id(R.id.moreinfo2).text(DdUtil.getStr(imap.get("moreinfo2")));
                        ArrayList<HashMap<String, Object>> pics = DdUtil.getResultList(j);
                        if (pics.size() > 0) {
                            for (HashMap<String, Object> pic : pics) {
                                addImage(DdUtil.getStr(pic.get("imgsrc")));
                            }
                        }
                        // The plus tile is appended after the loaded photos, so it starts as the
                        // last child, which selPicCallback relies on.
                        addImage();
                    }

                    @Override
                    public void onGetBinError(String msg) {
                    }

                    @Override
                    public void onGet(int percent) {
                    }

                });

    }

    @OnClick(R.id.btn_ok)
    public void btn_okClick(View view) {
        // Both text fields must be non-empty; only the first empty one is reported and nothing is
        // sent.
        if (aq.id(R.id.moreinfo1).getText().length() == 0) {
            DdUtil.showTip(mthis, "请填写食用油");
        } else if (aq.id(R.id.moreinfo2).getText().length() == 0) {
            DdUtil.showTip(mthis, "请填写食材来源");
        } else {
            StringBuffer sb = new StringBuffer();
            // Each tag gets a leading comma, so tags "a" and "b" give ",a,b" and substring(1)
            // below yields "a,b"; with no tags the list stays an empty string.
            for (int i = 0; i < mGridLayout.getChildCount(); i++) {
                if (mGridLayout.getChildAt(i).getTag() != null) {
                    sb.append("," + mGridLayout.getChildAt(i).getTag());
                }
            }
            String imgurlall = "";
            if (sb.length() > 0) {
                imgurlall = sb.substring(1);
            }
            Map<String, Object> parm = new HashMap<>();
            parm.put("cid", DdUtil.getCookId(mthis));
            parm.put("cpass", DdUtil.getCookPass(mthis));
            parm.put("moreinfo1", aq.id(R.id.moreinfo1).getText());
            parm.put("moreinfo2", aq.id(R.id.moreinfo2).getText());
            parm.put("pics", imgurlall);
            // dealStatus is given a callback that closes the screen once the save response is
            // handled.
            DdUtil.getJson(mthis, DdUtil.getUrl(mthis, R.string.UpdateCookMoreInfo), parm,
                    DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
                        @Override
                        public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {
                            DdUtil.dealStatus(mthis, j, new ICallBack() {
                                @Override
                                public void OnCallBack() {
                                    finish();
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

    /**
     * Builds the same comma-joined list as the save step but passes each tag through
     * DdUtil.dealpic; the result is the URL set handed to the image browser.
     */
    private String getUrls() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mGridLayout.getChildCount(); i++) {
            View view = mGridLayout.getChildAt(i);
            if (view.getTag() != null) {
                sb.append("," + DdUtil.dealpic(view.getTag()));
            }
        }
        return sb.length() > 0 ? sb.substring(1) : "";
    }

    /**
     * A null url makes the plus tile, whose tap calls takePicture; any other url makes a photo
     * tile tagged with that url, opening the browser on tap and offering deletion on long press.
     * Either kind of tile is appended to the end of the grid.
     */
    private void addImage(String url) {
        View imgView = View.inflate(this, R.layout.item_photo, null);
        final ImageView img = (ImageView) imgView.findViewById(R.id.img);
        if (url == null) {
            img.setImageResource(R.drawable.addpic);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePicture();
                }
            });
        } else {
            aq.id(img).image(url);
            imgView.setTag(url);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The browser receives every tagged photo plus the tapped one, so it can show
                    // this image within the full set.
                    String tag = DdUtil.dealpic(v.getTag());

                    Intent it = new Intent(mthis, ImageBrower.class);
                    it.putExtra("urls", getUrls());
                    it.putExtra("url", tag);
                    startActivity(it);
                }
            });
            imgView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    showDeletePictureDialog(v);
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }
            });

        }
        mGridLayout.addView(imgView);
    }

    @Override
    public void submitFinishCallback(String pbrs) {
        try {
            // Expects a JSON object with an infoMap whose img field is a path relative to the
            // image base URL; without infoMap the photo stays on screen but untagged, so it is
            // left out of the saved list.
            JSONObject jo = JSON.parseObject(pbrs);
            if (jo.get("infoMap") != null) {
                JSONObject infomap = (JSONObject) jo.get("infoMap");
                String img = DdUtil.getImgBaseUrl(mthis) + infomap.getString("img");
                imgViewLast.setTag(img);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void submitFailCallback() {
        // Checked before removal: if the failed tile was the last child, no plus tile follows it,
        // so one is added back; otherwise a plus tile already comes after it.
        boolean wasLast = mGridLayout.getChildAt(mGridLayout.getChildCount() - 1) == imgViewLast;
        mGridLayout.removeView(imgViewLast);
        if (wasLast) {
            addImage(); // 添加加号
        }
    }

    /**
     * Posts the description field and the comma-joined tags, built the same way as in btn_okClick,
     * to ChangeCookDesc; the dealStatus callback deletes the cached upload folder and closes the
     * screen.
     */
    public void upload() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mGridLayout.getChildCount(); i++) {
            if (mGridLayout.getChildAt(i).getTag() != null) {
                sb.append("," + mGridLayout.getChildAt(i).getTag());
            }
        }

        String imgurlall = "";
        if (sb.length() > 0) {
            imgurlall = sb.substring(1);
        }
        DdUtil.log("imgs:" + "结束上传");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cid", DdUtil.getCookId(mthis));
        params.put("cpass", DdUtil.getCookPass(mthis));
        params.put("desc", aq.id(R.id.desc).getText().toString());
        params.put("pics", imgurlall);

        String url = DdUtil.getUrl(mthis, R.string.ChangeCookDesc);

        DdUtil.log(url);
        DdUtil.getJson(mthis, url, params, DdUtil.LoadingType.SYSTEMLOADING, new OnCallBack() {
            @Override
            public void onGetFinish(String url, JsonResult4 j, AjaxStatus status) {

                @SuppressWarnings("unused")
                HashMap<String, Object> infomap = DdUtil.getInfoMap(j);
                DdUtil.dealStatus(mthis, j, new ICallBack() {
                    @Override
                    public void OnCallBack() {
                        // 成功后删除缓存的temp文件夹
                        DdUtil.delFolder(mthis, DdUtil.IMGFILEPATH_UPIMGS, null);
                        finish();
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

    /**
     * Button index 0 is the delete choice; any other choice leaves the grid unchanged.
     */
    private void showDeletePictureDialog(final View v) {
        DDAlert.showAlert(mthis, "", null, "删除照片", new IChoiceCallBack() {
            @Override
            public void OnCallBack(int whichButton) {

                if (whichButton == 0) {
                    mGridLayout.removeView(v);
                    if (mGridLayout.getChildCount() == 1) { // 删除除了加号之外的最后一个图片
                        View imgView = mGridLayout.getChildAt(0);
                        ImageView img = (ImageView) imgView.findViewById(R.id.img);
                        aq.id(img).image(R.drawable.addpic);
                    }
                    // Eight children left means a full grid of 9 photos with no plus tile. A plus
                    // tile is added back only if child 7 has a tag.
                    if (mGridLayout.getChildCount() == 8) { // 删除图片数为9时，自动添加图片
                        View view = mGridLayout.getChildAt(7);
                        if (view != null && view.getTag() != null) {
                            addImage();
                        }
                    } else if (mGridLayout.getChildCount() == 0) { // 删除了所有图片，自动添加加号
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
        // In the usual layout the last child is the plus tile; it is converted in place into the
        // new photo rather than adding a view, keeping photos in the order they were picked.
        imgViewLast = mGridLayout.getChildAt(mGridLayout.getChildCount() - 1);
        final ImageView img = (ImageView) imgViewLast.findViewById(R.id.img);
        // bmp comes from the base class's picture flow; no tag is set here, the tile is tagged
        // only when submitFinishCallback gets the uploaded URL.
        img.setImageURI(bmp);
        imgViewLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = DdUtil.dealpic(v.getTag());
                Intent it = new Intent(mthis, ImageBrower.class);
                it.putExtra("urls", getUrls());
                it.putExtra("url", tag);
                startActivity(it);
            }
        });
        imgViewLast.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                showDeletePictureDialog(v);
                return true;
            }
        });
        // Example: 7 photos plus the plus tile are 8 children; converting the plus tile keeps 8,
        // below 9, so a new plus tile makes 9. With 8 photos plus the plus tile, converting leaves
        // 9 children and no plus tile is added.
        if (mGridLayout.getChildCount() < MAX_IMAGE_NUMBER) {
            addImage(); // 添加加号
        }
    }
}
