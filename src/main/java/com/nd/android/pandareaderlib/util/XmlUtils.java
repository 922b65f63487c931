package com.nd.android.pandareaderlib.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Reading the XML replies and files of the app. A path names child elements by tag, one step per
 * part: "resultState/code" is the {@code code} element inside the {@code resultState} element
 * inside the element given. Missing elements give null (or an empty list), never an exception.
 */
public final class XmlUtils {

    private XmlUtils() {
    }

    public static Document parse(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                // already read
            }
        }
    }

    public static Document parseFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return parse(new FileInputStream(path));
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /** The document as XML text. */
    public static String toXmlString(Document document) {
        if (document == null) {
            return null;
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /** The first element at the path, or null. */
    public static Element getElement(Element element, String path) {
        if (element == null || path == null) {
            return null;
        }
        Element current = element;
        for (String step : path.split("/")) {
            if (step.length() == 0) {
                continue;
            }
            current = firstChild(current, step);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    /** All elements at the path: the children named by the last step, under the first match of the others. */
    public static List<Element> getElements(Element element, String path) {
        List<Element> result = new ArrayList<Element>();
        if (element == null || path == null) {
            return result;
        }
        int slash = path.lastIndexOf('/');
        Element parent = slash < 0 ? element : getElement(element, path.substring(0, slash));
        String name = path.substring(slash + 1);
        if (parent == null) {
            return result;
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /** The text inside the element, or null for no element. */
    public static String getText(Element element) {
        return element == null ? null : element.getTextContent();
    }

    /** The text of the first element at the path, or null. */
    public static String getText(Element element, String path) {
        return getText(getElement(element, path));
    }

    private static Element firstChild(Element parent, String name) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }
}
