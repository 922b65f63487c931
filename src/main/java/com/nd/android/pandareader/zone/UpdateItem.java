package com.nd.android.pandareader.zone;

/**
 * One entry of the update list read by UpdateCheckThread.
 */
public final class UpdateItem {
	private final int pushItemId;
	private final int type;
	private final float version;
	private final boolean showInList;
	private final String title;
	private final String content;
	private final String url;

	public UpdateItem(int pushItemId, int type, float version, boolean showInList, String title, String content,
			String url) {
		this.pushItemId = pushItemId;
		this.type = type;
		this.version = version;
		this.showInList = showInList;
		this.title = title;
		this.content = content;
		this.url = url;
	}

	public int getPushItemId() {
		return pushItemId;
	}

	/** 2 marks a new release of the program, compared with the installed version. */
	public int getType() {
		return type;
	}

	public float getVersion() {
		return version;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
