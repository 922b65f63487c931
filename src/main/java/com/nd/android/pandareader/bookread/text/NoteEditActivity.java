/*
 * The editor's whole layout is built in code, top to bottom: a title, the passage, an input with
 * any existing note, a share box, and a row of two buttons. Each button sets a result and
 * finishes, so the caller learns the outcome only through its activity result.
 */
package com.nd.android.pandareader.bookread.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader_rmjdmm.R;

/**
 * The note editor of the text reader: shows the selected passage ("content") and the note on it
 * ("note", empty for a new one). Confirming returns RESULT_OK with the text as
 * "note_createorupdata" and, when sharing is ticked, the passage with the note as
 * "share_bookshop"; cancelling returns RESULT_CANCELED.
 */
public class NoteEditActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// This is 12 dp in pixels; a density of 2.0 gives 24 px on each side.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(this);
		title.setText(R.string.note_label);
		layout.addView(title);
		final String content = getIntent().getStringExtra("content");
		TextView passage = new TextView(this);
		passage.setText(content);
		layout.addView(passage);
		final EditText input = new EditText(this);
		String note = getIntent().getStringExtra("note");
		if (note != null) {
			input.setText(note);
			// The cursor is placed after the existing note, so typing extends it rather than
			// starting at its front.
			input.setSelection(note.length());
		}
		layout.addView(input);
		final CheckBox share = new CheckBox(this);
		share.setText(R.string.note_share);
		layout.addView(share);
		LinearLayout buttons = new LinearLayout(this);
		Button ok = new Button(this);
		ok.setText(R.string.common_button_confirm);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				String text = input.getText().toString();
				// An empty input is returned as an empty string, not left out.
				data.putExtra("note_createorupdata", text);
				if (share.isChecked()) {
					// The share text is the note, a space, then the passage in curly quotes. A
					// missing passage gives empty quotes: the note "nice" becomes nice “”.
					data.putExtra("share_bookshop", text + " \u201c" + (content == null ? "" : content) + "\u201d");
				}
				// The result is set before finish so that it reaches the caller.
				setResult(RESULT_OK, data);
				finish();
			}
		});
		Button cancel = new Button(this);
		cancel.setText(R.string.common_button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// A width of 0 with weight 1 on each button splits the row evenly between the two.
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		setContentView(layout);
	}
}
