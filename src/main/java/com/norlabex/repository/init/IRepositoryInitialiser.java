package com.norlabex.repository.init;

import com.norlabex.repository.GTRepositoryException;
import com.norlabex.repository.IRepositoryObject;

/**
 * Access to the repository the runtime reads from.
 */
public interface IRepositoryInitialiser {

    IRepositoryObject getObject(String address) throws GTRepositoryException;
}
