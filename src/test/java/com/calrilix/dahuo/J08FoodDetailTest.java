package com.calrilix.dahuo;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Backend;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class J08FoodDetailTest {
	@Test
	public void viewDish() {
		Store st = Backend.start();
		AppRun.userLogin("13900000001");
		FoodDetailAct act = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), FoodDetailAct.class).putExtra("fsid", 1));
		AppRun.until(() -> act.imap != null);
		System.out.println(AppRun.texts(act.getWindow().getDecorView()));
	}
}
