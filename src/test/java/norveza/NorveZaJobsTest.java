/*
 * Runs the plug-in end to end. One Felix framework per class supplies the bundle context. Each
 * test starts a fresh MsmStandIn chassis server and a fresh Activator, then gets nodes from the
 * PluginMgmt service the Activator registered. Node methods answer through a callback, so call and
 * ok wait on a CompletableFuture that the handler completes. Tests then check what the plug-in
 * wrote by reading resources back from the server with chassis.get(path). Per test the order is
 * start, the test, stop, all inside the framework's start and stop.
 */
package norveza;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.intel.dcm.intf.plugin.GroupMgmt;
import com.intel.dcm.intf.plugin.NodeControl;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.BladeInfo;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.GroupedNode;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.PowerMeasurementData;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.ThermalMeasurementData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BEROutputStream;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

import standin.MsmStandIn;

/**
 * One test a job: each gets its node the way the host does, from the PluginMgmt service the
 * Activator registers in a Felix framework, and manages the chassis stand-in serving
 * stubs/msm-chassis.json.
 */
class NorveZaJobsTest {

    /**
     * Resource paths on the chassis server; 10001 is the chassis device id, also expected as the
     * job target id in powerSamplingPeriodPostsAResetMetricsJob.
     */
    static final File DATA = new File("stubs/msm-chassis.json");
    static final String CHASSIS = "/api/DeviceService/Devices(10001)";
    static final String POWER_SETTING = CHASSIS + "/Settings('Power')";
    static final String LOCATION_SETTING = CHASSIS + "/Settings('Location')";
    static final String JOBS = "/api/JobService/Jobs";

    static Framework framework;
    static BundleContext context;
    MsmStandIn chassis;
    Activator activator;
    PluginMgmt plugin;

    /**
     * Any node method that reports through a NodeCommEventHandler fits here as a method reference
     * or lambda, for example node::connect.
     */
    interface NodeCall {
        void call(NodeCommEventHandler handler) throws Exception;
    }

    @BeforeAll
    static void startFramework(@TempDir Path storage) throws Exception {
        // FRAMEWORK_STORAGE puts the Felix bundle cache in a JUnit temporary directory, which is
        // removed after the class.
        framework = new FrameworkFactory().newFramework(Map.of(Constants.FRAMEWORK_STORAGE, storage.toString()));
        framework.start();
        context = framework.getBundleContext();
    }

    @AfterAll
    static void stopFramework() throws Exception {
        framework.stop();
        // Waits at most 10 seconds for the framework to finish stopping.
        framework.waitForStop(10000);
    }

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the server take a free port, read back by node through getPort; admin and
        // secret are the credentials it accepts.
        chassis = new MsmStandIn(0, DATA, "admin", "secret");
        activator = new Activator();
        activator.start(context);
        // The node factory is taken from the registered service rather than built directly, so
        // every test also exercises registration.
        plugin = (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
    }

    @AfterEach
    void stop() throws Exception {
        chassis.stop();
        // activator is null when a test has already stopped it and cleared the field, so stop is
        // not run twice.
        if (activator != null) {
            activator.stop(context);
        }
    }

    /**
     * A node for the chassis stand-in; pairs of name and value add to or override its properties.
     */
    NodeMgmt node(String... pairs) throws Exception {
        // Starts from localhost, the server's port and admin/secret; setProperty replaces existing
        // values, so pairs override these defaults, for example node(HTTP_BASIC_PASSWORD,
        // "wrong"). pairs must have even length, or pairs[i + 1] goes out of range.
        Properties properties = new Properties();
        properties.setProperty(EntityProperty.HTTPS_ADDRESS.toString(), "localhost");
        properties.setProperty(EntityProperty.HTTPS_PORT.toString(), String.valueOf(chassis.getPort()));
        properties.setProperty(EntityProperty.HTTP_BASIC_USER.toString(), "admin");
        properties.setProperty(EntityProperty.HTTP_BASIC_PASSWORD.toString(), "secret");
        for (int i = 0; i < pairs.length; i += 2) {
            properties.setProperty(pairs[i], pairs[i + 1]);
        }
        return plugin.getNodeMgmtInstance(properties);
    }

