package com.norlabex.bpd.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarInputStream;

/**
 * InputStream that reads from a JarInputStream from where it is positioned, one byte at a time.
 * <p>
 * This InputStream does not do input buffering. This class is not designed to be generally usable.
 * </p>
 */
class JarEntryInputStream extends InputStream
{
    /** The input stream from which we read. */
    private final JarInputStream m_jarInputStream;

    /**
     * Constructor.
     * 
     * @param is Input stream to read from.
     */
    public JarEntryInputStream(JarInputStream is)
    {
        m_jarInputStream = is;
    }

    @Override
    public int read() throws IOException
    {
        // read a single byte through the array-based read of the jar stream
        byte[] aByte = new byte[1];
        // Reads within the current jar entry only, so -1 marks the end of that entry.
        if (m_jarInputStream.read(aByte, 0, 1) == -1)
        {
            return -1;
        }
        else
        {
            // Masking maps the signed byte to 0..255, keeping -1 free for end of stream. For
            // example, byte -1 returns 255.
            return aByte[0] & 0xFF;
        }
    }
}
