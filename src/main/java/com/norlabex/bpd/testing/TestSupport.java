/*
 * Parses XML text into model objects for tests. createObject parses the string, steps past the
 * first child to the root, descends into a PackageEntry wrapper if there is one, then scans
 * sibling nodes for the first element with the requested name and builds it through a
 * caller-supplied Constructor. The two convenience methods supply constructors for DatabaseObject
 * and RecordDefinition.
 */
package com.norlabex.bpd.testing;

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.DatabaseObject;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.implementation.RecordDefinition;
import com.norlabex.common.util.XML;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TestSupport
{
	private static Converter s_converter = new Converter();
	
	/**
	 * Sample input: a DatabaseObject inside a PackageEntry, with two instance fields, two type
	 * mappings and a primary key.
	 */
	public static String s_sampleProcedureFields = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
	"<!DOCTYPE DatabaseObject [] >\n" +
	" <PackageEntry>\n" +
	" <DatabaseObject\n" +
	"   designNotes=\"Undefined\"\n" +
	"   name=\"TEST_PROC\"\n" +
	"   version=\"1.7.0_M1\">\n" +
	"  <InstanceFields>\n" +
	"   <StringField\n" +
	"     name=\"myString\" />\n" +
	"   <IntegerField\n" +
	"     name=\"myInteger\" />\n" +
	"   </InstanceFields>\n" +
	"   <DBTypeMapping\n" +
	"     name=\"aString\">\n" +
	"    <SQLType\n" +
	"      supportedType=\"\"\n" +
	"      type=\"STRING\" />\n" +
	"   </DBTypeMapping>\n" +
	"   <DBTypeMapping\n" +
	"     name=\"aInteger\">\n" +
	"    <SQLType\n" +
	"      supportedType=\"\"\n" +
	"      type=\"INTEGER\" />\n" +
	"   </DBTypeMapping>\n" +
	"   <PrimaryKey\n" +
	"     name=\"aString\" />\n" +
	"  </DatabaseObject>\n" +
	" </PackageEntry>\n";
	
	public static abstract class Constructor
	{
		public abstract Object construct(Node n, Converter converter);
	}
	
	public static Object createObject(String objectXML, String typeName, Constructor constructor, Converter converter)
		throws ParserConfigurationException, SAXException, IOException
	{
		Object created = null;
		// A null converter falls back to the one static Converter shared by all calls.
		converter = converter == null ? s_converter : converter;
		PackageEntry packageEntry = null;
		
		InputSource source = new InputSource(new StringReader(objectXML));
		Document document = XML.parse(source);
		Node n = document.getFirstChild();
		n = n.getNextSibling(); // skip the doc type
		// With a PackageEntry root, the entry is built and the scan starts at its first child,
		// often a whitespace "#text" node that simply fails the name match; otherwise the root and
		// its siblings are scanned.
		if (n.getNodeName().equals("PackageEntry"))
		{
			packageEntry = new PackageEntry(n, converter);
			n = n.getFirstChild();
		}
		// The loop stops at the first construct call that returns non-null; if no node matches,
		// null is returned.
		do 
		{
			if (n.getNodeName().equals(typeName))
			{
				created = constructor.construct(n, converter);
			}
			n = n.getNextSibling();
		}
		while (n != null && created == null);
		// The cast assumes the constructed object is a TypeDefinition whenever a PackageEntry
		// wrapped it.
		if (packageEntry != null && created != null)
			((TypeDefinition)created).setContainingEntry(packageEntry);
		return created;
	}
	
	public static Object createObject(String objectXML, String typeName, Constructor constructor)
		throws ParserConfigurationException, SAXException, IOException
	{
		return createObject(objectXML, typeName, constructor, null);
	}
	
	public static DatabaseObject createDatabaseObject(String objectXML)
		throws ParserConfigurationException, SAXException, IOException
	{
		return (DatabaseObject)createObject(objectXML, "DatabaseObject", 
				new Constructor() {
					public Object construct(Node n, Converter converter) {
						return new DatabaseObject(n, converter);
					}
				});
	}
	
	public static RecordDefinition createRecordDefinition(String objectXML)
		throws ParserConfigurationException, SAXException, IOException
	{
		return (RecordDefinition)createObject(objectXML, "RecordDefinition", 
				new Constructor() {
					public Object construct(Node n, Converter converter) {
						return new RecordDefinition(n, converter);
					}
				});
	}
}
