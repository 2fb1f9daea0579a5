/*
 * Stand-in for the host's plug-in API (com.intel.dcm), which is not on these machines: only
 * the members this plug-in uses.
 */
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

/**
 * Power control of a node: limits, draw range, power state.
 */
public interface NodeControl {

    void getNodePowerOnOffState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void setNodePowerOnOffState(NodeCommEventHandler nceh, SystemOnStatusData systemStatus, boolean isGraceful) throws PluginIllegalArgumentException;

    void getLoadfactors(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors) throws PluginIllegalArgumentException;

    void getNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void setNodePowerControlPolicy(NodeCommEventHandler nceh, ControlPolicy cp) throws PluginIllegalArgumentException;

    void setNodePowerControlPolicyEx(NodeCommEventHandler nceh, ControlPolicy cp, StatisticsDomainId domainId) throws PluginIllegalArgumentException;

    void removeNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void clearAllNodePowerControlPolicies(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodePowerDrawRange(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException;

    void setNodePowerDrawRange(NodeCommEventHandler nceh, PowerDrawRange pdr) throws PluginIllegalArgumentException;

    void removeNodePowerControlPolicyEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException;

    void disableCore(int disableCoreNumber, NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void setNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void removeNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption option) throws PluginIllegalArgumentException;
}
