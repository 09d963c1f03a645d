package com.norlabex.repository;

import java.util.ArrayList;
import java.util.List;

/**
 * A package (type 0) or module package (type 3) and the objects listed in it.
 */
public class PackageRepositoryObject implements IRepositoryObject {

    private final String name;
    private final int type;
    private final List<IRepositoryObject> listing = new ArrayList<IRepositoryObject>();

    public PackageRepositoryObject(String name) {
        this(name, false);
    }

    /** A module package (type 3) when module is true, else a package (type 0). */
    public PackageRepositoryObject(String name, boolean module) {
        this.name = name;
        this.type = module ? 3 : 0;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return "";
    }

    /** A package has no document kind: null. */
    public String getTypename() {
        return null;
    }

    /** A package has no content: null. */
    public Object getValue() {
        return null;
    }

    public void addChild(IRepositoryObject child) {
        listing.add(child);
    }

    /** The children added with addChild, in the order added. */
    public List<IRepositoryObject> getListing() {
        return listing;
    }
}
