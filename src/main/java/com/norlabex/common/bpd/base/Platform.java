package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A platform of the platforms table; its path selects its representations folder.
 */
public class Platform extends Definition
{
    public Platform(Node node, Converter converter)
    {
        super(node, converter);
    }

    public String getPath()
    {
        return getAttribute("path");
    }
}
