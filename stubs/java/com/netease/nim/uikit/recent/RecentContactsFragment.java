// Stand-in for the NetEase NIM UIKit recent-contacts list: a ListView built in code over the logged-in
// account's recent contacts (MsgService), one row per contact with its unread count and last message;
// a tap calls the callback's onItemClick. It reloads whenever messages change. The activity adds it to
// the container named by setContainerId.
package com.netease.nim.uikit.recent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class RecentContactsFragment extends Fragment {
	protected List<RecentContact> items = new ArrayList<RecentContact>();
	protected List<RecentContact> loadedRecents;
	protected RecentContactsCallback callback;
	private int containerId;
	private BaseAdapter adapter;
	private final Runnable reload = new Runnable() {
		@Override
		public void run() {
			loadedRecents = NIMClient.getService(MsgService.class).queryRecentContacts();
			onRecentContactsLoaded();
		}
	};

	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}

	public int getContainerId() {
		return containerId;
	}

	public void setCallback(RecentContactsCallback callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		adapter = new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				TextView row = view instanceof TextView ? (TextView) view : new TextView(parent.getContext());
				RecentContact r = items.get(position);
				row.setPadding(24, 24, 24, 24);
				row.setText(UserInfoHelper.getUserTitleName(r.getContactId(), r.getSessionType())
						+ (r.getUnreadCount() > 0 ? " (" + r.getUnreadCount() + ")" : "") + "\n" + r.getContent());
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (callback != null)
					callback.onItemClick(items.get(position));
			}
		});
		MsgService.observe(reload, true);
		reload.run();
		return list;
	}

	@Override
	public void onDestroyView() {
		MsgService.observe(reload, false);
		super.onDestroyView();
	}

	protected void onRecentContactsLoaded() {
		items.clear();
		if (loadedRecents != null)
			items.addAll(loadedRecents);
		loadedRecents = null;
		refreshMessages(true);
		if (callback != null)
			callback.onRecentContactsLoaded();
	}

	public void refreshMessages(boolean unreadChanged) {
		if (adapter != null)
			adapter.notifyDataSetChanged();
		if (unreadChanged && callback != null) {
			int unread = 0;
			for (RecentContact r : items)
				unread += r.getUnreadCount();
			callback.onUnreadCountChange(unread);
		}
	}
}
