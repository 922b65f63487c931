/*
 * Handles taps on the four read-panel tabs. It clears the selected state of all four buttons,
 * selects the tapped one, records the tab's index on the ReadPanelController, and opens that tab's
 * panel.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

final class TabClickListener
    implements android.view.View.OnClickListener
{
    final ReadPanelController viewer;

    TabClickListener(ReadPanelController viewerController)
    {
        viewer = viewerController;
    }

    @Override
    public final void onClick(View view)
    {
        // Taps are ignored while there is no activity or while it is showing its waiting state, so
        // the tab cannot change during a load.
        if(viewer.activity == null || viewer.activity.isWaiting())
            return;
        viewer.activity.findViewById(R.id.btn_comment).setSelected(false);
        viewer.activity.findViewById(R.id.btn_reward).setSelected(false);
        viewer.activity.findViewById(R.id.btn_note).setSelected(false);
        viewer.activity.findViewById(R.id.btn_detail).setSelected(false);
        // Clearing all four first and then selecting the tapped view leaves only that tab
        // highlighted.
        view.setSelected(true);
        switch(view.getId())
        {
        case R.id.btn_comment: 
            // Indexes 0 to 3 follow the order comment, reward, note, detail. The index is set
            // before the panel call, so it is recorded even if that call throws.
            viewer.pendingCommentIndex = 0;
            // Panel errors are logged and swallowed so a failing panel does not break the click;
            // each of the other tabs repeats this pattern.
            try
            {
                viewer.setupCommentPanel();
            }
            catch(Throwable throwable)
            {
                Logger.error(throwable);
            }
            return;

        case R.id.btn_reward: 
            viewer.pendingCommentIndex = 1;
            try
            {
                viewer.showRewardPanel();
            }
            catch(Throwable throwable)
            {
                Logger.error(throwable);
            }
            return;

        case R.id.btn_note: 
            viewer.pendingCommentIndex = 2;
            try
            {
                viewer.showNotePanel();
            }
            catch(Throwable throwable)
            {
                Logger.error(throwable);
            }
            return;

        case R.id.btn_detail: 
            viewer.pendingCommentIndex = 3;
            try
            {
                viewer.showDetailPanel();
            }
            catch(Throwable throwable)
            {
                Logger.error(throwable);
            }
            return;
        }
    }
}
