/*
 * Checks the edit/debug locator that bootstrap installs: what bootstrap loads from the Resources,
 * GT.Runtime and GT.System documents or defaults, and finding objects by dotted address. It also
 * covers resolving references within a type's scope through imports and inner types, and finding
 * representation packages, events and test scripts. Documents are written with type, which wraps
 * the content in a PackageEntry, or with write for bare inner documents. Each test bootstraps
 * after writing, so only the later writes in the missing-address tests reach the repository after
 * bootstrap.
 */
package com.norlabex.bpd.runtime;

import com.norlabex.common.bpd.base.ApplicationServer;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.PackageSpecifier;
import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ReferenceByScope;
import com.norlabex.common.bpd.base.TypeDefinition;

import java.io.File;

/**
 * Finding objects through the edit/debug locator that bootstrap installs: by dotted address, by
 * reference in the scope of a type, and the representations, events and test scripts.
 */
public class LocatorTest extends KernelTestCase
{
    public void testBootstrapLoadsSuppliedResources() throws Exception
    {
        // type adds the .xml extension and the PackageEntry wrapper, while KernelDeployment below
        // is written bare.
        type("Resources/Kernel/PlatformsTable",
            "<PlatformsTable name=\"PlatformsTable\"><Platform name=\"GT_WEB\" path=\".Web\"/></PlatformsTable>");
        type("Resources/Kernel/ApplicationServersDescriptor", "<ApplicationServersDescriptor name=\"ApplicationServersDescriptor\">"
            + "<ApplicationServer name=\"main\"/></ApplicationServersDescriptor>");
        type("Resources/Kernel/KernelDirectory", "<KernelDirectory name=\"KernelDirectory\"/>");
        write("Resources/Kernel/KernelDeployment.xml", "<KernelDeploymentDescriptor name=\"KernelDeployment\"/>");
        type("Resources/Client/ColourTable",
            "<ColourTable name=\"ColourTable\"><Colour name=\"red\" value=\"#FF0000\"/></ColourTable>");
        type("GT/Runtime/Events/Timeout", "<EventDefinition name=\"Timeout\"/>");

        BusinessProcess businessProcess = bootstrap();

        assertTrue(locator() instanceof EditDebugLocator);
        // The events and kernel packages are found at the fixed addresses GT.Runtime.Events and
        // Resources.Kernel.
        assertEquals("GT.Runtime.Events", businessProcess.getEventsPackage().toString());
        assertEquals("Resources.Kernel", businessProcess.getKernelPackage().toString());
        assertEquals(".Web", ((Platform) businessProcess.getPlatformsTable().getPlatformMap().get("GT_WEB")).getPath());
        assertEquals("main", businessProcess.getApplicationServersDescriptor().getApplicationServers()[0].getName());
        assertEquals("KernelDeployment", businessProcess.getKernelDeploymentDescriptor().getName());
        assertEquals("KernelDirectory", businessProcess.getKernelDirectory().getName());
        assertEquals("#FF0000", businessProcess.getColourMap().get("red"));
        // left out: the defaults
        assertTrue(businessProcess.getFontMap().isEmpty());
        assertNotNull(businessProcess.getComponentTable());
        assertNotNull(businessProcess.getGTLocales());
        assertNotNull(businessProcess.getEJBDeploymentDescriptor());
        assertNotNull(businessProcess.getSecurityConstrainsDeploymentDescriptor());
        // Without the backwards-compatibility setting no SOAP descriptor is built; the next test
        // sets it and gets one.
        assertNull(businessProcess.getSoapDeploymentDescriptor());
    }

