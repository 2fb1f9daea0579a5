/*
 * Stand-in for the host's plug-in API (com.intel.dcm), which is not on these machines: only
 * the members this plug-in uses.
 */
package com.intel.dcm.infrastructure.security;

import java.util.Base64;

/**
 * Base64 helpers of the host.
 */
public class Base64Utils {

    public static String base64Encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
