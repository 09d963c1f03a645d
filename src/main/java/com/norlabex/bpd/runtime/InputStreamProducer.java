package com.norlabex.bpd.runtime;

import java.io.InputStream;

/**
 * Interface for classes which can produce an InputStream.  This can be used instead of requiring a File, for loading from jars 
 * or stores preserving the path information. 
 * <p>
 * Note: Implementers of this interface may not be exposed as public API.
 * </p>
 */
interface InputStreamProducer
{
    /**
     * Produces an InputStream.
     * 
     * @return An InputStream.
     */
    public InputStream getInputStream();
}
