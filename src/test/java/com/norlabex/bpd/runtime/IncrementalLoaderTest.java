/*
 * Checks the incremental loader and the business process against a fresh repository directory for
 * each test. Each test writes XML documents with write or writeType and then asks for them by
 * dotted address, where "Sales.Order" is the file Sales/Order.xml. Most lookups go through
 * findObject, which bootstraps first so the edit/debug locator is in place. Some tests set
 * kernel.preload.* settings or swap in a release jar, a preloaded map or a test repository. The
 * base class's tearDown resets the shared business process and those settings, and the test
 * repository is cleared in a finally block.
 */
package com.norlabex.bpd.runtime;

import com.norlabex.common.bpd.base.BinaryResourceDescriptor;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Module;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.OnEntryProcedure;
import com.norlabex.common.bpd.base.OnExitProcedure;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.repository.GTRepositoryException;
import com.norlabex.repository.IProperty;
import com.norlabex.repository.init.RepositoryInitialiser;
import com.norlabex.repository.server.DirectoryRepository;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Incremental loading: procedures, packages, types, modules, properties, binaries and the
 * preload of documents used by earlier sessions.
 */
public class IncrementalLoaderTest extends KernelTestCase
{
    /** Writes Sales/name.xml, a PackageEntry wrapping the type. */
    private void writeType(String name, String type) throws Exception
    {
        // The PackageEntry wrapper is needed because load() below casts what loadRepositoryObject
        // returns to PackageEntry and takes the type from it.
        write("Sales/" + name + ".xml", "<PackageEntry>" + type + "</PackageEntry>");
    }

    /**
     * Bootstrapping first means locator() returns the edit/debug locator; the cast throws
     * ClassCastException if the address names something other than an ObjectDefinition, such as a
     * package.
     */
    private ObjectDefinition findObject(String address)
    {
        bootstrap();
        return (ObjectDefinition) locator().findQualifiedObject(address);
    }

    /** Loads the placeholder of the named entry. */
    private static TypeDefinition loadType(KernelPackage kernelPackage, String name)
    {
        // findPackageEntry gives the entry's unloaded placeholder, and loadTypeDefinition turns it
        // into the loaded type.
        return IncrementalLoader.loadTypeDefinition(kernelPackage.findPackageEntry(name).getTypeDefinition());
    }

    /** The type of the PackageEntry loaded from the address. */
    private static TypeDefinition load(String address)
    {
        // A missing address makes loadRepositoryObject return null, so this throws
        // NullPointerException rather than returning null.
        return ((PackageEntry) IncrementalLoader.loadRepositoryObject(address)).getTypeDefinition();
    }

