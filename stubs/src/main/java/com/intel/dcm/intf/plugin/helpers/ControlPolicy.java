/*
 * Stand-in for the host's plug-in API (com.intel.dcm), which is not on these machines: only
 * the members this plug-in uses.
 */
package com.intel.dcm.intf.plugin.helpers;

/**
 * A power limit, in watts.
 */
public class ControlPolicy {

    public int limit;

    public ControlPolicy(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
