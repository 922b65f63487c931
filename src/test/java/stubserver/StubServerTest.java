package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.bookshelf.synchro.SyncStarter;
import com.nd.android.pandareader.common.UrlBuilder;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.zone.personal.MetaDetailRetractor;
import com.nd.android.pandareader.zone.personal.OnRetractListener;
import com.nd.android.pandareader.zone.personal.PersonalRetractor;
import com.nd.android.pandareader.zone.sessionmanage.LoginParam;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.task.LoginTask;
import com.nd.android.pandareaderlib.util.Encryptor;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdCommentData;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdPersonalData;
import com.nd.netprotocol.NdResultData;
import com.nd.netprotocol.NdRewardData;
import com.nd.sdk.EventDispatcher;
import com.nd.sdk.SdkEntry;
import com.nd.sdk.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.w3c.dom.Element;

/**
 * The stub server's rules that the app's jobs rest on, through the app's own client classes. The
 * addresses the client builds go through ServerUrls.server, so they reach the server even when
 * the app's address constants were made before the server started.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class StubServerTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StubServer.start();
		System.setProperty(ServerUrls.SERVER_PROPERTY, base);
	}

	@After
	public void billingUnpaid() {
		StubServer.setBillingPaid(false);
	}

	private static String fetch(String url) {
		return DownloadManager.getInstance(DownloadType.get).fetch(ServerUrls.server(url), -1);
	}

	private static Element xml(String url) {
		return DownloadManager.getInstance(DownloadType.get).getDocument(ServerUrls.server(url)).getDocumentElement();
	}

	private static String signIn(String user, String password) {
		LoginParam param = new LoginParam();
		param.setUserName(user);
		param.setPassword(Encryptor.getInstance().encrypt("n7=7=7d", password));
		return LoginTask.parseSessionId(fetch(LoginTask.buildUrl(param)));
	}

	@Test
	public void signInRefusesAWrongPasswordAndAcceptsTheRightOne() {
		assertNull(signIn("reader", "wrong"));
		assertNotNull(signIn("reader", "reader123"));
		// a new name is registered by its first sign-in, and keeps its password
		String name = "newcomer" + System.nanoTime() % 100000;
		assertNotNull(signIn(name, "secret"));
		assertNull(signIn(name, "other"));
		assertNotNull(signIn(name, "secret"));
	}

	@Test
	public void postedCommentIsListedAndATipWaitsForBilling() throws Exception {
		String session = signIn("reader", "reader123");
		String post = AppConfig.URL_COMMENT + "&sessionid=" + session + "&resType=5&resId=1001&scoreValue=4&content="
				+ URLEncoder.encode("A quiet, lovely book", "UTF-8");
		assertEquals("0", XmlUtils.getText(xml(post), "resultState/code"));
		String list = ServerUrls.baseUrl + "Service/BookComments.ashx?mt=4&resid=1001&restype=5&pi=1&ps=20";
		NdCommentData comments = new NdCommentData(NdDataHelper.readBytes(
				DownloadManager.getInstance(DownloadType.get).getInputStream(ServerUrls.server(list))));
		assertEquals(10000, comments.resultState);
		assertEquals("A quiet, lovely book", comments.getCommentData().get(0).content);
		assertEquals("Reader", comments.getCommentData().get(0).nickName);

		String rewards = ServerUrls.server(list.replace("BookComments", "BookRewards"));
		int before = new NdRewardData(NdDataHelper.readBytes(DownloadManager.getInstance(DownloadType.get).getInputStream(rewards))).recordNum;
		String tip = AppConfig.URL_REWARD + "&sessionid=" + session + "&resType=5&resId=1001&content=thanks&resCoin=50";
		assertEquals("10", XmlUtils.getText(xml(tip), "resultState/code"));
		assertEquals(before, new NdRewardData(NdDataHelper.readBytes(
				DownloadManager.getInstance(DownloadType.get).getInputStream(rewards))).recordNum);
		StubServer.setBillingPaid(true);
		assertEquals("0", XmlUtils.getText(xml(tip), "resultState/code"));
		assertEquals(before + 1, new NdRewardData(NdDataHelper.readBytes(
				DownloadManager.getInstance(DownloadType.get).getInputStream(rewards))).recordNum);
	}

	@Test
	public void catalogueIsPagedAndOnlyFreeChaptersDownloadUnpaid() throws Exception {
		String session = signIn("reader", "reader123");
		Element page = xml(UrlBuilder.buildChapterListUrl("1001", "The Lighthouse Keeper", "1", 2, 3) + "&sessionid=" + session);
		assertEquals("2", XmlUtils.getText(page, "data/pageinfo/pagenum"));
		assertEquals("4", XmlUtils.getText(page, "data/pageinfo/recordnum"));
		assertEquals(1, XmlUtils.getElements(page, "data/item").size());
		assertEquals("4.zip", XmlUtils.getText(page, "data/item/url"));

		Element data = XmlUtils.getElement(page, "data");
		String normal = URLDecoder.decode(data.getAttribute("normalBaseUrl"), "UTF-8");
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		assertEquals(0, DownloadManager.getInstance(DownloadType.get).download(normal + "1.zip",
				new File(dir, "1.zip").getPath()).getCode());
		assertNotEquals(0, DownloadManager.getInstance(DownloadType.get).download(normal + "4.zip",
				new File(dir, "4.zip").getPath()).getCode());
		// a paid chapter is bought through vipBaseUrl, and billing answers unpaid
		String vip = URLDecoder.decode(data.getAttribute("vipBaseUrl"), "UTF-8");
		assertEquals("10", XmlUtils.getText(xml(UrlBuilder.join(vip, "4.zip")), "resultState/code"));
	}

	@Test
	public void userCentreSessionFollowsTheReaderSession() throws Exception {
		Config.userCenterUrl = ServerUrls.server("http://service.example/usercenter/UP.aspx");
		Object[] known = requestSession(signIn("reader", "reader123"));
		assertEquals(0, known[0]);
		assertTrue(String.valueOf(known[1]).length() > 0);
		assertEquals(-1, requestSession("no-such-session")[0]);
	}

	@Test
	public void shelfSyncHandsOneDevicesBooksAndRemovalsToAnother() throws Exception {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		ApplicationInit.sessionId = signIn("shelf" + System.nanoTime() % 100000, "secret");
		ApplicationInit.mobileKey = "phone";
		SessionManager.setUser(null, null);
		SessionManager.clearSession();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(BookFileUtils.storageRoot).mkdirs();
		String root = BookFileUtils.getRootPath();
		new File(root).mkdirs();
		File kept = new File(root, "kept.txt");
		File gone = new File(root, "gone.txt");
		for (File f : new File[] { kept, gone }) {
			FileOutputStream out = new FileOutputStream(f);
			out.write(1);
			out.close();
		}
		String keptPath = kept.getAbsolutePath().substring(root.length());
		String gonePath = gone.getAbsolutePath().substring(root.length());
		String tablet = ServerUrls.server("http://reader.example/Service/ShelfSync.ashx?mt=4") + "&mobilekey=tablet&sessionid="
				+ ApplicationInit.sessionId;
		try {
			SyncStarter.getSyncTask().run();
			assertEquals(SyncStarter.STATE_IDLE, SyncStarter.getSyncState());
			// the tablet lacks a book of the phone's: it keeps a record of it
			assertEquals("0", action(post(tablet, keptPath + "\t\tNONE\t1\n"), gonePath));
			// the phone removes it: the tablet forgets the copy it had before
			gone.delete();
			SyncStarter.getSyncTask().run();
			assertEquals("1", action(post(tablet, keptPath + "\t\tNONE\t1\n" + gonePath + "\t\tNONE\t1\n"), gonePath));
		} finally {
			ApplicationInit.sessionId = null;
			ApplicationInit.mobileKey = null;
		}
	}

	/** The action a shelf sync reply gives the book at path, or null. */
	private static String action(Element reply, String path) {
		List items = XmlUtils.getElements(reply, "data/item");
		for (int i = 0; items != null && i < items.size(); i++) {
			if (path.equals(XmlUtils.getText((Element) items.get(i), "path"))) {
				return XmlUtils.getText((Element) items.get(i), "action");
			}
		}
		return null;
	}

	private static Element post(String url, String body) throws Exception {
		DownloadManager manager = DownloadManager.getInstance(DownloadType.post);
		manager.setPostData(body.getBytes("UTF-8"));
		return manager.getDocument(url).getDocumentElement();
	}

	@Test
	public void userCentrePagesShowWhatItsOperationsChanged() throws Exception {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		ApplicationInit.sessionId = signIn("centre" + System.nanoTime() % 100000, "secret");
		SessionManager.setUser(null, null);
		SessionManager.clearSession();
		String nick = "N" + System.nanoTime() % 100000;
		try {
			NdResultData renamed = (NdResultData) retract(l -> MetaDetailRetractor.reNickName(nick, l));
			assertEquals(10000, renamed.resultState);
			assertTrue(renamed.result);
			PersonalRetractor personal = PersonalRetractor.createPersonalRetractor();
			NdPersonalData summary = (NdPersonalData) retract(l -> {
				personal.setOnRetractListener(l);
				return personal.pullPersonalInfo();
			});
			assertEquals(nick, summary.nickName);
		} finally {
			ApplicationInit.sessionId = null;
		}
	}

	/** What a user-centre request answers its listener, or null on an error. */
	private static BaseNdData retract(Function<OnRetractListener, Object> request) throws InterruptedException {
		final Object[] result = new Object[1];
		request.apply(new OnRetractListener() {
			@Override
			public void onPulled(int requestId, BaseNdData data, PullFlag flag) {
				result[0] = data;
			}

			@Override
			public void onError(int requestId, int errorCode, PullFlag flag) {
				result[0] = errorCode;
			}
		});
		for (int i = 0; i < 100 && result[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0] instanceof BaseNdData ? (BaseNdData) result[0] : null;
	}

	private static Object[] requestSession(String readerSession) throws InterruptedException {
		final Object[] result = new Object[2];
		EventDispatcher dispatcher = new EventDispatcher();
		dispatcher.setListener((code, param) -> {
			result[0] = code;
			result[1] = param;
		});
		SdkEntry.requestSession(RuntimeEnvironment.getApplication(), readerSession, dispatcher);
		for (int i = 0; i < 100 && result[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result;
	}
}
