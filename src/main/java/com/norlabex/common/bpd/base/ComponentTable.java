package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * The components of the client (Resources.Client.ComponentTable): custom component types and
 * form items.
 */
public class ComponentTable extends TypeDefinition
{
    public ComponentTable()
    {
    }

    public ComponentTable(Node node, Converter converter)
    {
        super(node, converter);
    }

    public void setCustomTypes(CustomComponentType[] customTypes)
    {
        setChildren(CustomComponentType.class, customTypes);
    }

    public void setFormItems(FormItem[] formItems)
    {
        setChildren(FormItem.class, formItems);
    }
}
