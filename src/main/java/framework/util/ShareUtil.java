/*
 * Builds share and copy actions on the Umeng social SDK. The share overloads fill in missing
 * arguments and funnel into one method. That method derives two link variants, opens a board with
 * four platforms plus a custom copy-link button, and handles clicks. Platform clicks share the
 * original link with a platform code appended, while the custom button copies a rewritten link or
 * a name to the clipboard. shareImg and shareTxt open simpler boards for an image or plain text,
 * and CopyOrshareTxt lets the user choose between a clipboard copy and shareTxt.
 */
package framework.util;

import android.app.Activity;
import android.content.ClipboardManager;

import com.calrilix.dahuo.wxapi.WXEntryActivity;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareUtil {

	public static final String icon_share = "http://cdn-bucket.example/120fill.png";

	public static void share(String turl, Activity mthis, String tit,
			String txt, String imgurl, String url) {
		// Passes null for fname and finfo; the 8-argument overload then forwards them with a null
		// share_txt.
		share(turl,mthis, tit, txt, imgurl, url, null, null);
	}
	public static void share(String turl, Activity mthis, String share_txt,String tit,
			String txt, String imgurl, String url) {
		// Same null defaults for fname and finfo, but keeps the caller's board title.
		share(turl,mthis, share_txt, tit, txt, imgurl, url, null, null);
	}

	public static void share(String turl, final Activity mthis, String tit,
			String txt, String imgurl, String link_url_, final String fname,
			final String finfo) {
		share(turl,mthis, null, tit, txt, imgurl, link_url_,fname,finfo);
	}
	public static void share(String turl, final Activity mthis, String share_txt,String tit,
			String txt, String imgurl, String link_url_, final String fname,
			final String finfo) {
		 // Set on every call, so the SDK redirect is in place before the board opens.
		 Config.REDIRECT_URL = "http://share-site.example/";
		UMShareListener umShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		};
		String link_url_copy=link_url_;
		// Suffix for ordinary links: "&s_u=<userId>" only when a user is logged in and the link
		// has no s_u= yet, otherwise empty.
		String s_u=(DdUtil.isUserLogin(mthis)&&link_url_.indexOf("s_u=")<0?"&s_u="+DdUtil.getUserId(mthis):"");
		// Links to the f.do or c.do endpoints get their prefix rewritten to the m.jsp form and an
		// underscore suffix instead. With n=42 and user 7 logged in the copy ends in f=42_7;
		// logged out it ends in f=42_.
		if(link_url_copy.indexOf("http://share-site.example/ffood/rest/f.do?n=")>=0)
		{
			link_url_copy=link_url_.replace("http://share-site.example/ffood/rest/f.do?n=", "http://share-site.example/m.jsp?f=");
			s_u=(DdUtil.isUserLogin(mthis)&&link_url_.indexOf("s_u=")<0?"_"+DdUtil.getUserId(mthis):"_");
		}
		else if(link_url_copy.indexOf("http://share-site.example/ffood/rest/c.do?n=")>=0)
		{
			link_url_copy=link_url_.replace("http://share-site.example/ffood/rest/c.do?n=", "http://share-site.example/m.jsp?c=");
			s_u=(DdUtil.isUserLogin(mthis)&&link_url_.indexOf("s_u=")<0?"_"+DdUtil.getUserId(mthis):"_");
		}
		// Used only for clipboard copies; link_url below keeps the original address and is the one
		// shared to platforms.
		final String link_url_copy_final=link_url_copy+s_u;
		final String link_url = link_url_
				+ (DdUtil.isUserLogin(mthis)&&link_url_.indexOf("s_u=")<0 ? "&s_u="
						+ DdUtil.getUserId(mthis) : "");
		final UMImage image = new UMImage(mthis, imgurl);

		ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				// Reset on each click, so only a WEIXIN_CIRCLE click leaves the flag true for
				// WXEntryActivity.
				WXEntryActivity.isCircle=false;
				// A null share_media marks a custom button; only the keyword registered through
				// addButton below is handled.
				if (share_media == null) {
					if (snsPlatform.mKeyword.equals("umeng_sharebutton_custom")) {
						ClipboardManager cmb=(ClipboardManager) mthis.getSystemService(mthis.CLIPBOARD_SERVICE); 
						// With a name available the user picks what to copy; without one the
						// rewritten link is copied directly.
						if(DdUtil.getStr(fname).length()>0)
						{
							String[] strs={"复制名称+链接","仅复制链接","仅复制名称"};
							DdUtil.showChoiceDialog(mthis, strs, new IChoiceCallBack() {
								@Override
								public void OnCallBack(int which) {
									String txt = "";
									// A non-empty turl replaces the rewritten link in the choices
									// that include a link.
									String surl=DdUtil.getStr(turl).length()==0?link_url_copy_final:turl;;
									switch (which) {
									case 0:
										cmb.setText(fname + " "
												+ surl);
										break;
									case 1:
										cmb.setText(surl);
										break;
									case 2:
										cmb.setText(fname);
										break;
									}
									DdUtil.showTip(mthis, txt + "已复制到剪贴板!");
								}
							});
						} else {
							cmb.setText(link_url_copy_final);
							DdUtil.showTip(mthis, "链接已复制到剪贴板!");
						}
					}
				} else {
					if("WEIXIN_CIRCLE".equals( share_media.toString()))
					{
						WXEntryActivity.isCircle=true;
					}
					String shareTypeStr="";
					if("WEIXIN_CIRCLE".equals( share_media.toString()))
					{
						shareTypeStr="pyq";
					}else if("WEIXIN".equals( share_media.toString()))
					{
						shareTypeStr="wx";
					}else if("SINA".equals( share_media.toString()))
					{
						shareTypeStr="wb";
					}else if("QQ".equals( share_media.toString()))
					{
						shareTypeStr="qq";
					}else if("QZONE".equals( share_media.toString()))
					{
						shareTypeStr="qqzone";
					}
					// The platform code becomes an "&sto=" parameter, e.g. QQ gives "&sto=qq"; a
					// platform outside the chain above adds nothing.
					shareTypeStr=(shareTypeStr.length()>0?"&sto="+shareTypeStr:"");
					new ShareAction(mthis)
							.setPlatform(share_media)
							.setCallback(umShareListener)
							.withTitle(tit)
							.withText(txt)
							.withMedia(image)
							.withTargetUrl(
									link_url+shareTypeStr).share();
				}
			}
		};

		ShareBoardConfig config = new ShareBoardConfig();
		// Without share_txt the board keeps the SDK's default title.
		if (share_txt != null) {
			config.setTitleText(share_txt);
		}
			// The board's own target is link_url without sto; clicks on any entry go to
			// shareBoardlistener above.
			new ShareAction(mthis)
					.withTitle(tit)
					.withText(txt)
					.withMedia(image)
					.withTargetUrl(
							link_url)
					.setDisplayList(SHARE_MEDIA.WEIXIN,
							SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
							SHARE_MEDIA.QZONE)
					.addButton("umeng_sharebutton_custom",
							"umeng_sharebutton_custom", "share_link",
							"share_link")
					.setShareboardclickCallback(shareBoardlistener)
					.setCallback(umShareListener).open(config);
	}

	/**
	 * Shares only the image, with no title, text or link, to the same four platforms.
	 */
	public static void shareImg(Activity mthis, String imgurl) {
		 Config.REDIRECT_URL = "http://share-site.example/";
		final UMImage image = new UMImage(mthis, imgurl);

		new ShareAction(mthis).withMedia(image)
		.setDisplayList(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE).open();
	}

	/**
	 * Text-only share under a fixed title, offered on WEIXIN and WEIXIN_CIRCLE only.
	 */
	public static void shareTxt(Activity mthis, String txt) {
		 Config.REDIRECT_URL = "http://share-site.example/";
		new ShareAction(mthis).withTitle("搭伙订单").withText(txt)
	    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
		.open();
	}

	/**
	 * Puts txt on the system clipboard and confirms with a tip.
	 */
	public static void CopyToSysm(Activity mthis, String txt) {
		ClipboardManager cmb = (ClipboardManager) mthis
				.getSystemService(mthis.CLIPBOARD_SERVICE);
		cmb.setText(txt);
		DdUtil.showTip(mthis, "已复制到剪贴板!");
	}

	public static void CopyOrshareTxt(final Activity mthis, final String txt) {
		CopyOrshareTxt(mthis, txt, null);
	}

	/**
	 * Choice 0 copies and choice 1 shares through shareTxt; ick, when given, runs after whichever
	 * choice was made.
	 */
	public static void CopyOrshareTxt(final Activity mthis, final String txt,
			final ICallBack ick) {
		String[] strs = { "复制到剪贴板", "复制到微信" };
		DdUtil.showChoiceDialog(mthis, strs, new IChoiceCallBack() {
			@Override
			public void OnCallBack(int which) {
				switch (which) {
				case 0:
					CopyToSysm(mthis, txt);
					break;
				case 1:
					shareTxt(mthis, txt);
					break;
				}
				if (ick != null) {
					ick.OnCallBack();
				}
			}
		});
	}
}