    NodeMgmt connected(String... pairs) throws Exception {
        NodeMgmt node = node(pairs);
        // Comparing with boxed true also fails when connect reports a null result.
        assertEquals(true, ok(node::connect));
        return node;
    }

    /**
     * Calls the node and waits for its callback: the result, then the exception.
     */
    static Object[] call(NodeCall nodeCall) throws Exception {
        // The handler may be invoked on any thread, so the future carries result and exception
        // back in an array; get throws TimeoutException if the handler is not called within 30
        // seconds.
        CompletableFuture<Object[]> done = new CompletableFuture<>();
        nodeCall.call((result, e) -> done.complete(new Object[] {result, e}));
        return done.get(30, TimeUnit.SECONDS);
    }

    /**
     * The result of a call that must report no exception.
     */
    static Object ok(NodeCall nodeCall) throws Exception {
        Object[] outcome = call(nodeCall);
        // Fails the test on any reported exception and hands back only the result.
        assertNull(outcome[1]);
        return outcome[0];
    }

    /**
     * Encodes an SNMPv1 trap message: a SEQUENCE header, then version 0, the community "public"
     * and the PDU. The buffer holds the content length plus the length-of-length plus one byte for
     * the SEQUENCE tag, so array() returns exactly the encoded message.
     */
    static byte[] trap(String enterprise, int genericTrap, int specificTrap) throws IOException {
        PDUv1 pdu = new PDUv1();
        pdu.setType(PDU.V1TRAP);
        pdu.setEnterprise(new OID(enterprise));
        pdu.setAgentAddress(new IpAddress("127.0.0.1"));
        pdu.setGenericTrap(genericTrap);
        pdu.setSpecificTrap(specificTrap);
        Integer32 version = new Integer32(0);
        OctetString community = new OctetString("public");
        int length = version.getBERLength() + community.getBERLength() + pdu.getBERLength();
        BEROutputStream out = new BEROutputStream(ByteBuffer.allocate(length + BER.getBERLengthOfLength(length) + 1));
        BER.encodeHeader(out, BER.SEQUENCE, length);
        version.encodeBER(out);
        community.encodeBER(out);
        pdu.encodeBER(out);
        return out.getBuffer().array();
    }

    @Test
    void activatorRegistersPluginMgmtWithCapabilitiesAndPropertiesAndStopWithdrawsIt() throws Exception {
        NodeCapabilities capabilities = plugin.getPluginCapabilities();
        assertTrue(capabilities.isCapabilitySupported(NodeCapabilityType.POWER));
        assertTrue(capabilities.isCapabilitySupported(NodeCapabilityType.CONTROL_POWER_LIMIT));
        assertTrue(capabilities.isCapabilitySupported(NodeCapabilityType.CMC_SNMP_EVENT));
        PropertyEx address = Arrays.stream(plugin.getPluginProperties())
                .filter(p -> p.name.equals("HTTPS_ADDRESS")).findFirst().orElseThrow();
        assertEquals(OptionType.MANDATORY, address.options[0].type);
        // Twenty plug-in properties are expected, so adding or removing one changes this count;
        // null properties give a null node rather than an exception.
        assertEquals(20, plugin.getPluginProperties().length);
        assertNull(plugin.getNodeMgmtInstance(null));

        activator.stop(context);
        activator = null;
        // Once the Activator stops, the PluginMgmt reference is withdrawn; clearing activator
        // keeps the @AfterEach stop from running again.
        assertNull(context.getServiceReference(PluginMgmt.class.getName()));
    }

    @Test
    void connectWithTheRightCredentials() throws Exception {
        NodeMgmt node = node();
        // A second connect on a node that is already connected still reports true.
        assertEquals(true, ok(node::connect));
        assertEquals(true, ok(node::connect));
    }