    public void testFindProcedureTakesTheHighestKindThatMatches() throws Exception
    {
        // Each name sits on two neighbouring kinds so that one assertion checks one step of the
        // precedence: p is construction and on-entry, q on-exit and class, r class and instance, s
        // instance and match-action, t match-action and event handler.
        writeType("Order", "<ProcessDefinition name=\"Order\"><ConstructionProcedure name=\"p\"/>"
            + "<OnEntryProcedure name=\"p\"/><OnExitProcedure name=\"q\"/>"
            + "<ClassProcedures><Procedure name=\"q\"/><Procedure name=\"r\"/></ClassProcedures>"
            + "<InstanceProcedures><Procedure name=\"r\"/><Procedure name=\"s\"/></InstanceProcedures>"
            + "<MatchActionProcedures><MatchActionProcedure><Procedure name=\"s\"/></MatchActionProcedure>"
            + "<MatchActionProcedure><Procedure name=\"t\"/></MatchActionProcedure></MatchActionProcedures>"
            + "<EventProcedure><Procedure name=\"t\"/></EventProcedure></ProcessDefinition>");
        // Flow names e as both on-entry and on-exit, a pair Order cannot show because Order's
        // on-exit procedure is q.
        writeType("Flow", "<ProcessDefinition name=\"Flow\"><OnEntryProcedure name=\"e\"/>"
            + "<OnExitProcedure name=\"e\"/></ProcessDefinition>");
        ProcessDefinition order = (ProcessDefinition) findObject("Sales.Order");
        ObjectDefinition flow = findObject("Sales.Flow");
        BusinessProcess bp = BusinessProcess.getBusinessProcess();
        Procedure[] classProcedures = order.getClassProcedures().getProcedures();
        Procedure[] instanceProcedures = order.getInstanceProcedures().getProcedures();
        // Index 0 is the only EventProcedure in Order's document, whose procedure is t.
        Procedure event = order.getEventHandler(0).getProcedure();

        // construction < on-entry < on-exit < class < instance < match-action < event handler
        assertTrue(bp.findProcedure(order, "p") instanceof OnEntryProcedure);
        assertTrue(bp.findProcedure(flow, "e") instanceof OnExitProcedure);
        // Index 0 is asserted because q is the first class procedure, and r is the first instance
        // procedure on the next line.
        assertSame(classProcedures[0], bp.findProcedure(order, "q"));
        assertSame(instanceProcedures[0], bp.findProcedure(order, "r"));
        assertSame(order.getMatchActionProcedures().getProcedures()[0].getProcedure(), bp.findProcedure(order, "s"));
        assertSame(event, bp.findProcedure(order, "t"));
        assertNull(bp.findProcedure(order, "none"));

        // the locator's precedence has no match-action procedures
        assertTrue(locator().findProcedure(order, "p") instanceof OnEntryProcedure);
        assertTrue(locator().findProcedure(flow, "e") instanceof OnExitProcedure);
        assertSame(classProcedures[0], locator().findProcedure(order, "q"));
        // With match-action left out of the locator's order, s resolves to the instance procedure
        // at index 1 instead of the match-action one the business process returns.
        assertSame(instanceProcedures[1], locator().findProcedure(order, "s"));
        assertSame(event, locator().findProcedure(order, "t"));

        // a deleted winner gives null, though a lower kind matches too
        event.setDeleted(true);
        // Both lookups are expected to give null here, even though t is also a match-action
        // procedure.
        assertNull(bp.findProcedure(order, "t"));
        assertNull(locator().findProcedure(order, "t"));
    }

    public void testLoadProcedureCopiesInItsDocument() throws Exception
    {
        writeType("Order", "<ProcessDefinition name=\"Order\"><InstanceProcedures><Procedure name=\"submit\"/>"
            + "<Procedure name=\"cancel\"/></InstanceProcedures></ProcessDefinition>");
        // The procedure's own document lives in the type's folder, Sales/Order/submit.xml, and its
        // returns attribute is what shows the load copied it in.
        write("Sales/Order/submit.xml", "<Procedure name=\"submit\" returns=\"Integer\"/>");
        ObjectDefinition order = findObject("Sales.Order");
        Procedure submit = order.getInstanceProcedures().getProcedures()[0];
        Procedure cancel = order.getInstanceProcedures().getProcedures()[1];

        // loadProcedure is expected to fill in and return the same Procedure instance it was
        // given, not a new object.
        assertSame(submit, IncrementalLoader.loadProcedure(order, submit));
        assertTrue(submit.getLoaded());
        assertTrue(submit.toXMLString().contains("returns=\"Integer\""));

        // no document at Sales/Order/cancel
        assertSame(cancel, IncrementalLoader.loadProcedure(order, cancel));
        // With no document, the same object comes back marked deleted and still not loaded.
        assertTrue(cancel.getDeleted());
        assertFalse(cancel.getLoaded());
    }

