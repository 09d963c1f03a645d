/*
 * Waits for repository start-up and, if that reports success and the preload property is exactly
 * "true", reads a file of object addresses one per line. It then hands those addresses to the
 * shared BusinessProcess as a ReleaseJar and marks its initial load complete. The whole sequence
 * runs between ThreadRestrictor begin and end calls.
 */
package com.norlabex.bpd.runtime;

import com.norlabex.common.util.ThreadRestrictor;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.repository.init.RepositoryInitialiser;
import com.norlabex.systemProperties.SystemProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class BuildReleaseJarsLauncher {

    public static void initialiseFromSystemProperties(){
        ThreadRestrictor.beginRestriction();
        try {
            if (RepositoryInitialiser.getInstance().waitForStartUp()) {
                preloadRepository();
            }
        } finally {
            // Sits in finally so the restriction is lifted even when start-up or preloading
            // throws.
            ThreadRestrictor.endRestriction();
        }
    }

    private static void preloadRepository(){
        // A missing value or any other value, such as "TRUE", skips preloading entirely.
        if("true".equals(SystemProperties.getInstance().getValue("kernel.preload.objects.enabled"))) {
            ShipsLog.out.asInfo("Generating Release Jars from previous sessions");
            List<String> preloadPathList = getPreloadPathList();
            BusinessProcess bp = BusinessProcess.getBusinessProcess();
            bp.setPreLoadedMap( new ReleaseJar(preloadPathList) );
            bp.setInitialLoadComplete(true);
        }
    }
    private static List<String> getPreloadPathList(){
        String preloadList = SystemProperties.getInstance().getValue("kernel.preload.objects.list.location");
        List<String> objectAddressList = new LinkedList<String>();

            // On an IOException the error is logged and the lines read so far are returned, so
            // preloading still goes ahead with a partial or empty list.
            try {
                // read every line of the preload list file.
                BufferedReader br = new BufferedReader(new FileReader(preloadList));
                String objectAddress;
                while ((objectAddress = br.readLine()) != null) {
                    objectAddressList.add(objectAddress);
                }
                br.close();
            }catch(IOException e){
                ShipsLog.out.asError("Failed to load preload repository list: " + e.getMessage());
                ShipsLog.out.asError(e);
            }

        return objectAddressList;
    }

}