    public void testBootstrapOfEmptyRepositoryUsesDefaults()
    {
        // This setting alone makes bootstrap build a SOAP deployment descriptor, even with an
        // empty repository.
        System.setProperty("Kernel.backwardsCompatibility.useGTSoapParser", "true");

        BusinessProcess businessProcess = bootstrap();

        // With no documents the events package and kernel deployment descriptor stay null, while
        // the platforms and application servers come back empty but not null.
        assertNull(businessProcess.getEventsPackage());
        assertNull(businessProcess.getKernelDeploymentDescriptor());
        assertTrue(businessProcess.getPlatformsTable().getPlatformMap().isEmpty());
        assertEquals(0, businessProcess.getApplicationServersDescriptor().getApplicationServers().length);
        assertNotNull(businessProcess.getSoapDeploymentDescriptor());
    }

    public void testFindQualifiedObjectByDottedAddress() throws Exception
    {
        type("Sales/Order",
            "<ObjectDefinition name=\"Order\"><InstanceProcedures><Procedure name=\"submit\"/></InstanceProcedures></ObjectDefinition>");
        // Line.xml in the Sales/Order folder is an inner type of Order, found at Sales.Order.Line
        // with Order as its containing object.
        write("Sales/Order/Line.xml", "<ObjectDefinition name=\"Line\"/>");
        bootstrap();

        KernelPackage sales = (KernelPackage) locator().findQualifiedObject("Sales");
        assertEquals("Sales", sales.toString());
        ObjectDefinition order = (ObjectDefinition) locator().findQualifiedObject("Sales.Order");
        assertEquals("Order", order.getName());
        TypeDefinition line = (TypeDefinition) locator().findQualifiedObject("Sales.Order.Line");
        assertEquals("Line", line.getName());
        assertSame(order, line.getContainingObject());
        // A procedure listed in Order is found at the type's address plus its name, without a
        // document of its own.
        assertEquals("submit", ((Procedure) locator().findQualifiedObject("Sales.Order.submit")).getName());
        assertSame(order, locator().findQualifiedTypeDefinition("Sales.Order"));
        // findQualifiedTypeDefinition gives null for a package address, although
        // findQualifiedObject returns the package.
        assertNull(locator().findQualifiedTypeDefinition("Sales"));
        PackageSpecifier specifier = (PackageSpecifier) IncrementalLoader.convertTypeString("spec",
            "<PackageSpecifier><PackageName name=\"Sales\"/></PackageSpecifier>");
        // The specifier names Sales, and findPackage must return the same KernelPackage the
        // address lookup gave.
        assertSame(sales, locator().findPackage(specifier));
    }

    public void testMissingAddressIsRecordedAndNotRetried() throws Exception
    {
        BusinessProcess businessProcess = bootstrap();

        assertNull(locator().findQualifiedObject("Sales.Later"));
        // The miss is recorded under its dotted address.
        assertTrue(businessProcess.isObjectMissing("Sales.Later"));
        // Writing the document after the miss shows that the recorded miss is kept and not checked
        // again.
        type("Sales/Later", "<ObjectDefinition name=\"Later\"/>");
        assertNull("not retried", locator().findQualifiedObject("Sales.Later"));
    }

    public void testHotUpdatesFindADocumentAddedLater() throws Exception
    {
        System.setProperty("kernel.repository.hotupdates", "true");
        BusinessProcess businessProcess = bootstrap();

        assertNull(locator().findQualifiedObject("Sales.Later"));
        // With hot updates on, a miss is not recorded, so the document written afterwards is
        // found.
        assertFalse(businessProcess.isObjectMissing("Sales.Later"));
        type("Sales/Later", "<ObjectDefinition name=\"Later\"/>");
        assertEquals("Later", locator().findQualifiedTypeDefinition("Sales.Later").getName());
    }