    public void testLoadPackageGivesPlaceholdersThatLoadTypeDefinitionFills() throws Exception
    {
        writeType("Order", "<ProcessDefinition name=\"Order\"/>");
        KernelPackage sales = IncrementalLoader.loadPackage("Sales");
        TypeDefinition placeholder = sales.findPackageEntry("Order").getTypeDefinition();
        // getClass is compared rather than instanceof, so the placeholder must be exactly
        // TypeDefinition and not yet the ProcessDefinition it will become.
        assertEquals(TypeDefinition.class, placeholder.getClass());
        assertFalse(placeholder.getLoaded());

        TypeDefinition loaded = IncrementalLoader.loadTypeDefinition(placeholder);
        assertTrue(loaded instanceof ProcessDefinition);
        assertTrue(loaded.getLoaded());
        // The loaded type's logical URL joins the package and entry names with a dot.
        assertEquals("Sales.Order", loaded.getLogicalUrl());
        // The loaded type replaces the placeholder in its entry, so a second lookup gets the
        // loaded object.
        assertSame(loaded, sales.findPackageEntry("Order").getTypeDefinition());

        // a package missing on the way gives null
        assertNull(IncrementalLoader.loadPackage("Sales.Nothing.Deeper"));
    }

    public void testLoadDeprecatedTypeDefinitionReplacesItInItsPackage() throws Exception
    {
        writeType("Screen", "<ViewDefinition name=\"Screen\" deprecated=\"true\"/>");
        writeType("Order", "<ProcessDefinition name=\"Order\"/>");
        KernelPackage sales = IncrementalLoader.loadPackage("Sales");
        ViewDefinition old = (ViewDefinition) loadType(sales, "Screen");
        // A modify index of 4 is set so that the replacement can be checked for 5 below.
        old.setModifyIndex(4);
        // Rewriting the document with version 2 gives the reload something visibly different to
        // assert on.
        writeType("Screen", "<ViewDefinition name=\"Screen\" deprecated=\"true\" version=\"2\"/>");

        ViewDefinition newer = (ViewDefinition) IncrementalLoader.loadDeprecatedTypeDefinition(old);
        assertNotSame(old, newer);
        assertTrue(newer.toXMLString().contains("version=\"2\""));
        // The newer definition takes the old one's place in the Sales package entry.
        assertSame(newer, sales.findPackageEntry("Screen").getTypeDefinition());
        // The replacement's modify index is the old one plus one: 4 becomes 5.
        assertEquals(5, newer.getModifyIndex());

        // a type that is not deprecated is returned as given
        TypeDefinition order = loadType(sales, "Order");
        assertSame(order, IncrementalLoader.loadDeprecatedTypeDefinition(order));
    }

    public void testLoadRepositoryObjectAndIsObjectExist() throws Exception
    {
        writeType("Order", "<ProcessDefinition name=\"Order\"/>");
        PackageEntry entry = (PackageEntry) IncrementalLoader.loadRepositoryObject("Sales.Order");
        assertTrue(entry.getTypeDefinition() instanceof ProcessDefinition);
        // An address naming a package returns the KernelPackage itself rather than an entry.
        KernelPackage sales = (KernelPackage) IncrementalLoader.loadRepositoryObject("Sales");
        assertNotNull(sales.findPackageEntry("Order"));
        // A missing address gives null rather than an exception, and isObjectExist reports false
        // for it below.
        assertNull(IncrementalLoader.loadRepositoryObject("Sales.Nothing"));

        assertTrue(IncrementalLoader.isObjectExist("Sales.Order"));
        assertFalse(IncrementalLoader.isObjectExist("Sales.Nothing"));
    }

