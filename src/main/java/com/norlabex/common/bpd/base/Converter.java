package com.norlabex.common.bpd.base;

import java.lang.reflect.InvocationTargetException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Turns an XML element into its model object, choosing the class by the element's name.
 */
public class Converter
{
    private final ClassFinder m_classFinder;

    public Converter()
    {
        this(ClassFinder.getInstance());
    }

    public Converter(ClassFinder classFinder)
    {
        m_classFinder = classFinder;
    }

    /**
     * Builds the class the element name maps to through its (Node, Converter) constructor. An
     * element with no class becomes a plain Definition that keeps the element's name.
     */
    public Object elementToObject(String elementName, Element element)
    {
        Class<?> modelClass = m_classFinder.findClass(elementName);
        if (modelClass == null)
        {
            return new Definition(element, this);
        }
        try
        {
            return modelClass.getConstructor(Node.class, Converter.class).newInstance(element, this);
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalArgumentException("Cannot convert " + elementName, e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("Cannot convert " + elementName, e);
        }
    }
}
