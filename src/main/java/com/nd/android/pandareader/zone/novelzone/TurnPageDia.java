package com.nd.android.pandareader.zone.novelzone;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Activity that prompts the user for a page number to jump to.
 * Provides UI for entering a page number and applying or cancelling the navigation.
 */
public class TurnPageDia extends BaseActivity {

	/**
	 * Total number of pages.
	 * Defaults to 0 until initialized from the intent.
	 */
	int pageNum = 0;
	
	/**
	 * Message used when the chosen page number exceeds the maximum.
	 */
	String maxPageMessage;
	
	/**
	 * Labels
	 */
	private String applyText;
	private String cancelText;
	private String pageNumLabel;
	private String jumpTitle;
	
	/**
	 * Initializes activity UI and state.
	 * Reads page info from intent, sets labels, and configures listeners for apply/cancel.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.turn_page_layout);		
		Bundle bundle = this.getIntent().getExtras();
		// The intent must carry extras, otherwise getExtras returns null. A missing "pagenum" or
		// "index" key reads as 0.
		this.pageNum = bundle.getInt("pagenum");
		int index = bundle.getInt("index");
		
		applyText = getString(R.string.common_button_apply);			
		cancelText = getString(R.string.common_button_cancel);
		maxPageMessage = getString(R.string.over_maxpage);			
		pageNumLabel = getString(R.string.page_num);	
		jumpTitle = getString(R.string.jump);
		
		TextView pageRange = (TextView) findViewById(R.id.page_range);
		// Shows the valid range, for example "1~12". With no page count it reads "1~0".
		pageRange.setText("1~" + pageNum);
		TextView pagenumLable = (TextView) findViewById(R.id.pagenum_label);		
		pagenumLable.setText(pageNumLabel + ":");		
		Button btnApply = (Button) findViewById(R.id.btnApply_TP);
		btnApply.setText(applyText);
		Button btnCancel = (Button) findViewById(R.id.btnCancel_TP);
		btnCancel.setText(cancelText);
		EditText editText = (EditText) findViewById(R.id.pagenum_edit);
		// The edit box is prefilled with the incoming index exactly as passed.
		editText.setText("" + index);
		
		// Both listeners are field initializers, so they already exist when onCreate runs.
		btnApply.setOnClickListener(applyListener);
		btnCancel.setOnClickListener(cancelListener);
		
		setTitle(jumpTitle);
	}
	
	/**
	 * Only delegates to the base class. No view in this screen is re-skinned here.
	 */
	@Override
	public void onSkinChanged(boolean isNightMode) {
		super.onSkinChanged(isNightMode);
	}
	
	/**
	 * Click listener for the apply button.
	 */
	View.OnClickListener applyListener = new GoToPageClickListener(this);
	
	/**
	 * Click listener for the cancel button.
	 */
	View.OnClickListener cancelListener = new CloseDialogClickListener(this);
}
