// Stand-in for com.yanzhenjie:fragment 1.0.1 (not on Central), as album 2.0.2 uses it: an AppCompatActivity keeping
// a stack of NoFragments in the container fragmentLayoutId(); closing one hands its result to the fragment that
// started it.
package com.yanzhenjie.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class CompatActivity extends AppCompatActivity {
	private final List<NoFragment> stack = new ArrayList<NoFragment>();

	protected abstract int fragmentLayoutId();

	@SuppressWarnings("unchecked")
	public final <T extends NoFragment> T fragment(Class<T> type, Bundle args) {
		return (T) Fragment.instantiate(this, type.getName(), args);
	}

	public final void startFragment(NoFragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (!stack.isEmpty()) {
			ft.hide(stack.get(stack.size() - 1));
		}
		ft.add(fragmentLayoutId(), fragment).commit();
		stack.add(fragment);
	}

	/** Closes the top fragment when there is one below it; false (nothing done) otherwise. */
	public boolean onBackStackFragment() {
		if (stack.size() < 2) {
			return false;
		}
		finishFragment(stack.get(stack.size() - 1));
		return true;
	}

	void finishFragment(NoFragment fragment) {
		int i = stack.indexOf(fragment);
		if (stack.size() < 2 || i != stack.size() - 1) {
			finish();
			return;
		}
		stack.remove(i);
		NoFragment below = stack.get(i - 1);
		getSupportFragmentManager().beginTransaction().remove(fragment).show(below).commit();
		if (fragment.requester != null) {
			fragment.requester.onFragmentResult(fragment.requestCode, fragment.resultCode, fragment.result);
		}
	}
}
