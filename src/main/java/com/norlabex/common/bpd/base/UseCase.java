package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A use case: a package entry of its own kind.
 */
public class UseCase extends PackageEntry
{
    public UseCase(Node node, Converter converter)
    {
        super(node, converter);
    }
}
