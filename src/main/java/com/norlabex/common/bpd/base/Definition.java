package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.parser.Unparser;
import com.norlabex.common.util.XML;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Base of every model class. A definition keeps the XML attributes of its element and its
 * converted child elements, in document order; typed getters of the subclasses read them.
 * Runtime state (validated, loaded, ...) is kept in fields and never written back as XML.
 */
public class Definition
{
    /** Element name of a definition converted from an element that has no class of its own. */
    private String m_elementName;
    private final Map<String, String> m_attributes = new LinkedHashMap<String, String>();
    private final List<Definition> m_children = new ArrayList<Definition>();
    private boolean m_validated;

    public Definition()
    {
    }

    /**
     * Reads the attributes of the element and converts each child element with the converter.
     */
    public Definition(Node node, Converter converter)
    {
        m_elementName = node.getNodeName();
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; attributes != null && i < attributes.getLength(); i++)
        {
            Node attribute = attributes.item(i);
            m_attributes.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element)
            {
                m_children.add((Definition) converter.elementToObject(child.getNodeName(), (Element) child));
            }
        }
    }

    /**
     * The element name: the class's simple name, or the name of the element it was read from.
     */
    public String getTypeName()
    {
        return m_elementName != null ? m_elementName : getClass().getSimpleName();
    }

    public String getName()
    {
        return getAttribute("name");
    }

    public void setName(String name)
    {
        setAttribute("name", name);
    }

    public boolean isValidated()
    {
        return m_validated;
    }

    public void setValidated(boolean validated)
    {
        m_validated = validated;
    }

    /**
     * Prepares the definition for use once it is in place; a plain definition needs nothing.
     */
    public void initialise() throws InitialisationException
    {
    }

    /**
     * Takes over the attributes and children of another definition, so references held to this
     * instance see the other's content.
     */
    public void copyFrom(Definition other)
    {
        m_attributes.clear();
        m_attributes.putAll(other.m_attributes);
        m_children.clear();
        m_children.addAll(other.m_children);
    }

    public Node getElementNode(Document document)
    {
        Element element = document.createElement(getTypeName());
        for (Map.Entry<String, String> attribute : m_attributes.entrySet())
        {
            element.setAttribute(attribute.getKey(), attribute.getValue());
        }
        for (Definition child : m_children)
        {
            element.appendChild(child.getElementNode(document));
        }
        return element;
    }

    public String toXMLString()
    {
        try
        {
            Document document = XML.getDocument();
            document.appendChild(getElementNode(document));
            return Unparser.getInstance().unparse(document, true).toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot write " + getTypeName() + " as XML", e);
        }
    }

    public String toString()
    {
        return getTypeName() + "[" + getName() + "]";
    }

    protected String getAttribute(String name)
    {
        return m_attributes.get(name);
    }

    protected void setAttribute(String name, String value)
    {
        if (value == null)
        {
            m_attributes.remove(name);
        }
        else
        {
            m_attributes.put(name, value);
        }
    }

    protected <T> List<T> getChildren(Class<T> type)
    {
        List<T> children = new ArrayList<T>();
        for (Definition child : m_children)
        {
            if (type.isInstance(child))
            {
                children.add(type.cast(child));
            }
        }
        return children;
    }

    protected <T> T getChild(Class<T> type)
    {
        List<T> children = getChildren(type);
        return children.isEmpty() ? null : children.get(0);
    }

    /** The first child read from, or written as, an element of this name. */
    protected Definition getChild(String typeName)
    {
        for (Definition child : m_children)
        {
            if (child.getTypeName().equals(typeName))
            {
                return child;
            }
        }
        return null;
    }

    /**
     * Puts the replacement where the old child stands, appends it when there is no old child, and
     * removes the old child when the replacement is null.
     */
    protected void setChild(Definition oldChild, Definition replacement)
    {
        int index = -1;
        for (int i = 0; i < m_children.size() && index == -1; i++)
        {
            index = m_children.get(i) == oldChild ? i : -1;
        }
        if (index == -1)
        {
            if (replacement != null)
            {
                m_children.add(replacement);
            }
        }
        else if (replacement == null)
        {
            m_children.remove(index);
        }
        else
        {
            m_children.set(index, replacement);
        }
    }

    /** Replaces every child of the given type by the given items. */
    protected void setChildren(Class<?> type, Definition[] items)
    {
        m_children.removeIf(type::isInstance);
        for (Definition item : items)
        {
            m_children.add(item);
        }
    }

    /** Maps the name of each child of the given element name to one of its attributes. */
    protected Map<String, String> getChildAttributeMap(String typeName, String attribute)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Definition child : m_children)
        {
            if (child.getTypeName().equals(typeName))
            {
                map.put(child.getName(), child.getAttribute(attribute));
            }
        }
        return map;
    }
}
