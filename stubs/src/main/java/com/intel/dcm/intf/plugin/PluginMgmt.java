/*
 * Stand-in for the host's plug-in API (com.intel.dcm), which is not on these machines: only
 * the members this plug-in uses.
 */
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;

/**
 * The service a plug-in bundle registers: the host creates its nodes through it.
 */
public interface PluginMgmt {

    NodeMgmt getNodeMgmtInstance(Properties nodeProperties)
            throws PluginIllegalArgumentException, PluginInitializationException;

    ServerMgmt getServerMgmtInstance(Properties serverProperties)
            throws PluginIllegalArgumentException, PluginInitializationException;

    NodeCapabilities getPluginCapabilities();

    PropertyEx[] getPluginProperties();
}
