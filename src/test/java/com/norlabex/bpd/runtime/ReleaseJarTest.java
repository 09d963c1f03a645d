/*
 * Tests how release jars are loaded from the repository directory, turned into ReleaseJar lookups
 * and unloaded, and how BusinessProcess keeps one process per release, chosen through the
 * session's release property or the "kernel.releases.default" setting. Tests put jar files into
 * the `repository` directory of KernelTestCase, then reach the release's content through
 * `bootstrap()` and `locator()`. A release is loaded first and then named in the session, so the
 * process built afterwards is attached to that jar. The last test covers per-release state: bean
 * lookup, type-id allocation, initial processes per session and release info.
 */
package com.norlabex.bpd.runtime;

import com.norlabex.bpd.testing.TestModelUtils;
import com.norlabex.common.bpd.base.JavaBeanObject;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.implementation.ObjectDefinition;
import com.norlabex.common.comms.LoadReleaseResult;
import com.norlabex.common.comms.UnloadReleaseResult;
import com.norlabex.common.repository.ReleaseInfo;
import com.norlabex.common.session.SessionData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Release jars, the business process of each release and session, and per-release bookkeeping.
 */
public class ReleaseJarTest extends KernelTestCase
{
    /**
     * Session-data key that holds the session's release name; getBusinessProcess picks the process
     * by its value, as testOneBusinessProcessPerReleaseAndSession shows with "R2".
     */
    private static final String RELEASE = "##INTERNAL_PROPERTY##RELEASE";

    /**
     * Every call writes to the same release.jar, so a test holds one jar file at a time and a
     * second write replaces the first.
     */
    private File writeJar(byte[] bytes) throws IOException
    {
        File jar = new File(repository, "release.jar");
        Files.write(jar.toPath(), bytes);
        return jar;
    }

    private File writeTestReleaseJar() throws IOException
    {
        // The jar holds one ObjectDefinition "MyFile" with a single field "myString"; the tests
        // find it under the package MyStuff.
        return writeJar(new TestReleaseJarWriter().createByteArrayWithDefinition(TestModelUtils.createObjectDefinition("MyFile", "myString")));
    }

    public void testLoadReleaseJarAttachesItToItsRelease() throws Exception
    {
        // A failed load is reported through the result's isSuccess rather than by an exception, as
        // the next test relies on.
        LoadReleaseResult result = BusinessProcess.loadReleaseJar(writeTestReleaseJar().getPath());
        assertTrue(result.isSuccess());

        // The release is named after loading, so the process that bootstrap builds for this
        // session is the one holding the loaded jar.
        SessionData.setSessionDataProperty(RELEASE, TestAbstractReleaseJarWriter.RELEASE_NAME);
        BusinessProcess businessProcess = bootstrap();
        ReleaseJar releaseJar = businessProcess.getReleaseJar();
        assertEquals(1, businessProcess.getReleaseId());
        assertEquals("ObjectDefinition", releaseJar.get("MyStuff/MyFile").getTypename());
        // The Module document is dropped; only the package stands under its name.
        assertEquals(0, releaseJar.get("/MyStuff").getType());

        // The slash path MyStuff/MyFile is reached through the locator as the dotted name
        // MyStuff.MyFile; myString, its only field, has index 0.
        ObjectDefinition found = (ObjectDefinition) locator().findQualifiedObject("MyStuff.MyFile");
        assertEquals(0, found.findTypeAttributeIndex("myString"));
    }

    public void testLoadReleaseJarFailsForMissingFileAndJarWithoutManifest() throws Exception
    {
        assertFalse(BusinessProcess.loadReleaseJar(new File(repository, "none.jar").getPath()).isSuccess());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A JarOutputStream opened without a Manifest writes no manifest entry, so this jar has no
        // entries at all.
        new JarOutputStream(bytes).close();
        assertFalse(BusinessProcess.loadReleaseJar(writeJar(bytes.toByteArray()).getPath()).isSuccess());
    }

    public void testReleaseIdFromManifest() throws Exception
    {
        assertEquals(7, releaseJarWithId("7").getReleaseId());
        // A ReleaseID that is not a number does not fail the constructor; the id falls back to 1.
        assertEquals(1, releaseJarWithId("seven").getReleaseId());
    }

    /**
     * Builds, in memory only, a jar whose sole content is a manifest carrying the given ReleaseID,
     * and reads it back through ReleaseJar.
     */
    private ReleaseJar releaseJarWithId(String releaseId) throws Exception
    {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        manifest.getMainAttributes().putValue("ReleaseID", releaseId);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new JarOutputStream(bytes, manifest).close();
        return new ReleaseJar(new ByteArrayInputStream(bytes.toByteArray()));
    }

