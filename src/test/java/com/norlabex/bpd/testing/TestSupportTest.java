/*
 * Tests the helpers that BPD unit tests build on: TestSupport, which creates database objects and
 * record definitions from XML, and TestModelUtils, whose definitions must survive a round trip
 * through XML. Also tests LogTestCase's swapping of the static ShipsLog logs, how the kernel log
 * fills message parameters into java.util.logging records, and how GtBpdContentException prints
 * the location stack it was given.
 */
package com.norlabex.bpd.testing;

import com.norlabex.bpd.runtime.GtBpdContentException;
import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.DatabaseObject;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.implementation.ObjectDefinition;
import com.norlabex.common.bpd.implementation.RecordDefinition;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import junit.framework.TestCase;

/**
 * The support BPD unit tests build on, the kernel log, and content errors.
 */
public class TestSupportTest extends TestCase
{
    public void testCreateDatabaseObjectFromSample() throws Exception
    {
        // The sample fields give a procedure named TEST_PROC in which myInteger is the second
        // field (index 1) and aString is not a field (-1); the object is created inside a
        // containing entry.
        DatabaseObject databaseObject = TestSupport.createDatabaseObject(TestSupport.s_sampleProcedureFields);
        assertEquals("TEST_PROC", databaseObject.getName());
        assertEquals(1, databaseObject.findTypeAttributeIndex("myInteger"));
        assertEquals(-1, databaseObject.findTypeAttributeIndex("aString"));
        assertNotNull(databaseObject.getContainingEntry());
    }

    public void testCreateRecordDefinitionWithoutPackageEntry() throws Exception
    {
        String xml = "<!DOCTYPE RecordDefinition [] ><RecordDefinition name=\"R\"><InstanceFields><StringField name=\"a\"/></InstanceFields></RecordDefinition>";
        RecordDefinition record = TestSupport.createRecordDefinition(xml);
        assertEquals(0, record.findTypeAttributeIndex("a"));
        assertNull(record.getContainingEntry());
        // A root element other than RecordDefinition gives null rather than an exception.
        assertNull(TestSupport.createRecordDefinition("<!DOCTYPE X [] ><Other name=\"R\"/>"));
    }

    public void testModelUtilsDefinitionRoundTripsThroughXml()
    {
        PackageEntry entry = (PackageEntry) TestModelUtils.createObjectDefinitionInPackage("Order");
        // The definition is written out with toXMLString and read back as a PackageEntry, whose
        // wrapped type must keep its name and its first field myString.
        PackageEntry converted = (PackageEntry) IncrementalLoader.convertTypeString("Order", entry.toXMLString());
        ObjectDefinition order = (ObjectDefinition) converted.getTypeDefinition();
        assertEquals("Order", order.getName());
        assertEquals(0, order.findTypeAttributeIndex("myString"));
    }

    public void testLogTestCaseSwapsAndRestoresTheLogs() throws Exception
    {
        final ILog out = ShipsLog.out;
        final ILog kernel = ShipsLog.kernel;
        // setUp and tearDown run in the instance initializer, so creating this anonymous object is
        // itself the whole swap-and-restore cycle; the error is logged while the swapped logs are
        // in place.
        new LogTestCase()
        {
            {
                setUp();
                assertNotSame(out, ShipsLog.out);
                assertNotSame(kernel, ShipsLog.kernel);
                ShipsLog.kernel.asError("K", "p", "swallowed {0}");
                tearDown();
            }
        };
        assertSame(out, ShipsLog.out);
        assertSame(kernel, ShipsLog.kernel);
    }

    public void testKernelLogFillsInParameters()
    {
        final List<String> messages = new ArrayList<String>();
        Handler handler = new Handler()
        {
            public void publish(LogRecord record)
            {
                messages.add(record.getMessage());
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        };
        // The handler hangs on the java.util.logging logger named "kernel"; turning off parent
        // handlers keeps the test's messages from reaching them, and the finally block puts both
        // back.
        Logger logger = Logger.getLogger("kernel");
        logger.addHandler(handler);
        logger.setUseParentHandlers(false);
        try
        {
            ShipsLog.kernel.asError("IL000", "Sales.Order", "Exception during parsing [{0}]");
            ShipsLog.kernel.asWarning("EDL000", new Object[] {"Ref", "Type", "Scope"}, "Reference [{0}] Type [{1}] ScopingType [{2}]");
        }
        finally
        {
            logger.removeHandler(handler);
            logger.setUseParentHandlers(true);
        }
        // The code comes first in brackets and the parameter fills {0}: "IL000" with "Sales.Order"
        // gives "[IL000] Exception during parsing [Sales.Order]"; the array form fills {0} to {2}
        // in order.
        assertEquals("[IL000] Exception during parsing [Sales.Order]", messages.get(0));
        assertEquals("[EDL000] Reference [Ref] Type [Type] ScopingType [Scope]", messages.get(1));
    }

    public void testContentExceptionShowsItsLocation()
    {
        Stack<String> location = new Stack<String>();
        location.push("Sales");
        location.push("Order");
        // The stack is printed from its first-pushed element to its top, one per line after "At
        // Location:"; a null location prints "Not applicable".
        assertTrue(new GtBpdContentException("Bad", location).toString().endsWith("Bad\nAt Location:\nSales\nOrder\n"));
        assertTrue(new GtBpdContentException("Bad", null).toString().endsWith("At Location:\nNot applicable\n"));
    }
}
