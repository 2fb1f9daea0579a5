/*
 * Stand-in for the host's plug-in API (com.intel.dcm), which is not on these machines: only
 * the members this plug-in uses.
 */
package com.intel.dcm.intf.plugin.helpers;

public class BladeInfo {

    public String hostName;
    public String serviceTag;
    public String model;
    public String serialNumber;
    public String slotName;
    public String generation;
    public String dnsName;
    public String MACAddress;
    public String IPAddress = "";
    public int masterSlotNumber;
    public Integer[] slotNumber;
}
