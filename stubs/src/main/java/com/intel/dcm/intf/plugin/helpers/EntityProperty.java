/*
 * Stand-in for the host's plug-in API (com.intel.dcm), which is not on these machines: only
 * the members this plug-in uses.
 */
package com.intel.dcm.intf.plugin.helpers;

/**
 * Names of the node properties the host hands to a plug-in.
 */
public enum EntityProperty {
    HTTPS_ADDRESS, HTTP_BASIC_USER, HTTP_BASIC_PASSWORD, HTTPS_PORT, PLATFORM_ID, DEVICE_TYPE,
    DEVICE_MODEL, AUTHENTICATE_ENTITY, REQUESTED_TIMEOUT, AGGREGATION_MULTIPLIER, ASSET_TAG,
    IDRAC_LOCATION, MIN_POWER_DRAW, MAX_POWER_DRAW, MGMT_CONSOLE_URL, FIRMWARE_VERSION,
    MGMT_PROCESSOR_TYPE, MPCM_CAPABLE, MPCM_ENABLED, MPCM_REQUESTED
}