    public void testResolveReferenceByScope() throws Exception
    {
        type("Sales/Customer", "<ObjectDefinition name=\"Customer\"/>");
        type("Sales/Invoice", "<ObjectDefinition name=\"Invoice\"/>");
        // Cart's document brings an import of Sales.Customer under the alias Cust and an import of
        // the whole Sales package.
        type("Shop/Cart",
            "<ImportDeclaration name=\"Cust\"><PackageEntryReference name=\"Sales.Customer\"/></ImportDeclaration>"
            + "<ImportPackageDeclaration><PackageSpecifier><PackageName name=\"Sales\"/></PackageSpecifier></ImportPackageDeclaration>"
            + "<ObjectDefinition name=\"Cart\"/>");
        // The event and application server references resolve through what bootstrap loads, so
        // these documents must exist before bootstrapping.
        type("GT/Runtime/Events/Timeout", "<EventDefinition name=\"Timeout\"/>");
        type("Resources/Kernel/ApplicationServersDescriptor", "<ApplicationServersDescriptor name=\"ApplicationServersDescriptor\">"
            + "<ApplicationServer name=\"main\"/></ApplicationServersDescriptor>");
        bootstrap();
        TypeDefinition cart = locator().findQualifiedTypeDefinition("Shop.Cart");

        // Cust resolves through the alias, and Invoice through the package import.
        assertEquals("Customer", resolve("<RecordDefinitionReference name=\"Cust\"/>", cart).getName());
        assertEquals("Invoice", resolve("<RecordDefinitionReference name=\"Invoice\"/>", cart).getName());
        assertTrue(resolve("<EventDefinitionReference name=\"Timeout\"/>", cart) instanceof EventDefinition);
        assertTrue(resolve("<ApplicationServerReference name=\"main\"/>", cart) instanceof ApplicationServer);
    }

    public void testUnresolvedReferenceGivesNullOrTheDefaultForm() throws Exception
    {
        type("Shop/Cart", "<ObjectDefinition name=\"Cart\"/>");
        type("GT/Runtime/DefaultDocuments/DefaultForm", "<ObjectDefinition name=\"DefaultForm\"/>");
        bootstrap();
        TypeDefinition cart = locator().findQualifiedTypeDefinition("Shop.Cart");

        ReferenceByScope nowhere = reference("<RecordDefinitionReference name=\"Nowhere\"/>");
        // A stale object is set first so that the failed resolve can be seen to clear it.
        nowhere.setObject(cart);
        assertNull(locator().resolveReference(nowhere, cart));
        assertNull(nowhere.getObject());
        // Without kernel.tpl.generatedefaultform an unknown form stays null; with it, the
        // DefaultForm document under GT.Runtime.DefaultDocuments is returned.
        assertNull(resolve("<FormReference name=\"X\"/>", cart));
        System.setProperty("kernel.tpl.generatedefaultform", "true");
        assertEquals("DefaultForm", resolve("<FormReference name=\"X\"/>", cart).getName());
    }

    public void testInnerTypeShadowsPackageType() throws Exception
    {
        type("Sales/Order", "<ObjectDefinition name=\"Order\"/>");
        write("Sales/Order/Line.xml", "<ObjectDefinition name=\"Line\"/>");
        // Line exists twice: as Order's inner type and as a package type in Sales.
        type("Sales/Line", "<ObjectDefinition name=\"Line\"/>");
        type("Sales/Customer", "<ObjectDefinition name=\"Customer\"/>");
        bootstrap();
        TypeDefinition order = locator().findQualifiedTypeDefinition("Sales.Order");
        TypeDefinition innerLine = locator().findQualifiedTypeDefinition("Sales.Order.Line");
        TypeDefinition customer = locator().findQualifiedTypeDefinition("Sales.Customer");

        // In Order's scope the inner Line is chosen over the package one.
        assertSame(innerLine, locator().findScopedType(order, "Line"));
        TypeDefinition packageLine = locator().findScopedType(customer, "Line");
        assertEquals("Line", packageLine.getName());
        // From Customer, Line resolves to the package type, which has no containing object.
        assertNull(packageLine.getContainingObject());
        // A dotted name is followed through the outer type, Order and then Line, even from
        // Customer's scope.
        assertSame(innerLine, locator().findScopedType(customer, "Order.Line"));
    }

