package com.nd.android.pandareader.bookread.info;

import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads an .ndl file: a shelf link to an online book, an XML document whose root holds the book's
 * id, type (the shop's resource type), bookname, author, introduction, imgurl and the action url
 * that opens it, named as in the shop's book information reply.
 */
public final class BookInfoLoader {
	private BookInfoLoader() {
	}

	/** Whether path names an entry this loader reads: an .ndl file. */
	public static boolean isSupported(String path) {
		return path != null && path.toLowerCase().endsWith(".ndl");
	}

	/** The linked book, or null when the file can't be read or names no book. */
	public static BookInfo load(String path) {
		Document document = path == null ? null : XmlUtils.parseFile(path);
		Element root = document == null ? null : document.getDocumentElement();
		String name = XmlUtils.getText(root, "bookname");
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		BookInfo info = new BookInfo();
		info.setId(XmlUtils.getText(root, "id"));
		info.setType(XmlUtils.getText(root, "type"));
		info.setName(name);
		info.setAuthor(XmlUtils.getText(root, "author"));
		info.setIntroduction(XmlUtils.getText(root, "introduction"));
		info.setImgUrl(XmlUtils.getText(root, "imgurl"));
		info.setUrl(XmlUtils.getText(root, "url"));
		return info;
	}
}
