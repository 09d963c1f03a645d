package com.norlabex.common.bpd.base;

import com.norlabex.systemProperties.SystemProperties;

/**
 * What every locator shares: the hot-update setting and the search of a procedure list.
 */
public abstract class LocatorImpl extends Locator
{
    /** True when the repository may change under a running kernel (kernel.repository.hotupdates). */
    protected boolean allowHotUpdates()
    {
        return SystemProperties.getValueAsBoolean("kernel.repository.hotupdates");
    }

    /** The first procedure of the list with the name, or null. */
    protected Procedure findProcedure(String name, ProcedureList procedureList)
    {
        return procedureList == null ? null : procedureList.findProcedure(name);
    }
}
