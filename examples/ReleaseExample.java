import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.Definition;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.comms.LoadReleaseResult;
import com.norlabex.common.session.SessionData;

import java.util.jar.JarFile;

/**
 * Loads a release jar, bootstraps the business process of its release and prints what the
 * Locator finds at each dotted address.
 *
 * java -cp target/classes examples/ReleaseExample.java release.jar Sales.Order Sales.Nothing
 */
public class ReleaseExample
{
    public static void main(String[] args) throws Exception
    {
        LoadReleaseResult result = BusinessProcess.loadReleaseJar(args[0]);
        System.out.println("Loaded " + result.getLocation() + ": " + result.isSuccess());
        if (!result.isSuccess())
        {
            return;
        }
        // The session works with the jar's release from now on.
        try (JarFile jar = new JarFile(args[0]))
        {
            String release = jar.getManifest().getMainAttributes().getValue("ExportedRelease");
            SessionData.setSessionDataProperty("##INTERNAL_PROPERTY##RELEASE", release);
        }
        BusinessProcess.getBusinessProcess().bootstrap();
        for (int i = 1; i < args.length; i++)
        {
            Object found = Locator.getInstance().findQualifiedObject(args[i]);
            if (found instanceof Definition)
            {
                Definition definition = (Definition) found;
                System.out.println(args[i] + ": " + definition.getTypeName() + " " + definition.getName());
            }
            else if (found instanceof KernelPackage)
            {
                System.out.println(args[i] + ": package " + found);
            }
            else
            {
                System.out.println(args[i] + ": not found");
            }
        }
    }
}
