/*
 * Stand-in for the host's plug-in API (com.intel.dcm), which is not on these machines: only
 * the members this plug-in uses.
 */
package com.intel.dcm.intf.plugin.helpers;

public class NodeSysInfo {

    public String nodeDesc;
    public String nodePlatformId;
    public String deviceType;
    public String deviceModel;
    public String assetTag;
    public String idracLocation;
    public boolean mpcmCapable;
    public boolean mpcmEnabled;
}
