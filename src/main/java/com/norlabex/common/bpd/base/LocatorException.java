package com.norlabex.common.bpd.base;

/**
 * A reference could not be looked up.
 */
public class LocatorException extends Exception
{
    private static final long serialVersionUID = 1L;
}
