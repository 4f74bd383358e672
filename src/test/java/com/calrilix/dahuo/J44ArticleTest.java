/*
 * Robolectric tests that drive the cook's article editor and the buyer's article viewer against a
 * stub backend that each test starts fresh, then check the records left in its Store. Every test
 * logs a user in, opens screens through AppRun, and follows each started activity with
 * AppRun.next. Checks on asynchronous loads wait on AppRun.until, never a single read. The @After
 * hook runs AppRun.quiet once each test ends.
 */
package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J44ArticleTest {
	@org.junit.After
	public void quiet() {
		AppRun.quiet();
	}

	@Test
	public void writeArticle() {
		Store st = Backend.start();
		AppRun.cookLogin("13800000003");
		FoodMakeCookListAct list = AppRun.start(FoodMakeCookListAct.class);
		AppRun.tap(list.getWindow().getDecorView(), "编辑文章");
		FoodMakeAct act = AppRun.next(list);
		View publish = act.findViewById(R.id.txt_right);
		publish.performClick();
		// The title is checked before the content, so publishing an untouched form names only the
		// title.
		assertEquals("文章标题不能为空!", AppRun.tip());
		((EditText) act.findViewById(R.id.tit)).setText("戚风蛋糕的做法");
		publish.performClick();
		// With a title set, the empty block list is the next thing refused.
		assertEquals("文章内容不能为空!", AppRun.tip());
		// a text block (empty text is refused), then a picture block
		act.findViewById(R.id.add).performClick();
		AppRun.choose("添加文本");
		Dialog d = ShadowDialog.getLatestDialog();
		// The text dialog is checked before it closes, so the same dialog object is reused to
		// enter text and confirm.
		d.findViewById(R.id.btn_ok).performClick();
		assertEquals("文字描述不能为空", AppRun.tip());
		((EditText) d.findViewById(R.id.content)).setText("蛋白打发至硬性发泡");
		d.findViewById(R.id.btn_ok).performClick();
		act.findViewById(R.id.add).performClick();
		AppRun.choose("添加图片");
		AppRun.photo(act);
		publish.performClick();
		// The editor finishing is taken as the sign that the upload and save are done, and the
		// Store is read only after it.
		AppRun.until(() -> act.isFinishing());
		Map<String, Object> a = st.first("foodmake", "tit", "戚风蛋糕的做法");
		String procd = String.valueOf(a.get("procd"));
		// Blocks are saved in the order added: the text after ├, then ┬ and the picture's URL
		// under the server's files/ path. A text-first article thus starts with the typed words.
		assertTrue(procd, procd.startsWith("├蛋白打发至硬性发泡┬" + System.getProperty("dahuo.server") + "files/"));
		// back on the list it shows
		FoodMakeCookListAct again = AppRun.start(FoodMakeCookListAct.class);
		// The reopened list fills asynchronously, so rows are looked up only once it holds an
		// item.
		AppRun.until(() -> again.list.size() > 0);
		assertTrue(AppRun.texts(AppRun.row((ListView) again.findViewById(R.id.list), "戚风蛋糕的做法")).contains("戚风蛋糕的做法"));
	}

	@Test
	public void editAndDeleteArticle() {
		Store st = Backend.start();
		AppRun.cookLogin("13800000002");
		// Seeds an article through the setFoodMake call with three blocks (text, picture path,
		// text). The title and procd are URL-encoded because they carry Chinese text and the ├ and
		// ┬ separators.
		AppRun.call("setFoodMake", "cid=2&id=&saveLocal=0&tit=" + java.net.URLEncoder.encode("手擀面", java.nio.charset.StandardCharsets.UTF_8)
				+ "&procd=" + java.net.URLEncoder.encode("├和面醒面┬img/f4.png├擀开切条", java.nio.charset.StandardCharsets.UTF_8));
		FoodMakeCookListAct list = AppRun.start(FoodMakeCookListAct.class);
		ListView lv = list.findViewById(R.id.list);
		AppRun.until(() -> list.list.size() > 0);
		AppRun.tapRow(lv, "手擀面");
		FoodMakeAct act = AppRun.next(list);
		ListView blocks = act.findViewById(R.id.list);
		// More than three rows must show before lookup, so the seeded blocks are loaded and not
		// just the first.
		AppRun.until(() -> blocks.getCount() > 3);
		AppRun.row(blocks, "和面醒面");
		act.findViewById(R.id.del_all).performClick();
		AppRun.confirm("确定要删除这个文章吗?");
		AppRun.until(() -> act.isFinishing());
		// A deleted article leaves no foodmake record with its title, so first returns null.
		assertNull(st.first("foodmake", "tit", "手擀面"));
	}

	@Test
	public void viewersLikeAndComment() {
		Store st = Backend.start();
		AppRun.cookLogin("13800000001");
		// the cook's older list (unreferenced) opens the article in the editor
		ViewFoodMakeListAct old = AppRun.start(ViewFoodMakeListAct.class);
		AppRun.until(() -> old.list.size() > 0);
		AppRun.tapRow((ListView) old.findViewById(R.id.list), "红烧肉");
		FoodMakeAct ed = AppRun.next(old);
		// The editor loads the article's title from the server, so the test waits for the field
		// rather than reading it at once.
		AppRun.until(() -> "红烧肉的做法".equals(((EditText) ed.findViewById(R.id.tit)).getText().toString()));
		// a buyer reads it (unreferenced viewer), likes it and comments
		int uid = AppRun.userLogin("13900000002");
		// fid picks which article the viewer loads, here record 1, whose zan count and comments
		// are checked below.
		FoodMakeViewListAct view = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), FoodMakeViewListAct.class).putExtra("fid", 1));
		ListView lv = view.findViewById(R.id.list);
		AppRun.until(() -> lv.getCount() > 3);
		AppRun.row(lv, "五花肉切块焯水");
		AppRun.tap(view.getWindow().getDecorView(), "分享");
		AppRun.until(() -> AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("朋友圈"));
		view.findViewById(R.id.fm_zan).performClick();
		// A like shows up as the article's zan field reaching 1 in the Store.
		AppRun.until(() -> Store.toInt(st.get("foodmake", 1).get("zan")) == 1);
		view.findViewById(R.id.fm_dp).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.content)).setText("学会了");
		d.findViewById(R.id.btn_ok).performClick();
		AppRun.until(() -> st.first("fmdp", "dp", "学会了") != null);
		// The comment is stored under the logged-in buyer's uid, not the cook's.
		assertEquals(uid, Store.toInt(st.first("fmdp", "dp", "学会了").get("uid")));
	}
}
