/*
 * Runs the user-grade tab. It shows a grid of account entries with unread badges, a two-page pager
 * with account details and a nickname editor, login and register buttons, and a sign or recharge
 * button. A PersonalRetractor made in onCreate supplies the data, which reaches the screen through
 * listener objects built in the field initializers; they get this activity and use its
 * package-private fields. Reload requests set needReload or newIntentReceived, and onResume acts
 * on them once. finish releases the retractor, any pending pull and the entry list.
 */
package com.nd.android.pandareader.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.AccountManager;
import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.common.ImageInfo;
import com.nd.android.pandareader.common.StatusBarUtil;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.personal.MetaDetail;
import com.nd.android.pandareader.zone.personal.MetaDetailRetractor;
import com.nd.android.pandareader.zone.personal.OnRetractListener;
import com.nd.android.pandareader.zone.personal.PersonalHelper;
import com.nd.android.pandareader.zone.personal.PersonalRetractor;
import com.nd.android.pandareader.zone.personal.RefreshGroup;
import com.nd.android.pandareader.zone.sessionmanage.LoginParam;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.task.LoginTask;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Encryptor;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPersonalData;
import com.nd.netprotocol.NdSignData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Future;

import nd.android.support.v4.view.ViewPager;

public class UserGradeActivity extends BaseActivity {
	PersonalRetractor retractor;
	/**
	 * Raw list of NdPersonalData.Entry objects; renderEntries casts each element to that type.
	 */
	ArrayList metadatas;

	AsyncTask pullTask;
	boolean personalPulled;
	Future pullFuture;
	ImageView avatarView;
	int avatarWidth, avatarHeight;
	NdPersonalData personalData;
	NdSignData signData;
	/**
	 * Written by code outside this class, if at all; nothing here reads it.
	 */
	int spareInt;

	/**
	 * Size that URL-loaded entry icons are scaled to in renderEntries. onCreate sets it from the
	 * bitmap of the meta_account_unsel drawable.
	 */
	int portraitWidth, portraitHeight;

	View scrollBackground;
	TextView nickNameText;
	TextView noticeText;
	TextView overageText;
	TextView nameText;
	ImageView vipIcon;
	View loginLayout;
	LinearLayout metaLayout;
	ScrollView moreScroll;

	View namePanel;
	View accountPanel;

	View pagerLayout;
	ViewPager pager;
	private View detailPage;
	private View editPage;
	private UserGradePagerAdapter pagerAdapter;
	ImageView hintDot1, hintDot2;
	View hintEditBg;
	View editWithClean;
	EditText editView;
	/**
	 * Input to getHeaderOffset; nothing in this class assigns it.
	 */
	int screenHeightOffset;
	/**
	 * When true, submitNickName rejects names longer than 10 characters. onCreate starts it as
	 * false.
	 */
	boolean limitNickLength;

	TextView signButton;

	boolean signedToday;

	/**
	 * Set by onNewIntent and read and cleared by onResume.
	 */
	private boolean newIntentReceived;
	/**
	 * Set by requestReloadOnResume and by some activity results; onResume reads and clears it.
	 */
	private boolean needReload;

	/**
	 * These listeners are built during construction with this activity, so they exist before
	 * onCreate wires them to views.
	 */
	private OnRetractListener retractListener = new UserGradePullListener(this);

	private TextWatcher limitWatcher = new UserGradeLimitWatcher(this);

	private nd.android.support.v4.view.aj pageChangeListener = new UserGradePageChangeListener(
			this);

	Handler handler = new TextWeightHandler(this);

	RefreshGroup refreshGroup;
	private RefreshGroup.OnRefreshListener refreshListener = new UserGradeRefreshListener(
			this);
	int spareHeight;
	View.OnClickListener clickListener = new UserGradeButtonClickListener(this);

	private android.view.View.OnClickListener itemClickListener = new UserGradeEntryClickListener(
			this);

	@Override
	public ActivityType getActivityType() {
		return ActivityType.usergrade;
	}

