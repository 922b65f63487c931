package stubserver;

/**
 * Writes the XML replies of the stub server. Every reply has the envelope the client parses:
 * {@code <root><resultState><code/><description/><errorList><error/></errorList></resultState><data/></root>},
 * where code 0 (plain services) or 10000 (the Nd*Data services) means success.
 */
final class Xml {

	private final StringBuilder sb = new StringBuilder();

	/** Adds {@code <tag>value</tag>}, the value escaped (null is empty). */
	Xml el(String tag, Object value) {
		sb.append('<').append(tag).append('>').append(esc(value == null ? "" : String.valueOf(value))).append("</")
				.append(tag).append('>');
		return this;
	}

	Xml open(String tag) {
		sb.append('<').append(tag).append('>');
		return this;
	}

	Xml close(String tag) {
		sb.append("</").append(tag).append('>');
		return this;
	}

	/** The {@code <pageInfo>} of the Nd*Data lists and their items of one page. */
	Xml pageInfo(int pageIndex, int pageSize, int recordNum) {
		return open("pageInfo").el("pageIndex", pageIndex).el("pageNum", pageCount(recordNum, pageSize))
				.el("recordNum", recordNum).close("pageInfo");
	}

	static int pageCount(int records, int pageSize) {
		return Math.max(1, (records + pageSize - 1) / pageSize);
	}

	@Override
	public String toString() {
		return sb.toString();
	}

	static String esc(String s) {
		StringBuilder out = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '&':
				out.append("&amp;");
				break;
			case '"':
				out.append("&quot;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	/** A reply: code, the description (also the one error when not empty), data's attributes and content. */
	static String reply(int code, String description, String dataAttributes, Xml data) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><resultState><code>")
				.append(code).append("</code><description>").append(esc(description == null ? "" : description))
				.append("</description>");
		if (description != null && description.length() > 0) {
			sb.append("<errorList><error>").append(esc(description)).append("</error></errorList>");
		}
		sb.append("</resultState><data").append(dataAttributes == null ? "" : " " + dataAttributes).append('>')
				.append(data == null ? "" : data.toString()).append("</data></root>");
		return sb.toString();
	}

	static String ok(Xml data) {
		return reply(0, "", null, data);
	}

	static String fail(int code, String description) {
		return reply(code, description, null, null);
	}

	/** Success of the Nd*Data services. */
	static String nd(Xml data) {
		return reply(10000, "", null, data);
	}
}
