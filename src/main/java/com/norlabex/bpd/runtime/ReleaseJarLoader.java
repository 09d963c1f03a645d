/*
 * Opens a release jar file and builds a ReleaseJar from it through the overridable
 * createReleaseJar hook. It then finds the business process named by the jar's ExportedRelease
 * attribute and attaches the jar to it, closing the file stream in all cases.
 */
package com.norlabex.bpd.runtime;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReleaseJarLoader {

    /**
     * Subclasses can override this to supply a different ReleaseJar for the same stream.
     */
    protected ReleaseJar createReleaseJar(InputStream inputStream) throws IOException, ReleaseJarLoaderException {
        return new ReleaseJar(inputStream);
    }

    public void loadReleaseJar(String jarFileName) throws IOException, ReleaseJarLoaderException
    {
        InputStream inputStream = null;
        try{
            inputStream = new BufferedInputStream(new FileInputStream(jarFileName));
            ReleaseJar releaseJar = createReleaseJar(inputStream);
            
            BusinessProcessReference businessProcessReference = BusinessProcess.getBusinessProcessReference(releaseJar.getReleaseName());
            BusinessProcess businessProcess = businessProcessReference.getBusinessProcess();
            businessProcess.setReleaseJar(releaseJar);
        } finally {
            if (inputStream != null){
                inputStream.close();
            }
        }
    }
}
