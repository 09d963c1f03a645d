package com.norlabex.common.bpd.base;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * The platforms the kernel serves (Resources.Kernel.PlatformsTable), each a Platform child.
 */
public class PlatformsTable extends TypeDefinition
{
    public PlatformsTable()
    {
    }

    public PlatformsTable(Node node, Converter converter)
    {
        super(node, converter);
    }

    /** The platforms keyed by name. */
    public Map getPlatformMap()
    {
        Map<String, Platform> platformMap = new LinkedHashMap<String, Platform>();
        for (Platform platform : getChildren(Platform.class))
        {
            platformMap.put(platform.getName(), platform);
        }
        return platformMap;
    }

    /** Makes the platforms of the map (name to Platform) the platforms of this table. */
    public void setPlatformMap(Map platformMap)
    {
        setChildren(Platform.class, (Platform[]) platformMap.values().toArray(new Platform[0]));
    }
}
