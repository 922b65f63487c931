/*
 * Applies search-history events to SearchPanel's keywords list, choosing the edit by event type.
 * It then shows the local keyword panel or updates the hot keywords, depending on queryActive.
 * Finally it refreshes the adapter and the header bar.
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.view.View;

import java.util.Arrays;

final class KeywordListUpdater implements ResultCallback{

	final SearchPanel owner;

	KeywordListUpdater(SearchPanel sp)
	{
		owner=sp;
	}
	
	@Override
	public void onHistoryChanged(HistoryEvent event) {

		// A null event or a null list skips both the edit and the UI refresh.
		if (event != null && owner.keywords != null) {
			String[] args = event.getKeywords();

			switch (event.getType()) {
			case 0:
				owner.keywords.clear();

				if (args != null && args.length > 0) {
					owner.keywords.addAll(Arrays.asList(args));
				}
				break;

			case 1:
				if (args != null && args.length > 0) {
					if (owner.searchMode == 0) {
						// 重复的关键字移动到前面
						for (int i = args.length - 1; i >= 0; i--) {
							owner.keywords.remove(args[i]);
							owner.keywords.add(0, args[i]);
						}
					}
				}
				break;

			case 2:
				if (args != null && args.length > 0) {
					for (int i = args.length - 1; i >= 0; i--) {
						owner.keywords.remove(args[i]);
					}
				}
				break;

			case 3:
				owner.keywords.clear();
				break;

			case 4:
				owner.keywords.clear();

				if (args != null && args.length > 0) {
					owner.keywords.addAll(Arrays.asList(args));
				}

				owner.onKeywordsUpdated();
				break;

			case 5:
				owner.keywords.clear();

				if (args != null && args.length > 0) {
					owner.keywords.addAll(Arrays.asList(args));
				}

				// Case 5 falls through to case 6, which clears the list and refills it with the
				// same args, so the list ends unchanged after onKeywordsUpdated has run.
				owner.onKeywordsUpdated();
				// 无break，继续执行下一分支

			case 6:
				owner.keywords.clear();
				if (args != null && args.length > 0) {
					owner.keywords.addAll(Arrays.asList(args));
				}
				break;

			default:

				break;
			}

			// 查询列表开启时显示列表
			if (owner.queryActive) {
				owner.localKeyWorksPanel.setVisibility(View.VISIBLE);

				if (owner.callback != null) {
				}
			}
			// 否则更新历史关键字
			else {
				owner.updateHotKeyword();
			}

			// 刷新列表
			if (owner.adapter != null) {
				owner.adapter.notifyDataSetChanged();
			}

			owner.updateHeaderBar();
		}
	
	}

}
