/*
 * Creates a single instance on first use. On that first call it reads an optional XML file from
 * the files directory and may replace Config.userCenterUrl with a value from it. The other entry
 * points are static: one writes the platform into Config, and the others start an account list
 * request or a session request. Those requests report back through the EventDispatcher that is
 * passed in, not through a return value.
 */
package com.nd.sdk;

import android.content.Context;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.sdk.config.Config;
import com.nd.sdk.session.AccountListRequest;
import com.nd.sdk.session.SessionRequest;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class SdkEntry {
	
	private static SdkEntry instance = null;
	
	
	private boolean enabled = true;
	
	
	public static SdkEntry getInstance() {
		if (instance == null) {
			instance = new SdkEntry();
			// An optional file in the program's own files folder may override the user center URL.
			File file = new File(ApplicationInit.appContext.getFilesDir(), "pandaReadRechargeUrl.xml");
			if (file.exists()) {
				Document document;
				DocumentBuilder builder;
				try {
					builder = DocumentBuilderFactory.newInstance().
						newDocumentBuilder();
					document = builder.parse(file);
					// Only direct element children of the root are checked, matched by name
					// without regard to case. The value is the element's first child node, and a
					// later match overwrites an earlier one.
					NodeList nodeList =
						document.getDocumentElement().
							getChildNodes();
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element child = (Element) node;
							String name = child.getNodeName();
							Node first = child.getFirstChild();
							String value = first == null ? null : first.
							getNodeValue();
							if (value != null && name.equalsIgnoreCase("ActUserCenterUrl")) {
								Config.userCenterUrl = value;
							}
						}
					}
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		return instance;
	}
	
	/**
	 * Writes the process-wide static setting that other SDK classes read.
	 */
	public static void setPlatform(int platform) {
		Config.platform = platform;
	}
	
	
	/**
	 * Each call uses a new request object, so its listeners and pending map belong to that call
	 * alone.
	 */
	public static void requestAccountList(Context context, EventDispatcher eventDispatcher) {
		new AccountListRequest().start(context, eventDispatcher);
	}
	
	public static void requestSession(Context context,String sessionId, EventDispatcher eventDispatcher) {
		new SessionRequest().start(context, sessionId, eventDispatcher);
	}
	
	
	private SdkEntry() {
	}
}
