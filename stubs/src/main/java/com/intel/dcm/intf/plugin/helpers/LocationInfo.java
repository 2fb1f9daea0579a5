/*
 * Stand-in for the host's plug-in API (com.intel.dcm), which is not on these machines: only
 * the members this plug-in uses.
 */
package com.intel.dcm.intf.plugin.helpers;

public class LocationInfo {

    public String dataCenterName;
    public String roomName;
    public String aisleName;
    public String rackName;
    public String chassisName;
    public int rackSlot;

    /**
     * The location as one plain string, for example "DC1, Room 2, Aisle 3, Rack 4, 5".
     */
    public String getCMCLocationString() {
        return dataCenterName + ", " + roomName + ", " + aisleName + ", " + rackName + ", " + rackSlot;
    }
}
