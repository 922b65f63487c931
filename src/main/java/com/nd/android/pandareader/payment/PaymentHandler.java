/*
 * Drives a paid-content purchase as a state machine on the Handler queue: each step code is sent
 * as an empty message, and handleMessage runs that step and usually queues the next. A typical
 * path is 5000 check, 5100 login, 5200 price prompt and 5300 purchase request, after which
 * dispatchResult maps the server result to success, retry, error or download steps. The latest
 * result is shared through extras, and the dialog listeners call back into setStatus,
 * submitPayment and dispatchResult. Subclasses supply startPayment, isPayable and the success,
 * result and finished callbacks.
 */
package com.nd.android.pandareader.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.online.loader.ChapterLoadHandler;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.StringChecker;
import com.nd.android.pandareader.misc.help.FileDeleter;
import com.nd.android.pandareader.zone.BookShopActivity;
import com.nd.android.pandareader.zone.DownloadConfig;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.sdk.EventDispatcher;
import com.nd.sdk.SdkEntry;

import java.io.File;

public abstract class PaymentHandler extends Handler {
	PaymentEntity payment;
	Activity activity;
	NdActionRouter actionDispatcher;
	SdkEntry purchaseManager;
	EventDispatcher requestManager;
	String filePath;
	/**
	 * Handler copy of the pay state, taken at construction; submitPayment(true) and
	 * PayCancelListener set it to 4, and step 6700 reads it.
	 */
	int paymentState;
	/**
	 * Current step, Integer.MIN_VALUE until one is set. advanceStatus adds 100 to it, so it must
	 * hold the step being handled; for example, 5000 becomes 5100.
	 */
	public int status = Integer.MIN_VALUE;
	/**
	 * Holds the latest server ResultMessage under "code_result_message"; dispatchResult overwrites
	 * it and the later steps read it back.
	 */
	Bundle extras = new Bundle();
	/**
	 * Limit step 6300 to one login retry for state code 4 and one recharge offer for state code
	 * 10; both are reset on 4800, 4900 and 5000.
	 */
	private int retryCount;
	private int rechargeRetryCount;

	private DialogInterface.OnClickListener payClickListener = new RetryDialogListener(
			this);

	private DialogInterface.OnClickListener cancelClickListener = new CancelPaymentListener(
			this);

	public DialogInterface.OnKeyListener keyListener = new BackKeyListener(this);

	private DialogInterface.OnClickListener closeListener = new PayCancelListener(
			this);

	/**
	 * Binds the router and the SDK singleton, sets the SDK platform, and sends SDK session events
	 * to PaymentCallback. Because it is built without a Looper argument, the Handler runs its
	 * messages on the Looper of the thread that constructs it.
	 */
	public PaymentHandler(Activity activity, PaymentEntity payment) {
		this.activity = activity;
		this.payment = payment;
		this.actionDispatcher = NdActionRouter.forActivity(activity);
		this.paymentState = payment.getPayState();
		this.purchaseManager = SdkEntry.getInstance();
		SdkEntry.setPlatform(AppConfig.platform);
		this.requestManager = new EventDispatcher();
		this.requestManager.setListener(new PaymentCallback(this));
	}

	public abstract void startPayment();

	public final void setStatus(int status) {
		this.status = status;
		sendEmptyMessage(this.status);
	}

	public abstract void onPaymentResult(ResultMessage result);

	public abstract void onPaymentFinished(ResultMessage result,
			PaymentEntity payment);

	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public abstract boolean isPayable(PaymentEntity payment);

	public final void startPayCheck() {
		this.status = 5000;
		sendEmptyMessage(this.status);
	}

	public abstract void onPaymentSuccess(PaymentEntity payment);

	public final void showPayPrompt() {
		setStatus(5200);
	}

