package com.nd.android.pandareader.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.browser.filebrowser.FileBrowser;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.File;

/**
 * Asks whether to buy the item a reader stopped at. Extras: code_des (the text shown),
 * code_payment_entity (what is bought) and code_destine_relative_directory (where the bought
 * file goes). Pay runs the payment (PurchaseHintCallback); the caller gets RESULT_OK once the
 * item is bought or already on the device, RESULT_CANCELED otherwise.
 */
public class PurchaseHintActivity extends BaseActivity {
	PaymentEntity paymentEntity;
	String params;
	PaymentHandler paymentHandler;
	final FileOpener fileOpener = new FileOpener(this);

	/**
	 * Opens a file that is already on the device in its reader.
	 */
	static final class FileOpener {
		private final Activity activity;

		FileOpener(Activity activity) {
			this.activity = activity;
		}

		void openFile(File file) {
			FileBrowser.openFile(activity, file.getAbsolutePath());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.paymentEntity = (PaymentEntity) getIntent().getParcelableExtra("code_payment_entity");
		this.params = getIntent().getStringExtra("code_destine_relative_directory");
		if (this.paymentEntity == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle(R.string.hite_humoral);
		String description = getIntent().getStringExtra("code_des");
		if (description != null) {
			builder.setMessage(description);
		} else {
			builder.setMessage(getString(R.string.pay_need, this.paymentEntity.getPrice()));
		}
		builder.setPositiveButton(R.string.button_pay, new PurchaseHintClickListener(this));
		builder.setNegativeButton(R.string.common_button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the pay check's login (7040): paying goes on once signed in, else the hint closes.
		if (requestCode == 7040 && paymentHandler != null && SessionManager.hasUser()) {
			paymentHandler.startPayCheck();
		} else if (requestCode == 7040) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
