package com.nd.netprotocol;

import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import org.w3c.dom.Element;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The plug-ins the plug-in centre offers. Reads data/item {name, type (1 native library, 2 a
 * link, 3 an app), packageName (the library or app name), remark (the description), size (as
 * shown), posterUrl, downloadUrl}.
 */
public class NdPlugInData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public ArrayList<PlugInData> entryList = new ArrayList<PlugInData>();

	/** Where the listening plug-in's app is stored before it is installed. */
	public static final class PlugInInfo {
		public static final String PLUGIN_LISTEN_PATH = BookFileUtils.resolvePath("/download/plugin_listen.apk");

		private PlugInInfo() {
		}
	}

	/** One plug-in; used tells whether it is installed (the centre sets it). */
	public static class PlugInData implements Serializable {
		private static final long serialVersionUID = 1L;
		private String name;
		private int type;
		private String packageName;
		private String remark;
		private String size;
		private String posterUrl;
		private String downloadUrl;
		private boolean used;

		public String getName() {
			return name;
		}

		public int getType() {
			return type;
		}

		public String getPackageName() {
			return packageName;
		}

		public String getRemark() {
			return remark;
		}

		public String getSize() {
			return size;
		}

		public String getPosterUrl() {
			return posterUrl;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public boolean isUsed() {
			return used;
		}

		public void setUsed(boolean used) {
			this.used = used;
		}
	}

	public NdPlugInData(byte[] reply) {
		Element data = parse(reply);
		for (Element e : children(data, "item")) {
			PlugInData p = new PlugInData();
			p.name = text(e, "name");
			p.type = intOf(e, "type");
			p.packageName = text(e, "packageName");
			p.remark = text(e, "remark");
			p.size = text(e, "size");
			p.posterUrl = text(e, "posterUrl");
			p.downloadUrl = text(e, "downloadUrl");
			entryList.add(p);
		}
	}
}
