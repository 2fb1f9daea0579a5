/*
 * Stand-in for the host's plug-in API (com.intel.dcm), which is not on these machines: only
 * the members this plug-in uses.
 */
package com.intel.dcm.intf.plugin.helpers;

import java.util.EnumSet;
import java.util.Set;

/**
 * The set of capabilities a plug-in or a node reports.
 */
public class NodeCapabilities implements Cloneable {

    public Set<NodeCapabilityType> capabilities = EnumSet.noneOf(NodeCapabilityType.class);

    public void addCapability(NodeCapabilityType type) {
        capabilities.add(type);
    }

    public boolean isCapabilitySupported(NodeCapabilityType type) {
        return capabilities.contains(type);
    }

    @Override
    public NodeCapabilities clone() {
        NodeCapabilities copy = new NodeCapabilities();
        copy.capabilities.addAll(capabilities);
        return copy;
    }
}