    public void testLookupTakesReleaseJarThenPreloadedMapThenRepository() throws Exception
    {
        // Each source carries its own description (jar, preloaded, repository), so each load shows
        // which source answered.
        TypeDefinition inJar = (TypeDefinition) IncrementalLoader.convertTypeString("MyStuff.Order",
            "<ProcessDefinition name=\"Order\" description=\"jar\"/>");
        byte[] jar = new TestReleaseJarWriter().createByteArrayWithDefinition(inJar);
        write("MyStuff/Order.xml", "<PackageEntry><ProcessDefinition name=\"Order\" description=\"preloaded\"/></PackageEntry>");
        BusinessProcess bp = BusinessProcess.getBusinessProcess();
        // the preloaded map keeps the document as it was when the map was built
        bp.setPreLoadedMap(new ReleaseJar(Arrays.asList("/MyStuff/Order")));
        // Overwriting the file after the map is built makes the repository copy differ from the
        // preloaded one.
        write("MyStuff/Order.xml", "<PackageEntry><ProcessDefinition name=\"Order\" description=\"repository\"/></PackageEntry>");
        bp.setReleaseJar(new ReleaseJar(new ByteArrayInputStream(jar)));

        // With all three sources set the jar wins; clearing the jar falls back to the preloaded
        // map, and clearing the map falls back to the repository file.
        assertTrue(load("MyStuff.Order").toXMLString().contains("\"jar\""));
        bp.setReleaseJar(null);
        assertTrue(load("MyStuff.Order").toXMLString().contains("\"preloaded\""));
        bp.setPreLoadedMap(null);
        assertTrue(load("MyStuff.Order").toXMLString().contains("\"repository\""));
    }

