package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A procedure that scripts a test.
 */
public class TestScript extends Procedure
{
    public TestScript(Node node, Converter converter)
    {
        super(node, converter);
    }
}
