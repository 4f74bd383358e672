package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J36PublishListTest {
	@Test
	public void takeDishOffShelf() {
		Store st = Backend.start();
		AppRun.cookLogin("13800000001");
		PublishFoodListAct act = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PublishFoodListAct.class).putExtra("cid", 1));
		AppRun.until(() -> act.list.size() > 0);
		ListView lv = act.findViewById(R.id.list);
		lv.measure(0, 0);
		lv.layout(0, 0, 1000, 4000);
		System.out.println(AppRun.texts(lv));
	}
}
