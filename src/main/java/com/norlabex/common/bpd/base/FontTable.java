package com.norlabex.common.bpd.base;

import java.util.Map;

import org.w3c.dom.Node;

/**
 * The fonts of the client (Resources.Client.FontTable): Font children with a name and a css
 * style value.
 */
public class FontTable extends TypeDefinition
{
    public FontTable()
    {
    }

    public FontTable(Node node, Converter converter)
    {
        super(node, converter);
    }

    /** Font name to css style. */
    public Map getFontMap()
    {
        return getChildAttributeMap("Font", "value");
    }
}
