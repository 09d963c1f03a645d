/*
 * Checked exception signalling a release jar that cannot be loaded, for example one lacking a
 * manifest.
 */
package com.norlabex.bpd.runtime;

public class ReleaseJarLoaderException extends Exception
{
    private static final long serialVersionUID = 3247531642070052874L;

    public ReleaseJarLoaderException( String string)
    {
       super(string);
    }

}
