// Stand-in for com.yanzhenjie:fragment 1.0.1 (not on Central), as album 2.0.2 uses it: a support Fragment shown
// by CompatActivity, with a toolbar, results between fragments and finish().
package com.yanzhenjie.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class NoFragment extends Fragment {
	private Toolbar toolbar;
	NoFragment requester;
	int requestCode;
	int resultCode = Activity.RESULT_CANCELED;
	Bundle result;

	@SuppressWarnings("unchecked")
	public final <T extends NoFragment> T fragment(Class<T> type, Bundle args) {
		return (T) Fragment.instantiate(getContext(), type.getName(), args);
	}

	public final void startFragmentForResult(NoFragment fragment, int requestCode) {
		fragment.requester = this;
		fragment.requestCode = requestCode;
		((CompatActivity) getActivity()).startFragment(fragment);
	}

	public void onFragmentResult(int requestCode, int resultCode, Bundle result) {
	}

	public final void setResult(int resultCode) {
		setResult(resultCode, null);
	}

	public final void setResult(int resultCode, Bundle result) {
		this.resultCode = resultCode;
		this.result = result;
	}

	public void finish() {
		((CompatActivity) getActivity()).finishFragment(this);
	}

	/** The toolbar gets this fragment's options menu; its items go to onOptionsItemSelected. */
	public final void setToolbar(Toolbar toolbar) {
		this.toolbar = toolbar;
		toolbar.getMenu().clear();
		onCreateOptionsMenu(toolbar.getMenu(), new MenuInflater(getContext()));
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return onOptionsItemSelected(item);
			}
		});
	}

	/** The navigation icon acts as the back key. */
	public final void displayHomeAsUpEnabled(Drawable icon) {
		toolbar.setNavigationIcon(icon);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	public final void displayHomeAsUpEnabled(int iconRes) {
		displayHomeAsUpEnabled(ContextCompat.getDrawable(getContext(), iconRes));
	}

	public final void setTitle(CharSequence title) {
		toolbar.setTitle(title);
	}
}
