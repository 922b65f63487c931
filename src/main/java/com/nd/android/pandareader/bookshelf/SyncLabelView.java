package com.nd.android.pandareader.bookshelf;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.TextView;

import com.nd.android.pandareader.bookshelf.synchro.SyncStarter;

/**
 * The label under the shelf's sync button. With showProgress, refresh adds how far a running
 * sync has got.
 */
public class SyncLabelView extends TextView {
	private int labelId;
	private boolean showProgress;

	public SyncLabelView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
	}

	public final void setLabel(int labelId, boolean showProgress) {
		this.labelId = labelId;
		this.showProgress = showProgress;
	}

	public final void setTextColors(ColorStateList colors) {
		if (colors != null) {
			setTextColor(colors);
		}
	}

	/** Shows the label again, with the sync's progress while one runs. */
	public final void refresh() {
		String label = labelId == 0 ? "" : getContext().getString(labelId);
		if (showProgress && SyncStarter.getSyncState() == SyncStarter.STATE_RUNNING) {
			label = label + " " + SyncStarter.getProgress() + "%";
		}
		setText(label);
	}
}
