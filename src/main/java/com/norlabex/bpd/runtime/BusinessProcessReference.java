package com.norlabex.bpd.runtime;

/**
 * Class for holding a clearable reference to the BusinessProcess
 */
public class BusinessProcessReference {

    private BusinessProcess businessProcess;

    public BusinessProcessReference(BusinessProcess businessProcess) {
        this.businessProcess = businessProcess;

    }

    public BusinessProcess getBusinessProcess() {
        return businessProcess;
    }

    /**
     * After this call, getBusinessProcess returns null.
     */
    public void clearReference(){
        this.businessProcess = null;
    }
}
