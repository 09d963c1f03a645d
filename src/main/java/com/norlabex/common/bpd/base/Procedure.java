package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A procedure of an object type. As it stands in its type's document it is lightweight, its name
 * alone; IncrementalLoader.loadProcedure copies in its full document and marks it loaded.
 */
public class Procedure extends Referenceable
{
    private ObjectDefinition m_scopingObject;

    public Procedure(Node node, Converter converter)
    {
        super(node, converter);
    }

    public void setScopingObject(ObjectDefinition scopingObject)
    {
        m_scopingObject = scopingObject;
    }
}