    @Test
    void connectFailsOnAWrongPasswordAndOnAnAddressNoChassisCarries(@TempDir Path dir) throws Exception {
        // A wrong password reports false together with a PluginCommunicationException.
        Object[] wrongPassword = call(node(EntityProperty.HTTP_BASIC_PASSWORD.toString(), "wrong")::connect);
        assertEquals(false, wrongPassword[0]);
        assertInstanceOf(PluginCommunicationException.class, wrongPassword[1]);

        chassis.stop();
        File otherChassis = dir.resolve("other.json").toFile();
        // Copies the data file with the chassis DnsName changed, so the node still addresses
        // localhost while no device carries that name; connect is expected to fail with this exact
        // message.
        Files.writeString(otherChassis.toPath(), Files.readString(DATA.toPath())
                .replace("\"DnsName\": \"localhost\"", "\"DnsName\": \"chassis-2\""));
        chassis = new MsmStandIn(0, otherChassis, "admin", "secret");
        Object[] noChassis = call(node()::connect);
        assertEquals(false, noChassis[0]);
        assertEquals("could not find any valid devices.", ((Exception) noChassis[1]).getMessage());
    }

    @Test
    void sysInfo() throws Exception {
        NodeSysInfo info = (NodeSysInfo) ok(connected()::getNodeSysInfo);
        // Expected values come from the data file; idracLocation joins data center, room, aisle,
        // rack name and rack slot with a comma and a space.
        assertEquals("Dell EMC MSM PowerEdge MX7000", info.deviceModel);
        assertEquals("CHS0001", info.nodePlatformId);
        assertEquals("DC-East, Room-1, Aisle-A, Rack-07, 12", info.idracLocation);
        // The chassis is MPCM capable, but without MPCM_REQUESTED it is not enabled.
        assertTrue(info.mpcmCapable);
        assertFalse(info.mpcmEnabled);
    }

    @Test
    void capabilities() throws Exception {
        NodeCapabilities caps = (NodeCapabilities) ok(connected()::getNodeCapabilities);
        // Every NodeCapabilityType, not a subset, is expected to be supported after connect.
        for (NodeCapabilityType type : NodeCapabilityType.values()) {
            assertTrue(caps.isCapabilitySupported(type), type.toString());
        }
    }

    @Test
    void bladesOfTheChassis() throws Exception {
        // The node returned by getNodeMgmtInstance also implements GroupMgmt, NodeMonitoring and
        // NodeControl; casting is how tests reach those methods.
        GroupedNode group = (GroupedNode) ok(((GroupMgmt) connected())::getNodesInGroup);
        assertEquals(6, group.enclosureBladeInfo.slotNumberinChassis);
        BladeInfo[] blades = group.enclosureBladeInfo.blades;
        // Blades are expected in this order, sled-1, sled-3, storage-2, with their host names
        // taken from the data file.
        assertArrayEquals(new String[] {"sled-1", "sled-3", "storage-2"},
                Arrays.stream(blades).map(b -> b.hostName).toArray());
        assertEquals("127.0.0.11", blades[0].IPAddress);
        assertEquals("4C:D9:8F:10:00:02", blades[0].MACAddress);
        // sled-3 spans slots 3 and 4 with 3 as master slot, and its MAC is expected as the empty
        // string, not null.
        assertArrayEquals(new Integer[] {3, 4}, blades[1].slotNumber);
        assertEquals(3, blades[1].masterSlotNumber);
        assertEquals("127.0.0.13", blades[1].IPAddress);
        assertEquals("", blades[1].MACAddress);
        assertEquals(2, blades[2].masterSlotNumber);
    }

