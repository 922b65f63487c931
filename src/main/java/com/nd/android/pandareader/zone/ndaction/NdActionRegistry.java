/*
 * Maps an action name to the ParamParser that fills an ActionParser from that action's raw
 * parameter string. The map is built once on first use, and the six reading and listening names
 * share one parser. Names absent from the map, including null, fall back to DefaultParser.
 */
package com.nd.android.pandareader.zone.ndaction;

import java.util.HashMap;
import java.util.Map;

public class NdActionRegistry
{
	private static Map actionMap;

	/**
	 * Each parser class here keeps no fields, so one static instance can serve every call,
	 * including the read parser shared by six names.
	 */
	private static final ParamParser readMetaParser = new ReadMetaParser();
	private static final ParamParser downloadParser = new DownloadParser();
	private static final ParamParser shareParser = new ShareParser();
	private static final ParamParser historyParser = new HistoryParser();
	private static final ParamParser installSoftParser = new InstallSoftParser();
	private static final ParamParser payPandaCoinParser = new PayPandaCoinParser();
	private static final ParamParser rechargePandaCoinParser = new RechargePandaCoinParser();
	private static final ParamParser paySmsParser = new PaySmsParser();
	private static final ParamParser shareWeixinParser = new ShareWeixinParser();
	private static final ParamParser defaultParser = new DefaultParser();
	
	/**
	 * As a static synchronized method it already locks on the class; the map is built on the first
	 * call and returned unchanged afterwards.
	 */
	private static synchronized Map getActionMap()
	{
		if (null == actionMap)
		{
			synchronized (NdActionRegistry.class)
			{
				if (null == actionMap)
				{
					// 下面8个需要参数解析器：
					actionMap = new HashMap();
					actionMap.put("share", shareParser);
					actionMap.put("download", downloadParser);
					actionMap.put("gethistory", historyParser);
					actionMap.put("installsoft", installSoftParser);
					actionMap.put("paypandacoin", payPandaCoinParser);
					actionMap.put("rechargepandacoin", rechargePandaCoinParser);
					actionMap.put("paysmssend", paySmsParser);
					actionMap.put("shareweixin", shareWeixinParser);

					// 与阅读相关的动作共用同一个参数解析器：
					actionMap.put("readonline", readMetaParser);
					actionMap.put("readbook", readMetaParser);
					actionMap.put("listenonline", readMetaParser);
					actionMap.put("listenbook", readMetaParser);
					actionMap.put("readcomic", readMetaParser);
					actionMap.put("readmag", readMetaParser);
				}
			}
		}
		return actionMap;
	}

	/**
	 * Lookup is exact and case-sensitive: "readbook" gets the shared read parser, while "ReadBook"
	 * or "visit" falls back to DefaultParser, which then parses the parameter.
	 */
	public static void execute(ActionParser params, String actionName, String param)
	{
		Map actions = getActionMap();
		ParamParser parser = (ParamParser) actions.get(actionName);
		if (null == parser)
		{
			parser = defaultParser;
		}
		parser.parse(params, param);
	}
}
