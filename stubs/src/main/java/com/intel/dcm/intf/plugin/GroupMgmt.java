/*
 * Stand-in for the host's plug-in API (com.intel.dcm), which is not on these machines: only
 * the members this plug-in uses.
 */
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

/**
 * Grouped nodes: the blades of an enclosure.
 */
public interface GroupMgmt {

    void getNodesInGroup(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    String getGroupedNodePropertyNameForID();

    void getEnclosuresInGroup(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    String disableGroupPolicyMgmt(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
}
