package com.norlabex.repository;

/**
 * An object held in the repository: a package or a document.
 */
public interface IRepositoryObject {

    /** 0 package, 1 text document, 2 binary, 3 module package. */
    int getType();

    String getName();

    /** Never null: "xml" for a text document, "" for a package. */
    String getExtension();

    /** The kind of document, e.g. "ProcessDefinition". */
    String getTypename();

    Object getValue();

    void addChild(IRepositoryObject child);
}
