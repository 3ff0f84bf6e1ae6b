package com.zenravel.appconnector;

import com.zenravel.appconnector.parser.JsonParserAndroid;
import com.zenravel.appconnector.parser.XmlParserAndroid;
import com.zenravel.parser.exception.ParserException;
import com.zenravel.parser.model.Parser;
import com.zenravel.parser.service.IParserFactory;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class ParserFactory implements IParserFactory {

    @Override
    public Parser createXmlParser(String xml) throws ParserException {
        Parser parser = null;
        try {
            // The string is parsed through a character stream, so the parser reads the Java
            // string's characters directly and does not decode them from the declared encoding.
            String charset = "UTF-8";
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Refuse external entities where the platform parser supports these features
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser implementation
            }
            // The builder is created only after the features are set, because factory settings
            // apply only to builders made afterwards.
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(new InputSource(new StringReader(xml)));
            Element root = dom.getDocumentElement();
            parser = new XmlParserAndroid(root);
        } catch (Exception e) {
            throw new ParserException("Unable to create XmlParser" + e);
        }
        // Never null here: either a parser was built or an exception was thrown.
        return parser;
    }

    @Override
    public Parser createJsonParser(String json) throws ParserException {
        Parser parser = null;
        try {
            parser = new JsonParserAndroid(json);
        } catch (Exception ex) {
            throw new ParserException("Failed to create JsonParser" + ex);
        }

        return parser;
    }
}