	/**
	 * Returns the horizontal padding that centers an icon, the SMS label text and 20dp inside half
	 * the screen width. Example: 1080 px wide, icon 60, text 56, 20dp = 60 gives width 176 and
	 * padding (540 - 176) / 2 = 182.
	 */
	private int getEntryPadding() {
		final ImageInfo info = DrawableUtil
				.getImageInfo(R.drawable.meta_message_sel);
		final Paint paint = new Paint();
		paint.setTextSize(AppUtils.applyDimension(2, 14.0f));
		final int textWidth = (int) paint
				.measureText(getString(R.string.usergrade_sms_label));
		final int width = info.width + textWidth + AppUtils.dipToPx(20.0f);
		final int padding = (getResources().getDisplayMetrics().widthPixels / 2 - width) / 2;
		return padding;
	}

	static void showEditPanel(final UserGradeActivity activity) {
		if (activity.editWithClean != null && activity.nickNameText != null) {
			// Grow the edit panel horizontally out of the nickname's center.
			final float anchor = (activity.nickNameText.getLeft() + activity.nickNameText
					.getWidth() / 2.0f)
					/ (activity.getResources().getDisplayMetrics().widthPixels);
			// Pivot type 1 is Animation.RELATIVE_TO_SELF, so the nickname-center fraction is used
			// as a fraction of the panel's own width. For example, a nickname at left 300 and
			// width 200 on a 1080 px screen gives 400 / 1080 ≈ 0.37.
			final ScaleAnimation animation = new ScaleAnimation(0.01f, 1.0f,
					1.0f, 1.0f, 1, anchor, 1, 0.5f);
			animation.setDuration(200L);
			animation.setFillAfter(false);
			animation.setInterpolator(activity, android.R.anim.decelerate_interpolator);
			animation
					.setAnimationListener(new EditAnimationListener(activity));
			activity.editWithClean.startAnimation(animation);
		}
	}

	final void hideEditPanel(final boolean showLoading) {
		if (this.editWithClean != null && this.nickNameText != null) {
			// The keyboard is hidden before the collapse starts. The showLoading flag is only
			// passed on to CollapseAnimationListener.
			AppUtils.hideSoftInput(this.editWithClean);
			final float anchor = (this.nickNameText.getLeft() + this.nickNameText
					.getWidth() / 2.0f)
					/ (getResources().getDisplayMetrics().widthPixels);
			final ScaleAnimation animation = new ScaleAnimation(1.0f, 0.01f,
					1.0f, 1.0f, 1, anchor, 1, 0.5f);
			animation.setDuration(200L);
			animation.setFillAfter(false);
			animation.setInterpolator(this, android.R.anim.accelerate_interpolator);
			animation
					.setAnimationListener(new CollapseAnimationListener(this, showLoading));
			this.editWithClean.startAnimation(animation);
		}
	}

	/**
	 * An empty name shows the low-limit toast. A name over 10 characters shows the large-limit
	 * toast only while limitNickLength is set. An unchanged name sends nothing and shows no
	 * message. Only a new, valid name is sent through MetaDetailRetractor.
	 */
	static void submitNickName(final UserGradeActivity activity) {
		if (activity.editView != null && activity.nickNameText != null) {
			final String oldName = activity.nickNameText.getText().toString();
			final String newName = activity.editView.getText().toString();
			if (TextUtils.isEmpty(newName)) {
				ToastUtil.show(R.string.usergrade_edit_low_limit);
			} else if (newName.length() > 10 && activity.limitNickLength) {
				ToastUtil.show(R.string.usergrade_edit_large_limit);
			} else if (!newName.equals(oldName)) {
				MetaDetailRetractor.reNickName(newName,
						new UserGradeEditListener(activity));
			}
		}
	}

	static int getHeaderOffset(final UserGradeActivity activity, final int height) {
		// Integer arithmetic. Example: screenHeightOffset 950 and height 100 give -3800 / 19 - 50
		// = -200 - 50 = -250.
		return -activity.screenHeightOffset * 4 / 19 - height / 2;
	}

