/*
 * Serialises a whole DOM document to a string through the JDK's identity transform, with one
 * shared instance reached through getInstance.
 */
package com.norlabex.common.parser;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Turns a DOM document back into XML text.
 */
public class Unparser {

    private static final Unparser INSTANCE = new Unparser();

    public static Unparser getInstance() {
        return INSTANCE;
    }

    /** The document's XML text, with a UTF-8 declaration; indented when indent is true. */
    public String unparse(Document document, boolean indent) throws TransformerException {
        // A new factory and transformer are made on each call, so calls never share transformer
        // state.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
        if (indent) {
            // This key is read by the Apache-based transformer the JDK ships; without it the
            // indent width is left to that transformer's default.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        }
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }
}
