package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A list of members. Release jars drop documents of this kind.
 */
public class MemberList extends Definition
{
    public MemberList(Node node, Converter converter)
    {
        super(node, converter);
    }
}