	/**
	 * Rebuilds the grid two entries per row, and is synchronized on the activity. A null layout
	 * does nothing. A null or empty list leaves the layout empty.
	 */
	final synchronized void renderEntries(final LinearLayout layout,
			final ArrayList entries) {
		if (layout != null) {
			layout.removeAllViews();
			if (entries == null || entries.isEmpty()) {
				return;
			}
			final int count = entries.size();
			// Rounds up, so 5 entries make 3 rows and the last row holds one entry plus an empty
			// filler.
			final int lines = (count % 2 == 0) ? count / 2 : (count / 2 + 1);
			final ImageInfo ballInfo = DrawableUtil
					.getImageInfo(R.drawable.meta_message_sel);
			// Splits the screen height, minus the status bar and 230dp, across the rows, then
			// clamps it to between 2 and 4 times the badge icon height. Example: 1920 - 75 - 690 =
			// 1155, and 1155 / 3 = 385; with an icon 90 high, the cap of 360 applies.
			int height = (getResources().getDisplayMetrics().heightPixels - StatusBarUtil
					.getStatusBarHeight(this) - AppUtils.dipToPx(230.0f))
					/ lines;
			if (height < ballInfo.height * 2) {
				height = ballInfo.height * 2;
			} else if (height > ballInfo.height * 4) {
				height = ballInfo.height * 4;
			}
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Each item gets weight 1, so the two
			// cells of a row share its width equally.
			final LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					-1, -2);
			final LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					-1, height, 1.0f);
			final FrameLayout.LayoutParams ballParams = new FrameLayout.LayoutParams(
					-2, -2);
			// 51 is Gravity.TOP | Gravity.LEFT, which the margins below offset from. These params
			// are shared by every badge, so all badges sit at the same spot in their cell.
			ballParams.gravity = 51;
			// Centers the count badge horizontally on the icon's right edge and puts its bottom
			// just under the cell's vertical middle.
			ballParams.leftMargin = DrawableUtil
					.getImageInfo(R.drawable.meta_message_sel).width
					+ this.getEntryPadding()
					- DrawableUtil.getImageInfo(R.drawable.bg_hint).width
					/ 2;
			ballParams.topMargin = height / 2
					- DrawableUtil.getImageInfo(R.drawable.bg_hint).height
					+ AppUtils.dipToPx(4.0f);
			final int textPadding = getEntryPadding();
			for (int i = 0; i < lines; ++i) {
				final LinearLayout line = new LinearLayout(this);
				line.setOrientation(LinearLayout.HORIZONTAL);
				for (int j = 0; j < 2; ++j) {
					final int index = i * 2 + j;
					View item = null;
					if (index < count) {
						final NdPersonalData.Entry entry = (NdPersonalData.Entry) entries
								.get(index);
						item = View.inflate(this,
								R.layout.usergrade_item, null);
						final TextView ball = (TextView) item
								.findViewById(R.id.num);
						ball.setText(String.valueOf(entry.noCount));
						// INVISIBLE rather than GONE keeps the badge's space, so cells with and
						// without unread counts lay out the same.
						ball.setVisibility((entry.noCount == 0) ? LinearLayout.INVISIBLE
								: LinearLayout.VISIBLE);
						ball.setLayoutParams(ballParams);

						final TextView text = (TextView) item
								.findViewById(R.id.selector);
						text.setTag(entry);
						text.setOnClickListener(this.itemClickListener);
						text.setText(entry.title);
						text.setTextSize(14.0f);
						text.setPadding(textPadding, 0, textPadding, 0);
						// An iconResId of -1 means the icon comes from iconResURL. A cached
						// drawable is scaled to the portrait size and set at once. Otherwise it is
						// pulled asynchronously, and UserGradeAvatarListener gets the text view to
						// update.
						if (entry.iconResId != -1) {
							text.setCompoundDrawablesWithIntrinsicBounds(
									entry.iconResId, 0, 0, 0);
							text.setCompoundDrawablePadding(AppUtils.dipToPx(10.0f));
						} else {
							final Drawable drawable = PersonalHelper
									.getDrawable(entry.iconResURL);
							if (drawable == null) {
								PersonalHelper.pullDrawable(index, null,
										entry.iconResURL, 0,
										new UserGradeAvatarListener(this, text));
							} else {
								final Bitmap bitmap = Bitmap
										.createScaledBitmap(
												((BitmapDrawable) drawable)
														.getBitmap(),
												this.portraitWidth,
												this.portraitHeight, true);
								text.setCompoundDrawablesWithIntrinsicBounds(
										new BitmapDrawable(
												getResources(), bitmap), null,
										null, null);
								text.setCompoundDrawablePadding(AppUtils
										.dipToPx(10.0f));
							}
						}
						// Odd indexes form the right column, so only left-column items keep their
						// right-side divider.
						item.findViewById(R.id.line_right).setVisibility(
								((index + 1) % 2 == 0) ? View.GONE
										: View.VISIBLE);
					} else {
						// A blank weighted filler keeps a lone last entry at half the row width.
						item = new LinearLayout(this);
					}
					line.addView(item, itemParams);
				}
				layout.addView(line, lineParams);
			}
		}
	}

	/**
	 * Does nothing while no user session exists. The signed state shows the recharge label with no
	 * icon; otherwise the sign label shows with a gift icon on the left.
	 */
	final void updateSignButton(final boolean signed) {
		if (this.signButton != null && SessionManager.hasUser()) {
			if (signed) {
				this.signButton.setText(R.string.usergrade_recharge);
				this.signButton
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
				this.signButton.setVisibility(View.VISIBLE);
			} else {
				this.signButton.setText(R.string.usergrade_sign);
				this.signButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.sign_gift, 0, 0, 0);
				this.signButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reloads the entry list from the retractor and switches to the layout with the login buttons
	 * and entry grid, hiding the detail pager and sign button. After finish has nulled the
	 * retractor, this does nothing.
	 */
	private void refreshMetaViews() {
		if (this.retractor != null) {
			this.metadatas = this.retractor.getMetadatas(null);
			this.signedToday = true;
			this.updateSignButton(this.signedToday);
			if (this.refreshGroup != null) {
				this.refreshGroup.hideErrorView();
				this.refreshGroup.setMode(0);
			}
			if (this.scrollBackground != null) {
				this.scrollBackground.setVisibility(View.VISIBLE);
			}
			if (this.moreScroll != null) {
				this.moreScroll.setVisibility(View.VISIBLE);
			}
			if (this.pagerLayout != null) {
				this.pagerLayout.setVisibility(View.INVISIBLE);
			}
			if (this.loginLayout != null) {
				this.loginLayout.setVisibility(View.VISIBLE);
			}
			if (this.signButton != null) {
				// This overrides the visibility that updateSignButton just set.
				this.signButton.setVisibility(View.GONE);
			}
			this.renderEntries(this.metaLayout, this.metadatas);
		}
	}

	/**
	 * Lets other screens flag the existing instance so it reloads on its next onResume. If the
	 * found activity is missing or of another type, nothing happens.
	 */
	public static void requestReloadOnResume() {
		ActivityStack.getInstance();
		final BaseActivity activity = ActivityStack
				.findActivity(new ActivityFilter());
		if (activity != null && activity instanceof UserGradeActivity) {
			((UserGradeActivity) activity).needReload = true;
		}
	}

	// Signing is possible at most once per calendar day unless the check is skipped.
	static boolean isSignAvailable() {
		if (!AccountManager.getInstance().isSignCheckSkipped()) {
			final Date now = new Date(System.currentTimeMillis());
			final Date lastSign = new Date(NdDataHelper.getLastSignTime());
			// Compares calendar days in the default time zone. A last sign at 23:50 yesterday and
			// a check at 00:10 today give different strings, so signing is available again.
			final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
			if (format.format(now).equals(format.format(lastSign))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void finish() {
		// Pending work is stopped and fields are nulled after super.finish. Later callbacks that
		// null-check retractor or metadatas then become no-ops.
		super.finish();
		this.hideWaiting();
		if (this.pullFuture != null && !this.pullFuture.isDone()) {
			this.pullFuture.cancel(true);
		}
		if (this.pullTask != null) {
			this.pullTask.cancel(true);
			this.pullTask = null;
		}
		if (this.retractor != null) {
			this.retractor.release();
			this.retractor = null;
		}
		if (this.metadatas != null) {
			this.metadatas.clear();
			this.metadatas = null;
		}
		PersonalHelper.finish();
	}

	/**
	 * Starts a full refresh only if the header is not already refreshing and no waiting indicator
	 * is showing, so repeated calls do not stack. It collapses the nickname editor without the
	 * loading flag, sends the pager back with a(0), shows waiting, and calls the same listener a
	 * pull-down would.
	 */
	public final void refreshData() {
		if (this.refreshGroup != null) {
			this.refreshGroup.setMode(3);
			if (!this.refreshGroup.isHeaderViewRefresh()
					&& !this.isWaiting() && this.refreshListener != null) {
				if (this.editWithClean != null
						&& this.editWithClean.getVisibility() == View.VISIBLE) {
					this.hideEditPanel(false);
				}
				if (this.pager != null) {
					this.pager.a(0);
				}
				this.showWaiting(false, 1);
				Logger.error("invalidate: doing");

				this.refreshListener.onRefresh();
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		switch (requestCode) {
		// Request 1 returns from registration. With an account and password in the data, the
		// password is encrypted and a remembered, auto-login LoginTask is started from this
		// activity.
		case 1: {
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			if (data == null) {
				// The register screen signed the new account in itself: the tab reloads on resume.
				this.needReload = true;
				break;
			}
			// A failed encryption is only logged, and no login starts.
			try {
				final String account = data.getStringExtra("GetResult");
				final String password = data
						.getStringExtra("GetPassword");
				final LoginParam param = new LoginParam();
				param.setUserName(account);
				param.setPassword(Encryptor.getInstance().encrypt("n7=7=7d", password));
				param.setSource(1);
				param.setRememberFlag(1);
				param.setAutoLogin(1);
				new LoginTask(this, param, false).execute(new String[0]);
			} catch (Exception e) {
				Logger.error(e);
			}
			break;
		}
		case 1100:
			// Back from the login screen: the tab shows who is signed in when it resumes.
			this.needReload = true;
			break;
		// Request 1000 returns from an entry's detail screen. An OK result for the message entry
		// with need_notify set triggers a refresh. Result code 1 with the logout flag redraws the
		// signed-out grid.
		case 1000: {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					final String curMeta = data.getStringExtra("meta");
					if (!TextUtils.isEmpty(curMeta)
							&& MetaDetail.Meta.valueOf(curMeta) == MetaDetail.Meta.message
							&& data.getBooleanExtra("need_notify", false)) {
						this.refreshData();
					}
				}
				break;
			} else if (resultCode == 1
					&& data != null
					&& data.getBooleanExtra("logout", false)) {
				this.refreshMetaViews();
				if (this.refreshGroup != null) {
					this.refreshGroup.setMode(0);
				}
				break;
			} else {
				break;
			}
		}
		}
		// The superclass sees every result, including request codes not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.usergrade_layout);
		PersonalHelper.setResourceUsed(true);
		this.retractor = PersonalRetractor.createPersonalRetractor();
		if (this.retractor != null) {
			this.retractor.setOnRetractListener(this.retractListener);
		}
		this.personalPulled = false;
		final Bitmap portraitBitmap = ((BitmapDrawable) this.getResources()
				.getDrawable(R.drawable.default_big_avatar)).getBitmap();
		// The avatar view is sized 1dp smaller in each direction than the default big avatar
		// bitmap.
		this.avatarWidth = portraitBitmap.getWidth() - AppUtils.dipToPx(1.0f);
		this.avatarHeight = portraitBitmap.getHeight() - AppUtils.dipToPx(1.0f);
		final Bitmap hintBitmap = ((BitmapDrawable) this.getResources()
				.getDrawable(R.drawable.meta_account_unsel)).getBitmap();
		this.portraitWidth = hintBitmap.getWidth();
		this.portraitHeight = hintBitmap.getHeight();
		this.limitNickLength = false;
		this.needReload = false;
		this.newIntentReceived = false;
		final View layoutTop = this.findViewById(R.id.layout_top);
		((TextView) layoutTop.findViewById(R.id.name_label))
				.setText(R.string.usergrade_label);
		layoutTop.findViewById(R.id.common_back).setVisibility(View.GONE);
		(this.signButton = (TextView) layoutTop.findViewById(R.id.right_view))
				.setBackgroundResource(R.drawable.btn_topbar_edge_selector);
		// Starting with the signed state shows the recharge label until real sign data arrives.
		this.signedToday = true;
		this.updateSignButton(this.signedToday);
		this.signButton.setOnClickListener(this.clickListener);
		this.scrollBackground = this.findViewById(R.id.bg_scroll);
		// The layout listeners run after measuring, when view sizes are known.
		this.scrollBackground.getViewTreeObserver()
				.addOnGlobalLayoutListener(new UserGradeLayoutListener(this));
		this.refreshGroup = (RefreshGroup) this
				.findViewById(R.id.refreshGroup);
		this.refreshGroup.setMode(3);
		this.refreshGroup.setHeaderTextViewColor(this.getResources().getColor(
				R.color.common_white));
		this.refreshGroup
				.setHeaderImageView(R.drawable.tag_scroll_orientation_down_2);
		this.refreshGroup.hideErrorView();
		this.refreshGroup.setOnHeaderViewRefreshListener(this.refreshListener);
		(this.moreScroll = (ScrollView) this.findViewById(R.id.sv_more))
				.setVerticalScrollBarEnabled(false);
		this.moreScroll.setHorizontalFadingEdgeEnabled(false);
		this.moreScroll.setVisibility(View.INVISIBLE);
		this.detailPage = View.inflate(this, R.layout.usergrade_detail, null);
		this.avatarView = (ImageView) this.detailPage
				.findViewById(R.id.avatar);
		final ViewGroup.LayoutParams params = this.avatarView
				.getLayoutParams();
		params.height = this.avatarHeight;
		params.width = this.avatarWidth;
		this.avatarView.setLayoutParams(params);
		((this.namePanel = this.detailPage.findViewById(R.id.panel_name))
				.getViewTreeObserver())
				.addOnGlobalLayoutListener(new LayoutWidthListener(this));
		this.nameText = (TextView) this.namePanel.findViewById(R.id.name);
		(this.vipIcon = (ImageView) this.namePanel.findViewById(R.id.vip))
				.setOnClickListener(this.clickListener);
		(this.accountPanel = this.detailPage
				.findViewById(R.id.panel_account))
				.setOnClickListener(this.clickListener);
		this.overageText = (TextView) this.detailPage.findViewById(R.id.overage);
		this.editPage = View.inflate(this, R.layout.usergrade_edit, null);
		(this.nickNameText = (TextView) this.editPage
				.findViewById(R.id.nickname))
				.setOnClickListener(this.clickListener);
		this.pagerLayout = this.findViewById(R.id.layout_pager);
		(this.hintDot1 = (ImageView) this.pagerLayout
				.findViewById(R.id.hint_1)).setSelected(true);
		(this.hintDot2 = (ImageView) this.pagerLayout
				.findViewById(R.id.hint_2)).setSelected(false);
		// Page 0 is the detail page and page 1 the nickname editor, so hint dot 1 starts selected
		// to match page 0.
		final ArrayList pageList = new ArrayList();
		pageList.add(this.detailPage);
		pageList.add(this.editPage);
		this.pager = (ViewPager) this.pagerLayout.findViewById(R.id.pager);
		this.pagerAdapter = new UserGradePagerAdapter(this,this);
		this.pagerAdapter.setViews(pageList);
		this.pager.a(this.pagerAdapter);
		this.pager.a(0);
		this.pager.a(this.pageChangeListener);
		(this.loginLayout = this.findViewById(R.id.layout_login))
				.findViewById(R.id.meta_login).setOnClickListener(
						this.clickListener);
		this.loginLayout.findViewById(R.id.meta_register).setOnClickListener(
				this.clickListener);
		this.metaLayout = (LinearLayout) this
				.findViewById(R.id.layout_meta);
		(this.hintEditBg = this.findViewById(R.id.hint_edit_bg))
				.setVisibility(View.INVISIBLE);
		this.hintEditBg.setOnClickListener(this.clickListener);
		(this.editWithClean = this.findViewById(R.id.edit_with_clean))
				.setOnClickListener(this.clickListener);
		this.editWithClean.setVisibility(View.INVISIBLE);
		this.findViewById(R.id.clean_btn).setOnClickListener(
				this.clickListener);
		(this.noticeText = (TextView) this.findViewById(R.id.notice))
				.setTextColor(this.getResources().getColor(
						R.color.common_white));
		this.noticeText.setText(R.string.usergrade_edit_limit);
		this.noticeText.setVisibility(View.GONE);
		(this.editView = (EditText) this.findViewById(R.id.edit_view))
				.addTextChangedListener(this.limitWatcher);
		// The grid is drawn first, with whatever the retractor holds, before any session check.
		this.refreshMetaViews();
		if (SessionManager.hasUser() && this.retractor != null) {
			if (this.refreshGroup != null) {
				this.refreshGroup.setMode(3);
			}
			final NdPersonalData cacheData = this.retractor.getCacheData();
			// Cached data goes to the retract listener at once, with the same code a network pull
			// uses, so the screen fills before the pull finishes.
			if (this.retractListener != null && cacheData != null) {
				this.retractListener.onPulled(1001, cacheData, null);
			}
			this.personalPulled = true;
			// personalPulled was just set, so this test is always true and a fresh pull with a
			// waiting indicator starts even when cached data was shown.
			if (cacheData == null || this.personalPulled) {
				this.pullFuture = this.retractor.pullPersonalInfo();
				this.showWaiting(false, 1);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PersonalHelper.releaseResource();
		System.gc();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean cancel = false;
		// Back first collapses an open nickname editor and consumes the key. Otherwise the
		// activity finishes only when it is not hosted in a Pandareader parent, and false is
		// returned as not handled. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.editWithClean != null
					&& this.editWithClean.getVisibility() == View.VISIBLE) {
				this.hideEditPanel(false);
				cancel = true;
			} else {
				final Activity activity = this.getParent();
				if (activity == null || !(activity instanceof Pandareader)) {
					this.finish();
				}
			}
		} else {
			cancel = super.onKeyDown(keyCode, event);
		}
		return cancel;
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		this.newIntentReceived = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppConstants.onActivityPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean reload = false;
		if (this.newIntentReceived || this.needReload) {
			reload = true;
		}
		// Both flags are cleared before reloading, so one request causes exactly one reload. A
		// signed-in user gets a full refresh; otherwise only the grid is redrawn.
		this.newIntentReceived = false;
		this.needReload = false;
		if (reload) {
			if (SessionManager.hasUser()) {
				this.refreshData();
			} else {
				this.refreshMetaViews();
			}
		}
		AppConstants.onActivityResume(this);
	}

	@Override
	public void onSkinChanged(final boolean onCreate) {
		super.onSkinChanged(onCreate);
	}
}
