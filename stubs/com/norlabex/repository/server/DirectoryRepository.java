/*
 * STAND-IN for the repository server. The real repository server is not part of this code
 * base; this class only serves a directory of documents in its place, so that the runtime can
 * be run and tested without it.
 */
package com.norlabex.repository.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.norlabex.common.util.XML;
import com.norlabex.repository.GTRepositoryException;
import com.norlabex.repository.IProperty;
import com.norlabex.repository.IRepository;
import com.norlabex.repository.IRepositoryObject;
import com.norlabex.repository.PackageRepositoryObject;
import com.norlabex.repository.TextProperty;
import com.norlabex.repository.TextRepositoryObject;

/**
 * A repository over a directory. The address "/A/B" is the document A/B.xml when there is
 * one and it is not a Module; otherwise it is the package A/B/ (a module package, type 3,
 * when A/B.xml is a Module document). "/A/B/Module" is that Module document itself, which is not
 * listed among the package's children. "/" is the root directory.
 * <p>
 * A package lists its sub-directories and *.xml documents, one level deep: listed packages
 * carry no children of their own. A document's typename is its root element's name, or for a
 * PackageEntry the name of the wrapped type's element.
 * <p>
 * Properties: "content" is the text of A/B.xml (read as UTF-8); "binaryContent" is the bytes
 * of the first (by name) non-XML file in A/B/.
 */
public class DirectoryRepository implements IRepository {

    private final File root;

    public DirectoryRepository(File root) {
        this.root = root;
    }

    public IRepositoryObject getObject(String address) throws GTRepositoryException {
        String path = path(address);
        IRepositoryObject object = find(path, name(path));
        if (object == null && path.endsWith("/Module")) {
            object = moduleDocument(path.substring(0, path.length() - "/Module".length()));
        }
        if (object == null) {
            throw new GTRepositoryException("No repository object at " + address);
        }
        if (object instanceof PackageRepositoryObject) {
            File directory = new File(root, path);
            String[] names = directory.list();
            if (names != null) {
                // a directory C/ and a document C.xml are one entry, found as getObject finds it
                TreeSet<String> childNames = new TreeSet<String>();
                for (String name : names) {
                    if (new File(directory, name).isDirectory()) {
                        childNames.add(name);
                    } else if (name.endsWith(".xml")) {
                        childNames.add(name.substring(0, name.length() - 4));
                    }
                }
                for (String childName : childNames) {
                    object.addChild(find(path.length() == 0 ? childName : path + "/" + childName, childName));
                }
            }
        }
        return object;
    }

    public IProperty getProperty(String address, String propertyName) throws GTRepositoryException {
        String path = path(address);
        if ("content".equals(propertyName)) {
            byte[] bytes = read(new File(root, path + ".xml"));
            return bytes == null ? null : new TextProperty(new String(bytes, StandardCharsets.UTF_8));
        }
        if ("binaryContent".equals(propertyName)) {
            File directory = new File(root, path);
            String[] names = directory.list();
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    File file = new File(directory, name);
                    if (file.isFile() && !name.endsWith(".xml")) {
                        final byte[] bytes = read(file);
                        return new IProperty() {
                            public Object getValue() {
                                return bytes;
                            }
                        };
                    }
                }
            }
        }
        return null;
    }

    // the object at the path (relative to the root, "" for the root) without its children
    private IRepositoryObject find(String path, String name) throws GTRepositoryException {
        File document = new File(root, path + ".xml");
        boolean module = false;
        if (path.length() > 0 && document.isFile()) {
            byte[] bytes = read(document);
            Element rootElement = parse(bytes, path).getDocumentElement();
            if (!rootElement.getNodeName().equals("Module")) {
                TextRepositoryObject text = new TextRepositoryObject(name, typeName(rootElement), "xml", "");
                text.setContent(bytes);
                return text;
            }
            module = true;
        }
        if (module || new File(root, path).isDirectory()) {
            return new PackageRepositoryObject(name, module);
        }
        return null;
    }

    // the Module document A/B.xml of the module package A/B, or null when A/B.xml is no Module
    private IRepositoryObject moduleDocument(String packagePath) throws GTRepositoryException {
        byte[] bytes = read(new File(root, packagePath + ".xml"));
        if (bytes == null || !parse(bytes, packagePath).getDocumentElement().getNodeName().equals("Module")) {
            return null;
        }
        TextRepositoryObject text = new TextRepositoryObject("Module", "Module", "xml", "");
        text.setContent(bytes);
        return text;
    }

    // a PackageEntry names the type it wraps
    private static String typeName(Element rootElement) {
        if (rootElement.getNodeName().equals("PackageEntry")) {
            for (Node n = rootElement.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    return n.getNodeName();
                }
            }
        }
        return rootElement.getNodeName();
    }

    private static org.w3c.dom.Document parse(byte[] bytes, String path) throws GTRepositoryException {
        try {
            return XML.parse(new InputSource(new ByteArrayInputStream(bytes)));
        } catch (Exception e) {
            throw new GTRepositoryException("Cannot parse " + path + ".xml: " + e);
        }
    }

    private static byte[] read(File file) throws GTRepositoryException {
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new GTRepositoryException("Cannot read " + file + ": " + e);
        }
    }

    // "/A/B" -> "A/B"; "/" -> ""
    private static String path(String address) {
        StringBuilder path = new StringBuilder();
        for (String part : address.split("/")) {
            if (part.length() > 0) {
                path.append(path.length() > 0 ? "/" : "").append(part);
            }
        }
        return path.toString();
    }

    // the last part of the path; "/" for the root
    private static String name(String path) {
        return path.length() == 0 ? "/" : path.substring(path.lastIndexOf('/') + 1);
    }
}
