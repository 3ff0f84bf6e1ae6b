/*
 * Checks that the XML parser built by ParserFactory from a string answers XPath queries. It
 * handles absolute element paths from the document root. It also handles relative element and
 * attribute paths evaluated against a node returned by an earlier query.
 */
package com.zenravel.appconnector.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenravel.appconnector.ParserFactory;
import com.zenravel.parser.model.Parser;

import java.util.List;

import org.junit.Test;
import org.w3c.dom.Node;

public class XmlParserAndroidTest {

    @Test
    public void readsElementsAndAttributesByXPath() throws Exception {
        String xml = "<rss><channel>"
                + "<item id=\"a1\"><title>First</title><tag>x</tag><tag>y</tag></item>"
                + "<item id=\"b2\"><title>Second</title></item>"
                + "</channel></rss>";
        Parser parser = new ParserFactory().createXmlParser(xml);
        assertTrue(parser instanceof XmlParserAndroid);

        @SuppressWarnings("unchecked")
        List<Node> items = (List<Node>) parser.getElements("channel/item");
        assertEquals(2, items.size());

        // The query is relative to the second item, so only that item's id attribute matches,
        // giving one node whose text content is the attribute value.
        List<?> ids = parser.getAttributes("./@id", items.get(1));
        assertEquals(1, ids.size());
        assertEquals("b2", ((Node) ids.get(0)).getTextContent());

        List<?> titles = parser.getElements("./title", items.get(0));
        assertEquals("First", ((Node) titles.get(0)).getTextContent());
        // Repeated child elements are each returned: the first item has two tag children, so the
        // relative query yields two nodes.
        assertEquals(2, parser.getElements("./tag", items.get(0)).size());

        // A relative path with no match yields an empty list, not null, since size() is called on
        // it directly.
        assertEquals(0, parser.getElements("./missing", items.get(1)).size());
    }
}
