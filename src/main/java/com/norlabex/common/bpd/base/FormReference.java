/*
 * A reference by scope to a form, with no overrides of its own.
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * References a form.
 */
public class FormReference extends ReferenceByScope
{
    public FormReference(Node node, Converter converter)
    {
        super(node, converter);
    }
}
