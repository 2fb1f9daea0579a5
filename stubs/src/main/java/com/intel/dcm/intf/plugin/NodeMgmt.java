/*
 * Stand-in for the host's plug-in API (com.intel.dcm), which is not on these machines: only
 * the members this plug-in uses.
 */
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.net.InetAddress;
import java.util.Properties;

/**
 * A managed node: its connection, properties, system info, capabilities and events.
 */
public interface NodeMgmt {

    String getNodeAddress();

    void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException;

    void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void setNodeEventsDestinationAddress(NodeCommEventHandler nceh, InetAddress address) throws PluginIllegalArgumentException;

    void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void sendTestPlatformEvent(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException;

    void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException;

    void getNodeSelState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    PlatformEventData parsePlatformEvent(byte[] rawEvent) throws PluginIllegalArgumentException;

    byte[] getNodeSNMPEngineID();

    boolean setNodeProperties(Properties nodeProperties) throws PluginIllegalArgumentException, PluginInitializationException;

    void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource) throws PluginIllegalArgumentException;

    void verifyEventRoute(NodeCommEventHandler nceh, InetAddress localAddress) throws PluginIllegalArgumentException;

    void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo info) throws PluginIllegalArgumentException;
}
