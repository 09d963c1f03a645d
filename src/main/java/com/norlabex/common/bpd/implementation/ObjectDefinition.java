/*
 * Adds lookup of instance procedures by name to the base object definition; ProcessDefinition and
 * ViewDefinition build on this class.
 */
package com.norlabex.common.bpd.implementation;

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.InstanceProcedures;
import com.norlabex.common.bpd.base.Procedure;

import org.w3c.dom.Node;

public class ObjectDefinition extends com.norlabex.common.bpd.base.ObjectDefinition
{
    public ObjectDefinition()
    {
    }

    public ObjectDefinition(Node node, Converter converter)
    {
        super(node, converter);
    }

    /**
     * The first instance procedure with the name, or null when there is none.
     */
    public Procedure findInstanceProcedure(String name)
    {
        // An object without an InstanceProcedures child gives null instead of failing, just as an
        // unknown name does.
        InstanceProcedures instanceProcedures = getInstanceProcedures();
        return instanceProcedures == null ? null : instanceProcedures.findProcedure(name);
    }
}
