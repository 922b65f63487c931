package com.nd.android.pandareader;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.home.Pandareader;
import com.nd.android.pandareader.host.ShadowEmbeddedActivity;
import com.nd.android.pandareader.setting.settingservice.ModeSetService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host example that runs the program under Robolectric (started by StartCommand, which gives it
 * Robolectric's sandbox). It starts the stub server, builds the launcher activity as Android
 * would, then performs the steps and, after each, prints the visible screen's text and writes a
 * PNG to target/start/.
 *
 * Steps (separated by ';'): wait[:seconds] | menu | back | tap:TEXT | tap:#id_name | tap:@ViewClass |
 * hold:TEXT, hold:#id_name or hold:@ViewClass (a long press) | swipe[:right|up|down] | type:TEXT |
 * view:PATH_OR_URL | link:N or link:TEXT (follow a link of the web view on screen) |
 * key:NAME (a key by its KeyEvent name, e.g. key:VOLUME_DOWN) | tapat:X,Y or holdat:X,Y (a touch or a
 * long press at screen pixels, through the window) | drag:X0,Y0,X1,Y1 (held, moved slowly, rested, lifted) |
 * device steps: option:TITLE | battery:LEVEL | wifi | wechat | wxrequest | clock:HOURS | launch | notification |
 * shake | location:LAT,LON (see the README).
 * -Dbooks=DIR copies DIR's books and folders into the shelf folder before the start.
 */
public final class StartProgram {
	/**
	 * Hook for the stub server (stubs/server): a class with a static start() returning its base
	 * URL ("http://127.0.0.1:PORT/"), named by -DstubServer, default below. When present, its URL
	 * goes to the "pandareader.server" property before the program starts.
	 */
	static final String STUB_SERVER_CLASS = "stubserver.StubServer";

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/** Per stack entry: the embedded activity (of the group below) that started it for a result, or null. */
	private final List<String> resultTargets = new ArrayList<String>();
	private Intent startedIntent;
	private int toastCount;
	private int stepNo;
	private final File outDir = new File("target/start");
	private List<String> lastLinks = new ArrayList<String>();

	public static void main(String[] steps) throws Exception {
		new StartProgram().run(steps);
	}

	void run(String[] steps) throws Exception {
		startStubServer();
		disableSandboxFlags();
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // storage with room, as on a device
		shadowOf(sensors()).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER)); // the device's accelerometer
		bindServices();
		// Robolectric's native runtime fills its JNI class cache (FileDescriptor, the NIO buffers) on
		// first use without holding on to the caller's env: two program threads reaching it together
		// (the reader's end-screen covers, decoded from their cached files) can abort the JVM with
		// "JniConstants: Class not found: java/nio/...". A device fills it at boot; the host does so
		// here, once, on the main thread, before the program starts.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
		putBooks(System.getProperty("books"));
		outDir.mkdirs();
		push(Robolectric.buildActivity(Pandareader.class, launcherIntent()).setup(), -1);
		settle(1000);
		report("start");
		for (String step : steps) {
			step = step.trim();
			if (step.length() > 0) {
				perform(step);
				settle(500);
				report(step);
			}
		}
	}

	static void startStubServer() {
		String name = System.getProperty("stubServer", STUB_SERVER_CLASS);
		try {
			Object url = Class.forName(name).getMethod("start").invoke(null);
			System.setProperty("pandareader.server", String.valueOf(url));
			System.out.println("stub server: " + url);
		} catch (ClassNotFoundException e) {
			System.out.println("stub server: " + name + " not found; the program talks to the hosts it names");
		} catch (Exception e) {
			System.out.println("stub server failed to start: " + e);
		}
	}

	/** Copies the books and folders of dir (-Dbooks=DIR) into the shelf folder, as a user copies them onto a device. */
	static void putBooks(String dir) throws Exception {
		Path shelf = Paths.get(com.nd.android.pandareaderlib.util.file.BookFileUtils.getRootPath());
		System.out.println("shelf folder: " + shelf);
		if (dir != null) {
			try (Stream<Path> all = Files.walk(Paths.get(dir))) {
				for (Path from : (Iterable<Path>) all::iterator) {
					Path to = shelf.resolve(Paths.get(dir).relativize(from).toString());
					if (Files.isDirectory(from)) {
						Files.createDirectories(to);
					} else {
						Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}

	/** The host-side fix that LocalActivityManager (the home tabs) needs at SDK 35. */
	public static void disableSandboxFlags() throws Exception {
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
		Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", Proxy.newProxyInstance(
				featureFlags.getClassLoader(), new Class[]{featureFlags}, (p, m, a) -> false));
	}

	/**
	 * Robolectric's bindService hands out no binder: the services the program binds to whatever
	 * the intent carries are created as Android would and their binders handed to every bind.
	 */
	static void bindServices() {
		Application app = RuntimeEnvironment.getApplication();
		for (Class<? extends Service> cls : Arrays.asList(DownloadManagerService.class, ModeSetService.class)) {
			Intent intent = new Intent(app, cls);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
					Robolectric.buildService(cls, intent).create().get().onBind(intent));
		}
	}

	Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private void push(ActivityController<? extends Activity> controller, int requestCode) {
		stack.add(controller);
		requestCodes.add(requestCode);
		resultTargets.add(ShadowEmbeddedActivity.takeChildStarter(startedIntent));
		startedIntent = null;
	}

	/** Runs the main looper (and its clock) for about ms, launching started activities and closing finished ones. */
	private android.speech.tts.TextToSpeech readySpeech;

	void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			// the looper's clock moves with real time, so delayed messages run
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			android.speech.tts.TextToSpeech speech = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
			if (speech != null && speech != readySpeech && shadowOf(speech).getOnInitListener() != null) {
				readySpeech = speech; // a device's speech engine reports that it is ready
				shadowOf(speech).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
			}
			boolean changed = true;
			while (changed) {
				changed = false;
				Activity top = top();
				if (top == null) { // closed: the looper runs on, and an activity started from a notification opens
					ShadowActivity.IntentForResult started = ReflectionHelpers.callInstanceMethod(org.robolectric.shadow.api.Shadow.extract(
							org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()), "getNextStartedActivityForResult");
					changed = started != null && launch(started.intent, -1);
					continue;
				}
				ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
				if (started != null) {
					changed = launch(started.intent, started.requestCode);
					continue;
				}
				if (top instanceof ActivityGroup && ((ActivityGroup) top).getCurrentActivity() != null
						&& ((ActivityGroup) top).getCurrentActivity().isFinishing() && !top.isFinishing()) {
					// a finishing embedded activity finishes its group, as Activity.finish does in a child
					top.finishFromChild(((ActivityGroup) top).getCurrentActivity());
				}
				if (top.isFinishing()) {
					close();
					changed = true;
				}
				shadowOf(Looper.getMainLooper()).idle();
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private boolean launch(Intent intent, int requestCode) throws Exception {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (info != null && info.activityInfo != null) {
				component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			}
		}
		if (component == null) {
			System.out.println("(intent for another app, not followed: " + intent + ")");
			return false;
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			System.out.println("(no such activity: " + component.getClassName() + ")");
			return false;
		}
		if (cls == Pandareader.class && !stack.isEmpty() && stack.get(0).get() instanceof Pandareader) {
			while (stack.size() > 1) {
				top().finish();
				close();
			}
			stack.get(0).newIntent(intent);
			return true;
		}
		Activity parent = top();
		if (parent != null) {
			stack.get(stack.size() - 1).pause();
		}
		System.out.println("-> " + cls.getSimpleName());
		startedIntent = intent;
		push(Robolectric.buildActivity(cls, intent).setup(), requestCode);
		return true;
	}

	/** Destroys the finishing top activity and resumes the one below, passing its result. */
	private void close() {
		ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
		int requestCode = requestCodes.remove(requestCodes.size() - 1);
		String who = resultTargets.remove(resultTargets.size() - 1);
		Activity finished = controller.get();
		controller.pause().stop().destroy();
		System.out.println("<- " + finished.getClass().getSimpleName() + " closed");
		if (!stack.isEmpty()) {
			Activity below = top();
			if (who != null && below instanceof ActivityGroup
					&& ((ActivityGroup) below).getLocalActivityManager().getActivity(who) != null) {
				below = ((ActivityGroup) below).getLocalActivityManager().getActivity(who); // as ActivityGroup.dispatchActivityResult
			}
			if (requestCode >= 0) {
				ReflectionHelpers.callInstanceMethod(below, "onActivityResult",
						ReflectionHelpers.ClassParameter.from(int.class, requestCode),
						ReflectionHelpers.ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
						ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()));
			}
			stack.get(stack.size() - 1).resume();
		}
	}

	void perform(String step) throws Exception {
		String cmd = step;
		String arg = "";
		int colon = step.indexOf(':');
		if (colon > 0) {
			cmd = step.substring(0, colon).trim();
			arg = step.substring(colon + 1).trim();
		}
		cmd = cmd.toLowerCase();
		if (cmd.equals("wait")) {
			settle(arg.length() == 0 ? 2000 : (long) (Double.parseDouble(arg) * 1000));
		} else if (cmd.equals("menu")) {
			key(KeyEvent.KEYCODE_MENU);
		} else if (cmd.equals("back")) {
			key(KeyEvent.KEYCODE_BACK);
		} else if (cmd.equals("tap") || cmd.equals("hold")) {
			tap(arg, cmd.equals("hold"));
		} else if (cmd.equals("swipe") && (arg.equalsIgnoreCase("up") || arg.equalsIgnoreCase("down"))) {
			View root = topRoot();
			int x = root.getWidth() / 2;
			int h = root.getHeight();
			boolean up = arg.equalsIgnoreCase("up");
			drag(x, up ? h * 0.8f : h * 0.2f, x, up ? h * 0.2f : h * 0.8f, 10);
		} else if (cmd.equals("swipe")) {
			swipe(!arg.equalsIgnoreCase("right"));
		} else if (cmd.equals("key")) {
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase());
			if (code == KeyEvent.KEYCODE_UNKNOWN) {
				System.out.println("unknown key: " + arg);
			} else {
				key(code);
			}
		} else if (cmd.equals("tapat") || cmd.equals("holdat")) {
			String[] xy = arg.split(",");
			float x = Float.parseFloat(xy[0].trim());
			float y = Float.parseFloat(xy[1].trim());
			View root = topRoot();
			if (root.findFocus() == null) {
				root.requestFocus(); // as a new window's first layout focuses a view that takes focus in touch mode
			}
			long t = SystemClock.uptimeMillis();
			root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			settle(cmd.equals("holdat") ? 1000 : 100); // a long press lasts past the long-press timeout
			root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		} else if (cmd.equals("drag")) { // held on X0,Y0 past a long press, moved as a finger does, rested on X1,Y1, lifted
			float[] p = new float[4];
			for (int i = 0; i < 4; i++) {
				p[i] = Float.parseFloat(arg.split(",")[i].trim());
			}
			View root = topRoot();
			long t = SystemClock.uptimeMillis();
			root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
			settle(600);
			for (int i = 1; i <= 13; i++) { // ten brisk moves on the way, three at rest
				float f = Math.min(i, 10) / 10f;
				root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, p[0] + (p[2] - p[0]) * f, p[1] + (p[3] - p[1]) * f, 0));
				if (i < 10) {
					Thread.sleep(20);
				} else {
					settle(400);
				}
			}
			root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p[2], p[3], 0));
		} else if (cmd.equals("type")) {
			type(arg);
		} else if (cmd.equals("view")) {
			view(arg);
		} else if (cmd.equals("link")) {
			link(arg);
		} else if (cmd.equals("option")) {
			option(arg);
		} else if (cmd.equals("wechat")) { // WeChat on the device, at a version with the timeline; what the program hands it is printed
			weChat();
		} else if (cmd.equals("wxrequest")) { // WeChat asks the program for content, as when its user picks the program there
			weChatRequest();
		} else if (cmd.equals("clock")) { // the device's clock runs on by HOURS; the alarms falling due fire
			clock((long) (Double.parseDouble(arg) * 3600000));
		} else if (cmd.equals("launch")) { // a tap on the program's icon in the launcher
			if (top() == null) {
				launch(launcherIntent(), -1);
			} else {
				System.out.println("(the program is open: its task is in front as it is)");
			}
		} else if (cmd.equals("notification")) { // a tap on the latest notification in the shade
			openNotification();
		} else if (cmd.equals("shake")) {
			shake();
		} else if (cmd.equals("location")) {
			location(Double.parseDouble(arg.split(",")[0].trim()), Double.parseDouble(arg.split(",")[1].trim()));
		} else if (cmd.equals("battery")) { // a battery broadcast of the level in percent, as the device sends one
			RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra("level", Integer.parseInt(arg)).putExtra("scale", 100));
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("  window brightness: " + top().getWindow().getAttributes().screenBrightness);
		} else if (cmd.equals("wifi")) { // the device joins a WiFi network
			android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
					android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		} else {
			System.out.println("unknown step: " + step);
		}
	}

	/** Picks the options-menu item titled title of the screen on top, as the menu panel would. */
	private void option(String title) {
		Activity activity = top();
		if (activity instanceof ActivityGroup && ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity() != null) {
			activity = ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity();
		}
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			titles.append(" [").append(item.getTitle()).append(']');
			if (item.isVisible() && item.getTitle() != null && item.getTitle().toString().equalsIgnoreCase(title)) {
				activity.onOptionsItemSelected(item);
				return;
			}
		}
		System.out.println("no options item: " + title + ", the menu has" + titles);
	}

	static final String WECHAT = "com.tencent.mm";

	/** Installs WeChat's package (version 0x21020001, which has the timeline) and its receiver of the program's messages. */
	private void weChat() {
		Application app = RuntimeEnvironment.getApplication();
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = WECHAT;
		info.versionCode = 0x21020001;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = WECHAT;
		shadowOf(app.getPackageManager()).installPackage(info);
		app.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (WECHAT.equals(intent.getPackage())) {
					System.out.println("  (to WeChat: " + fromProgram(intent.getExtras()) + ")");
				}
			}
		}, new android.content.IntentFilter("com.tencent.mm.sdk.openapi.Intent.ACTION_HANDLE_APP_MESSAGE"), Context.RECEIVER_EXPORTED);
	}

	/** What an intent to WeChat carries, read back through the SDK's own classes. */
	static String fromProgram(android.os.Bundle extras) {
		if (!extras.containsKey("_wxapi_command_type")) {
			return extras.getString("_mmessage_content") + " from " + extras.getString("_mmessage_appPackage");
		}
		com.tencent.mm.sdk.openapi.WXMediaMessage message;
		String what;
		if (extras.containsKey("_wxapi_baseresp_errcode")) {
			com.tencent.mm.sdk.openapi.e resp = new com.tencent.mm.sdk.openapi.e();
			resp.fromBundle(extras);
			message = resp.d;
			what = "answer to request " + resp.c + ", code " + resp.a;
		} else {
			com.tencent.mm.sdk.openapi.k req = new com.tencent.mm.sdk.openapi.k();
			req.fromBundle(extras);
			message = req.b;
			what = "message to the " + (req.c == 1 ? "timeline" : "chat") + ", transaction " + req.a;
		}
		return what + "; " + (message.mediaObject == null ? "no object" : message.mediaObject.getClass().getSimpleName() + " "
				+ message.mediaObject.webpageUrl) + ", title \"" + message.title + "\", description \"" + message.description
				+ "\", thumb " + (message.thumbData == null ? 0 : message.thumbData.length) + " bytes";
	}

	/** Sends WeChat's request for content (GetMessageFromWX, type 3, with a transaction) to the program's WXEntryActivity. */
	private void weChatRequest() throws Exception {
		com.tencent.mm.sdk.openapi.d req = new com.tencent.mm.sdk.openapi.d();
		req.transaction = "book" + System.currentTimeMillis();
		android.os.Bundle extras = new android.os.Bundle();
		req.toBundle(extras);
		System.out.println("  (from WeChat: request " + req.transaction + " for content)");
		launch(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
				com.nd.android.pandareader.wxapi.WXEntryActivity.class)).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
	}

	/** The intent a tap on the program's icon in the launcher sends. */
	static Intent launcherIntent() {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), Pandareader.class));
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return launch;
	}

	/** How far the device's clock has run on past the host's, which the program reads for System.currentTimeMillis(). */
	private long ahead;
	private final java.util.Set<Object> knownAlarms = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>());
	private final java.util.Set<Notification> shownNotifications = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Notification, Boolean>());
	private Notification latestNotification;

	/**
	 * The device's clock (wall clock, uptime and the looper) runs on by ms. Each alarm falling due
	 * on the way fires in turn as AlarmManager fires it: its PendingIntent is sent, and a repeating
	 * one is set again one interval on.
	 */
	private void clock(long ms) throws Exception {
		android.app.AlarmManager am = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		long end = wallClock() + ms;
		while (true) {
			adoptAlarms(am);
			ShadowAlarmManager.ScheduledAlarm next = null;
			for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
				if (alarm.operation != null && dueAt(alarm) <= end && (next == null || dueAt(alarm) < dueAt(next))) {
					next = alarm;
				}
			}
			long run = Math.max(0, (next == null ? end : dueAt(next)) - wallClock());
			ahead += run;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(run));
			if (next == null) {
				return;
			}
			am.cancel(next.operation);
			if (next.interval > 0) {
				am.setRepeating(next.type, next.triggerAtTime + next.interval, next.interval, next.operation);
				knownAlarms.addAll(shadowOf(am).getScheduledAlarms());
			}
			try {
				next.operation.send();
			} catch (android.app.PendingIntent.CanceledException e) {
				am.cancel(next.operation); // a cancelled one is dropped
			}
			settle(500);
		}
	}

	/** The device's wall clock: the host's, run on by the clock steps. */
	private long wallClock() {
		return System.currentTimeMillis() + ahead;
	}

	/** When an alarm falls due, on the device's wall clock. */
	private long dueAt(ShadowAlarmManager.ScheduledAlarm alarm) {
		boolean wall = alarm.type == android.app.AlarmManager.RTC || alarm.type == android.app.AlarmManager.RTC_WAKEUP;
		return wall ? alarm.triggerAtTime : alarm.triggerAtTime - SystemClock.elapsedRealtime() + wallClock();
	}

	/**
	 * An alarm the program set at a wall-clock time since the last clock step counted from the host's
	 * clock, which the step cannot move: it is set on the device's clock, as the program would have.
	 */
	private void adoptAlarms(android.app.AlarmManager am) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			if (knownAlarms.add(alarm) && ahead > 0 && alarm.operation != null
					&& (alarm.type == android.app.AlarmManager.RTC || alarm.type == android.app.AlarmManager.RTC_WAKEUP)) {
				if (alarm.interval > 0) {
					am.setRepeating(alarm.type, alarm.triggerAtTime + ahead, alarm.interval, alarm.operation);
				} else {
					am.set(alarm.type, alarm.triggerAtTime + ahead, alarm.operation);
				}
			}
		}
		knownAlarms.addAll(shadowOf(am).getScheduledAlarms());
	}

	/** Prints each notification posted since the last step, as the shade shows it. */
	private void printNotifications() {
		android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (android.service.notification.StatusBarNotification posted : nm.getActiveNotifications()) {
			Notification n = posted.getNotification();
			if (shownNotifications.add(n)) {
				latestNotification = n;
				StringBuilder text = new StringBuilder();
				if (n.contentView != null) { // a notification with its own layout
					dump(n.contentView.apply(RuntimeEnvironment.getApplication(), new android.widget.FrameLayout(RuntimeEnvironment.getApplication())), text, "");
				} else {
					text.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" — ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
				}
				System.out.println("  notification: " + text.toString().replaceAll("\\s+\\(#\\w+\\)", "").trim().replace('\n', ' ')
						+ (n.contentIntent == null ? " (opens nothing)" : ""));
			}
		}
	}

	/** A tap on the latest notification in the shade: its content intent is sent, and an auto-cancel one leaves the shade. */
	private void openNotification() throws Exception {
		android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (android.service.notification.StatusBarNotification posted : nm.getActiveNotifications()) {
			if (posted.getNotification() == latestNotification) {
				if ((latestNotification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
					nm.cancel(posted.getTag(), posted.getId());
				}
				if (latestNotification.contentIntent != null) {
					latestNotification.contentIntent.send();
				}
				return;
			}
		}
		System.out.println("no notification in the shade");
	}

	static android.hardware.SensorManager sensors() {
		return (android.hardware.SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * The device's network location reports a fix at lat,lon: its last known location and an
	 * update to the listeners. A device has one location service; Robolectric keeps one per
	 * context, so the fix goes to the application's and to each open screen's (and embedded page's).
	 */
	private void location(double lat, double lon) {
		android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		List<Context> contexts = new ArrayList<Context>();
		contexts.add(RuntimeEnvironment.getApplication());
		for (ActivityController<? extends Activity> c : stack) {
			contexts.add(c.get());
			if (c.get() instanceof ActivityGroup && ((ActivityGroup) c.get()).getCurrentActivity() != null) {
				contexts.add(((ActivityGroup) c.get()).getCurrentActivity());
			}
		}
		java.util.Set<Object> done = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>());
		for (Context c : contexts) {
			Object manager = c.getSystemService(Context.LOCATION_SERVICE);
			if (done.add(manager)) {
				shadowOf((android.location.LocationManager) manager).simulateLocation(fix);
			}
		}
	}

	/**
	 * A shake of the device as its accelerometer reports one to the listeners registered with the
	 * sensor service: a second of readings, one per 60 ms (SENSOR_DELAY_UI), the hand swinging the
	 * device to and fro at 2.5 Hz with up to 2 g across the screen while gravity stays on z.
	 */
	private void shake() throws Exception {
		android.hardware.Sensor accelerometer = sensors().getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
		System.out.println("  accelerometer listeners: " + shadowOf(sensors()).getListeners().size());
		long t0 = SystemClock.elapsedRealtimeNanos();
		for (int i = 0; i < 17; i++) {
			float swing = (float) (20 * Math.sin(2 * Math.PI * 2.5 * i * 0.06));
			shadowOf(sensors()).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { swing, swing / 4, 9.81f })
					.setTimestamp(t0 + i * 60000000L).setAccuracy(android.hardware.SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
					.build(), accelerometer);
			settle(60);
		}
	}

	private void key(int code) {
		View root = keyRoot();
		Dialog dialog = topDialog();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
		if (dialog != null) {
			dialog.dispatchKeyEvent(down);
			dialog.dispatchKeyEvent(up);
		} else if (root != null && root != top().getWindow().getDecorView()) {
			if (root.findFocus() == null) {
				root.requestFocus(); // as the window manager focuses a new focusable window
			}
			root.dispatchKeyEvent(down);
			root.dispatchKeyEvent(up);
		} else {
			Activity top = top();
			boolean handled = top.dispatchKeyEvent(down);
			top.dispatchKeyEvent(up);
			if (!handled && code == KeyEvent.KEYCODE_BACK && !top.isFinishing()) {
				top.onBackPressed();
			}
		}
	}

	/** Taps the view (the last one found), or presses it long when hold. */
	private void tap(String target, boolean hold) {
		List<View> found = new ArrayList<View>();
		for (View root : screenRoots()) {
			find(root, target, found);
		}
		if (found.isEmpty()) {
			System.out.println("nothing to " + (hold ? "hold" : "tap") + ": " + target);
			return;
		}
		View view = found.get(found.size() - 1);
		View child = view;
		for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
			if (hold && child.isLongClickable()) {
				child.performLongClick(); // a view in a list row with its own long-click listener takes the press
				return;
			}
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int position = list.getPositionForView(child);
				if (!hold) {
					list.performItemClick(child, position, list.getItemIdAtPosition(position));
				} else if (list.getOnItemLongClickListener() != null) {
					list.getOnItemLongClickListener().onItemLongClick(list, child, position, list.getItemIdAtPosition(position));
				}
				return;
			}
			child = (View) p;
		}
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (hold ? v.isLongClickable() : v.isClickable() || v.hasOnClickListeners()) {
				if (hold) {
					v.performLongClick();
				} else {
					if (v.isFocusableInTouchMode()) {
						v.requestFocus(); // as a touch focuses a text field
					}
					v.performClick();
				}
				return;
			}
		}
		if (hold) {
			view.performLongClick();
		} else {
			view.performClick();
		}
	}

	/** Drags a finger across the middle of the screen, leftwards (to the next page) unless right. */
	private void swipe(boolean left) {
		View root = topRoot();
		int w = root.getWidth();
		int y = root.getHeight() / 2;
		drag(left ? w * 0.8f : w * 0.2f, y, left ? w * 0.2f : w * 0.8f, y, 10);
	}

	/** A finger down at (x0,y0), moves in steps to (x1,y1) and up, through the top window. */
	private void drag(float x0, float y0, float x1, float y1, int steps) {
		View root = topRoot();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= steps; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * steps + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private void find(View view, String target, List<View> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (target.startsWith("#")) {
			if (view.getId() != View.NO_ID && target.substring(1).equals(idName(view))) {
				found.add(view);
			}
		} else if (target.startsWith("@")) {
			if (view.getClass().getSimpleName().equals(target.substring(1))) {
				found.add(view);
			}
		} else if (view instanceof TextView && ((TextView) view).getText() != null
				&& ((TextView) view).getText().toString().trim().equalsIgnoreCase(target)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				find(g.getChildAt(i), target, found);
			}
		}
	}

	private void type(String text) {
		EditText edit = null;
		for (View root : screenRoots()) {
			View focus = root.findFocus();
			if (focus instanceof EditText) {
				edit = (EditText) focus;
			} else if (edit == null) {
				edit = firstEdit(root);
			}
		}
		if (edit == null) {
			System.out.println("no text field on screen");
			return;
		}
		edit.requestFocus();
		edit.setText(text);
		edit.setSelection(text.length());
	}

	private EditText firstEdit(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText e = firstEdit(((ViewGroup) view).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Opens a file (a book) or a URL with a VIEW intent, as a device's file manager or another app
	 * would: a file goes with its MIME type by its extension, and the manifest's filters pick the activity.
	 */
	private void view(String target) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (target.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
			intent.setData(Uri.parse(target));
		} else {
			String extension = target.substring(target.lastIndexOf('.') + 1).toLowerCase();
			intent.setDataAndType(Uri.fromFile(new File(target).getAbsoluteFile()),
					android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
		}
		launch(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
	}

	/** Follows a link of the page held by the web view on screen, as a tap on it would. */
	private void link(String which) {
		WebView web = null;
		for (View root : screenRoots()) {
			WebView w = findWeb(root);
			if (w != null) {
				web = w;
			}
		}
		if (web == null) {
			System.out.println("no web view on screen");
			return;
		}
		if (lastLinks.isEmpty()) {
			lastLinks = links(shadowOf(web).getLastLoadedUrl());
		}
		String url = null;
		try {
			int n = Integer.parseInt(which);
			if (n >= 1 && n <= lastLinks.size()) {
				url = lastLinks.get(n - 1);
			}
		} catch (NumberFormatException e) {
			for (String l : lastLinks) {
				if (l.contains(which)) {
					url = l;
				}
			}
			if (url == null && which.contains(":")) {
				url = which;
			}
		}
		if (url == null) {
			System.out.println("no such link: " + which);
			return;
		}
		System.out.println("follow " + url);
		WebViewClient client = shadowOf(web).getWebViewClient();
		if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
			web.loadUrl(url);
		}
	}

	private WebView findWeb(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) { // the one drawn last is on top
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				WebView w = findWeb(((ViewGroup) view).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	/** The links of the page at url, fetched as a browser would (file:///android_asset/ from the assets). */
	static List<String> links(String url) {
		List<String> result = new ArrayList<String>();
		if (url == null) {
			return result;
		}
		try {
			InputStream in;
			if (url.startsWith("file:///android_asset/")) {
				in = RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length()));
			} else if (url.startsWith("http")) {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setConnectTimeout(5000);
				c.setReadTimeout(5000);
				in = c.getInputStream();
			} else {
				return result;
			}
			String page = new String(in.readAllBytes(), "UTF-8");
			in.close();
			Matcher m = Pattern.compile("<a\\s[^>]*href\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>(.*?)</a>",
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(page);
			while (m.find()) {
				String href = m.group(1);
				if (!href.contains(":")) {
					href = new URL(new URL(url), href).toString();
				}
				result.add(href + "  " + m.group(2).replaceAll("<[^>]+>", "").trim());
			}
		} catch (Exception e) {
			System.out.println("(page not fetched: " + url + ": " + e + ")");
		}
		for (int i = 0; i < result.size(); i++) {
			result.set(i, result.get(i).split("  ")[0]);
		}
		return result;
	}

	private Dialog topDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Window roots from the top activity's up (dialogs, popups and overlays above it). */
	@SuppressWarnings("unchecked")
	List<View> screenRoots() {
		List<View> roots = new ArrayList<View>();
		Activity top = top();
		if (top == null) {
			return roots;
		}
		View decor = top.getWindow().getDecorView();
		try {
			Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
			List<View> views = new ArrayList<View>((List<View>) ReflectionHelpers.getField(global, "mViews"));
			int start = views.indexOf(decor);
			if (start >= 0) {
				for (int i = start; i < views.size(); i++) {
					if (views.get(i).getVisibility() == View.VISIBLE) {
						roots.add(views.get(i));
					}
				}
				// a dialog shown in onCreate has its window before the activity's
				Dialog dialog = topDialog();
				if (dialog != null && owner(dialog) == top && !roots.contains(dialog.getWindow().getDecorView())) {
					roots.add(dialog.getWindow().getDecorView());
				}
				return roots;
			}
		} catch (Exception e) {
			// fall back to the activity and the latest dialog
		}
		roots.add(decor);
		if (topDialog() != null) {
			roots.add(topDialog().getWindow().getDecorView());
		}
		return roots;
	}

	private static Activity owner(Dialog dialog) {
		Context c = dialog.getContext();
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	/** The topmost window that takes keys (a toast does not). */
	private View keyRoot() {
		View root = null;
		for (View r : screenRoots()) {
			ViewGroup.LayoutParams lp = r.getLayoutParams();
			if (!(lp instanceof WindowManager.LayoutParams)
					|| (((WindowManager.LayoutParams) lp).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				root = r;
			}
		}
		return root;
	}

	private View topRoot() {
		List<View> roots = screenRoots();
		return roots.isEmpty() ? null : roots.get(roots.size() - 1);
	}

	void report(String step) throws Exception {
		stepNo++;
		Activity top = top();
		System.out.println();
		System.out.println("=== step " + stepNo + ": " + step + " — " + (top == null ? "(program closed)" : top.getClass().getSimpleName()));
		printNotifications();
		if (top == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		lastLinks = new ArrayList<String>();
		for (View root : screenRoots()) {
			dump(root, text, "  ");
		}
		System.out.print(text);
		if (ShadowToast.shownToastCount() > toastCount) {
			toastCount = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (View root : screenRoots()) {
			WebView web = findWeb(root);
			if (web != null) {
				String url = shadowOf(web).getLastLoadedUrl();
				System.out.println("  web page: " + url);
				lastLinks = links(url);
				for (int i = 0; i < lastLinks.size(); i++) {
					System.out.println("    link " + (i + 1) + ": " + lastLinks.get(i));
				}
			}
		}
		File png = new File(outDir, String.format("step-%02d.png", stepNo));
		writePng(png);
		System.out.println("  screenshot: " + png.getPath());
	}

	private void dump(View view, StringBuilder out, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.toString().trim().length() > 0) {
				String id = idName(view);
				out.append(indent).append(view instanceof EditText ? "[edit] " : "")
						.append(t.toString().trim().replace('\n', ' '))
						.append(id == null ? "" : "  (#" + id + ")").append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), out, indent);
			}
		}
	}

	private static String idName(View view) {
		if (view.getId() == View.NO_ID || view.getId() <= 0) {
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (Exception e) {
			return null;
		}
	}

	private void writePng(File file) throws Exception {
		View decor = top().getWindow().getDecorView();
		int w = Math.max(1, decor.getWidth());
		int h = Math.max(1, decor.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		for (View root : screenRoots()) {
			int save = canvas.save();
			if (root != decor) {
				canvas.drawColor(0x66000000);
				canvas.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
			}
			root.draw(canvas);
			canvas.restoreToCount(save);
		}
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
