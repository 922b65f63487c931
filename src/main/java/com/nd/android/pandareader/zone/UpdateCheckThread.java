/*
 * Checks for a pushed update notice and, when one applies, opens ZineDialogActivity from the
 * application context. run fetches the push-info XML, or uses the one given, and stores the
 * refresh hour and time in the PushInfo preferences. It then compares the stored ver with the ver
 * of the item whose id is 3. Only when these differ does it fetch the update list, parse its first
 * item into the static updateItems and store the new ver. A type-2 item is shown only if its
 * version is above the installed versionName. autoLoginEnabled is cleared at the start, so a later
 * run returns at once unless something sets it again.
 */
package com.nd.android.pandareader.zone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.common.ZineDialogActivity;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareaderlib.util.Logger;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class UpdateCheckThread extends Thread {
	/**
	 * Static and shared by every instance; each run clears it, and after a run it holds at most
	 * one item, the first one of the update list.
	 */
	public static ArrayList updateItems = new ArrayList();
	/**
	 * Starts as the push-info document and is replaced by the update-list document when a new ver
	 * is found.
	 */
	private Document xmlDoc;
	
	public UpdateCheckThread() {
		
	}

	/**
	 * With a document given, run skips the first download and parses this one.
	 */
	public UpdateCheckThread(Document doc) {
		xmlDoc = doc;
	}
	
    public static boolean isUpdateCheckAllowed() {
        // True only when sync is off, auto login is on and AppUtils.isAvailable accepts the
        // application context.
        return !ApplicationInit.syncEnabled && ApplicationInit.autoLoginEnabled && AppUtils.isAvailable(ApplicationInit.appContext);
    }	
	
	public void run() {
		super.run();
		
        Logger.trace();
        
        if (!ApplicationInit.autoLoginEnabled) {
        	return;
        }
        // Clearing the flag here makes the check above end any later run early, so the work below
        // happens once while the flag stays false.
        ApplicationInit.autoLoginEnabled = false;
        // Cleared first, so items from an earlier run are never shown again.
        updateItems.clear();
        String ver = null;
        String newVer = null;
        DownloadManager dmRes = null;
        NodeList items = null;
        SharedPreferences pushInfo = ApplicationInit.appContext.getSharedPreferences("PushInfo", Context.MODE_PRIVATE);
        try {
            if (xmlDoc == null) {            	
            	xmlDoc = DownloadManager.getInstance(DownloadType.get).getDocument(CommonUtils.buildUrl(AppConfig.PUSH_INFO_URL));
            }
            if (xmlDoc != null) {
                // A document without a code element throws here; the outer catch logs it,
                // updateItems stays empty and no dialog opens.
                Element codeNode = (Element)xmlDoc.getElementsByTagName("code").item(0);
                NodeList childs = codeNode.getChildNodes();
                if (childs != null && childs.getLength() > 0) {
                	String codeItem = childs.item(0).getNodeValue().trim();
                    // Only a code text of exactly "0" lets parsing continue; any other value ends
                    // the run with no dialog.
                    if ("0".equals(codeItem)) {
                    	String updateHour = null;
                        try {
                            Node dataNode = xmlDoc.getElementsByTagName("data").item(0);
                            // Node type 1 is Node.ELEMENT_NODE, so only an element is read for its
                            // hour attribute.
                            if (dataNode.getNodeType() == 1) {
                                Element dataElem = (Element) dataNode;
                                if (dataElem.getAttribute("hour") != null && !dataElem.getAttribute("hour").trim().equals("")) {
                                    updateHour = dataElem.getAttribute("hour").trim();
                                    // A non-numeric hour throws here, and the catch below leaves
                                    // both preferences unchanged; each value is committed in its
                                    // own edit.
                                    int nUpdateHour = Integer.parseInt(updateHour);
                                    pushInfo.edit().putInt("UpdateHour", nUpdateHour).commit();
                                    pushInfo.edit().putLong("lastUpdateTime", System.currentTimeMillis()).commit();
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }

                        NodeList messageList = null;
                        Element message = null;
                        // The default is an empty string, so on a first run any ver found below
                        // differs and the update list is fetched.
                        ver = pushInfo.getString("ver", "");
                        Logger.debug("ver=" + ver);
                        newVer = ver;
                        messageList = xmlDoc.getElementsByTagName("item");
                        if (messageList != null && messageList.getLength() > 0) {
                            for (int i = 0; i < messageList.getLength(); i++) {
                                Node na = messageList.item(i);
                                if (na.getNodeType() == 1) {
                                    message = (Element) na;
                                    // Only the item whose id is "3" carries the version compared;
                                    // the first match ends the scan. With no match, newVer stays
                                    // equal to ver.
                                    if ("3".equals(((Element) message.getElementsByTagName("id").item(0)).getChildNodes().item(0).getNodeValue().trim())) {
                                        newVer = ((Element) message.getElementsByTagName("ver").item(0)).getChildNodes().item(0).getNodeValue().trim();
                                        Logger.debug("newVer=" + newVer);
                                        break;
                                    }
                                }
                            }
                        }
                        // Equal versions end the run here with updateItems empty, so no dialog
                        // opens.
                        if (!ver.equals(newVer)) {
                            xmlDoc = null;
                            dmRes = DownloadManager.getInstance(DownloadType.get);
                            xmlDoc = dmRes.getDocument(CommonUtils.buildUrl(AppConfig.UPDATE_LIST_URL));
                            if (xmlDoc != null) {
                                codeNode = (Element) xmlDoc.getElementsByTagName("code").item(0);
                                NodeList cl = codeNode.getChildNodes();
                                if (cl != null && cl.getLength() > 0) {
                                    String c = cl.item(0).getNodeValue().trim();
                                    if ("0".equals(c)) {
                                        items = xmlDoc.getElementsByTagName("item");
                                        if (items != null && items.getLength() > 0) {
                                            // Only the first item is read.
                                            for (int j = 0; j < 1; j++) {
                                                Node itemNode = items.item(j);
                                                if (itemNode.getNodeType() != 1) {
                                                	continue;
                                                }
                                                Element item = (Element) itemNode;
                                                int id = 0;
                                                // Each field is parsed on its own. A missing or
                                                // malformed one is logged and keeps its default, so
                                                // id and type become 0, itemVer Float.MIN_VALUE,
                                                // title, content and url empty, and showInList
                                                // false.
                                                try {
                                                    id = Integer.parseInt(((Element) item.getElementsByTagName("id").item(0)).getChildNodes().item(0).getNodeValue().trim());
                                                } catch (Exception e) {
                                                    Logger.error(e);
                                                }
                                                int type = 0;
                                                try {
                                                    type = Integer.parseInt(((Element) item.getElementsByTagName("type").item(0)).getChildNodes().item(0).getNodeValue().trim());
                                                } catch (Exception e) {
                                                    Logger.error(e);
                                                }
                                                // Float.MIN_VALUE is the smallest positive float,
                                                // not the most negative, so a missing ver compares
                                                // as just above zero.
                                                float itemVer = Float.MIN_VALUE;
                                                try {
                                                    itemVer = Float.parseFloat(((Element) item.getElementsByTagName("ver").item(0)).getChildNodes().item(0).getNodeValue().trim());
                                                } catch (Exception e) {
                                                    Logger.error(e);
                                                }

                                                boolean showInList = false;
                                                try {
                                                    // Only a pushMessage of 1 sets showInList; any other
                                                    // number leaves it false.
                                                    switch (Integer.parseInt(((Element) item.getElementsByTagName("pushMessage").item(0)).getChildNodes().item(0).getNodeValue().trim())) {
                                                        case 1:
                                                            showInList = true;
                                                            break;
                                                    }
                                                } catch (Exception e) {
                                                    Logger.error(e);
                                                }

                                                String title = "";
                                                try {
                                                    title = ((Element) item.getElementsByTagName("title").item(0)).getChildNodes().item(0).getNodeValue().trim();
                                                } catch (Exception e) {
                                                    Logger.error(e);
                                                }

                                                String content = "";
                                                try {
                                                    content = ((Element) item.getElementsByTagName("des").item(0)).getChildNodes().item(0).getNodeValue().trim();
                                                } catch (Exception e) {
                                                    Logger.error(e);
                                                }

                                                String url = "";
                                                try {
                                                    NodeList urlNodes = ((Element) item.getElementsByTagName("url").item(0)).getChildNodes();
                                                    // An empty url element has no text child, so url
                                                    // stays an empty string.
                                                    if (urlNodes.item(0) != null && urlNodes.item(0).getNodeValue() != null) {
                                                        url = urlNodes.item(0).getNodeValue().trim();
                                                    }
                                                } catch (Exception e) {
                                                    Logger.error(e);
                                                }

                                                updateItems.add(new UpdateItem(id, type, itemVer, showInList, title, content, url));
                                            }
                                        }
                                        try {
                                        	// The new ver is stored only after the list returned
                                        	// code "0". If the list fetch or its code fails, the
                                        	// old ver stays, so the next run fetches again.
                                        	pushInfo.edit().putString("ver", newVer).commit();
                                        } catch (Exception e) {
                                        	Logger.error(e);
                        				}
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        if (updateItems != null && updateItems.size() > 0) {
        	
            Logger.trace();
            boolean updatable = true;
            // Only type 2 is checked against the installed version; any other type is shown
            // without that check.
            if (( (UpdateItem) updateItems.get(0)).getType() == 2) {
                float curVer = Float.MIN_VALUE;
                try {
                    PackageInfo pkgInfo = ApplicationInit.appContext.getPackageManager().getPackageInfo(ApplicationInit.appContext.getPackageName(), 0);
                    String versionName = pkgInfo.versionName;
                    // versionName must parse as a float: "5.2" gives 5.2, while "5.2.1" throws and
                    // leaves curVer at Float.MIN_VALUE.
                    curVer = Float.parseFloat(versionName);
                    Logger.debug("curVer=" + curVer);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Logger.debug("newVer=" + ( (UpdateItem) updateItems.get(0)).getVersion());
                // The item is shown only when its version is strictly higher. With curVer 5.2, an
                // item ver of 5.3 opens the dialog and 5.2 does not; when both stay
                // Float.MIN_VALUE, nothing is shown.
                updatable = !(curVer >= ((UpdateItem) updateItems.get(0)).getVersion());
            }
            if (updatable) {
                Intent intent = new Intent(ApplicationInit.appContext, ZineDialogActivity.class);
                // The dialog receives the item's push id, its description text and its url as
                // extras.
                intent.putExtra("PushItemId", ( (UpdateItem) updateItems.get(0)).getPushItemId());
                intent.putExtra("dialogContent", ( (UpdateItem) updateItems.get(0)).getContent());
                intent.putExtra("lastVersionUrl", ( (UpdateItem) updateItems.get(0)).getUrl());
                // This flag is needed to start an activity
                // from the application context rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ApplicationInit.appContext.startActivity(intent);
            }
        }
	}
}
