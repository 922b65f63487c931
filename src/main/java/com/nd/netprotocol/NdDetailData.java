package com.nd.netprotocol;

import org.w3c.dom.Element;

/**
 * A book's detail for the reader's info panel. Reads data/{bookname, author, siteName, booktype,
 * publishername, size, updateTime, panda_coin_string (the price as shown), introduction,
 * imageLocalSrc (the cover URL)}.
 */
public class NdDetailData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public String bookname;

	public String author;

	public String siteName;

	public String booktype;

	public String publishername;

	public String size;

	public String updateTime;

	public String panda_coin_string;

	public String introduction;

	public String imageLocalSrc;

	public NdDetailData(byte[] reply) {
		Element data = parse(reply);
		bookname = text(data, "bookname");
		author = text(data, "author");
		siteName = text(data, "siteName");
		booktype = text(data, "booktype");
		publishername = text(data, "publishername");
		size = text(data, "size");
		updateTime = text(data, "updateTime");
		panda_coin_string = text(data, "panda_coin_string");
		introduction = text(data, "introduction");
		imageLocalSrc = text(data, "imageLocalSrc");
	}
}
