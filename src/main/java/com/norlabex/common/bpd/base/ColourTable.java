package com.norlabex.common.bpd.base;

import java.util.Map;

import org.w3c.dom.Node;

/**
 * The colours of the client (Resources.Client.ColourTable): Colour children with a name and an
 * rgb value.
 */
public class ColourTable extends TypeDefinition
{
    public ColourTable()
    {
    }

    public ColourTable(Node node, Converter converter)
    {
        super(node, converter);
    }

    /** Colour name to rgb colour code. */
    public Map getColourMap()
    {
        return getChildAttributeMap("Colour", "value");
    }
}