    public void testGetModuleCachesMissingModulesAsBroken() throws Exception
    {
        write("MyStuff.xml", "<Module name=\"MyStuff\" version=\"1.0\"/>");
        BusinessProcess bp = BusinessProcess.getBusinessProcess();
        Module module = bp.getModule("MyStuff");
        assertEquals("MyStuff", module.getName());
        // A second request returns the cached Module instance.
        assertSame(module, bp.getModule("MyStuff"));

        assertNull(bp.getModule("Other"));
        write("Other.xml", "<Module name=\"Other\" version=\"1.0\"/>");
        // A module found missing is remembered as broken, so writing Other.xml afterwards still
        // gives null.
        assertNull(bp.getModule("Other"));

        // the module package's own document stands at <package>.Module, once loaded
        write("MyStuff/Invoice.xml", "<PackageEntry><ObjectDefinition name=\"Invoice\"/></PackageEntry>");
        // Sales has a type but no Sales.xml module document, so Sales.Module is expected to be
        // null below.
        writeType("Order", "<ObjectDefinition name=\"Order\"/>");
        bootstrap();
        Module found = (Module) locator().findQualifiedObject("MyStuff.Module");
        assertTrue(found.toXMLString().contains("name=\"MyStuff\" version=\"1.0\""));
        // The second lookup returns the same instance, so the module document is loaded only once.
        assertSame(found, locator().findQualifiedObject("MyStuff.Module"));
        assertEquals("Invoice", locator().findQualifiedTypeDefinition("MyStuff.Invoice").getName());
        assertNull(locator().findQualifiedObject("Sales.Module"));

        // two sessions asking at once share one load
        write("Billing.xml", "<Module name=\"Billing\" version=\"1.0\"/>");
        // Each getProperty call counts down and then waits for the other, so both threads are
        // inside the repository read at the same time before either one returns.
        final CountDownLatch bothAsking = new CountDownLatch(2);
        RepositoryInitialiser.getInstance().setTestRepository(new DirectoryRepository(repository)
        {
            public IProperty getProperty(String address, String propertyName) throws GTRepositoryException
            {
                bothAsking.countDown();
                try
                {
                    // Because the wait is timed, a caller that never meets the other thread waits
                    // 500 ms and then carries on instead of hanging.
                    bothAsking.await(500, TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException e)
                {
                    throw new GTRepositoryException(e.toString());
                }
                // After the wait, the ordinary directory read answers.
                return super.getProperty(address, propertyName);
            }
        });
        try
        {
            // The other session calls getModule on its own thread while this thread asks for the
            // same module.
            FutureTask<Module> otherSession = new FutureTask<Module>(() -> bp.getModule("Billing"));
            new Thread(otherSession).start();
            // Both calls must return the identical Module, not two separately loaded ones.
            assertSame(bp.getModule("Billing"), otherSession.get());
        }
        finally
        {
            // The finally block clears the test repository, so later tests read the directory
            // named by kernel.repository.location again, even if the assertion failed.
            RepositoryInitialiser.getInstance().setTestRepository(null);
        }
    }

    public void testPropertiesAndBinaryData() throws Exception
    {
        writeType("Logo", "<BinaryResourceDescriptor name=\"Logo\"/>");
        // The array includes a byte above 0x7F and a zero byte, which must come back from
        // loadBinaryObject unchanged.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0};
        // The binary file goes in a folder named after the descriptor, Sales/Logo, next to its
        // Sales/Logo.xml document.
        new File(repository, "Sales/Logo").mkdirs();
        Files.write(new File(repository, "Sales/Logo/logo.png").toPath(), bytes);
        bootstrap();

        // The content property holds the whole document text, PackageEntry wrapper included, which
        // is why contains is used rather than equals.
        String content = (String) locator().findProperty("content", "Sales.Logo");
        assertTrue(content.contains("<BinaryResourceDescriptor name=\"Logo\"/>"));
        assertTrue(Arrays.equals(bytes, IncrementalLoader.loadBinaryObject("Sales.Logo")));
        // Found directly, before its package, the descriptor still knows its address.
        BinaryResourceDescriptor logo = (BinaryResourceDescriptor) locator().findQualifiedObject("Sales.Logo");
        assertTrue(Arrays.equals(bytes, locator().findBinaryData(logo)));
    }

    public void testPreloadServesListedDocumentsAfterTheyAreDeleted() throws Exception
    {
        // The non-ASCII character checks that the preloaded copy is read with the same UTF-8 that
        // write uses.
        File order = write("Sales/Order.xml",
            "<PackageEntry><ProcessDefinition name=\"Order\" description=\"Café\"/></PackageEntry>");
        // The list file names one address per line, in slash form.
        File list = write("preload.txt", "/Sales/Order\n");
        System.setProperty("kernel.preload.objects.list.location", list.getPath());

        // not enabled: nothing is preloaded
        BuildReleaseJarsLauncher.initialiseFromSystemProperties();
        BusinessProcess bp = BusinessProcess.getBusinessProcess();
        // Because the preload setting is not yet set, no map is built and the initial load stays
        // incomplete.
        assertNull(bp.getPreLoadedMap());
        assertFalse(bp.isInitialLoadComplete());

        System.setProperty("kernel.preload.objects.enabled", "true");
        BuildReleaseJarsLauncher.initialiseFromSystemProperties();
        // Once preloading is enabled, the listed documents are read during initialisation, so
        // deleting the file afterwards must not stop Sales.Order from loading.
        order.delete();
        assertTrue(bp.isInitialLoadComplete());
        assertTrue(load("Sales.Order").toXMLString().contains("description=\"Café\""));
    }

    public void testRecordingAppendsRepositoryReadsAfterTheInitialLoad() throws Exception
    {
        writeType("Order", "<ProcessDefinition name=\"Order\"/>");
        writeType("Customer", "<ProcessDefinition name=\"Customer\"/>");
        // The list starts empty, so afterwards it holds exactly the addresses recorded.
        File list = write("preload.txt", "");
        System.setProperty("kernel.preload.objects.list.location", list.getPath());
        System.setProperty("kernel.preload.objects.record", "true");

        // read before the initial load is complete: not recorded
        IncrementalLoader.loadRepositoryObject("Sales.Customer");
        // The initial load is marked complete by hand, so only the next read is appended.
        BusinessProcess.getBusinessProcess().setInitialLoadComplete(true);
        IncrementalLoader.loadRepositoryObject("Sales.Order");
        // Only Sales.Order appears, in slash form and ending with a newline; the earlier Customer
        // read is absent.
        assertEquals("/Sales/Order\n", new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
    }
}