	public final PaymentEntity getPayment() {
		return this.payment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// 4800: marks the entity paid (state 4), clears the retry counters and calls
		// onPaymentSuccess.
		case 4800:
			this.payment.setPayState(4);
			resetRetryCounters();
			onPaymentSuccess(this.payment);
			break;
		// 4900: ends the attempt, reporting the stored result, or a new -90 result when none is
		// stored.
		case 4900:
			ResultMessage failResult = (ResultMessage) this.extras
					.getParcelable("code_result_message");
			if (failResult == null) {
				failResult = new ResultMessage(-90);
			}
			resetRetryCounters();
			onPaymentResult(failResult);
			break;
		// 5000: content that isPayable accepts succeeds at once, with no purchase request and no
		// change to the pay state; otherwise the flow goes to 5100.
		case 5000:
			resetRetryCounters();
			if (isPayable(this.payment)) {
				this.status = 4800;
				onPaymentSuccess(this.payment);
			} else {
				advanceStatus();
			}
			break;
		// 5100: pay states 1 and 4 go straight to the request step 5300, and a logged-in user
		// moves on to the prompt (5100 + 100). Otherwise the login screen opens with request code
		// 7040, and no step is queued here.
		case 5100:
			if ((this.payment.getPayState() == 1)
					|| (this.payment.getPayState() == 4)) {
				setStatus(5300);
			} else if (SessionManager.hasUser()) {
				advanceStatus();
			} else {
				Intent loginIntent = new Intent(this.activity,
						UserLoginActivity.class);
				this.activity.startActivityForResult(loginIntent, 7040);
			}
			break;
		// 5200: a price dialog can appear only for prompt mode 0 with pay state 8; otherwise the
		// flow goes straight to 5300.
		case 5200:
			if ((this.payment.getPromptMode() == 0)
					&& (this.payment.getPayState() == 8)) {
				// Type 6 shows a dialog with an auto-pay box, but only while the shown flag is
				// set. A ticked box keeps pending false, so the pay button copies false into the
				// shown flag and later prompts skip to 5300; unticking the box sets pending true
				// and keeps the prompt.
				if (this.payment.getResourceType() == 6) {
					if (AppUtils.isPayHintShown()) {
						View layout = View.inflate(this.activity,
								R.layout.ro_pay_chapter_text, null);

						((TextView) layout.findViewById(R.id.ro_pay_text))
								.setText(this.activity.getString(
										R.string.pay_need,
										new Object[] { this.payment.getPrice() }));

						layout.findViewById(R.id.ro_purches_hint_layout)
								.setVisibility(View.VISIBLE);

						CheckBox checkBox = (CheckBox) layout
								.findViewById(R.id.ro_purches_hint);
						checkBox.setChecked(true);
						AppUtils.setPayHintPending(false);
						AppUtils.setPayHintShown(true);
						checkBox.setOnCheckedChangeListener(new AutoPayCheckListener(
								this));

						DialogBuilder dialogBuilder  = new DialogBuilder(this.activity);
						dialogBuilder.setTitle(R.string.hite_humoral);
						dialogBuilder.setView(layout).setPositiveButton(R.string.button_pay, payClickListener)
								.setNegativeButton(R.string.common_button_cancel, cancelClickListener);
						dialogBuilder.setOnKeyListener(keyListener);
						dialogBuilder.show();
					} else {
						setStatus(5300);
					}
				} else {
					DialogBuilder dialogBuilder=new DialogBuilder(this.activity);
					dialogBuilder.setTitle(R.string.hite_humoral).setMessage(
							this.activity.getString(R.string.pay_need,
									new Object[] { this.payment.getPrice() }))
							.setPositiveButton(R.string.button_pay, payClickListener)
							.setNegativeButton(R.string.common_button_cancel, cancelClickListener);
					dialogBuilder.setOnKeyListener(keyListener);
					dialogBuilder.show();
				}
			} else {
				setStatus(5300);
			}
			break;
		// 5300: shows a waiting indicator (inline in a book shop that is loading inline, none in
		// PurchaseHintActivity), then runs the purchase request in the background;
		// PaymentResultListener dispatches its result.
		case 5300:
			if ((this.activity instanceof BookShopActivity)
					&& (((BookShopActivity) this.activity).isInlineLoading())) {
				((BookShopActivity) this.activity).showInlineLoading();
			} else if (!(this.activity instanceof PurchaseHintActivity)) {
				((BaseActivity) this.activity).showWaiting(0);
			}
			new PurchaseUrlTask(new PaymentResultListener(this))
					.execute(new PaymentEntity[] { this.payment });
			break;
		// 5400: retry dialog; the try-again button returns to the price prompt 5200.
		case 5400:
			PaymentDialogBuilder payDiaBuilder = new PaymentDialogBuilder(
					this.activity);
			ResultMessage result = (ResultMessage) this.extras
					.getParcelable("code_result_message");

			payDiaBuilder.setPositiveButton(R.string.try_again,
					new RetryPayListener(this));
			payDiaBuilder.setCancelButton(cancelClickListener);
			payDiaBuilder.buildDialog(result, R.string.payment_again).show();
			break;

		// 5500: the server returned code 5. For pay state 8 with a type other than 6, purchased
		// chapter IDs are refreshed, the cached chapter file is deleted, and a dialog offers
		// confirm (download) or close (finish only). In any other case submitPayment runs at once
		// and treats type 6 as paid.
		case 5500:
			if ((this.payment.getPayState() == 8)
					&& (this.payment.getResourceType() != 6)) {
				PaymentUtils.getPurchasedChapterIds(this.payment);

				PaymentEntity dataBean = this.payment;
				if (dataBean != null) {
					long lBookId = StringChecker.isNumeric(dataBean.getBookId()) ? Long.parseLong(dataBean.getBookId()) : -1;
					if (lBookId != -1) {
						String bookFilePath = "";
						// Types 7, 9 and 10 map to chapter file kinds 3, 1 and 2; any other type
						// leaves the path empty, so nothing is deleted.
						switch (dataBean.getResourceType()) {
						case 7:
							bookFilePath = ChapterLoadHandler.getChapterFilePath(3, lBookId);
							break;
						case 9:
							bookFilePath = ChapterLoadHandler.getChapterFilePath(1, lBookId);
							break;
						case 10:
							bookFilePath = ChapterLoadHandler.getChapterFilePath(2,
									lBookId);
						}
						if (!TextUtils.isEmpty(bookFilePath)) {
							File bookFile = new File(
									BookFileUtils.resolvePath(bookFilePath));
							if (bookFile.exists()) {
								FileDeleter.delete(bookFile,
										new FileDeleteCallback());
							}
						}
					}
				}

				PaymentDialogBuilder payDialogBuilder = new PaymentDialogBuilder(
						this.activity);
				ResultMessage resultMsg = (ResultMessage) this.extras
						.getParcelable("code_result_message");

				payDialogBuilder.setPositiveButton(R.string.common_button_confirm,
						new PaymentSuccessListener(this));
				payDialogBuilder.setCancelButton(this.closeListener);
				DialogBuilder dialogBuilder = payDialogBuilder.buildDialog(resultMsg, R.string.payment_seccuss);
				// If the dialog fails to show, the error is logged and no further step is queued.
				try {
					dialogBuilder.show();
				} catch (Exception e) {
					Logger.error(e);
				}
			} else {
				submitPayment(this.payment.getResourceType() == 6);
			}
			break;
		// 6100: shows the stored message as a toast, or a generic download-failure text if the
		// message is empty, then fails.
		case 6100:
			String errtitle = ((ResultMessage) this.extras
					.getParcelable("code_result_message")).getMessage();

			if (!TextUtils.isEmpty(errtitle)) {
				Toast.makeText(this.activity, errtitle, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this.activity,
						R.string.download_fail, Toast.LENGTH_SHORT).show();
			}
			setStatus(4900);
			break;
		// 6300: only a stored -12 result is examined, and its numeric state code picks the
		// recovery step; anything else goes to 4900 or 6500.
		case 6300:
			ResultMessage err = (ResultMessage) this.extras
					.getParcelable("code_result_message");
			if ((null == err) || (err.getCode() != -12)) {
				setStatus(4900);
				break;
			}
			String s = err.getStateCode();

			if (StringChecker.isNumeric(s)) {
				switch (Integer.parseInt(s)) {
				// State code 4: the first time, the user is cleared and the login check 5100 runs
				// again; a second time, the flow gives up at 6500.
				case 4:
					if (this.retryCount <= 0) {
						SessionManager.setUser(null, null);
						setStatus(5100);

						this.retryCount += 1;
					} else {
						Logger.error(
								"-- sever sessionId estimate error! --");

						setStatus(6500);
					}
					break;
				// State code 10: the recharge dialog 6400 is offered once, then the flow goes to
				// 6500.
				case 10:
					if (this.rechargeRetryCount <= 0) {
						setStatus(6400);

						this.rechargeRetryCount += 1;
					} else {
						Logger.error("-- sever recharg error! --");

						setStatus(6500);
					}
					break;
				default:
					setStatus(6500);
				}
			} else {
				setStatus(6500);
			}
			break;
		// 6400: recharge dialog; RechargeListener handles the recharge button, and cancel ends at
		// 4900.
		case 6400:
			PaymentDialogBuilder rechargeDialog = new PaymentDialogBuilder(
					this.activity);
			ResultMessage rechargeMessage = (ResultMessage) this.extras
					.getParcelable("code_result_message");

			rechargeDialog.setPositiveButton(R.string.recharge_now,
					new RechargeListener(this));

			rechargeDialog.setCancelButton(this.cancelClickListener);
			rechargeDialog.buildDialog(rechargeMessage, R.string.recharge_none)
					.show();
			break;
		case 6500:
			PaymentUtils.showResultMessage((ResultMessage) this.extras
					.getParcelable("code_result_message"));

			setStatus(4900);
			break;
		// 6600: session-expired dialog; its only button clears the session and ends at 4900.
		case 6600:
			PaymentDialogBuilder sessionDialogBuilder = new PaymentDialogBuilder(
					this.activity);
			ResultMessage sessionMessage = (ResultMessage) this.extras
					.getParcelable("code_result_message");

			sessionDialogBuilder.setPositiveButton(R.string.common_button_confirm,
					new SessionExpiredListener(this));

			sessionDialogBuilder.buildDialog(sessionMessage,
					R.string.recharge_session_fail).show();
			break;
		// 6700: with the handler's pay state at 8, a pay-fail dialog offers try-again or cancel;
		// otherwise the request step 5300 runs again.
		case 6700:
			if (this.paymentState == 8) {
				PaymentDialogBuilder payFailDialog = new PaymentDialogBuilder(
						this.activity);
				ResultMessage payFailMsg = (ResultMessage) this.extras
						.getParcelable("code_result_message");

				payFailDialog.setPositiveButton(R.string.try_again,
						new PayFailListener(this));

				payFailDialog.setCancelButton(this.cancelClickListener);
				payFailDialog.buildDialog(payFailMsg, R.string.pay_fail).show();
			} else {
				setStatus(5300);
			}
			break;

		// 6800: posted by DownloadTaskListener with a DownloadData. A paid entity first gets
		// onPaymentSuccess. Outside the book shop and the info browser, a download flagged in
		// DownloadConfig by PaymentSuccessListener is stored there instead of started, and the
		// flag is cleared; in every other case the download starts now.
		case 6800:
			if (this.payment.getPayState() == 4) {
				onPaymentSuccess(this.payment);
			}
			if ((msg.obj != null) && ((msg.obj instanceof DownloadData))) {
				if (!((this.activity instanceof BookShopActivity))
						&& !(this.activity instanceof ShowInfoBrowserActivity)) {
					if (DownloadConfig.getInstance()
							.isEnabled()) {
						DownloadConfig.getInstance()
								.setEnabled(false);
						DownloadConfig.getInstance()
								.setDownloadData((DownloadData) msg.obj);
					} else {
						NdActionRouter.startDownload(this.activity,
								(DownloadData) msg.obj);
					}
				} else {
					NdActionRouter.startDownload(this.activity,
							(DownloadData) msg.obj);
				}
			}
			break;
		}
	}

	/**
	 * Stores the result and moves to the state matching its code.
	 */
	void dispatchResult(ResultMessage result) {
		this.extras.putParcelable("code_result_message", result);
		// For example, code -12 is stored and step 6300 then reads its state code; an unlisted
		// code such as 3 goes to 6500, which shows the message and fails.
		switch (result.getCode()) {
		case -90:
			setStatus(4900);
			break;
		case -14:
			setStatus(6600);
			break;
		case -12:
			setStatus(6300);
			break;
		case 0:
			this.status = 4800;
			sendEmptyMessage(this.status);
			break;
		case 5:
			setStatus(5500);
			break;
		default:
			setStatus(6500);
			break;
		}
	}

	/**
	 * Called only from steps 5000 and 5100, so status must still hold the step being handled.
	 */
	private void advanceStatus() {
		this.status += 100;
		sendEmptyMessage(this.status);
	}

	/**
	 * With isPaySeccuss true, the payment is marked paid and onPaymentFinished gets the stored
	 * result, or -90 if none is stored. In both cases PaymentDownloadTask then runs with the
	 * stored result and reports through DownloadTaskListener.
	 */
	void submitPayment(boolean isPaySeccuss) {
		if (isPaySeccuss) {
			this.paymentState = 4;
			this.payment.setPayState(this.paymentState);
			ResultMessage result = (ResultMessage) this.extras
					.getParcelable("code_result_message");
			if (result == null) {
				result = new ResultMessage(-90);
			}

			onPaymentFinished(result, this.payment);
		}
		ResultMessage message = (ResultMessage) this.extras
				.getParcelable("code_result_message");
		new PaymentDownloadTask(this.activity, this.payment, this.filePath,
				new DownloadTaskListener(this))
				.execute(new ResultMessage[] { message });
	}

	private void resetRetryCounters() {
		this.retryCount = 0;
		this.rechargeRetryCount = 0;
	}

}
