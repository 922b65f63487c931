/*
 * Long-press handler on the scheme list that opens a single-choice dialog of scheme operations for
 * the pressed row.
 */
package com.nd.android.pandareader.setting;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * 长按方案显示操作对话框
 */
final class SchemeItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final SchemeManager manager;

	SchemeItemLongClickListener(SchemeManager schemeManager) {
		manager = schemeManager;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// The dialog is kept on the manager so the operation listener can dismiss it later; -1
		// opens it with no choice checked, and the row position travels inside the new listener.
		manager.schemeDialog = new AlertDialog.Builder(manager).setTitle(R.string.save_setting_scheme).setSingleChoiceItems(R.array.scheme_operation, -1,
				new SchemeOperationClickListener(this, position)).create();
		manager.schemeDialog.show();
		// Returning true marks the long press as consumed.
		return true;
	}
}
