package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * The locales the client offers (Resources.Client.LocaleTable).
 */
public class LocaleTable extends TypeDefinition
{
    public LocaleTable()
    {
    }

    public LocaleTable(Node node, Converter converter)
    {
        super(node, converter);
    }
}
