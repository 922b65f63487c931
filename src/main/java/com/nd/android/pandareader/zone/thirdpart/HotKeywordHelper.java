/*
 * Supplies search keywords from two sources held in static fields: popular words parsed from an
 * XML file cached at temp/pop_words.xml, and per-key suggestion lists fetched from the server and
 * kept in memory until clearCache. The "keyword_setting" preferences hold last_time, interval and
 * version, which decide when the pop-word file is downloaded again. getPopWords downloads the file
 * if it is stale, parses it under the class lock and keeps the words. updateKeywordConfig changes
 * the interval, resets last_time and drops the parsed words so the next read reloads them. Both
 * lookups expect XML whose resultState/code is "0".
 */
package com.nd.android.pandareader.zone.thirdpart;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 热词助手
 */
public class HotKeywordHelper {

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	private static final long DEFAULT_INTERVAL = 24 * 60 * 60 * 1000;// 默认更新时间间隔24小时
	/**
	 * 热词
	 */
	private static String[] popWords;
	/**
	 * 联想关键字
	 */
	private static Map suggestionCache;


	/**
	 * After this, getPopWords re-reads the file and every suggestion key is fetched again.
	 */
	public static void clearCache() {
		if (popWords != null) {
			popWords = null;
		}
		if (suggestionCache != null) {
			suggestionCache.clear();
			suggestionCache = null;
		}
	}

	/**
	 * 更新配置信息
	 * 
	 * @param updateInterval
	 *            更新时间间隔（小时）
	 * @param version
	 *            版本号
	 */
	public static void updateKeywordConfig(String updateInterval, float version) {
		SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences("keyword_setting",
				Context.MODE_PRIVATE);
		// 仅当新版本大于老版本是更新
		if (version > sp.getFloat("version", 1.0f)) {
			// 计算更新时间间隔，换算成毫秒
			long time = DEFAULT_INTERVAL;
			try {
				// Hours are converted to milliseconds: "12" gives 43,200,000, and a non-numeric
				// value keeps the 24-hour default.
				time = Long.parseLong(updateInterval) * 3600 * 1000;
			} catch (Exception e) {
				Logger.error(e);
			}

			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("interval", time);
			editor.putFloat("version", version);
			// With last_time removed, isExpired sees 0 and reports expired, so downloadPopWords
			// below fetches the file afresh.
			editor.remove("last_time");
			editor.commit();

			downloadPopWords();
			popWords = null;
		}
	}

	/**
	 * 添加String[]中的元素至列表中，null安全
	 *
	 * @param list
	 * @param ss
	 */
	public static void addAllSafely(List list, String[] ss) {
		if (list != null && ss != null && ss.length > 0) {
			list.addAll(Arrays.asList(ss));
		}
	}

	/**
	 * 联想当前值
	 *
	 * @param key
	 * @return 如果没有数据返回空数组
	 */
	public static String[] fetchSuggestions(String key) {
		// An empty result is returned for an empty key or any failed lookup. Failures are not
		// cached, so the same key is asked again next time.
		String[] ss = new String[0];
		Document doc = null;

		if (TextUtils.isEmpty(key)) {
			return ss;
		}

		if (suggestionCache != null && suggestionCache.containsKey(key)) {
			ss = (String[]) suggestionCache.get(key);
		} else {
			DownloadManager dm = DownloadManager.getInstance(DownloadType.get);
			doc = dm.getDocument(CommonUtils.buildUrl(AppConfig.keywordSuggestUrl)
					+ "&key=" + URLEncoder.encode(key));

			if (doc != null) {
				Element element = doc.getDocumentElement();

				if (element != null) {
					// 结果
					String resultCode = XmlUtils.getText(element,
							"resultState/code");

					if ("0".equals(resultCode)) {
						// 各个节点
						Element datas = XmlUtils.getElement(element, "data");

						if (datas != null) {
							List items = XmlUtils.getElements(
									datas, "item");

							if (items != null && items.size() > 0) {
								Element item = null;
								String name = null;
								int size = items.size();

								ss = new String[size];
								for (int i = 0; i < size; i++) {
									item = (Element) items.get(i);
									name = XmlUtils.getText(item, "name");
									// Missing names become empty strings so the array holds no
									// nulls.
									if (TextUtils.isEmpty(name)) {
										name = "";
									}

									ss[i] = name;
								}

								if (suggestionCache == null) {
									suggestionCache = new HashMap();
								}

								// 放入缓存
								suggestionCache.put(key, ss);
							}
						}
					}
				}
			}

		}

		return ss;
	}

