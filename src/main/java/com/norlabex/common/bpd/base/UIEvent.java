package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * An event raised by the user interface, identified by its code.
 */
public class UIEvent extends EventDefinition
{
    public UIEvent(Node node, Converter converter)
    {
        super(node, converter);
    }

    public int getCode()
    {
        return Integer.parseInt(getAttribute("code"));
    }
}
