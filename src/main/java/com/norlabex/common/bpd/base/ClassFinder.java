package com.norlabex.common.bpd.base;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Maps an element name to the model class of that name: the one in the implementation package
 * first, then the one in this package.
 */
public class ClassFinder
{
    private static final ClassFinder s_instance = new ClassFinder();
    private static final String[] PACKAGES = {"com.norlabex.common.bpd.implementation.", "com.norlabex.common.bpd.base."};

    /** Each name is looked up once: every element of every document asks again. */
    private final Map<String, Class<?>> m_classes = new HashMap<String, Class<?>>();

    public static ClassFinder getInstance()
    {
        return s_instance;
    }

    /**
     * The model class for the element name: a concrete Definition that can be built from its
     * element. Null when there is none.
     */
    public synchronized Class<?> findClass(String name)
    {
        if (!m_classes.containsKey(name))
        {
            m_classes.put(name, lookUpClass(name));
        }
        return m_classes.get(name);
    }

    private static Class<?> lookUpClass(String name)
    {
        for (String packageName : PACKAGES)
        {
            try
            {
                Class<?> found = Class.forName(packageName + name);
                if (Definition.class.isAssignableFrom(found) && !Modifier.isAbstract(found.getModifiers()))
                {
                    found.getConstructor(Node.class, Converter.class);
                    return found;
                }
            }
            catch (ClassNotFoundException e)
            {
                // try the next package
            }
            catch (NoSuchMethodException e)
            {
                // not built from documents; try the next package
            }
        }
        return null;
    }

    /** True when the name is that of a model class. */
    public boolean isInternalType(String name)
    {
        return findClass(name) != null;
    }
}
