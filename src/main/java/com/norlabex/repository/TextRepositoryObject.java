package com.norlabex.repository;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import com.norlabex.common.bpd.base.Definition;

/**
 * A text document (type 1). Its content is the document's bytes; a conversion of it may be
 * cached with setConverted.
 */
public class TextRepositoryObject implements IRepositoryObject {

    private final String name;
    private final String typeName;
    private final String extension;
    private byte[] content;
    private Object converted;

    /** The preamble is not kept. */
    public TextRepositoryObject(String objectName, String typeName, String extension, String preamble) {
        this.name = objectName;
        this.typeName = typeName;
        this.extension = extension;
    }

    public int getType() {
        return 1;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public String getTypename() {
        return typeName;
    }

    /** Sets the document's raw bytes. */
    public void setContent(byte[] content) {
        this.content = content;
    }

    /** The raw content: each byte as one ISO-8859-1 character; null when there is none. */
    public Object getValue() {
        return content == null ? null : new String(content, StandardCharsets.ISO_8859_1);
    }

    /** The content read as UTF-8. */
    public Reader getValueAsReader() throws IOException {
        if (content == null) {
            throw new IOException("No content for " + name);
        }
        return new InputStreamReader(new ByteArrayInputStream(content), StandardCharsets.UTF_8);
    }

    public void setConverted(Definition converted) {
        this.converted = converted;
    }

    /** The cached conversion, or null. */
    public Object getConverted() {
        return converted;
    }

    /** A document lists no children: the child is not kept. */
    public void addChild(IRepositoryObject child) {
    }
}
