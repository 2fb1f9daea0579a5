/*
 * Stand-in for the host's plug-in API (com.intel.dcm), which is not on these machines: only
 * the members this plug-in uses.
 */
package com.intel.dcm.intf.plugin.helpers;

import java.net.InetAddress;
import java.util.Date;

/**
 * A platform event a plug-in parsed from a raw event, such as an SNMP trap.
 */
public class PlatformEventData {

    public NodeCapabilityType type;
    public Date time;
    public SeverityLevel severity;
    public InetAddress source;
    public String data;

    public PlatformEventData(NodeCapabilityType type, Date time, SeverityLevel severity, InetAddress source,
            String data) {
        this.type = type;
        this.time = time;
        this.severity = severity;
        this.source = source;
        this.data = data;
    }
}
