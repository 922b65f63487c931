package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.android.pandareader.common.widget.PagedView.PagedView;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.netprotocol.NdAppraiseRecommendData;
import com.nd.netprotocol.NdDataHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * The two pages of the end-of-book screen: page 0 lists books the server recommends, page 1 the
 * books on the shelf that are not read to the end. Both lists load in the background, and a tap
 * opens the book.
 */
final class PagedViewAdapter implements PagedView.Adapter {
	final TextViewerActivity activity;

	PagedViewAdapter(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return 2;
	}

	@Override
	public final View getView(int page, ViewGroup parent) {
		final ListView list = new ListView(activity);
		list.setCacheColorHint(0);
		if (page == 0) {
			final RecommendAdapter adapter = new RecommendAdapter(activity);
			adapter.setItems(new ArrayList());
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					NdAppraiseRecommendData.RecommendData item = (NdAppraiseRecommendData.RecommendData) adapter.getItem(position);
					String url = item.readOnlineHref != null ? item.readOnlineHref : item.resUrl;
					if (url != null) {
						NdActionRouter.dispatch(activity, com.nd.android.pandareader.zone.ndaction.ActionParser.parse(url));
					}
				}
			});
			new Thread() {
				@Override
				public void run() {
					final NdAppraiseRecommendData data = NdDataHelper.getAppraiseRecommendDatas(1);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (data != null) {
								adapter.setItems(data.getNoteDatas());
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			}.start();
		} else {
			final UnfinishAdapter adapter = new UnfinishAdapter(activity);
			adapter.setItems(new ArrayList());
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					com.nd.android.pandareader.bookread.text.model.UnfinishEntry entry =
							(com.nd.android.pandareader.bookread.text.model.UnfinishEntry) adapter.getItem(position);
					activity.openFile(new File(entry.getPath()), false, 0, 0);
				}
			});
			new UnfinishLoadTask(new UnfinishListener() {
				@Override
				public void onLoadStart() {
				}

				@Override
				public void onLoadFinish(ArrayList entries) {
					adapter.setItems(entries);
					adapter.notifyDataSetChanged();
				}
			// the open book (path, no source key, any type) is left out of the list
			}).execute((Object[]) new String[] {activity.filePath, "", "-1"});
		}
		return list;
	}
}
