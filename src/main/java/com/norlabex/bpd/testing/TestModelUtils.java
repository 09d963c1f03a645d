/*
 * Builds small in-memory object definitions for tests: createObjectDefinition gives a named
 * ObjectDefinition exactly one string instance field, and createObjectDefinitionInPackage wraps
 * such a definition, with its field named myString, in a new PackageEntry.
 */
package com.norlabex.bpd.testing;

import com.norlabex.common.bpd.base.Definition;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.bpd.implementation.ObjectDefinition;

public class TestModelUtils
{	
	public static Definition createObjectDefinitionInPackage(String objectName)
	{
		PackageEntry entry = new PackageEntry();
		entry.setTypeDefinition(TestModelUtils.createObjectDefinition(objectName, "myString"));
		return entry;
	}
	
	public static ObjectDefinition createObjectDefinition(String objectName, String stringName)
	{
		ObjectDefinition objectDefinition = new ObjectDefinition();
		objectDefinition.setName(objectName);

		// InstanceFields is an inner class, so it must be created through its owning definition
		// instance.
		RecordDefinition.InstanceFields fields = objectDefinition.new InstanceFields(objectDefinition);
		StringField field = new StringField();
		field.setName(stringName);
		fields.addField(field);
		objectDefinition.setInstanceFields(fields);
		return objectDefinition;
	}
}