	/**
	 * 获取热点词
	 *
	 * @return 如果没有数据则返回null
	 */
	public static String[] getPopWords() {
		if (needsRefresh()) {// 热词未加载或已过期时，下载xml更新
			synchronized (HotKeywordHelper.class) {
				// The second check under the lock stops threads that waited from parsing again
				// after another thread has just refreshed the words.
				if (needsRefresh()) {// 做double check以优化性能
					Document doc = loadPopWordsDocument();
					if (doc != null) {
						Element element = doc.getDocumentElement();
						if (element != null) {
							String resultCode = XmlUtils.getText(element, "resultState/code");
							if ("0".equals(resultCode)) {
								Element keywordsEle = XmlUtils.getElement(element, "data");
								if (keywordsEle != null) {
									List keywords = XmlUtils.getElements(keywordsEle, "keyword");
									if (keywords != null && keywords.size() > 0) {
										String[] words = new String[keywords.size()];
										Element keywordEle = null;
										String word = null;
										for (int i = 0; i < words.length; i++) {
											keywordEle = (Element) keywords.get(i);
											word = XmlUtils.getText(keywordEle);
											// An empty keyword leaves null at its index, so
											// callers may see null entries.
											if (!TextUtils.isEmpty(word)) {
												words[i] = word;
											}
										}
										// On any failure popWords keeps its previous value, which
										// is null before the first successful load.
										popWords = words;
									}
								}
							}
						}
					}
				}
			}
		}

		return popWords;
	}

	/**
	 * 热词是否已经过期
	 *
	 * @return true 过期/第一次设置
	 */
	public static boolean isExpired() {
		SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences("keyword_setting",
				Context.MODE_PRIVATE);
		long currentTime = System.currentTimeMillis();
		long lastTime = sp.getLong("last_time", 0);
		long interval = sp.getLong("interval", DEFAULT_INTERVAL);
		// The words count as expired once at least interval ms have passed since last_time. A
		// missing last_time counts as 0, so a fresh install reports expired.
		return currentTime - lastTime < interval ? false : true;
	}

	private static boolean needsRefresh() {
		return (popWords == null || isExpired());
	}

	/**
	 * 将热词文件下载保存，并从xml文件中读取出热词
	 * @return 热词文档，读取失败返回null
	 */
	private static Document loadPopWordsDocument() {
		File popWordsFile = null;
		Document doc = null;
		try {
			// Downloading first does nothing when the file is present, non-empty and fresh; the
			// parse then reads whatever file is on disk.
			downloadPopWords();
			popWordsFile = new File(BookFileUtils.resolvePath("temp/pop_words.xml"));
			if (popWordsFile.exists() && popWordsFile.length() > 0) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				doc = builder.parse(popWordsFile);
			}
		} catch (Exception e) {
			Logger.error(e);
			// An unreadable file is deleted so the next download sees it as missing and fetches it
			// again.
			if (popWordsFile != null && popWordsFile.exists()) {
				popWordsFile.delete();
			}
		}
		return doc;
	}

	/**
	 * 下载热词
	 */
	private static void downloadPopWords() {
		File popWordsFile = new File(BookFileUtils.resolvePath("temp/pop_words.xml"));
		if (DownloadManager.isNetworkAvailable()
				&& (!popWordsFile.exists() || (popWordsFile.exists() && popWordsFile.length() <= 0) || isExpired())) {
			ResultMessage resultMessage = DownloadManager.getInstance(DownloadType.get).download(
					AppConfig.popWordsUrl,
					BookFileUtils.resolvePath("temp/pop_words.xml"),
					true, -1);

			// last_time moves only on result code 0, so a failed download stays expired and is
			// retried.
			if (resultMessage != null && resultMessage.getCode() == 0) {
				SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences("keyword_setting",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong("last_time", System.currentTimeMillis());
				editor.commit();
			}
		}
	}
}
