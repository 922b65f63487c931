package com.nd.android.pandareader.bookread.text;

/**
 * The shop's book a local file was matched to when it was appraised: a row of the AppraisedInfo
 * table (filePath, bookId, bookName, resType) of BookDatabase.
 */
public class AppraisedInfo {

	public String bookId;

	public String bookName;

	public int resType;
}
