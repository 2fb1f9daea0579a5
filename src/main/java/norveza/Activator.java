/*
 * Registers an OSGi service through which the DCM host obtains node managers for Dell MSM
 * enclosures. On bundle start the activator builds the nested manager and registers it under the
 * PluginMgmt interface name, and stopping the bundle withdraws that registration. The nested
 * manager exposes a capability set and a property table that are shared by the whole class and
 * built once in its static initializer. For each node it hands out a new NorveZaImpl seeded with
 * that node's properties, and it offers no server-level management.
 */
package norveza;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.ServerMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Bundle entry point. The framework calls start and stop, and the registration handle kept between
 * the two calls is what stop needs to withdraw the service.
 */
public class Activator implements BundleActivator {

    /** Service Registration object for Plugin Management */
    private ServiceRegistration MSMPluginReg;

    /**
     * Registers with null service properties, so consumers find the manager only by the PluginMgmt
     * interface name. Constructing NorveZaMgmt here first triggers its static initializer, which
     * builds the capability set and the property table.
     */
    @Override
    public void start(BundleContext bundleContext) throws Exception {
        PluginLogger.info("Dell MSM plug-in launched...");
        MSMPluginReg = bundleContext.registerService(PluginMgmt.class.getName(), new NorveZaMgmt(), null);
    }

    /**
     * Unregisters the handle stored by start, after which the host can no longer look up the
     * manager through the framework.
     */
    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        MSMPluginReg.unregister();
    }

    /**
     * Plugin management implementation for DCM
     */
    private static class NorveZaMgmt implements PluginMgmt {

        /** Plugin Capabilities object */
        private static NodeCapabilities capabilities = new NodeCapabilities();
        /** Plugin properties */
        private static PropertyEx[] msmPluginProperties;

        static {
            // Declares three capabilities: power reading, power-limit control and chassis SNMP
            // events.
            capabilities.addCapability(NodeCapabilityType.POWER);
            capabilities.addCapability(NodeCapabilityType.CONTROL_POWER_LIMIT);
            capabilities.addCapability(NodeCapabilityType.CMC_SNMP_EVENT);

            // Property schema for a node entry. The HTTPS address is mandatory and unique, the
            // password is hidden and write-only, the platform id is write-once and unique, and
            // descriptive fields such as asset tag or firmware version are read-only. Defaults are
            // port 443, device type Enclosure, authentication False and aggregation multiplier 0.
            // The timeout default is NorveZaImpl.defaultTimeout, turned into text by concatenating
            // it with an empty string. MPCM_REQUESTED is the only entry with READ_WRITE access.
            msmPluginProperties = new PropertyEx[] {
                new PropertyEx(EntityProperty.HTTPS_ADDRESS.toString(),
                    new Option[] {
                        new Option(OptionType.MANDATORY, "True"),
                        new Option(OptionType.UNIQUE, "True")}),
                new PropertyEx(EntityProperty.HTTP_BASIC_USER.toString(),
                    new Option[] {
                    }),
                new PropertyEx(EntityProperty.HTTP_BASIC_PASSWORD.toString(),
                    new Option[] {
                        new Option(OptionType.HIDDEN, "True"),
                        new Option(OptionType.ACCESS_MODE, "WRITE_ONLY")}),
                new PropertyEx(EntityProperty.HTTPS_PORT.toString(),
                    new Option[] {
                        new Option(OptionType.DEFAULT, "443")}),
                new PropertyEx(EntityProperty.PLATFORM_ID.toString(),
                    new Option[] {
                        new Option(OptionType.ACCESS_MODE, "WRITE_ONCE"),
                        new Option(OptionType.UNIQUE, "True")}),
                new PropertyEx(EntityProperty.DEVICE_TYPE.toString(),
                    new Option[] {
                        new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
                        new Option(OptionType.DEFAULT, "Enclosure")}),
                new PropertyEx(EntityProperty.DEVICE_MODEL.toString(),
                    new Option[] {
                        new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
                        new Option(OptionType.DEFAULT, "Dell MSM")}),
                new PropertyEx(EntityProperty.AUTHENTICATE_ENTITY.toString(),
                    new Option[] {
                        new Option(OptionType.DEFAULT, "False")}),
                new PropertyEx(EntityProperty.REQUESTED_TIMEOUT.toString(),
                    new Option[] {
                        new Option(OptionType.DEFAULT, NorveZaImpl.defaultTimeout + "")}),
                new PropertyEx(EntityProperty.AGGREGATION_MULTIPLIER.toString(),
                    new Option[] {
                        new Option(OptionType.DEFAULT, "0")}),
                new PropertyEx(EntityProperty.ASSET_TAG.toString(),
                    new Option[] {
                        new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.IDRAC_LOCATION.toString(),
                    new Option[] {
                        new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.MIN_POWER_DRAW.toString(),
                    new Option[] {
                        new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.MAX_POWER_DRAW.toString(),
                    new Option[] {
                        new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.MGMT_CONSOLE_URL.toString(),
                    new Option[] {
                        new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(),
                    new Option[] {
                        new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.MGMT_PROCESSOR_TYPE.toString(),
                    new Option[] {
                        new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.MPCM_CAPABLE.toString(),
                    new Option[] {
                        new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.MPCM_ENABLED.toString(),
                    new Option[] {
                        new Option(OptionType.ACCESS_MODE, "READ_ONLY")}),
                new PropertyEx(EntityProperty.MPCM_REQUESTED.toString(),
                    new Option[] {
                        new Option(OptionType.ACCESS_MODE, "READ_WRITE")}),
            };
        }

        /**
         * Returns null instead of throwing when no properties are given. Otherwise each call
         * builds a separate NorveZaImpl and passes the properties in before returning it, so nodes
         * never share an instance through this method.
         */
        @Override
        public NodeMgmt getNodeMgmtInstance(Properties nodeProperties)
        throws PluginIllegalArgumentException,  PluginInitializationException {
            if (nodeProperties == null) {
                return null;
            }
            NodeMgmt msmMgmt = new NorveZaImpl();
            msmMgmt.setNodeProperties(nodeProperties);
            return msmMgmt;
        }

        /**
         * Always returns null because this plugin manages nodes only.
         */
        @Override
        public ServerMgmt getServerMgmtInstance(Properties serverProperties)
        throws PluginIllegalArgumentException, PluginInitializationException {
            return null;
        }

        /**
         * Returns the static set itself rather than a copy, so every caller receives the same
         * object.
         */
        @Override
        public NodeCapabilities getPluginCapabilities() {
            return capabilities;
        }

        /**
         * Returns the static array itself, with the entries and order built in the static
         * initializer.
         */
        @Override
        public PropertyEx[] getPluginProperties() {
            return msmPluginProperties;
        }
    }
}
