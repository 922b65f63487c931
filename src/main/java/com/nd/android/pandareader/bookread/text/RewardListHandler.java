/*
 * Applies reward-list load outcomes to the panel on the handler's thread. Each message first hides
 * the waiting indicator and ends the pull-to-refresh animation. Message 0 applies loaded data,
 * message 1 reports a failed load, and message 2 fetches the next page; ListScrollListener posts
 * message 2 after advancing rewardPageNo. noteLoaded, set here, tells FooterClickListener whether
 * a tap should reload page one.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.shakeshare.PullToRefreshListView;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

final class RewardListHandler extends Handler {

    final ReadPanelController owner;

    RewardListHandler(ReadPanelController owner) {
		this.owner = owner;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void handleMessage(Message msg) {
		// Any exception thrown while updating the views is logged, and the remaining steps of that
		// message are skipped.
		try {
			owner.activity.hideWaiting();
			final PullToRefreshListView refreshListView = (PullToRefreshListView) owner.activity.findViewById(R.id.rewardListView);
			refreshListView.onRefreshComplete();
			switch (msg.what) {
			case 0:
				// Cleared so that a later tap on the bottom area takes the offline or sign-in path
				// instead of reloading page one.
				owner.noteLoaded = false;
				((TextView) owner.activity.findViewById(R.id.tv_reward_count_hint)).setText(owner.activity.getString(R.string.reward_count_hint, owner.rewardCount));
				// Only a resultState of 10000 fills the list; any other value shows the no-reward
				// panel and makes the list invisible.
				if (owner.rewardData.resultState == 10000) {
					owner.rewardAdapter.setItems(owner.rewardList);
					owner.rewardAdapter.notifyDataSetChanged();
					refreshListView.setVisibility(View.VISIBLE);
					if (owner.rewardList.size() > 0) {
						owner.activity.findViewById(R.id.layout_noreward).setVisibility(View.GONE);
						owner.noRewardShown = false;
					} else {
						// With no rewards, the load-more footer is removed and the empty panel
						// with the reward prompt appears.
						owner.rewardListView.removeFooterView(owner.rewardFooter);
						((TextView) owner.activity.findViewById(R.id.tv_reward_bottom)).setText(R.string.to_reward);
						((ImageView) owner.activity.findViewById(R.id.img_reward_info)).setImageResource(R.drawable.comment_no_reward);
						owner.activity.findViewById(R.id.layout_noreward).setVisibility(View.VISIBLE);
						owner.activity.findViewById(R.id.layout_noreward).setPadding(0, owner.getPanelTopPadding(), 0, 0);
						owner.noRewardShown = true;
					}

					// 隐藏加载更多
					if (owner.rewardPageNo >= owner.rewardData.pageNum) {
						// Example: page 3 with pageNum 3 means there are no further pages, so
						// load-more is removed.
						owner.rewardListView.removeFooterView(owner.rewardFooter);
					}
				} else {
					((ImageView) owner.activity.findViewById(R.id.img_reward_info)).setImageResource(R.drawable.comment_no_reward);
					owner.activity.findViewById(R.id.layout_noreward).setVisibility(View.VISIBLE);
					owner.activity.findViewById(R.id.layout_noreward).setPadding(0, owner.getPanelTopPadding(), 0, 0);
					owner.noRewardShown = true;

					refreshListView.setVisibility(View.INVISIBLE);

				}
				((TextView) owner.activity.findViewById(R.id.tv_reward_bottom)).setText(R.string.to_reward);
				// The footer returns to its idle look: the button is shown, and the progress bar
				// and status are hidden.
				if (owner.rewardFooter != null) {
					owner.rewardFooter.findViewById(R.id.btn_loadmore).setVisibility(View.VISIBLE);
					owner.rewardFooter.findViewById(R.id.progressBar).setVisibility(View.GONE);
					owner.rewardFooter.findViewById(R.id.tv_status).setVisibility(View.GONE);
				}
				break;

			case 1:
				// FooterClickListener reads this flag, so its tap reloads from page one.
				owner.noteLoaded = true;
				// A list that already has rewards only returns the footer to its idle look; an empty
				// list switches to the error panel.
				if (owner.rewardList.size() > 0) {
					owner.rewardFooter.findViewById(R.id.btn_loadmore).setVisibility(View.VISIBLE);
					owner.rewardFooter.findViewById(R.id.progressBar).setVisibility(View.GONE);
					owner.rewardFooter.findViewById(R.id.tv_status).setVisibility(View.GONE);
				} else {
					// An empty list after a failure shows the network-error image and the
					// try-again text.
					owner.rewardListView.removeFooterView(owner.rewardFooter);
					((TextView) owner.activity.findViewById(R.id.tv_reward_bottom)).setText(R.string.try_again);
					((ImageView) owner.activity.findViewById(R.id.img_reward_info)).setImageResource(R.drawable.comment_network_error);
					owner.activity.findViewById(R.id.layout_noreward).setVisibility(View.VISIBLE);
					owner.activity.findViewById(R.id.layout_noreward).setPadding(0, owner.getPanelTopPadding(), 0, 0);
					owner.noRewardShown = true;
					refreshListView.setVisibility(View.VISIBLE);
				}
				break;

			case 2: {
				// 加载更多
				owner.rewardFooter.findViewById(R.id.btn_loadmore).setVisibility(View.GONE);
				owner.rewardFooter.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				owner.rewardFooter.findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
				// ListScrollListener has already advanced rewardPageNo before posting, so the page
				// is loaded as it is, without the refresh flag.
				owner.loadRewards(owner.rewardPageNo, false);
			}
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		} catch (Exception e) {
			Logger.debug(e);
		}
	}
}
