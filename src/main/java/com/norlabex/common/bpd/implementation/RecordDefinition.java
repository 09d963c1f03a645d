package com.norlabex.common.bpd.implementation;

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.Definition;

import java.util.List;

import org.w3c.dom.Node;

public class RecordDefinition extends com.norlabex.common.bpd.base.RecordDefinition
{
    public RecordDefinition()
    {
    }

    public RecordDefinition(Node node, Converter converter)
    {
        super(node, converter);
    }

    /**
     * Position of the named field among the instance fields, or -1 when there is no such field.
     */
    public int findTypeAttributeIndex(String name)
    {
        List<Definition> fields = getFields();
        for (int i = 0; i < fields.size(); i++)
        {
            if (name.equals(fields.get(i).getName()))
            {
                return i;
            }
        }
        return -1;
    }
}
