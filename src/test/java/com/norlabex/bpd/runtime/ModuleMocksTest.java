package com.norlabex.bpd.runtime;

import com.norlabex.common.bpd.base.Module;

/**
 * A module served by the mock repository of BusinessProcessTestCase.
 */
public class ModuleMocksTest extends BusinessProcessTestCase
{
    public void testSetupModuleMocksServesTheModule() throws Exception
    {
        Module module = (Module) IncrementalLoader.convertTypeString("Orders", "<Module name=\"Orders\" version=\"1.0\"/>");
        setupModuleMocks(module, once());

        Module loaded = BusinessProcess.getBusinessProcess().getModule("Orders");
        assertNotSame(module, loaded);
        assertEquals("Orders", loaded.getName());
        // Served from the business process's module cache, so the mock is asked once only.
        assertSame(loaded, BusinessProcess.getBusinessProcess().getModule("Orders"));
    }
}
