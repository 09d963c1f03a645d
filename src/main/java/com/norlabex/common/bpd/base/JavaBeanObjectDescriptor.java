package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Names the class of a Java bean object.
 */
public class JavaBeanObjectDescriptor extends Definition
{
    public JavaBeanObjectDescriptor(Node node, Converter converter)
    {
        super(node, converter);
    }

    public String getClassName()
    {
        return getAttribute("className");
    }
}
