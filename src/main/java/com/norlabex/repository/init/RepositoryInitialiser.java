package com.norlabex.repository.init;

import java.io.File;

import com.norlabex.repository.GTRepositoryException;
import com.norlabex.repository.IProperty;
import com.norlabex.repository.IRepository;
import com.norlabex.repository.IRepositoryObject;
import com.norlabex.repository.server.DirectoryRepository;
import com.norlabex.systemProperties.SystemProperties;

/**
 * The one way to the repository. A test repository, when set, answers every request.
 * Otherwise the repository over the directory named by the setting kernel.repository.location
 * answers; it is started again whenever that setting changes.
 */
public class RepositoryInitialiser implements IRepositoryInitialiser {

    private static final RepositoryInitialiser INSTANCE = new RepositoryInitialiser();

    private IRepository testRepository;
    private IRepository repository;
    private String location;

    private RepositoryInitialiser() {
    }

    public static RepositoryInitialiser getInstance() {
        return INSTANCE;
    }

    /** Sets the repository that answers instead of the configured one; null clears it. */
    public synchronized void setTestRepository(IRepository testRepository) {
        this.testRepository = testRepository;
    }

    /** True when a repository is available to answer requests. */
    public boolean waitForStartUp() {
        return getRepository() != null;
    }

    /** The object at the address; a GTRepositoryException when it cannot be supplied. */
    public IRepositoryObject getObject(String address) throws GTRepositoryException {
        return getAvailableRepository().getObject(address);
    }

    /** The named property of the object at the address, or null when there is none. */
    public IProperty getProperty(String address, String propertyName) throws GTRepositoryException {
        return getAvailableRepository().getProperty(address, propertyName);
    }

    private IRepository getAvailableRepository() throws GTRepositoryException {
        IRepository available = getRepository();
        if (available == null) {
            throw new GTRepositoryException("No repository: kernel.repository.location names no directory");
        }
        return available;
    }

    // the test repository, else the one over the configured directory (null when there is none)
    private synchronized IRepository getRepository() {
        if (testRepository != null) {
            return testRepository;
        }
        String configured = SystemProperties.getValue("kernel.repository.location");
        if (configured == null ? location != null : !configured.equals(location)) {
            location = configured;
            repository = null;
            if (configured != null && new File(configured).isDirectory()) {
                repository = new DirectoryRepository(new File(configured));
            }
        }
        return repository;
    }
}
