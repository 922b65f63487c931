/*
 * Base activity holding app-wide lifecycle bookkeeping for its subclasses. onResume pushes the
 * screen onto ActivityStack and registers the call listener; when the app comes back from
 * elsewhere it calls savePreferences. onPause, and finish on the last screen, call
 * resetPreferences, which restores the screen timeout, hands sync to its timer and arms a
 * repeating reminder alarm. The static mIsFromOtherApplication flag switches between FROM_APP and
 * FROM_OTHER so each of these two runs once per switch. It also keeps at most one reading screen
 * open, owns a waiting dialog that can swallow input, binds the power-saving service for
 * SuperViewerActivity and wraps BookMarkDao for bookmark work.
 */
package com.nd.android.pandareader;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.bookread.BookReadCache;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookshelf.BookShelfActivity;
import com.nd.android.pandareader.bookshelf.synchro.SyncStarter;
import com.nd.android.pandareader.common.ActivityStack;
import com.nd.android.pandareader.common.CallbackStack;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.favorite.BookMarkAddDiaActivity;
import com.nd.android.pandareader.favorite.BookMarkDao;
import com.nd.android.pandareader.favorite.model.BookMark;
import com.nd.android.pandareader.home.RepeatNotificationCanceller;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.WaitingDialog;
import com.nd.android.pandareader.misc.skin.SkinChangeListener;
import com.nd.android.pandareader.misc.skin.SkinManager;
import com.nd.android.pandareader.misc.skin.SkinManager2;
import com.nd.android.pandareader.setting.ModeSet;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareader.setting.settingservice.ModeSetService;
import com.nd.android.pandareader.setting.settingservice.SettingServiceBinder;
import com.nd.android.pandareader.setting.settingservice.SettingServiceClient;
import com.nd.android.pandareader.zone.AdManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.ParserCache;

public class BaseActivity extends Activity implements SkinChangeListener {
	// 下载完成对话框ID
    public static final int DIALOG_DOWNLOAD_END = 44410;  

	/**
	 * Values taken by mIsFromOtherApplication: FROM_NONE before either preference method has run,
	 * FROM_APP after savePreferences, FROM_OTHER after resetPreferences.
	 */
	public static final int FROM_NONE = -1;
	
	public static final int FROM_APP = 0;
	
	public static final int FROM_OTHER = 1;
	
	/**
	 * Static, so one flag covers all instances; it pairs with the static screenChangeReceiver
	 * registered on the application context.
	 */
	private static boolean mIsRegistScreenChangeReiver = false;
	
	/**
	 * Static default brightness; the instance setter below writes this same static, so all
	 * activities see one value.
	 */
	private static int systemScreenLight = 30;
	
	/**
	 * Only read in this class: onResume calls savePreferences for the main activity when this
	 * equals 1.
	 */
	protected int mainCreateCount = 0;
	
	
	protected static PhoneCallListener phoneListeren = null;
	// 是否接了一个电话
	protected boolean isPhoneCallIn;
	/** 判断程序是否外部切入 -1：无任何状态；0：程序内部切换；1：程序外部切换 **/
	static int mIsFromOtherApplication = -1;
	/** 屏幕方向设置 0:竖屏，1：横屏，2：跟随系统。 **/
	protected int screen_set = 0;

	/**
	 * Set by setScreen for orientations 0 to 2; onDestroy skips ParserCache.release while it is
	 * true.
	 */
	public boolean keepProperties = false;
	/***************************** 省电模式 *******************************/
	protected int batteryRemain = 0;
	
	/**
	 * Filled in onCreate and refilled in onResume if still null, since onResume reads the
	 * power-saving mode from it.
	 */
	public SettingManager settingContent;
	
	// 省电设置服务
	protected SettingServiceBinder mc = null;
	// 当前是否处于前端，SuperViewActivity使用
	public boolean isEnable = false;
	/**
	 * True only while a SuperViewerActivity has bound ModeSetService and registered the battery
	 * receiver in onResume; onPause uses it to undo both exactly once.
	 */
	public boolean isbind = false;
	
	/** 当前的皮肤。 **/
	protected String skin;
	/**
	 * 当皮肤改变时，是否需要改变的标识，默认需要，在不需要的时候手动设置为false
	 */
	protected boolean isNeedSkinSwitch = true;
	
	// 当前界面是否正在创建
	protected boolean isCreated = false;
	
