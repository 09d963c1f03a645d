/*
 * Gives each test its own temporary repository directory and points kernel.repository.location at
 * it, so the repository is built over that directory. tearDown clears every listed setting, resets
 * the business process maps and the session, and then deletes the directory tree. The write,
 * bootstrap and locator helpers are what subclasses use to set up documents and look them up.
 */
package com.norlabex.bpd.runtime;

import com.norlabex.bpd.testing.LogTestCase;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.session.SessionData;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Runs each test against a repository directory of its own, with the logs stubbed, and resets
 * the settings, the session and the business processes afterwards.
 */
public abstract class KernelTestCase extends LogTestCase
{
    /**
     * tearDown clears each of these settings, so a setting a test sets but that is missing here
     * stays set for later tests.
     */
    private static final String[] SETTINGS = {"kernel.repository.location", "kernel.repository.hotupdates",
        "kernel.releases.default", "kernel.releases.loadbinaries", "kernel.preload.objects.enabled",
        "kernel.preload.objects.list.location", "kernel.preload.objects.record", "kernel.tpl.generatedefaultform",
        "Kernel.backwardsCompatibility.useGTSoapParser", "Kernel.interchange.release.id"};

    protected File repository;

    protected void setUp() throws Exception
    {
        super.setUp();
        // Each test's new location differs from the last one, so RepositoryInitialiser builds a
        // new DirectoryRepository over it.
        repository = Files.createTempDirectory("repository").toFile();
        System.setProperty("kernel.repository.location", repository.getPath());
    }

    protected void tearDown() throws Exception
    {
        for (String setting : SETTINGS)
        {
            System.clearProperty(setting);
        }
        BusinessProcess.clearStaticMaps();
        SessionData.setSessionData(new SessionData());
        delete(repository);
        super.tearDown();
    }

    /** Writes a UTF-8 file under the repository directory, for example "Sales/Order.xml". */
    protected File write(String path, String text) throws IOException
    {
        File file = new File(repository, path);
        // Parent folders are created, so nested paths such as Sales/Order/submit.xml need no
        // set-up.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The session's business process, bootstrapped. */
    protected BusinessProcess bootstrap()
    {
        BusinessProcess businessProcess = BusinessProcess.getBusinessProcess();
        businessProcess.bootstrap();
        return businessProcess;
    }

    protected EditDebugLocator locator()
    {
        return (EditDebugLocator) Locator.getInstance();
    }

    private static void delete(File file)
    {
        // listFiles returns null for a plain file, which ends the recursion; children go first
        // because File.delete does not remove a directory that is not empty.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
        {
            delete(children[i]);
        }
        file.delete();
    }
}
