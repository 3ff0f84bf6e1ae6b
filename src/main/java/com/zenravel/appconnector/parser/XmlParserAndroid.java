/*
 * Answers the Parser lookups by running XPath over a DOM tree. All three lookups go through
 * evaluate, which uses the root when no parent is given and copies the matched node set into a
 * List. It turns an expression or cast failure into a ParserException.
 */
package com.zenravel.appconnector.parser;

import com.zenravel.parser.exception.ParserException;
import com.zenravel.parser.model.Parser;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML parser: paths are XPath expressions, evaluated from the document's root element, or from
 * the given parent node. Elements and attributes come back as DOM nodes.
 */
public class XmlParserAndroid implements Parser {

    protected final Element root;
    /**
     * One XPath object per parser, reused by every evaluate call.
     */
    private final XPath xpath = XPathFactory.newInstance().newXPath();

    public XmlParserAndroid(Element root) {
        this.root = root;
    }

    @Override
    public List<Node> getElements(String entity) throws ParserException {
        // A relative path such as "item" selects children of the root element.
        return evaluate(entity, root);
    }

    @Override
    public List<Node> getElements(String element, Object parent) throws ParserException {
        return evaluate(element, parent);
    }

    /**
     * The expression selects attribute nodes, e.g. "./@id".
     */
    @Override
    public List<Node> getAttributes(String entity, Object parent) throws ParserException {
        return evaluate(entity, parent);
    }

    private List<Node> evaluate(String expression, Object context) throws ParserException {
        // A null expression is rejected before XPath sees it.
        if (expression == null)
            throw new ParserException("XPath expression is null");
        try {
            // A null context falls back to root. The result is requested as a NODESET and cast to
            // NodeList.
            NodeList list = (NodeList) xpath.evaluate(expression, context != null ? context : root, XPathConstants.NODESET);
            // Presized to the match count, so no match gives an empty list, never null.
            List<Node> nodes = new ArrayList<Node>(list.getLength());
            for (int i = 0; i < list.getLength(); i++)
                nodes.add(list.item(i));
            return nodes;
        } catch (XPathExpressionException | ClassCastException e) {
            // Only the cause's message is kept. The original exception is not chained.
            throw new ParserException("Failed to evaluate XPath '" + expression + "': " + e.getMessage());
        }
    }
}
