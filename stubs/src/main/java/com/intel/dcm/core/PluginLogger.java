/*
 * Stand-in for the host's plug-in API (com.intel.dcm), which is not on these machines: only
 * the members this plug-in uses.
 */
package com.intel.dcm.core;

/**
 * Logs the plug-in's messages with their level to standard error.
 */
public class PluginLogger {

    public static void info(String message) {
        System.err.println("INFO " + message);
    }

    public static void warn(String message) {
        System.err.println("WARN " + message);
    }
}
