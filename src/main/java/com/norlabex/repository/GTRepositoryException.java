package com.norlabex.repository;

/**
 * The repository could not answer a request.
 */
public class GTRepositoryException extends Exception {

    public GTRepositoryException(String message) {
        super(message);
    }
}
