/*
 * Checks XMLDOMParser's queries on a subscription verify answer: single strings from attributes or
 * elements, node arrays for repeated elements, and categories gathered into a Dictionary by
 * scheme. It also fixes how an empty element differs from a missing one, and that input which
 * isn't well-formed XML gives null from each query.
 */
package com.altero.pugpig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.w3c.dom.Node;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The queries that GooglePlayAuthorisation makes on a verify response. */
public class XMLDOMParserTest {
    private static XMLDOMParser parse(String xml) {
        return new XMLDOMParser().initWithData(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void answersTheVerifyResponseQueries() {
        XMLDOMParser parser = parse("<?xml version=\"1.0\"?>\n<subscription state=\"inactive\" message=\"Ended &amp; gone\">"
                + "<issues><issue> sample_edition_2024_05 </issue><issue>sample_news_pass</issue></issues>"
                + "<userinfo><category scheme=\"icons\" term=\"gold\"/><category scheme=\"icons\" term=\"night\"/>"
                + "<category scheme=\"tier\" term=\"member\"/></userinfo></subscription>");
        assertEquals("inactive", parser.stringFromQuery("/subscription/@state"));
        // Entity references in attribute values come back resolved, &amp; as &.
        assertEquals("Ended & gone", parser.stringFromQuery("/subscription/@message"));
        Node[] issues = parser.nodesFromQuery("/subscription/issues/issue");
        assertEquals(2, issues.length);
        // Text content keeps its surrounding spaces; the parser does no trimming.
        assertEquals(" sample_edition_2024_05 ", issues[0].getTextContent());
        // Categories are grouped by their scheme attribute, with terms listed in document order.
        Dictionary userInfo = parser.categoriesFromQuery("/subscription/userinfo/category");
        assertEquals(Arrays.asList("gold", "night"), userInfo.objectForKey("icons"));
        assertEquals(Arrays.asList("member"), userInfo.objectForKey("tier"));
    }

    @Test
    public void tellsAnEmptyElementFromAMissingOne() {
        XMLDOMParser parser = parse("<subscription state=\"active\" message=\"\"><issues/></subscription>");
        // An empty element or attribute gives an empty string, while a missing one gives null.
        assertEquals("", parser.stringFromQuery("/subscription/issues"));
        // No matching nodes gives a zero-length array, not null.
        assertEquals(0, parser.nodesFromQuery("/subscription/issues/issue").length);
        assertEquals("", parser.stringFromQuery("/subscription/@message"));
        assertNull(parser.stringFromQuery("/subscription/userinfo"));
    }

    @Test
    public void answersNullForDataThatIsNotXml() {
        // The unclosed markup fails to parse, and every query then answers null instead of
        // throwing.
        XMLDOMParser parser = parse("<html><body>Bad gateway");
        assertNull(parser.stringFromQuery("/subscription/@state"));
        assertNull(parser.nodesFromQuery("/subscription/issues/issue"));
        assertNull(parser.categoriesFromQuery("/subscription/userinfo/category"));
    }
}
