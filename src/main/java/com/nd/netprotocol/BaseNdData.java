package com.nd.netprotocol;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A reply of the reader's services. Every reply is XML in one envelope:
 * <pre>
 * &lt;root&gt;
 *   &lt;resultState&gt;&lt;code&gt;10000&lt;/code&gt;&lt;description&gt;error text&lt;/description&gt;&lt;/resultState&gt;
 *   &lt;data&gt;...&lt;/data&gt;
 * &lt;/root&gt;
 * </pre>
 * resultState is the code, 10000 meaning success (-1 when the reply is missing or not XML). Each
 * subclass reads its fields from data by element name: the element of a field is named like the
 * field, a list is an element named like the field holding one &lt;item&gt; per entry (the paged
 * list entryList is the &lt;item&gt; elements directly under data), and a page is
 * &lt;pageInfo&gt;&lt;pageIndex/&gt;&lt;pageNum/&gt;&lt;recordNum/&gt;&lt;/pageInfo&gt;. Missing
 * elements leave a field null, 0 or false. Every subclass has a public constructor taking the
 * reply bytes.
 */
public abstract class BaseNdData implements Serializable {

	private static final long serialVersionUID = 1L;

	public int resultState = -1;

	/** resultState/description: the server's message when resultState is not 10000. */
	protected String description;

	/** The reply this was read from, as a cache keeps it. */
	transient byte[] reply;

	public final byte[] getReply() {
		return reply;
	}

	/**
	 * Position in a paged list: pageIndex is 1-based, pageNum the number of pages, recordNum the
	 * number of entries over all pages, isLast whether pageIndex is the last page.
	 */
	public static class Pagination implements Serializable {

		private static final long serialVersionUID = 1L;

		public int pageIndex;

		public int pageNum;

		public int recordNum;

		public boolean isLast;

		/** Takes over the position of another page (a reply's). */
		public void setPageInfo(Pagination other) {
			if (other != null) {
				pageIndex = other.pageIndex;
				pageNum = other.pageNum;
				recordNum = other.recordNum;
				isLast = other.isLast;
			}
		}
	}

	/**
	 * Reads the envelope: sets resultState and returns the data element, or null when there is
	 * none.
	 */
	protected final Element parse(byte[] reply) {
		this.reply = reply;
		Element root = parseRoot(reply);
		if (root == null) {
			return null;
		}
		Element state = child(root, "resultState");
		resultState = toInt(text(state, "code"), -1);
		description = text(state, "description");
		return child(root, "data");
	}

	private static Element parseRoot(byte[] reply) {
		if (reply == null || reply.length == 0) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			return builder.parse(new ByteArrayInputStream(reply)).getDocumentElement();
		} catch (Exception e) {
			Log.w("BaseNdData", "reply is not XML: " + e);
			return null;
		}
	}

	/** The first child element of parent with this name, or null. */
	protected static Element child(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** All child elements of parent with this name. */
	protected static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	/** The &lt;item&gt; elements of the list element named name under parent. */
	protected static List<Element> items(Element parent, String name) {
		return children(child(parent, name), "item");
	}

	/** The trimmed text of the child element named name, or null when there is none. */
	protected static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent().trim();
	}

	protected static int toInt(String text, int fallback) {
		try {
			return text == null ? fallback : Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	protected static int intOf(Element parent, String name) {
		return toInt(text(parent, name), 0);
	}

	protected static long longOf(Element parent, String name) {
		try {
			String t = text(parent, name);
			return t == null ? 0L : Long.parseLong(t);
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	protected static float floatOf(Element parent, String name) {
		try {
			String t = text(parent, name);
			return t == null ? 0f : Float.parseFloat(t);
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	/** "true" or "1" is true. */
	protected static boolean boolOf(Element parent, String name) {
		String t = text(parent, name);
		return "true".equalsIgnoreCase(t) || "1".equals(t);
	}

	/** The pageInfo of parent; isLast is set from pageIndex and pageNum. */
	protected static Pagination pagination(Element parent) {
		Element e = child(parent, "pageInfo");
		if (e == null) {
			return null;
		}
		Pagination p = new Pagination();
		p.pageIndex = intOf(e, "pageIndex");
		p.pageNum = intOf(e, "pageNum");
		p.recordNum = intOf(e, "recordNum");
		p.isLast = p.pageIndex >= p.pageNum;
		return p;
	}
}
