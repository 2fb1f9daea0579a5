/*
 * Stand-in for the host's plug-in API (com.intel.dcm), which is not on these machines: only
 * the members this plug-in uses.
 */
package com.intel.dcm.intf.plugin.helpers;

/**
 * The host's callback: every node call reports its result or its failure through it.
 */
public interface NodeCommEventHandler {

    void handleEvent(Object result, Exception e);
}