    @Test
    void powerThermalAndRange(@TempDir Path dir) throws Exception {
        NodeMgmt node = connected();
        // Reading power is also expected to post a RESET_METRICS job, found as the first entry in
        // the job list.
        PowerMeasurementData power = (PowerMeasurementData) ok(((NodeMonitoring) node)::getNodePowerMeasurement);
        assertEquals(4210, power.currentValue);
        assertEquals(3870, power.minValue);
        assertEquals(5125, power.maxValue);
        assertEquals("RESET_METRICS", chassis.get(JOBS).get("value").get(0).get("Params").get(0).get("Value").asText());

        ok(node::getNodeCapabilities);
        ThermalMeasurementData thermal = (ThermalMeasurementData) ok(((NodeMonitoring) node)::getNodeThermalMeasurement);
        assertEquals(24, thermal.currentValue);

        // The draw range for the whole platform is expected as 3000 to 9000.
        PowerDrawRange range = (PowerDrawRange) ok(h -> ((NodeControl) node).getNodePowerDrawRange(h,
                StatisticsDomainId.ENTIRE_PLATFORM));
        assertEquals(3000, range.minPowerDraw);
        assertEquals(9000, range.maxPowerDraw);

        // An enabled cap whose capacity is no number, and no job service: power still reports,
        // and disconnect still ends the session.
        chassis.stop();
        // A variant of the data file: the enabled cap has an empty PowerCap, and renaming the
        // JobService key removes the job service. Power must still read 4210, and disconnect must
        // still succeed.
        File noCapacity = dir.resolve("no-capacity.json").toFile();
        Files.writeString(noCapacity.toPath(), Files.readString(DATA.toPath())
                .replace("\"PowerCap\": \"6000\"", "\"PowerCap\": \"\"")
                .replace("\"JobService\": {", "\"NoJobService\": {"));
        chassis = new MsmStandIn(0, noCapacity, "admin", "secret");
        NodeMgmt other = connected();
        assertEquals(4210, ((PowerMeasurementData) ok(((NodeMonitoring) other)::getNodePowerMeasurement)).currentValue);
        ok(other::disconnect);
    }

    @Test
    void capInRangeOutOfRangeAndUncap() throws Exception {
        NodeControl node = (NodeControl) connected();
        // A policy of 5000 is expected to store PowerCap as the string "5000" and enable the cap.
        ok(h -> node.setNodePowerControlPolicy(h, new ControlPolicy(5000)));
        assertEquals("5000", chassis.get(POWER_SETTING).get("PowerCap").asText());
        assertTrue(chassis.get(POWER_SETTING).get("EnablePowerCapSettings").asBoolean());

        // 9001 lies just above the 9000 maximum reported in powerThermalAndRange; the call reports
        // PluginOperationFailedException and the stored cap stays 5000.
        Object[] outOfRange = call(h -> node.setNodePowerControlPolicy(h, new ControlPolicy(9001)));
        assertInstanceOf(PluginOperationFailedException.class, outOfRange[1]);
        assertEquals("5000", chassis.get(POWER_SETTING).get("PowerCap").asText());

        // Removing the policy turns the cap off.
        ok(node::removeNodePowerControlPolicy);
        assertFalse(chassis.get(POWER_SETTING).get("EnablePowerCapSettings").asBoolean());
    }

    @Test
    void location() throws Exception {
        NodeMgmt node = connected();
        ok(node::getNodeSysInfo);
        LocationInfo info = new LocationInfo();
        info.dataCenterName = "DC-West";
        info.roomName = "Room-9";
        info.aisleName = "Aisle-C";
        info.rackName = "Rack-22";
        info.rackSlot = 7;
        ok(h -> node.setNodeLocationInfo(h, info));
        // The stored location keeps SettingType "Location" beside the new fields.
        JsonNode stored = chassis.get(LOCATION_SETTING);
        assertEquals("DC-West", stored.get("DataCenter").asText());
        assertEquals("Rack-22", stored.get("RackName").asText());
        assertEquals(7, stored.get("RackSlot").asInt());
        assertEquals("Location", stored.get("SettingType").asText());

        // Rack slot 100 and a 129-character rack name are rejected at once: setNodeLocationInfo
        // throws PluginIllegalArgumentException itself instead of reporting through the handler,
        // which is left empty here.
        info.rackSlot = 100;
        assertThrows(PluginIllegalArgumentException.class, () -> node.setNodeLocationInfo((r, e) -> { }, info));
        info.rackSlot = 7;
        info.rackName = "R".repeat(129);
        assertThrows(PluginIllegalArgumentException.class, () -> node.setNodeLocationInfo((r, e) -> { }, info));
    }