	/**
	 * Created lazily by getWaiting; reach it through that method, never through the field
	 * directly.
	 */
	private WaitingDialog waiting;
	
	/**
	 * While true, both dispatch methods below consume every key and touch event. The
	 * three-argument showWaiting sets it and hideWaiting clears it.
	 */
	protected boolean isInteruptOperation = false;

	/**
	 * Returns the shared static level, 30 until a setter call changes it.
	 */
	public int getSystemScreenLight() {
		return systemScreenLight;
	}


	public void setSystemScreenLight(int systemScreenLight) {
		this.systemScreenLight = systemScreenLight;
	}

	/**
	 * Returning true without calling super drops the event, so nothing under the waiting dialog
	 * reacts.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (isInteruptOperation) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (isInteruptOperation) {
			return true;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}

	// 用来设置更改亮度
	protected Handler slHandler = new  Handler() {
		@Override
		public void handleMessage(Message msg) {
			Activity activity = (Activity) msg.obj;
			// msg.obj must be an Activity and msg.arg1 a brightness from 0 to 255, which is scaled
			// to the 0 to 1 window range; for example arg1 128 gives 128/255, about 0.50.
			WindowManager.LayoutParams lay = activity.getWindow().getAttributes();
			lay.screenBrightness = (float) msg.arg1 / 255;
			activity.getWindow().setAttributes(lay);
		}
	};

	/**
	 * Default type; subclasses override it, and the reading-screen checks in onCreate and
	 * resetTextTempState depend on that override.
	 */
	public ActivityType getActivityType() {
		return ActivityType.other;
	}
	
	/**
	 * The interrupt flag is stored even when the dialog is already showing, so a later hideWaiting
	 * is still needed to release input.
	 */
	public void showWaiting(final boolean touchable,final int labelResId,boolean isInteruptOperation )
	{
		this.isInteruptOperation = isInteruptOperation;
		if(!getWaiting().isShowing())
		{
			getWaiting().setTouchable(touchable).showWaitingView(labelResId);
		}
	}
	
	
	/**
	 * Calls getWaiting, so asking also creates the dialog if it did not exist yet.
	 */
	public boolean isWaiting()
	{		
		return getWaiting().isShowing();
	}
	
	/**
	 * 显示一个带内容的等待窗口,并设置窗口是否可触摸
	 * @param touchable 是否可触摸
	 * @param labelResId 显示内容的资源ID
	 */
	public void showWaiting(final boolean touchable, final int labelResId)
	{
		if(!getWaiting().isShowing())
		{
			getWaiting().setTouchable(touchable).showWaitingView(labelResId);
		}
	}
	
	/**
	 * 显示一个带内容的等待窗口
	 * @param labelResId 显示内容的资源ID
	 */
	public void showWaiting(final int labelResId)
	{
		if(!getWaiting().isShowing())
		{
			getWaiting().showWaitingView(labelResId);
		}
	}
	
	/**
	 * 显示一个带内容的等待窗口,并设置窗口是否可触摸
	 * @param labelResId
	 * @param touchable
	 */
	public void showWaiting(final int labelResId, final boolean touchable) {
		// Unlike the other overloads this one has no isShowing check; the label goes in through
		// setLabelResId and 0 is passed to showWaitingView.
		getWaiting().setLabelResId(labelResId).setTouchable(touchable).showWaitingView(0);	
	}

	/**
	 * 显示一个等待窗口，当Runnable任务执行完成后，等待窗口自动消失。
	 * @param runnable Runnable任务
	 */
	public void showWaiting(Runnable runnable)
	{
		getWaiting().showUntilDone(runnable);
	}

	/**
	 * 隐藏等待窗口
	 */
	public void hideWaiting()
	{
		// The interrupt flag is cleared only when a dialog was actually showing; if none is
		// showing, isInteruptOperation keeps its value.
		if(getWaiting().isShowing())
		{
			getWaiting().dismiss();
			isInteruptOperation = false;
		}
	}
	
	public WaitingDialog getWaiting() {
		if(waiting == null)
		{
			waiting = new WaitingDialog(this);
		}
		return waiting;
	}
	
