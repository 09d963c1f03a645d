package com.norlabex.common.bpd.base.initialise;

/**
 * A definition could not be made ready for use.
 */
public class InitialisationException extends Exception
{
    private static final long serialVersionUID = 1L;
}
