package com.norlabex.common.util;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * DOM documents over the JDK's parser.
 */
public class XML {

    /**
     * Parses the source. External DTDs are never fetched; a DOCTYPE stays in the document as
     * its first child.
     */
    public static Document parse(InputSource source)
            throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // errors reach the caller as exceptions, instead of also being printed
        builder.setErrorHandler(new DefaultHandler());
        return builder.parse(source);
    }

    /** A new, empty document. */
    public static Document getDocument() throws ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }
}
