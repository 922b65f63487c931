package com.nd.android.pandareader.payment.space;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.gsm.SmsMessage;
import android.text.TextUtils;
import android.widget.EditText;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader_rmjdmm.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.net.URLEncoder;

/**
 * Small payment by SMS. The SMS (extras "phone" and "content") is sent through the device's
 * SmsManager; once it is out, the reply from the same number is awaited for at most 20 seconds.
 * A reply carrying the marker (extra "split") brings the confirmation code after it, which is
 * sent to the server (extra "verify_url", code appended); without one the user types the code.
 * The server's answer (resultState/code 0) decides the result: RESULT_OK only when it confirms
 * the payment.
 */
public class LittlePayActivity extends BaseActivity {
	private static final String ACTION_SENT = "com.nd.android.pandareader.payment.space.SMS_SENT";

	/** The code read from the last reply that carried the marker. */
	private static String replyCode;

	String toPhone;
	String split;
	String description;
	private String content;
	private String verifyUrl;

	private SmsReceiver smsReceiver;
	private SmsSendResultReceiver sendResultReceiver;

	/**
	 * 4: the server's answer to the code (a Document, or the error text); 5: no reply in time; 6:
	 * obj {url, what} loads url and answers with what.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				onVerifyResult(msg.obj);
				break;
			case 5:
				description = getString(R.string.pay_dialog_timeout);
				showDialog(8);
				break;
			case 6:
				Object[] args = (Object[]) msg.obj;
				new Thread(new UrlLoadRunnable(LittlePayActivity.this, (String) args[0],
						((Integer) args[1]).intValue())).start();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * The operator's reply is what the user sees if the payment then fails.
	 */
	static void handleReplySms(LittlePayActivity activity, Context context, SmsMessage sms) {
		activity.description = sms.getMessageBody();
	}

	/**
	 * Keeps the code that follows the marker in a reply.
	 */
	static void handleReplyContent(String from, String body, Object unused) {
		replyCode = body == null ? null : body.trim();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.toPhone = getIntent().getStringExtra("phone");
		this.content = getIntent().getStringExtra("content");
		this.split = getIntent().getStringExtra("split");
		this.verifyUrl = getIntent().getStringExtra("verify_url");
		if (this.split == null) {
			this.split = "";
		}
		replyCode = null;
		if (TextUtils.isEmpty(this.toPhone) || TextUtils.isEmpty(this.content)) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		this.smsReceiver = new SmsReceiver(this, (byte) 0);
		registerReceiver(this.smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"),
				Context.RECEIVER_EXPORTED);
		this.sendResultReceiver = new SmsSendResultReceiver(this, (byte) 0);
		registerReceiver(this.sendResultReceiver, new IntentFilter(ACTION_SENT), Context.RECEIVER_NOT_EXPORTED);
		sendSms();
	}

	private void sendSms() {
		try {
			PendingIntent sent = PendingIntent.getBroadcast(this, 0,
					new Intent(ACTION_SENT).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
			SmsManager.getDefault().sendTextMessage(this.toPhone, null, this.content, sent, null);
			showWaiting(0);
		} catch (Exception e) {
			this.description = getString(R.string.pay_dialog_sendfail);
			showDialog(8);
		}
	}

	/**
	 * The reply came: the code it carried is sent, or the user is asked for it.
	 */
	void onPaySuccess() {
		hideWaiting();
		if (!TextUtils.isEmpty(replyCode)) {
			this.handler.sendMessage(this.handler.obtainMessage(6, new Object[] { buildPasswordUrl(replyCode), 4 }));
		} else {
			showDialog(0);
		}
	}

	String buildPasswordUrl(String code) {
		StringBuilder url = new StringBuilder(this.verifyUrl == null ? "" : this.verifyUrl);
		url.append(url.indexOf("?") < 0 ? '?' : '&').append("code=").append(URLEncoder.encode(code));
		url.append("&phone=").append(URLEncoder.encode(this.toPhone));
		return url.toString();
	}

	private void onVerifyResult(Object result) {
		hideWaiting();
		if (result instanceof Document) {
			Element root = ((Document) result).getDocumentElement();
			if ("0".equals(childText(root, "resultState", "code"))) {
				setResult(RESULT_OK);
				finish();
				return;
			}
			String text = childText(root, "resultState", "description");
			this.description = TextUtils.isEmpty(text) ? getString(R.string.pay_fail) : text;
		} else {
			this.description = getString(R.string.network_error);
		}
		showDialog(8);
	}

	private static String childText(Element root, String parent, String child) {
		if (root == null) {
			return null;
		}
		NodeList parents = root.getElementsByTagName(parent);
		if (parents.getLength() == 0) {
			return null;
		}
		NodeList children = ((Element) parents.item(0)).getElementsByTagName(child);
		return children.getLength() == 0 ? null : children.item(0).getTextContent().trim();
	}

	/**
	 * 0 asks for the code, 8 shows what went wrong and offers to enter the code again.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(RESULT_CANCELED);
				finish();
			}
		};
		switch (id) {
		case 0:
			EditText input = new EditText(this);
			return new AlertDialog.Builder(this).setTitle(R.string.pay_dialog_code).setView(input)
					.setPositiveButton(R.string.common_button_confirm, new SubmitCodeClickListener(this, input))
					.setNegativeButton(R.string.common_button_cancel, cancel).create();
		case 8:
			return new AlertDialog.Builder(this).setTitle(R.string.hite_humoral).setMessage(this.description)
					.setPositiveButton(R.string.try_again, new RetryDialogClickListener(this))
					.setNegativeButton(R.string.common_button_cancel, cancel).create();
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 8) {
			((AlertDialog) dialog).setMessage(this.description);
		}
	}

	@Override
	protected void onDestroy() {
		this.handler.removeMessages(5);
		if (this.smsReceiver != null) {
			unregisterReceiver(this.smsReceiver);
		}
		if (this.sendResultReceiver != null) {
			unregisterReceiver(this.sendResultReceiver);
		}
		super.onDestroy();
	}
}