	//重置特殊文本的状态信息
	private void resetTextTempState() {
		ActivityStack.getInstance();
		// In this class a screen leaves ActivityStack only in onDestroy, so a reader just finished
		// in onCreate can still be matched here.
		BaseActivity textAct = ActivityStack.findActivity(new ExistMatcher() {
			
			@Override
			public boolean match(BaseActivity activity) {
				ActivityType type = activity.getActivityType();
				return (ActivityType.text_view.equals(type)
						|| ActivityType.magazine.equals(type)
						|| ActivityType.magazine_online.equals(type)
						|| ActivityType.comic.equals(type) || ActivityType.cartoon_online
							.equals(type));
			}
		});
		
		//仍有阅读界面存在时，清空text保留状态
		if (textAct == null || this instanceof TextViewerActivity) {
			
		} else {
			// Cleared only when some reading screen is still on the stack and this activity is not
			// a TextViewerActivity; with no reading screen, or from a text viewer, the saved state
			// is kept.
			TextViewerActivity.savedState = null;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		//初始化电话监听标识
		isPhoneCallIn = false;
		super.onCreate(savedInstanceState);

		isCreated = true;
		
		// Image viewers reload settings from storage before taking the SettingManager instance.
		if (getActivityType() == ActivityType.view_image) {
			SettingManager.reloadSettings();
		}
		settingContent = SettingManager.getInstance();

		// Restores the ModeSet that onSaveInstanceState stored under "systemSet" when the activity
		// is recreated; on a fresh start the current ModeSet is read instead.
		if (savedInstanceState != null) {
			SavePower.setModeSet((ModeSet) savedInstanceState
					.getParcelable("systemSet"));
		} else {
			SavePower.getModeSet();
		}

		// Guarded by the static flag, so only the first creation after an unregister actually
		// registers.
		registScreenChangeReceiver();

		// 同一时间只保留一个阅读界面，关闭已打开的阅读界面
		if (ActivityType.text_view.equals(getActivityType())
				|| ActivityType.magazine.equals(getActivityType())
				|| ActivityType.magazine_online.equals(getActivityType())
				|| ActivityType.comic.equals(getActivityType())
				|| ActivityType.cartoon_online.equals(getActivityType())) {
			ActivityStack.getInstance();
			// This activity is pushed onto the stack only in onResume, so a match here is normally
			// an older reading screen; the identity check keeps a new screen from finishing
			// itself.
			BaseActivity textAct = ActivityStack.findActivity(new ExistMatcher() {
				
				@Override
				public boolean match(BaseActivity activity) {
					ActivityType type = activity.getActivityType();
					return (ActivityType.text_view.equals(type)
							|| ActivityType.magazine.equals(type)
							|| ActivityType.magazine_online.equals(type)
							|| ActivityType.comic.equals(type) || ActivityType.cartoon_online
								.equals(type));
				}
			});
			if (textAct != null && textAct != this) {
				textAct.finish();
			}
		}
		
		resetTextTempState();
		// Applied after the setup above; subclasses may override enterAnimation for a different
		// transition.
		enterAnimation();
	}
	
	/**
	 * 进入页面的切换动画；可以在子类重写更改动画效果
	 */
	protected void enterAnimation() {
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * 退出页面的切换动画；可以在子类重写更改动画效果
	 */
	protected void exitAnimation() {
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

	}

	public void onDownloadComplete(final DownloadData downloadData) {

		// With no download data only a short toast is shown. Otherwise a scrollable message built
		// from the file path and name appears, and both buttons just close it.
		if (downloadData != null) {
			DialogBuilder builder = new DialogBuilder(this);
			builder.setTitle(R.string.title_download_end);

			ScrollView scrollView = new ScrollView(this);
			TextView textView = new TextView(this);

			textView.setTextColor(getResources().getColor(R.color.common_black));
			textView.setTextSize(20);
			textView.setPadding(10, 10, 10, 10);
			textView.setText(DownloadManager.getCompleteMessage(downloadData.getPath(),
					downloadData.getFileName()));
			textView.setScrollContainer(true);
			scrollView.addView(textView);
			builder.setView(scrollView);
			builder.setPositiveButton(R.string.btn_yes_download_end, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.btn_no_download_end, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		} else {
			ToastUtil.show(R.string.title_download_end);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	public boolean isMainActivity() {
		return (this instanceof BookShelfActivity);
	}
	
	/**
	 * True only when at most one activity is on the stack, no SuperViewerActivity is among them,
	 * and this is not the bookshelf; finish treats that as leaving the app.
	 */
	public boolean supposeExitPandaReader() {
		ActivityStack stack = ActivityStack.getInstance();
		return stack.size() <= 1
				&& !ActivityStack.hasActivity(new ExistMatcher() {
					
					@Override
					public boolean match(BaseActivity activity) {
						return (activity instanceof SuperViewerActivity);
					}
				}) && !isMainActivity();
	}
	
	@Override
	public void finish() {
		// Ads, timeout, sync and the alarm are reset only on this last exit; the bookshelf never
		// takes this path because isMainActivity excludes it.
		if (supposeExitPandaReader()) {
			AdManager.stop();
			resetPreferences();

			unregistScreenChangeReceiver();
		}
		super.finish();
		
		// overridePendingTransition takes effect only when called right after finish, hence the
		// order.
		exitAnimation();
		
		Logger.debug("$$  finish activity: " + this.getClass().getSimpleName());
	}
	
	/**
	 * Skips the exit cleanup, animation and logging done by finish.
	 */
	public void finishBySuper() {
		super.finish();
	}

	/**
	 * 保存首选项设置值。
	 */
	public void savePreferences() {
		Logger.info("$$ **** savePreferences ****");
		// Marks the screen as no longer being created and records an in-app state, which stops
		// onResume from calling this again until resetPreferences runs.
		isCreated = false;

		mIsFromOtherApplication = FROM_APP;
		try {
			// Both the wait value and the mode are set to the system timeout read at this moment,
			// so resetPreferences can later put that value back.
			SavePower.getModeSet().setScreenWait(SavePower.getSystemScreenTimeout(this));

			// 改变上次屏幕显示时间值到进入程序前的值
			SavePower.getModeSet().setMode(SavePower.getSystemScreenTimeout(this));
			// 清空是否更改休眠模式的标记
			SavePower.clearTimeoutChanged();
	
			// Sync state 3 is marked for resuming; resetPreferences resumes a sync when the state
			// is 2.
			if (SyncStarter.getSyncState() == 3) {
				SyncStarter.setNeedResume(true);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		// Outside the try, so the sync timer is stopped even if reading the timeout threw.
		SyncStarter.cancelSyncTimer();
		// The app is in front again (resetPreferences marked it away): a sync's result shows.
		SyncStarter.setForeground(true);
	}

	/**
	 * 将本应用状况标志为外部切入；恢复屏幕休眠时间；处理同步状态并设置重复通知的定时器
	 */
	public void resetPreferences() {
		Logger.info("$$ **** resetPreferences ****");

		// The guard makes repeated calls (onPause and finish on the same exit) do the work only
		// once until savePreferences resets the flag to FROM_APP.
		if (mIsFromOtherApplication != FROM_OTHER) {
			mIsFromOtherApplication = FROM_OTHER;
			
			if (phoneListeren == null) {
				phoneListeren = new PhoneCallListener();
			}

			// 是否在电话通话中
			if (phoneListeren != null && phoneListeren.isCalling()) {
				isPhoneCallIn = true;
			}
			
			Logger.debug("$$  *** isTimeOutModify: " + SavePower.isTimeoutChanged() + " ***");
			if (SavePower.isTimeoutChanged()) {
				// 重置睡眠模式
				SavePower.setScreenTimeout(getParentOrSelfActivity(),SavePower.getModeSet().getMode());
			}
			BookReadCache.stop();

				// A sync in state 2 is resumed; otherwise, with auto sync on and a positive
				// interval, a periodic timer is started.
				if (SyncStarter.getSyncState() == 2) {
					SyncStarter.resumeSync();
				} else if (SyncStarter.getSettings().isAutoSyncEnabled()
						&& SyncStarter.getSyncInterval() > 0) {
					SyncStarter.startSyncTimer();
				}

			SyncStarter
					.setForeground(false);

			// Reminder delay: the account's interval when one is set, otherwise 3 * 24 * 3600 *
			// 1000 = 259,200,000 ms, that is three days. The first two factors stay small ints
			// before the long multiply.
			long delayTimer = 0L;
			if(AccountManager.getInstance().hasNotifyInterval()){
				delayTimer = AccountManager.getInstance().getNotifyInterval();
			}
			else{
				delayTimer = 3 * 24 * 3600 * 1000L;
			}
			
			Intent intent = new Intent("com.nd.android.pandareader.RepeatNotificationReceiver.RepeatNotification");
			intent.putExtra("notification_flag", 1);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each call,
			// so a new setRepeating replaces the earlier alarm instead of adding one.
			PendingIntent notificationIntent = PendingIntent.getBroadcast(ApplicationInit.appContext,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) ApplicationInit.appContext.getSystemService(Context.ALARM_SERVICE);

			//首次触发的时间
			long firstTime = System.currentTimeMillis();
			firstTime += delayTimer;
			
			// 重复触发的间隔
			long repeat = delayTimer;

			// First fire is now plus the delay and the repeat period is the same delay; RTC_WAKEUP
			// wakes the device for it.
			am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, repeat, notificationIntent);
		}
	}
	
	/**
	 * Child activities hosted by a parent use the parent, since window-level settings such as the
	 * screen timeout belong to it.
	 */
	public Activity getParentOrSelfActivity() {
		return isChildActivity() ? getParent() : this;
	}

	public boolean isChildActivity(){
		return getParent() != null;
	}
	
	/**
	 * 设置屏幕显示方向
	 * 
	 * @param orientation 0:竖屏，1：横屏，2：跟随系统
	 * @return 始终返回false
	 */
	public boolean setScreen(int orientation) {
		// Only values 0, 1 and 2 change the orientation and set keepProperties; any other value,
		// for example 5, leaves both alone but is still stored as the orientation mode.
		keepProperties = false;
		int currentOrientation = getResources().getConfiguration().orientation;
		switch (orientation) {
		case 0:// 竖向显示
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			keepProperties = true;
			break;
		case 1:// 横向显示
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			keepProperties = true;
			break;
		case 2:// 跟随系统
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			keepProperties = true;
			break;
		}
		// 保存设定值
		screen_set = orientation;
		SettingManager.getInstance().setOrientationMode(screen_set);
		// The result is always false.
		return false;
	}

	/**
	 * 设置屏幕显示方向
	 * 
	 * @param orientation 0:竖屏，1：横屏，2：跟随系统
	 * @param save 是否保存设定值
	 * @return 始终返回false
	 */
	protected boolean setScreen(int orientation, boolean save) {
		// Same as setScreen(int), except the setting is written only when save is true; screen_set
		// is updated either way.
		keepProperties = false;
		int currentOrientation = getResources().getConfiguration().orientation;
		switch (orientation) {
		case 0:// 竖向显示
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			keepProperties = true;
			break;
		case 1:// 横向显示
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			keepProperties = true;
			break;
		case 2:// 跟随系统
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			keepProperties = true;
			break;
		}
		// 保存设定值
		screen_set = orientation;
		if (save) {
			SettingManager.getInstance().setOrientationMode(screen_set);
		}
		return false;
	}

	// 电量变化监听
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				// Battery percentage uses integer division of level by scale; for example level 3
				// with scale 4 gives 300 / 4 = 75. The defaults 100 and 200 apply only if the
				// extras are missing.
				int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);// 获得总电量
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 200);// 获得当前电量
				batteryRemain = level * 100 / total;
				// The service is told only after conn has connected and set mc; before that the
				// value is just stored.
				if (mc != null) {
					mc.getService().onBatteryChanged(BaseActivity.this, batteryRemain);
				}
			}
		}

	};

	/**
	 * Registered on the application context so it outlives this activity; the static flag is set
	 * before trying, so a failed registration still counts as registered.
	 */
	public void registScreenChangeReceiver() {
		//防止省电模式等回收app造成多次注册
		if (!mIsRegistScreenChangeReiver) {
			
			mIsRegistScreenChangeReiver = true;
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_ON);
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				getApplicationContext().registerReceiver(screenChangeReceiver, filter);
			} catch (Throwable e) {
				// 通常是重复注册导致的异常
				Logger.debug(e);
			}
		
		}
	}

	public void unregistScreenChangeReceiver() {
		// 防止快速点击返回多次unRegister发生异常
		if (mIsRegistScreenChangeReiver) {
			try {
				getApplicationContext().unregisterReceiver(screenChangeReceiver);
			} catch (Throwable e) {
				// 有时会出现java.lang.IllegalArgumentException:
				// Receiver not registered,无需处理
				Logger.debug(e);
			}
		}
		// Reset even when unregistering failed or was skipped, so the next
		// registScreenChangeReceiver call registers again.
		mIsRegistScreenChangeReiver = false;
	}

	private static final BroadcastReceiver screenChangeReceiver;

	static {
		// One static instance with an empty body, so register and unregister across activities
		// always refer to the same object.
		screenChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
	}

	// 省电设置服务的连接
	public ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Stores the binder for the battery receiver and asks the service to watch this
			// activity; onPause calls unwatch before unbinding.
			mc = (SettingServiceBinder) service;
			mc.getService().watch(BaseActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mc = null;
		}
	};

	public void startBatteryListener() {
		try {
			// Any registration error is ignored. Receivers registered here are not undone by
			// onPause unless isbind was set.
			registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		} catch (Exception e) {
		}
	}

	SettingServiceClient client = new SettingServiceClient() {
		@Override
		public void reciveMessage(Intent intent) {
			// Unbinds conn when the settings service sends a message to this client.
			unbindService(conn);
		}
	};

	public boolean isEnable() {
		return isEnable;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Marks the activity as in front; onPause clears it first thing.
		isEnable = true;
		
		//将当前Activity置于栈顶
		ActivityStack stack = ActivityStack.getInstance();
		// Pushed on every resume; supposeExitPandaReader and the reading-screen lookups rely on
		// this stack.
		stack.push(this);
		
		// 判断电话监听器类实例是否为空
		if (phoneListeren == null) {
			phoneListeren = new PhoneCallListener();
		}
		// 重置电话监听器
		phoneListeren.reset();
		// 重置标记位为未接电话
		isPhoneCallIn = false;
		// 向系统注册监听电话呼叫的监听器
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);

		tm.listen(phoneListeren, PhoneCallListener.LISTEN_CALL_STATE);

		// Runs when the app is entering from outside or has not been switched yet, or for the main
		// screen on its first count; savePreferences then sets FROM_APP so later resumes skip it.
		if ((isMainActivity() && mainCreateCount == 1)
				|| mIsFromOtherApplication != FROM_APP) {
			// 存储默认首选项设置值
			savePreferences();
		}

		// 主动取消角标信息的通知
		RepeatNotificationCanceller.cancelRepeatNotification();

		if (getActivityType() == ActivityType.view_image) {
			SettingManager.reloadSettings();
		}
		// 记载保存的设置
		if (settingContent == null) {
			settingContent = SettingManager.getInstance();
		}
			
		Logger.debug("$$  *** is battery low: " + (settingContent.getSavePowerMode() == SavePower.MODE_ON));
		if (settingContent.getSavePowerMode() == SavePower.MODE_ON) {
			// Each setter is given the current value, which re-applies the saved power-saving
			// settings to the device for this screen.
			SavePower.getInstance().setSavePowerEnabled(SavePower.getInstance().isSavePowerEnabled());
			SavePower.getInstance().setWifi(this, SavePower.getInstance().isWifiEnabled2());
			SavePower.getInstance().setScreenTimeoutIndex(this , SavePower.getInstance().getScreenTimeoutIndex());

			// Only SuperViewerActivity gets battery updates and the ModeSetService binding; isbind
			// tells onPause to release both.
			if (this instanceof SuperViewerActivity) {
				isbind = true;
				Intent intent = new Intent(BaseActivity.this,
						ModeSetService.class);
				registerReceiver(mBatInfoReceiver, new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED));
				bindService(intent, conn, Context.BIND_AUTO_CREATE);
			}
		}
		
		if (!BookReadCache.isRunning()) {
			BookReadCache.start();
		}
		
		// The current skin is applied on every resume before registering for changes.
		onSkinChanged(false);
		
		// Both checks mean the same thing; only top-level screens that want skin switching
		// register, and onPause unregisters under the same condition.
		if (!isChildActivity() && isNeedSkinSwitch && getParent() == null) {
			SkinManager2.getInstance().register(this);
		}
	}

	protected int addBookmark(String bookPath, String currentChapter, long bins, float persent,
			int pageNum) {
		// Returns ADD_BOOKMARK_NONE when a bookmark already exists at this page, SUCCESS or FAIL
		// after the insert, and FAIL on any exception; the DAO is closed in every case.
		int result = ADD_BOOKMARK_NONE;
		BookMarkDao bookMarkDao = new BookMarkDao();

		try {
			bookMarkDao.open();

			BookMark bookMark = new BookMark();
			bookMark.setLocation(bins);
			bookMark.setSummary(currentChapter);
			// The fraction is stored as a truncated percent; for example 0.4567 becomes 45.
			bookMark.setPercent((int) (persent * 100));
			bookMark.setTime(System.currentTimeMillis());
			// pageNum is stored as both chapter index and section offset, and the duplicate check
			// also uses pageNum.
			bookMark.setChapterIndex(pageNum);
			bookMark.setSectOffset(pageNum);
			bookMark.setBookPath(bookPath);
			if (!bookMarkDao.canAddBookMark(bookPath, pageNum)) {
				ToastUtil.show(R.string.textBrowser_label_bookMarkExistAlready, Gravity.CENTER);
			} else {
				if (bookMarkDao.addBookMark(bookMark)) {
					result = ADD_BOOKMARK_SUCCESS;
					ToastUtil.show(R.string.textBrowser_label_addSuccess, Gravity.CENTER);
				} else {
					result = ADD_BOOKMARK_FAIL;
					ToastUtil.show(R.string.textBrowser_label_addFail, Gravity.CENTER);
				}
			}
		} catch (Exception e) {
			result = ADD_BOOKMARK_FAIL;
			Logger.error(e);
		} finally {
			bookMarkDao.close();
		}
		return result;
	}

	/**
	 * 添加书签的结果类型：ADD_BOOKMARK_NONE - 未操作； ADD_BOOKMARK_SUCCESS - 添加成功； ADD_BOOKMARK_FAIL -
	 * 添加失败。
	 */
	public static final int ADD_BOOKMARK_NONE = 0;
	public static final int ADD_BOOKMARK_SUCCESS = 1;
	public static final int ADD_BOOKMARK_FAIL = -1;

	/**
	 * Same as the five-argument form but also records the mark type; a duplicate still shows a
	 * toast and returns ADD_BOOKMARK_NONE.
	 */
	public int addBookmark(String bookPath, String currentChapter, long bins, float persent,
			int pageNum, int markType) {
		// 书签添加结果
		int result = ADD_BOOKMARK_NONE;
		BookMarkDao bookMarkDao = new BookMarkDao();

		try {
			bookMarkDao.open();

			BookMark bookMark = new BookMark();
			bookMark.setLocation(bins);
			bookMark.setSummary(currentChapter);
			bookMark.setPercent((int) (persent * 100));
			bookMark.setTime(System.currentTimeMillis());
			bookMark.setChapterIndex(pageNum);
			bookMark.setSectOffset(pageNum);
			bookMark.setMarkType(markType);
			bookMark.setBookPath(bookPath);
			if (!bookMarkDao.canAddBookMark(bookPath, pageNum)) {
				ToastUtil.show(R.string.textBrowser_label_bookMarkExistAlready, Gravity.CENTER);
			} else {
				if (bookMarkDao.addBookMark(bookMark)) {
					ToastUtil.show(R.string.textBrowser_label_addSuccess, Gravity.CENTER);
					result = ADD_BOOKMARK_SUCCESS;
				} else {
					result = ADD_BOOKMARK_FAIL;
					ToastUtil.show(R.string.textBrowser_label_addFail, Gravity.CENTER);
				}
			}
		} catch (Exception e) {
			result = ADD_BOOKMARK_FAIL;
			Logger.error(e);
		} finally {
			bookMarkDao.close();
		}

		return result;
	}

    /** 移除书签
     * @param path 书名
     * @param id 页码
     * @param value 备注
     * @param ins
     * @param markType
     * @param mode
     */
	protected boolean delectBookMark(String path, int id, String value, long ins,
				int markType,int mode) {
		// Returns what the DAO reports, or false when opening or deleting throws; the DAO is
		// always closed.
		boolean bLine = false;
		BookMarkDao bookMarkDao = new BookMarkDao();
		try {
			bookMarkDao.open();
			bLine = bookMarkDao.deleteBookMark(path, id, value, ins, markType, mode);
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			bookMarkDao.close();
		}
		return bLine;
	}
	
   protected boolean hasBookMark(String path, long ins, int markType) {
		// False on any exception, so a lookup error reads the same as no bookmark.
		boolean bLine = false;
		BookMarkDao bookMarkDao = new BookMarkDao();
		try {
			bookMarkDao.open();
			bLine = bookMarkDao.hasBookMark(path, ins, markType);
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			bookMarkDao.close();
		}
		return bLine;
	}

	protected void addBookmark(String title,int mode) {
		Intent intent = new Intent(getBaseContext(),
				BookMarkAddDiaActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("defaultSummary", title);
		intent.putExtras(bundle);

		// mode is used as the request code, so the result of the add dialog returns through
		// onActivityResult with that value.
		startActivityForResult(intent, mode);
	}

	protected void showAddBookmarkView(final String bookPath,
			String title, final long bins, final float persent, final int pageNum) {
		showAddBookmarkView(bookPath, title, bins, persent, pageNum, null);
	}
	
	protected void showAddBookmarkView(final String bookPath,
			String title, final long bins, final float persent,
			final int pageNum, final PageListener pl) {
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle(R.string.add_book_mark);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		
		int padding1 = AppUtils.dipToPx(5.0f);
		int padding2 = AppUtils.dipToPx(10.0f);
		ll.setPadding(padding1, padding2, padding1, padding2);
		// Text field for the bookmark summary; on confirm its text replaces the title as the
		// stored chapter summary.
		final EditText et = new EditText(this);
		et.setBackgroundResource(R.drawable.search_word);

		et.setTextColor(getResources().getColor(R.color.common_red));
		et.setTextSize(18);
		et.setGravity(Gravity.CENTER);
		ll.addView(et);

		builder.setView(ll);

		builder.setPositiveButton(R.string.common_button_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String summary = et.getText().toString();
						int result = addBookmark(bookPath, summary, bins,
								persent, pageNum);
						// The listener gets onSuccess only for ADD_BOOKMARK_SUCCESS; a duplicate
						// (NONE) or a failure both call onFailure.
						if (pl != null && result == ADD_BOOKMARK_SUCCESS) pl.onSuccess(result);
						else if (pl != null) pl.onFailure();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.common_button_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();

		// The title is put in after show, with the cursor at the end; an empty or null title
		// leaves the field blank.
		if (!TextUtils.isEmpty(title)) {
			et.setText(title);
			et.setSelection(title.length());
		}
	}

	@Override
	public void startActivity(Intent intent) {

		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onPause() {
		isEnable = false;
		super.onPause();

		// The bookshelf keeps its waiting dialog across a pause; every other screen hides it and
		// releases blocked input.
		if (getActivityType() != ActivityType.bookshelf) {
			hideWaiting();
		}
		
		if (phoneListeren == null) {
			phoneListeren = new PhoneCallListener();
		}
		
		// Treats the app as leaving when no activity is active, the app is in the background, or a
		// call is in progress; resetPreferences itself guards against running twice.
		if (!ActivityStack.hasActiveActivity()
				|| AppUtils.isInBackground() || phoneListeren.isCalling()) {
			// 重置首选项的值
			resetPreferences();
		}

		// System brightness is restored only when the bound screen is the last active one.
		if (isbind && !ActivityStack.hasActiveActivity()) {
			SavePower.getInstance().restoreSystemLight(this, false);
		}
		if (isbind) {
			isbind = false;
			if (mc != null) {
				mc.getService().unwatch();
			}
			unbindService(conn);
			unregisterReceiver(mBatInfoReceiver);
		}
		
		// A screen started with the CODE_ON_CALLBACK extra runs the top callback from
		// CallbackStack on each pause.
		if (getIntent().getBooleanExtra("CODE_ON_CALLBACK", false)) {
			CallbackStack.getInstance().runTopCallback();
		}
		
		if (!isChildActivity() && isNeedSkinSwitch && getParent() == null) {
			SkinManager2.getInstance().unregister();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SettingManager.getInstance();
		// Settings are saved on every destroy, not only on app exit.
		SettingManager.saveSettings();
		
		ActivityStack.getInstance();
		// The screen leaves the stack only here, so finished but not yet destroyed screens still
		// count for the stack checks.
		ActivityStack.remove(this);
		if (!keepProperties) {
			// Parser caches for this activity are released unless setScreen marked its properties
			// to be kept.
			ParserCache.release(this);
		}

		SkinManager.recycleDrawables(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under "systemSet" so onCreate can restore the power-saving ModeSet after the
		// activity is recreated.
		outState.putParcelable("systemSet", SavePower.getModeSet());
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 皮肤切换的通知
	 * @param isNightMode
	 */
	@Override
	public void onSkinChanged(boolean isNightMode) {
	}
}
