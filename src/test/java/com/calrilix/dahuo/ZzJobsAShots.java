package com.calrilix.dahuo;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzJobsAShots {
	static void shot(Activity a, String n) throws Exception {
		try { Thread.sleep(800); } catch (Exception e) {}
		AppRun.idle();
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("/tmp/jobsA-" + n + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
	}
	@Test public void t() throws Exception {
		AppRun.userLogin("13900000001");
		MainAct main = AppRun.start(MainAct.class);
		AppRun.until(() -> main.foodlist.size() > 0);
		main.findViewById(R.id.mainbom_btn2).performClick();
		NeiListAct nei = AppRun.next(main);
		AppRun.until(() -> !nei.list.isEmpty());
		shot(nei, "nei");
		nei.findViewById(R.id.ll_btn_3).performClick();
		shot(nei, "nei-cate");
		nei.findViewById(R.id.black_back).performClick();
		nei.findViewById(R.id.ll_btn_4).performClick();
		NeighbourListAct nl = AppRun.next(nei);
		AppRun.until(() -> !nl.list.isEmpty());
		shot(nl, "nl");
		nl.findViewById(R.id.txt_btn1).performClick();
		BaseMapDemo map = AppRun.next(nl);
		AppRun.until(() -> !map.mlist.isEmpty());
		shot(map, "map");
		android.widget.ListView lv = nl.findViewById(R.id.list);
		lv.setSelection(0); AppRun.idle();
		lv.getChildAt(0).performClick();
		NeighbourDetailAct nd = AppRun.next(nl);
		AppRun.until(() -> !nd.list.isEmpty());
		shot(nd, "nd");
		main.findViewById(R.id.mainbom_btn3).performClick();
		HotFoodListAct hot = AppRun.next(main);
		AppRun.until(() -> !hot.list.isEmpty());
		hot.findViewById(R.id.ll_btn_2).performClick();
		shot(hot, "hot");
		main.findViewById(R.id.rl_search).performClick();
		SearchListAct s = AppRun.next(main);
		((EditText) s.findViewById(R.id.txt_search)).setText("面");
		AppRun.until(() -> !s.list.isEmpty());
		shot(s, "search");
		BindNeighbourAct b = AppRun.start(BindNeighbourAct.class);
		AppRun.until(() -> !b.list.isEmpty());
		shot(b, "bind");
	}
}