    public void testBinariesKeptOnlyWithLoadBinariesAndIgnoredPackagesSkipped() throws Exception
    {
        TestAbstractReleaseJarWriter writer = new TestReleaseJarWriter()
        {
            protected void addExtraJarEntries(JarOutputStream out) throws IOException
            {
                // One document sits directly in GT/System/DefaultDocuments and one in its
                // sub-directory Deeper, so the test can show that only the first level is skipped.
                createJarEntryFromString(out, "GT/System/DefaultDocuments/Skipped.xml", "<PackageEntry><ObjectDefinition name=\"Skipped\"/></PackageEntry>");
                createJarEntryFromString(out, "GT/System/DefaultDocuments/Deeper/Kept.xml", "<PackageEntry><ObjectDefinition name=\"Kept\"/></PackageEntry>");
            }

            protected void addInnerEntries(JarOutputStream out, String innerPackageName) throws IOException
            {
                // Adds a three-byte file to each inner package, which is what binaryContent and
                // extension are later read from.
                createJarEntryFromBytes(out, innerPackageName + "logo.png", new byte[] {1, 2, 3});
            }
        };
        byte[] jar = writer.createByteArrayWithDefinition(TestModelUtils.createObjectDefinition("MyFile", "myString"));

        ReleaseJar withoutBinaries = new ReleaseJar(new ByteArrayInputStream(jar));
        assertNull(withoutBinaries.getPropertyValue("MyStuff/MyFile", "binaryContent"));
        assertNull(withoutBinaries.get("GT/System/DefaultDocuments/Skipped"));
        assertNotNull(withoutBinaries.get("GT/System/DefaultDocuments/Deeper/Kept"));

        // The setting is read when a ReleaseJar is constructed, so the jar built before this line
        // keeps no binaries while the one built after it does.
        System.setProperty("kernel.releases.loadbinaries", "true");
        ReleaseJar withBinaries = new ReleaseJar(new ByteArrayInputStream(jar));
        byte[] content = (byte[]) withBinaries.getPropertyValue("/MyStuff/MyFile", "binaryContent");
        assertTrue(Arrays.equals(new byte[] {1, 2, 3}, content));
        // The extension comes from the file name logo.png.
        assertEquals("png", withBinaries.getPropertyValue("/MyStuff/MyFile", "extension"));
    }

    public void testUnloadReleaseGivesSessionsAFreshBusinessProcess() throws Exception
    {
        BusinessProcess.loadReleaseJar(writeTestReleaseJar().getPath());
        SessionData.setSessionDataProperty(RELEASE, TestAbstractReleaseJarWriter.RELEASE_NAME);
        BusinessProcess loaded = BusinessProcess.getBusinessProcess();
        assertNotNull(loaded.getReleaseJar());

        // The session still names the unloaded release, yet the next call builds a new process for
        // it that has no jar.
        UnloadReleaseResult result = BusinessProcess.unloadRelease(TestAbstractReleaseJarWriter.RELEASE_NAME);
        assertTrue(result.isSuccess());
        BusinessProcess fresh = BusinessProcess.getBusinessProcess();
        assertNotSame(loaded, fresh);
        assertNull(fresh.getReleaseJar());

        // Unloading a release that was never loaded reports failure instead of throwing.
        assertFalse(BusinessProcess.unloadRelease("NoSuchRelease").isSuccess());
    }

    public void testOneBusinessProcessPerReleaseAndSession()
    {
        // The default release name is trimmed, so " R1 " becomes "R1"; a repeated call returns the
        // cached process.
        System.setProperty("kernel.releases.default", " R1 ");
        BusinessProcess defaultProcess = BusinessProcess.getBusinessProcess();
        assertEquals("R1", defaultProcess.getReleaseName());
        assertSame(defaultProcess, BusinessProcess.getBusinessProcess());

        SessionData.setSessionDataProperty(RELEASE, "R2");
        assertEquals("R2", BusinessProcess.getBusinessProcess().getReleaseName());

        // Another session without a release of its own shares the default process.
        SessionData.setSessionData(new SessionData());
        assertSame(defaultProcess, BusinessProcess.getBusinessProcess());

        // The current session has no release of its own, so deleting drops the default process;
        // the next call builds a new one, again named after the default release.
        BusinessProcess.deleteBusinessProcess();
        BusinessProcess recreated = BusinessProcess.getBusinessProcess();
        assertNotSame(defaultProcess, recreated);
        assertEquals("R1", recreated.getReleaseName());
    }

    public void testPerReleaseBookkeeping() throws Exception
    {
        BusinessProcess businessProcess = bootstrap();
        JavaBeanObject bean = (JavaBeanObject) IncrementalLoader.convertTypeString("Bean",
            "<JavaBeanObject name=\"Bean\"><JavaBeanObjectDescriptor className=\"a.Bean\"/></JavaBeanObject>");
        locator().addBeanObject(bean);
        // A bean without a descriptor is accepted and does not disturb the lookup by class name of
        // the bean that has one.
        locator().addBeanObject((JavaBeanObject) IncrementalLoader.convertTypeString("NoClass", "<JavaBeanObject name=\"NoClass\"/>"));
        assertSame(bean, businessProcess.findBeanObject("a.Bean"));

        // Ids are handed out one after another: if the first call returns n, the second returns n
        // + 1 and getLastAllocatedTypeId then also reports n + 1.
        int first = locator().allocateTypeId();
        assertEquals(first + 1, locator().allocateTypeId());
        assertEquals(first + 1, locator().getLastAllocatedTypeId());

        ProcessDefinition process = (ProcessDefinition) IncrementalLoader.convertTypeString("P", "<ProcessDefinition name=\"P\"/>");
        // Initial processes are kept per session key; a key that was never set gives null.
        businessProcess.setInitialProcess("session1", process);
        assertSame(process, businessProcess.getInitialProcess("session1"));
        assertNull(businessProcess.getInitialProcess("session2"));

        ReleaseInfo info = new ReleaseInfo();
        BusinessProcess.setReleaseInfo(businessProcess.getReleaseName(), info);
        assertSame(info, businessProcess.getReleaseInfo());
        // Release info is stored statically by release name, so the entry is set back to null once
        // checked.
        BusinessProcess.setReleaseInfo(businessProcess.getReleaseName(), null);

        // Without a release jar the id comes from the setting.
        System.setProperty("Kernel.interchange.release.id", "42");
        assertEquals(42, businessProcess.getReleaseId());
    }
}
