/*
 * Gives indexed access to the procedures that the ProcedureList base returns from getProcedures().
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * The class procedures of an object type.
 */
public class ClassProcedures extends ProcedureList
{
    public ClassProcedures(Node node, Converter converter)
    {
        super(node, converter);
    }

    public int getNumberProcedures()
    {
        return getProcedures().length;
    }

    /**
     * An index outside zero to getNumberProcedures() minus one throws
     * ArrayIndexOutOfBoundsException.
     */
    public Procedure getProcedure(int index)
    {
        return getProcedures()[index];
    }
}
