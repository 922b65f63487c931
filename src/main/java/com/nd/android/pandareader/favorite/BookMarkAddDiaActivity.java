/*
 * Asks for a bookmark's note in a screen built entirely in code, with no title bar. The screen
 * holds a heading, a text field filled from the "defaultSummary" extra, and two equal-width
 * buttons. Confirm returns RESULT_ADD with the field's current text as "summary". Cancel returns
 * RESULT_CANCELED. Both close the screen.
 */
package com.nd.android.pandareader.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * Asks for a bookmark's note, starting from the "defaultSummary" extra. Confirming returns result
 * 1101 with the text as "summary"; cancelling returns RESULT_CANCELED.
 */
public class BookMarkAddDiaActivity extends Activity {
	/**
	 * Differs from RESULT_OK and RESULT_CANCELED, so the caller can tell a confirmed note by this
	 * code.
	 */
	public static final int RESULT_ADD = 1101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which runs at the end of
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Converts 12 dp to pixels; at density 1.5 this gives 18 px.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(this);
		title.setText(R.string.add_book_mark);
		layout.addView(title);
		final EditText input = new EditText(this);
		String summary = getIntent().getStringExtra("defaultSummary");
		if (summary != null) {
			input.setText(summary);
			// Puts the cursor after the prefilled text; for example, "Chapter 3" leaves it at
			// index 9.
			input.setSelection(summary.length());
		}
		layout.addView(input);
		LinearLayout buttons = new LinearLayout(this);
		Button ok = new Button(this);
		ok.setText(R.string.common_button_confirm);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Reads the text at click time, so the user's edits are returned. An emptied field
				// gives "", not null.
				data.putExtra("summary", input.getText().toString());
				setResult(RESULT_ADD, data);
				finish();
			}
		});
		Button cancel = new Button(this);
		cancel.setText(R.string.common_button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing Back without a button also reaches the caller as RESULT_CANCELED, since
				// no result was set.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// Width 0 with weight 1 on both buttons splits the row evenly between them.
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		setContentView(layout);
	}
}
