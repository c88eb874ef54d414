package com.altero.pugpig.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * An XML document queried with XPath, e.g. a subscription verify reply:
 * <pre>
 * &lt;subscription state="active" message="..."&gt;
 *   &lt;issues&gt;&lt;issue&gt;com.example.issue1&lt;/issue&gt;&lt;/issues&gt;
 *   &lt;userinfo&gt;&lt;category scheme="http://schema.pugpig.com/custom_tags/icons" term="gold"/&gt;&lt;/userinfo&gt;
 * &lt;/subscription&gt;
 * </pre>
 * Queries are evaluated against the document node, so "/subscription/@state" and
 * "resources/string" both work. If the data did not parse, every query answers null.
 */
public class XMLDOMParser {

    private Document document;
    private final XPath xpath = XPathFactory.newInstance().newXPath();

    /** Parses the data and returns this parser, also when the data is not well-formed XML. */
    public XMLDOMParser initWithData(final byte[] data) {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(data));
        } catch (Exception e) { // ParserConfigurationException, SAXException, IOException
            document = null;
        }
        return this;
    }

    /**
     * The text of the first node the query selects (an attribute's value, an element's text
     * content: "" for an empty element), or null if it selects none.
     */
    public String stringFromQuery(final String query) {
        final Node[] nodes = nodesFromQuery(query);
        return (nodes != null && nodes.length > 0) ? nodes[0].getTextContent() : null;
    }

    /** The nodes the query selects, in document order, or null if the data did not parse. */
    public Node[] nodesFromQuery(final String query) {
        if (document == null) {
            return null;
        }
        try {
            final NodeList list = (NodeList) xpath.evaluate(query, document, XPathConstants.NODESET);
            final Node[] nodes = new Node[list.getLength()];
            for (int i = 0; i < nodes.length; i++) {
                nodes[i] = list.item(i);
            }
            return nodes;
        } catch (XPathExpressionException e) {
            return null;
        }
    }

    /**
     * The Atom-style categories the query selects, as a Dictionary from each category's scheme to
     * the ArrayList&lt;String&gt; of its terms, e.g. {"http://schema.pugpig.com/custom_tags/icons": ["gold"]};
     * null if the data did not parse.
     */
    public Dictionary categoriesFromQuery(final String query) {
        final Node[] nodes = nodesFromQuery(query);
        if (nodes == null) {
            return null;
        }
        final Dictionary categories = new Dictionary();
        for (Node node : nodes) {
            final Element category = (Element) node;
            @SuppressWarnings("unchecked")
            ArrayList<String> terms = (ArrayList<String>) categories.objectForKey(category.getAttribute("scheme"));
            if (terms == null) {
                terms = new ArrayList<>();
                categories.setObject(terms, category.getAttribute("scheme"));
            }
            terms.add(category.getAttribute("term"));
        }
        return categories;
    }
}
