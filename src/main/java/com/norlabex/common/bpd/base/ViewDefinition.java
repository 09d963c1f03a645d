package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A view. Its modify index counts the versions that have replaced it while the kernel runs.
 */
public class ViewDefinition extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
    private int m_modifyIndex;

    public ViewDefinition(Node node, Converter converter)
    {
        super(node, converter);
    }

    public int getModifyIndex()
    {
        return m_modifyIndex;
    }

    public void setModifyIndex(int modifyIndex)
    {
        m_modifyIndex = modifyIndex;
    }
}
