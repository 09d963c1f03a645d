package com.norlabex.repository;

/**
 * A repository of packages and documents, addressed like "/A/B".
 */
public interface IRepository {

    /** The object at the address, or null when there is none. */
    IRepositoryObject getObject(String address) throws GTRepositoryException;

    /** The named property of the object at the address, or null when there is none. */
    IProperty getProperty(String address, String propertyName) throws GTRepositoryException;
}
