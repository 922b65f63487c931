package com.nd.android.pandareader.bookread.text;

import android.os.Message;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;
import com.nd.android.pandareader_rmjdmm.R;

import java.util.List;

/**
 * Handler that copies a neighbouring chapter's name into a jump goal view and into the activity's
 * intent extras.
 */
final class JumpChapterHandler extends ChapterLoadHandler {
	final TextViewerActivity activity;
	JumpChapterHandler(TextViewerActivity textvieweractivity) {
		activity = textvieweractivity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			super.handleMessage(message);
			break;
		// On MSG_LOADED, an empty name list changes nothing; with isFirstDraw the first name fills the
		// end view, otherwise the last name fills the head view.
		case MSG_LOADED:
			List list = getChapterNames();
			if (list.size() > 0)
				if (activity.isFirstDraw) {
					((TextView) activity.findViewById(R.id.jumpgoal_end))
							.setText((CharSequence) list.get(0));
					activity.getIntent()
							.putExtra("next_chapter", (String) list.get(0));
				} else {
					((TextView) activity.findViewById(R.id.jumpgoal_head))
							.setText((CharSequence) list
									.get(list.size() - 1));
					activity.getIntent()
							.putExtra("previous_chapter",
									(String) list.get(list.size() - 1));
				}
			break;
		}
	}
}
