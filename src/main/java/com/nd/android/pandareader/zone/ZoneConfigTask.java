/*
 * Runs on a worker thread started by ZoneUpdater. It fetches the zone configuration XML and, when
 * its resultState/code is 0, acts on each data item by id. Item 3 starts an UpdateCheckThread with
 * the whole document if a check is allowed. Item 4 refreshes the hot keyword config with the data
 * element's hour attribute and the item's ver, but only when the keywords have expired. A run that
 * finds ZoneUpdater.lock held does nothing.
 */
package com.nd.android.pandareader.zone;

import android.os.Looper;
import android.text.TextUtils;

import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.zone.thirdpart.HotKeywordHelper;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.XmlUtils;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class ZoneConfigTask implements Runnable {
	private final ZoneUpdater owner;
	ZoneConfigTask(ZoneUpdater owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// lets code running on this worker thread create Handlers
		try {
			// Looper.prepare throws if the thread already has a Looper; that is logged and the
			// task goes on.
			Looper.prepare();
		} catch (Exception ex) {
			Logger.error(ex);
		}

		if (!ZoneUpdater.lock.isLocked()) {
			ZoneUpdater.lock.lock();
			try {
				Document doc = DownloadManager.getInstance(
						DownloadType.get)
						.getDocument(CommonUtils.buildUrl(AppConfig.ZONE_CONFIG_URL));
				if (doc != null) {
					Element xeResultState = doc.getDocumentElement();
					if (xeResultState != null) {
						if ("0".equals(XmlUtils.getText(xeResultState,
								"resultState/code"))) {
							Element xeData = XmlUtils
									.getElement(xeResultState, "data");
							if (xeData != null) {
								List<Element> items = XmlUtils.getElements(xeData,
										"item");
								if (items != null && items.size() > 0) {
									for (Element item : items) {
										if (item != null) {

											final String id = XmlUtils.getText(item, "id");

											if ("3".equals(id)) {
												if (UpdateCheckThread
														.isUpdateCheckAllowed()) {
													try {
														new UpdateCheckThread(doc)
																.start();
													} catch (Exception ex) {
														Logger.error(ex);
													}
												}
											} else if ("4".equals(id)) {
												if (HotKeywordHelper
														.isExpired()) {
													String hour = null;
													// An empty hour attribute is passed on as null.
													if (!TextUtils.isEmpty(xeData.getAttribute("hour")))
														hour = xeData.getAttribute("hour");

													// ver stays 1 when the item's ver text is missing or
													// not a number; for example, text 2.5 gives 2.5 and
													// text abc leaves 1.
													float ver = 1;
													try {
														ver = Float
																.parseFloat(XmlUtils
																		.getText(item,
																				"ver"));
													} catch (Exception ex) {
														Logger.error(ex);
													}

													HotKeywordHelper
															.updateKeywordConfig(
																	hour, ver);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				Logger.error(ex);
			} finally {
				// Released in finally, so an exception while fetching or parsing cannot leave the
				// lock held and block later runs.
				ZoneUpdater.lock.unlock();
			}
		}
	}
}
