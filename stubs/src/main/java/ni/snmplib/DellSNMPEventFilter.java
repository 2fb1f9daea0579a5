/*
 * Stand-in for the ni.snmplib helper library, which is not on these machines: SNMPv1 trap
 * decoding on SNMP4J, with only the members the plug-in calls.
 */
package ni.snmplib;

/**
 * Tells which traps the plug-in drops: only Dell's enterprise-specific traps are kept.
 */
public class DellSNMPEventFilter {

    private static final String DELL_ENTERPRISE = "1.3.6.1.4.1.674";

    /**
     * True (drop) for a trap whose enterprise lies outside Dell's subtree 1.3.6.1.4.1.674, or
     * whose specific trap is 0, a generic trap.
     */
    public static boolean dropTheTrap(String enterpriseID, int specificTrap) {
        boolean dell = enterpriseID != null
                && (enterpriseID.equals(DELL_ENTERPRISE) || enterpriseID.startsWith(DELL_ENTERPRISE + "."));
        return !dell || specificTrap == 0;
    }
}
