/*
 * Stand-in for the host's plug-in API (com.intel.dcm), which is not on these machines: only
 * the members this plug-in uses.
 */
package com.intel.dcm.intf.plugin.helpers;

public enum NodeCapabilityType {
    POWER, CONTROL_POWER_LIMIT, CMC_SNMP_EVENT, THERMAL
}
