package com.norlabex.repository;

/**
 * A property of a repository object, e.g. "content" or "binaryContent".
 */
public interface IProperty {

    Object getValue();
}
