/*
 * Gives the three hooks empty bodies, so createByteArrayWithDefinition yields only the module
 * directory, the module document, the type document and the empty type directory.
 */
package com.norlabex.bpd.runtime;

import java.io.IOException;
import java.util.jar.JarOutputStream;

class TestReleaseJarWriter extends TestAbstractReleaseJarWriter {

    @Override
    protected void addExtraJarEntries(JarOutputStream moduleJarOutputStream) throws IOException
    {
    }

    @Override
    protected void addModuleEntry(JarOutputStream moduleJarOutputStream) throws IOException
    {
    }

    @Override
    protected void addInnerEntries(JarOutputStream moduleJarOutputStream, String innerPackageName)
            throws IOException
    {
    }

}
