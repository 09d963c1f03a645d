/*
 * Builds release jars in memory for tests, in the nested layout that ReleaseJar reads. The outer
 * jar's manifest names the release, and it holds one entry, MyModule.jar, which is itself a jar of
 * module documents. createByteArrayWithDefinition writes the inner jar, wraps it with
 * createReleaseJar and returns the outer bytes. Subclasses add content through three hooks called
 * in a fixed order: addModuleEntry first, addExtraJarEntries after the type document, and
 * addInnerEntries last, inside the type's own directory.
 */
package com.norlabex.bpd.runtime;

import com.norlabex.common.bpd.base.Definition;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.TypeDefinition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

abstract class TestAbstractReleaseJarWriter {

    public static final String RELEASE_NAME = "Resources.Releases.MyRelease";
    public static final String TEST_OBJECT_NAME = "MyFile";

    void createJarEntry(Definition definition, JarOutputStream moduleJarOutputStream, String jarEntryName)
            throws IOException
    {
        String xmlString = definition.toXMLString();
        createJarEntryFromString(moduleJarOutputStream, jarEntryName, xmlString);
    }

    /**
     * Encodes the string with the platform default charset, while ReleaseJar decodes .xml entries
     * as UTF-8.
     */
    void createJarEntryFromString(JarOutputStream moduleJarOutputStream, String jarEntryName, String xmlString) throws IOException
    {
        createJarEntryFromBytes(moduleJarOutputStream, jarEntryName, xmlString.getBytes());
    }

    /**
     * The declared size must match the bytes written, because the jar stream checks it when the
     * entry is closed.
     */
    void createJarEntryFromBytes(JarOutputStream moduleJarOutputStream, String jarEntryName, byte[] bytes) throws IOException
    {
        JarEntry entry = new JarEntry(jarEntryName);
        entry.setSize(bytes.length);
        moduleJarOutputStream.putNextEntry(entry);
        moduleJarOutputStream.write(bytes);
        moduleJarOutputStream.closeEntry();
    }

    /**
     * @param moduleJarContents - which is the content for the zipped module
     * @return - a single release jar with the content as retrieved from createByteArrayWithDefinition()
     * @throws IOException
     */
    protected ByteArrayOutputStream createReleaseJar(ByteArrayOutputStream moduleJarContents) throws IOException
    {
        ByteArrayOutputStream releaseJarContents = new ByteArrayOutputStream();
        // The manifest carries no ReleaseID, so ReleaseJar falls back to release ID 1.
        JarOutputStream releaseJarStream = addReleaseJarHeaders(releaseJarContents, "MyModule=latest,");
        addReleaseJarEntry(releaseJarStream, "MyModule.jar", moduleJarContents.toByteArray());
        // Closing finishes the outer jar so that its bytes are complete before they are returned.
        releaseJarStream.close();
        return releaseJarContents;
    }

    protected void addReleaseJarEntry(JarOutputStream releaseJarStream, String moduleName, byte[] moduleJarContentsBytes) throws IOException
    {
        JarEntry moduleEntry = new JarEntry(moduleName);
        releaseJarStream.putNextEntry(moduleEntry);
        releaseJarStream.write(moduleJarContentsBytes);
        releaseJarStream.closeEntry();
    }

    /**
     * ReleaseJar reads ExportedRelease as the release name, and ReleasedModules and the manifest
     * version are written alongside it.
     */
    protected JarOutputStream addReleaseJarHeaders(ByteArrayOutputStream releaseJarContents, String releaseModules)
            throws IOException
    {
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.putValue("ReleasedModules", releaseModules);
        attributes.putValue("ExportedRelease", RELEASE_NAME);
        attributes.putValue(Attributes.Name.MANIFEST_VERSION.toString(), "1.0");
        return new JarOutputStream(releaseJarContents, manifest);
    }
    
    /**
     * For a type named Order, the inner jar holds "MyStuff/", "MyStuff.xml", "MyStuff/Order.xml"
     * and "MyStuff/Order/". ReleaseJar turns the directories into packages and drops the Module
     * document. It stores the PackageEntry under "/MyStuff/Order" under the wrapped type's name.
     */
    public byte[] createByteArrayWithDefinition(TypeDefinition typeDefinition) throws IOException
    {
        PackageEntry packageEntry = new PackageEntry();
        packageEntry.setTypeDefinition(typeDefinition);
        ByteArrayOutputStream moduleJarContents = new ByteArrayOutputStream();
        JarOutputStream moduleJarOutputStream = new JarOutputStream(moduleJarContents);
        addModuleEntry(moduleJarOutputStream);
        
        JarEntry directoryEntry = new JarEntry("MyStuff/");
        // putNextEntry closes any open entry, so this directory entry needs no closeEntry of its
        // own.
        moduleJarOutputStream.putNextEntry(directoryEntry);

        JarEntry moduleEntry = new JarEntry("MyStuff.xml");
        moduleJarOutputStream.putNextEntry(moduleEntry);
        byte[] moduleEntryBytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                    "<!DOCTYPE Module [] >\r\n" + 
                                    "  <Module\r\n" +
                                    "      accessRights=\"rw\"\r\n" +
                                    "      creationDate=\"26-Apr-2006 10:15:57\"\r\n" +
                                    "      creator=\"admin\"\r\n" +
                                    "      description=\"\"\r\n" +
                                    "      name=\"MyStuff\"\r\n" +
                                    "      version=\"2.3.0\" />")
                                    .getBytes();        
        moduleJarOutputStream.write(moduleEntryBytes);
        
        moduleJarOutputStream.closeEntry();
        String jarEntryName = "MyStuff/" + typeDefinition.getName() + ".xml";
        // This document is written before the type's directory, so ReleaseJar stores it first, and
        // the later directory entry with the same repository name does not replace it.
        createJarEntry(packageEntry, moduleJarOutputStream, jarEntryName);
        addExtraJarEntries(moduleJarOutputStream);

        String innerPackageName = "MyStuff/" + typeDefinition.getName() + "/";

        JarEntry innerTypeDirectoryEntry = new JarEntry(innerPackageName);
        moduleJarOutputStream.putNextEntry(innerTypeDirectoryEntry);
        
        addInnerEntries(moduleJarOutputStream, innerPackageName);
        
        // Closing the inner jar completes its bytes before they are copied into the outer jar.
        moduleJarOutputStream.close();

        ByteArrayOutputStream releaseJarContents = createReleaseJar(moduleJarContents);
        return releaseJarContents.toByteArray();
    }

    /**
     * Each hook may write entries into the inner jar at its own point in
     * createByteArrayWithDefinition.
     */
    protected abstract void addExtraJarEntries(JarOutputStream moduleJarOutputStream) throws IOException;

    protected abstract void addModuleEntry(JarOutputStream moduleJarOutputStream) throws IOException;

    protected abstract void addInnerEntries(JarOutputStream moduleJarOutputStream, String innerPackageName) throws IOException;

}