    @Test
    void powerSamplingPeriodPostsAResetMetricsJob() throws Exception {
        // A 60-second sampling period is expected to post one RESET_METRICS job whose target is
        // the chassis, id 10001 and type CHASSIS.
        ok(h -> ((NodeMonitoring) connected()).setPowerSamplingPeriod(h, 60));
        JsonNode job = chassis.get(JOBS).get("value").get(0);
        assertEquals("RESET_METRICS", job.get("Params").get(0).get("Value").asText());
        assertEquals(10001, job.get("Targets").get(0).get("Id").asInt());
        assertEquals("CHASSIS", job.get("Targets").get(0).get("TargetType").get("Name").asText());
        JsonNode metric = chassis.get(CHASSIS + "/Power");
        // Afterwards the chassis Power resource shows minimumPower 4210, the same as the current
        // reading in powerThermalAndRange.
        assertEquals(4210, metric.get("minimumPower").asInt());
    }

    @Test
    void mpcmRequestedCapsToZeroOnConnectRemovesItOnDisconnectAndGivesWayToAHostCap() throws Exception {
        // With MPCM_REQUESTED, connect is expected to set and enable a cap of 0. Disconnect
        // disables it, a reconnect sets it again, and a later host cap of 5000 replaces it.
        NodeMgmt node = connected(EntityProperty.MPCM_REQUESTED.toString(), "true");
        assertEquals("0", chassis.get(POWER_SETTING).get("PowerCap").asText());
        assertTrue(chassis.get(POWER_SETTING).get("EnablePowerCapSettings").asBoolean());
        ok(node::disconnect);
        assertFalse(chassis.get(POWER_SETTING).get("EnablePowerCapSettings").asBoolean());

        assertEquals(true, ok(node::connect));
        assertEquals("0", chassis.get(POWER_SETTING).get("PowerCap").asText());
        assertTrue(chassis.get(POWER_SETTING).get("EnablePowerCapSettings").asBoolean());
        ok(h -> ((NodeControl) node).setNodePowerControlPolicy(h, new ControlPolicy(5000)));
        assertEquals("5000", chassis.get(POWER_SETTING).get("PowerCap").asText());
    }

    @Test
    void trapsOfDellAreKeptOthersDropped() throws Exception {
        NodeMgmt node = node();
        // A trap from this enterprise OID with an enterprise-specific type is kept as a
        // CMC_SNMP_EVENT, with the agent address as its source.
        PlatformEventData event = node.parsePlatformEvent(trap("1.3.6.1.4.1.674.10892.5", PDUv1.ENTERPRISE_SPECIFIC, 2162));
        assertNotNull(event);
        assertEquals(NodeCapabilityType.CMC_SNMP_EVENT, event.type);
        assertEquals("127.0.0.1", event.source.getHostAddress());
        // The same enterprise with a generic linkDown trap, another enterprise, and bytes that are
        // no BER message all give null rather than an exception.
        assertNull(node.parsePlatformEvent(trap("1.3.6.1.4.1.674.10892.5", PDUv1.LINKDOWN, 0)));
        assertNull(node.parsePlatformEvent(trap("1.3.6.1.4.1.9.9.41", PDUv1.ENTERPRISE_SPECIFIC, 1)));
        assertNull(node.parsePlatformEvent(new byte[] {1, 2, 3}));
    }

    @Test
    void unsupportedCallsAndCallsBeforeConnect() throws Exception {
        NodeMgmt node = node();
        // getNodePowerControlPolicy is reported as unsupported even before connect; a power
        // reading before connect reports a PluginCommunicationException.
        assertInstanceOf(PluginUnsupportedOperationException.class,
                call(((NodeControl) node)::getNodePowerControlPolicy)[1]);
        assertInstanceOf(PluginCommunicationException.class,
                call(((NodeMonitoring) node)::getNodePowerMeasurement)[1]);
    }
}
