package com.nd.android.pandareader.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

/**
 * One file to download, as the download action, the payment flow and the download service pass it
 * around (a Parcelable for intents, a row of the download store).
 * <p>
 * The type says what the file is. Types 0 to 11 are the book formats in the order of the
 * {@code list_file} array (txt, htm, html, umd, chm, epub, ndb, ndz, zip, rar, cbz, cbr); 12 is a
 * typeface package (zip); 13 a shared book and 14 a plug-in, whose files keep the suffix of their
 * name. The state is 0 downloading, 1 paused, 2 finished, 3 waiting, 5 failed.
 */
public class DownloadData implements Parcelable {

	public static final int STATE_DOWNLOADING = 0;
	public static final int STATE_PAUSED = 1;
	public static final int STATE_FINISHED = 2;
	public static final int STATE_WAITING = 3;
	public static final int STATE_FAILED = 5;

	public static final int TYPE_TYPEFACE = 12;
	public static final int TYPE_SHARED_BOOK = 13;
	public static final int TYPE_PLUGIN = 14;

	/** Extension of each type code; an empty one means the file keeps the suffix of its name. */
	private static final String[] EXTENSIONS = {"txt", "htm", "html", "umd", "chm", "epub", "ndb", "ndz",
			"zip", "rar", "cbz", "cbr", "zip", "", ""};

	private int id;
	private String key;
	private String name;
	private String url;
	private String path;
	private String bookId;
	private String extension;
	private int type = -1;
	private int mode;
	private int progress;
	private int state = STATE_WAITING;

	public DownloadData() {
	}

	/** The extension (without the dot) of a type code, or "" for an unknown code. */
	public static String getExtension(int type) {
		return type >= 0 && type < EXTENSIONS.length ? EXTENSIONS[type] : "";
	}

	/** The first type code with this extension (a leading dot and case are ignored), else -1. */
	public static int getTypeByExtension(String extension) {
		if (TextUtils.isEmpty(extension)) {
			return -1;
		}
		String ext = extension.startsWith(".") ? extension.substring(1) : extension;
		for (int i = 0; i < EXTENSIONS.length; i++) {
			if (EXTENSIONS[i].length() > 0 && EXTENSIONS[i].equalsIgnoreCase(ext)) {
				return i;
			}
		}
		return -1;
	}

	/** The file suffix (with the dot) of a type code, or "" when the type has none. */
	public static String getTypeSuffix(int type) {
		String ext = getExtension(type);
		return ext.length() == 0 ? "" : "." + ext;
	}

	/** A type as a reply writes it: a number, or an extension. -1 when it is neither. */
	public static int parseType(String text) {
		if (TextUtils.isEmpty(text)) {
			return -1;
		}
		String t = text.trim();
		if (TextUtils.isDigitsOnly(t)) {
			return Integer.parseInt(t);
		}
		return getTypeByExtension(t);
	}

	/** The download folder of the app storage plus the name and the type's suffix. */
	public String getDefaultPath() {
		String fileName = TextUtils.isEmpty(name) ? Long.toString(System.currentTimeMillis()) : name;
		String ext = !TextUtils.isEmpty(extension) ? extension : getExtension(type);
		if (!TextUtils.isEmpty(ext) && !fileName.toLowerCase().endsWith("." + ext.toLowerCase())) {
			fileName = fileName + "." + ext;
		}
		return DownloadManager.resolvePath("/download/" + fileName);
	}

	/** The name of the file in the path. */
	public String getFileName() {
		return path == null ? null : new File(path).getName();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Where the file is saved. */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** 1 downloads without asking about an existing file. */
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Percent done. */
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(key);
		out.writeString(name);
		out.writeString(url);
		out.writeString(path);
		out.writeString(bookId);
		out.writeString(extension);
		out.writeInt(type);
		out.writeInt(mode);
		out.writeInt(progress);
		out.writeInt(state);
	}

	public static final Parcelable.Creator<DownloadData> CREATOR = new Parcelable.Creator<DownloadData>() {
		@Override
		public DownloadData createFromParcel(Parcel in) {
			DownloadData data = new DownloadData();
			data.id = in.readInt();
			data.key = in.readString();
			data.name = in.readString();
			data.url = in.readString();
			data.path = in.readString();
			data.bookId = in.readString();
			data.extension = in.readString();
			data.type = in.readInt();
			data.mode = in.readInt();
			data.progress = in.readInt();
			data.state = in.readInt();
			return data;
		}

		@Override
		public DownloadData[] newArray(int size) {
			return new DownloadData[size];
		}
	};
}