    public void testInnerTypesListedInTheirOuterTypeLoadFromTheirOwnDocuments() throws Exception
    {
        // Order lists Line inline, but only Line's own document declares Tax, so reaching Tax
        // shows Line was loaded from Sales/Order/Line.xml.
        type("Sales/Order", "<ObjectDefinition name=\"Order\"><ObjectDefinition name=\"Line\"/></ObjectDefinition>");
        write("Sales/Order/Line.xml", "<ObjectDefinition name=\"Line\"><ObjectDefinition name=\"Tax\"/></ObjectDefinition>");
        write("Sales/Order/Line/Tax.xml", "<ObjectDefinition name=\"Tax\"/>");
        // Cart imports Billing, whose Invoice has its own inner Line, used for the Invoice.Line
        // lookup below.
        type("Shop/Cart", "<ImportPackageDeclaration><PackageSpecifier><PackageName name=\"Billing\"/></PackageSpecifier></ImportPackageDeclaration>"
            + "<ProcessDefinition name=\"Cart\"><ObjectDefinition name=\"Step\"/></ProcessDefinition>");
        write("Shop/Cart/Step.xml", "<ObjectDefinition name=\"Step\"><EventDefinition name=\"Changed\"/>"
            + "<ClassProcedures><Procedure name=\"only\"/></ClassProcedures></ObjectDefinition>");
        write("Shop/Cart/Step/Changed.xml", "<EventDefinition name=\"Changed\"/>");
        type("Billing/Invoice", "<ObjectDefinition name=\"Invoice\"><ObjectDefinition name=\"Line\"/></ObjectDefinition>");
        write("Billing/Invoice/Line.xml", "<ObjectDefinition name=\"Line\"/>");
        bootstrap();

        // by address on a cold process: the loaded inner types take the places of those listed
        assertEquals("Tax", ((TypeDefinition) locator().findQualifiedObject("Sales.Order.Line.Tax")).getName());
        ObjectDefinition order = (ObjectDefinition) locator().findQualifiedTypeDefinition("Sales.Order");
        // The count is still one, so the loaded Line took the listed one's place rather than being
        // added beside it.
        assertEquals(1, order.getNumberInnerTypes());
        assertSame(order.getInnerType(0), locator().findScopedType(order, "Line"));
        // by scope, with the content of their own documents
        ObjectDefinition cart = (ObjectDefinition) locator().findQualifiedTypeDefinition("Shop.Cart");
        ObjectDefinition step = (ObjectDefinition) locator().findScopedType(cart, "Step");
        // The procedure only is declared only in Step.xml, so finding it shows the scoped lookup
        // loaded that document.
        assertEquals("only", locator().findProcedure(step, "only").getName());
        // The scoped and address lookups must return the same Step instance.
        assertSame(step, locator().findQualifiedObject("Shop.Cart.Step"));
        assertEquals(1, cart.getNumberInnerTypes());
        // A dotted event reference goes through the inner type Step to its Changed event.
        assertTrue(resolve("<EventDefinitionReference name=\"Step.Changed\"/>", cart) instanceof EventDefinition);
        // Invoice.Line from Cart's scope is reached through the Billing package import.
        assertEquals("Line", locator().findScopedType(cart, "Invoice.Line").getName());
        // An unknown member of a known inner type gives null.
        assertNull(locator().findScopedType(cart, "Step.Nothing"));
    }

