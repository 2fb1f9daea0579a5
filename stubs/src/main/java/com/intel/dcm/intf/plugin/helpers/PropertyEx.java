/*
 * Stand-in for the host's plug-in API (com.intel.dcm), which is not on these machines: only
 * the members this plug-in uses.
 */
package com.intel.dcm.intf.plugin.helpers;

/**
 * One entry of a plug-in's property schema: the property name and its options.
 */
public class PropertyEx {

    public String name;
    public Option[] options;

    public PropertyEx(String name, Option[] options) {
        this.name = name;
        this.options = options;
    }
}
