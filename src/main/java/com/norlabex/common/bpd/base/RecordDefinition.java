package com.norlabex.common.bpd.base;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * A type made of named fields, held in its InstanceFields child.
 */
public class RecordDefinition extends TypeDefinition
{
    public RecordDefinition()
    {
    }

    public RecordDefinition(Node node, Converter converter)
    {
        super(node, converter);
    }

    public void setInstanceFields(RecordDefinition.InstanceFields instanceFields)
    {
        setChild(getInstanceFields(), instanceFields);
    }

    /** The fields element, whether read from a document or built with InstanceFields. */
    private Definition getInstanceFields()
    {
        return getChild("InstanceFields");
    }

    /** The instance fields in order; empty when there are none. */
    protected List<Definition> getFields()
    {
        Definition instanceFields = getInstanceFields();
        return instanceFields == null ? new ArrayList<Definition>() : instanceFields.getChildren(Definition.class);
    }

    /**
     * The fields of a record, in order.
     */
    public class InstanceFields extends Definition
    {
        public InstanceFields(RecordDefinition recordDefinition)
        {
        }

        public void addField(Definition field)
        {
            setChild(null, field);
        }
    }
}
