package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A reference by name, resolved in the scope of a type. Each kind of reference names the kind of
 * object it may reference; the resolved object is kept on the reference.
 */
public abstract class ReferenceByScope extends Definition
{
    private Object m_object;

    public ReferenceByScope()
    {
    }

    public ReferenceByScope(Node node, Converter converter)
    {
        super(node, converter);
    }

    public Object getObject()
    {
        return m_object;
    }

    public void setObject(Object object)
    {
        m_object = object;
    }

    /** True when the referenceable is of the kind this reference names. */
    public boolean canReference(Referenceable referenceable)
    {
        return getReferenceableClass().isInstance(referenceable);
    }

    /** The name of the kind of object this reference names. */
    public String getReferenceableType()
    {
        return getReferenceableClass().getSimpleName();
    }

    /** The kind of object this reference names: any type unless a kind says otherwise. */
    protected Class<?> getReferenceableClass()
    {
        return TypeDefinition.class;
    }
}
