package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * An object type implemented by a Java bean.
 */
public class JavaBeanObject extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
    public JavaBeanObject(Node node, Converter converter)
    {
        super(node, converter);
    }

    public JavaBeanObjectDescriptor getJbod()
    {
        return getChild(JavaBeanObjectDescriptor.class);
    }
}
