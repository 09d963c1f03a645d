package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A record with procedures. Its inner types are the type elements of its document, listed
 * lightweight and loaded from their own documents, and those attached to it with addInnerType;
 * the array returned by getInnerTypes is the store itself, so the loader can replace an entry in it.
 */
public class ObjectDefinition extends com.norlabex.common.bpd.implementation.RecordDefinition
{
    private TypeDefinition[] m_innerTypes = new TypeDefinition[0];

    public ObjectDefinition()
    {
    }

    public ObjectDefinition(Node node, Converter converter)
    {
        super(node, converter);
        takeInnerTypes(getChildren(TypeDefinition.class).toArray(new TypeDefinition[0]));
    }

    /** A placeholder filled from its loaded object takes over that object's inner types. */
    public void copyFrom(Definition other)
    {
        super.copyFrom(other);
        takeInnerTypes(((ObjectDefinition) other).m_innerTypes);
    }

    /** Makes the inner types this object's own, each knowing it as its containing object. */
    private void takeInnerTypes(TypeDefinition[] innerTypes)
    {
        m_innerTypes = innerTypes;
        for (TypeDefinition innerType : m_innerTypes)
        {
            innerType.setContainingObject(this);
        }
    }

    public TypeDefinition[] getInnerTypes()
    {
        return m_innerTypes;
    }

    /** Replaces an inner type of the same name, or adds the inner type when there is none. */
    public void addInnerType(TypeDefinition innerType)
    {
        for (int i = 0; i < m_innerTypes.length; i++)
        {
            if (m_innerTypes[i].equals(innerType))
            {
                m_innerTypes[i] = innerType;
                return;
            }
        }
        TypeDefinition[] innerTypes = new TypeDefinition[m_innerTypes.length + 1];
        System.arraycopy(m_innerTypes, 0, innerTypes, 0, m_innerTypes.length);
        innerTypes[m_innerTypes.length] = innerType;
        m_innerTypes = innerTypes;
    }

    public int getNumberInnerTypes()
    {
        return m_innerTypes.length;
    }

    public TypeDefinition getInnerType(int index)
    {
        return m_innerTypes[index];
    }

    public Procedure getConstructionProcedure()
    {
        return getChild(ConstructionProcedure.class);
    }

    public ClassProcedures getClassProcedures()
    {
        return getChild(ClassProcedures.class);
    }

    public InstanceProcedures getInstanceProcedures()
    {
        return getChild(InstanceProcedures.class);
    }

    public MatchActionProcedures getMatchActionProcedures()
    {
        return getChild(MatchActionProcedures.class);
    }
}