    public void testRepresentationPackagesFollowPlatformPaths() throws Exception
    {
        type("Resources/Kernel/PlatformsTable",
            "<PlatformsTable name=\"PlatformsTable\"><Platform name=\"GT_WEB\" path=\".Web\"/>"
            + "<Platform name=\"GT_VXML\" path=\".VoiceXML\"/></PlatformsTable>");
        // Empty folders are enough to make the representation packages; no documents are needed.
        folder("Resources/Representations/Web");
        folder("Resources/DialogueResources/Representations/VoiceXML");
        bootstrap();

        assertEquals("Resources.Representations.Web", locator().findRepresentationsPackage("GT_WEB").toString());
        // A platform not in the table falls back to the base Resources.Representations package.
        assertEquals("Resources.Representations", locator().findRepresentationsPackage("GT_OTHER").toString());
        KernelPackage[] packages = locator().getRepresentationsPackages();
        assertEquals("Resources.Representations.Web", packages[0].toString());
        // The base package comes at index 2, after the packages placed before it.
        assertEquals("Resources.Representations", packages[2].toString());
        assertTrue(locator().isRepresentationName("Resources.Representations.Web.Home"));
        // Names under the dialogue representations package count as representation names too.
        assertTrue(locator().isRepresentationName("Resources.DialogueResources.Representations.Menu"));
        assertFalse(locator().isRepresentationName("Sales.Order"));
        assertEquals("Resources.DialogueResources.Representations.VoiceXML",
            locator().findDialogueRepresentationsPackage("GT_WEB").toString());
    }

    public void testRuntimeEvents() throws Exception
    {
        type("GT/Runtime/Events/Timeout", "<EventDefinition name=\"Timeout\"/>");
        // UI events are looked up by their numeric code attribute, so code 1 finds Click and code
        // 2 finds nothing.
        type("GT/Runtime/Events/Click", "<UIEvent name=\"Click\" code=\"1\"/>");
        type("GT/System/InternalObjects/Obj", "<ObjectDefinition name=\"Obj\"><EventDefinition name=\"Evt\"/></ObjectDefinition>");
        write("GT/System/InternalObjects/Obj/Evt.xml", "<EventDefinition name=\"Evt\"/>");
        bootstrap();

        assertEquals("Timeout", locator().findRuntimeEvent("Timeout").getName());
        assertNull(locator().findRuntimeEvent("Nothing"));
        assertEquals("Click", locator().findUIEvent(1).getName());
        assertNull(locator().findUIEvent(2));
        // the internal object is loaded from its placeholder, its event from its own document
        assertEquals("Evt", locator().findEventInInternalObject("Obj.Evt").getName());
        // A bare event name without its object gives null.
        assertNull(locator().findEventInInternalObject("Evt"));
    }

    public void testFindQualifiedScriptProcedure() throws Exception
    {
        // The test script document is written bare, without a PackageEntry wrapper.
        write("Tests/Smoke.xml", "<TestScript name=\"Smoke\"/>");
        type("Tests/Order", "<ObjectDefinition name=\"Order\"/>");
        bootstrap();

        assertEquals("Smoke", locator().findQualifiedScriptProcedure("Tests.Smoke").getName());
        // An address naming an ObjectDefinition rather than a TestScript gives null, as does a
        // missing address.
        assertNull(locator().findQualifiedScriptProcedure("Tests.Order"));
        assertNull(locator().findQualifiedScriptProcedure("Tests.Nothing"));
    }

    /** Writes a type document: the type wrapped in a PackageEntry. */
    private void type(String path, String type) throws Exception
    {
        // Gives the wrapped form that top-level type documents use; inner documents are written
        // bare with write.
        write(path + ".xml", "<PackageEntry>" + type + "</PackageEntry>");
    }

    private void folder(String path)
    {
        // mkdirs creates every missing folder on the path.
        new File(repository, path).mkdirs();
    }

    private ReferenceByScope reference(String xml)
    {
        // The reference is parsed directly from XML, not read from the repository, and the cast
        // assumes the XML describes a ReferenceByScope.
        return (ReferenceByScope) IncrementalLoader.convertTypeString("reference", xml);
    }

    private TypeDefinition resolve(String xml, TypeDefinition scope)
    {
        // The reference is resolved within the given type's scope, so imports and inner types of
        // that type take part.
        return locator().resolveReference(reference(xml), scope);
    }
}
