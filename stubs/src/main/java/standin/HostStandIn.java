/*
 * Stand-in for the data-centre management host that loads this plug-in, which is not on these
 * machines: it does the host's part and no more. It starts an embedded Felix framework, starts the
 * bundle's Activator, finds the PluginMgmt service, creates one node from NAME=value arguments
 * and calls it with the commands read from standard input, one a line.
 */
package standin;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.intel.dcm.intf.plugin.GroupMgmt;
import com.intel.dcm.intf.plugin.NodeControl;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import norveza.Activator;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class HostStandIn {

    private static final long CALLBACK_TIMEOUT_SECONDS = 120;

    private static final ObjectMapper JSON = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    /**
     * One node call: it is handed the host's callback.
     */
    interface NodeCall {
        void call(NodeCommEventHandler handler) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        Framework framework = new FrameworkFactory().newFramework(Map.of(
                Constants.FRAMEWORK_STORAGE, "target/felix-cache",
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        framework.start();
        BundleContext context = framework.getBundleContext();
        Activator activator = new Activator();
        // Unlike a bundle installed in the framework, which the framework starts itself with that
        // bundle's own context, this Activator is created and started by hand with the system
        // bundle's context, so whatever it registers belongs to the framework's own bundle.
        activator.start(context);
        PluginMgmt plugin = (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
        System.out.println("capabilities " + JSON.writeValueAsString(plugin.getPluginCapabilities()));
        System.out.println("properties " + JSON.writeValueAsString(plugin.getPluginProperties()));

        Properties properties = new Properties();
        putProperties(properties, args, 0);
        NodeMgmt node = plugin.getNodeMgmtInstance(properties);
        System.out.println("node " + node.getNodeAddress());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            try {
                run(node, properties, words);
            } catch (Exception e) {
                System.out.println(words[0] + " threw " + e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
        activator.stop(context);
        framework.stop();
        framework.waitForStop(10000);
        System.exit(0);
    }

    private static void run(NodeMgmt node, Properties properties, String[] words) throws Exception {
        NodeMonitoring monitoring = (NodeMonitoring) node;
        NodeControl control = (NodeControl) node;
        switch (words[0]) {
        case "connect" -> call(words, node::connect);
        case "disconnect" -> call(words, node::disconnect);
        case "sysinfo" -> call(words, node::getNodeSysInfo);
        case "caps" -> call(words, node::getNodeCapabilities);
        case "blades" -> call(words, ((GroupMgmt) node)::getNodesInGroup);
        case "power" -> call(words, monitoring::getNodePowerMeasurement);
        case "thermal" -> call(words, monitoring::getNodeThermalMeasurement);
        case "cap" -> call(words, h -> control.setNodePowerControlPolicy(h, new ControlPolicy(Integer.parseInt(words[1]))));
        case "uncap" -> call(words, control::removeNodePowerControlPolicy);
        case "range" -> call(words, h -> control.getNodePowerDrawRange(h, StatisticsDomainId.ENTIRE_PLATFORM));
        case "location" -> {
            LocationInfo info = new LocationInfo();
            info.dataCenterName = words[1];
            info.roomName = words[2];
            info.aisleName = words[3];
            info.rackName = words[4];
            info.rackSlot = Integer.parseInt(words[5]);
            call(words, h -> node.setNodeLocationInfo(h, info));
        }
        case "periods" -> call(words, monitoring::getAvailablePowerSamplingPeriods);
        case "period" -> call(words, h -> monitoring.setPowerSamplingPeriod(h, Integer.parseInt(words[1])));
        case "trap" -> print(words[0], node.parsePlatformEvent(HexFormat.of().parseHex(words[1])), null);
        case "set" -> {
            putProperties(properties, words, 1);
            print(words[0], node.setNodeProperties(properties), null);
        }
        default -> System.out.println("unknown command: " + words[0]);
        }
    }

    /**
     * Sets the node properties given as NAME=value, from the given index on; the host hands the
     * node its whole property set each time.
     */
    private static void putProperties(Properties properties, String[] pairs, int from) {
        for (int i = from; i < pairs.length; i++) {
            String[] pair = pairs[i].split("=", 2);
            properties.setProperty(pair[0], pair.length > 1 ? pair[1] : "");
        }
    }

    /**
     * Calls the node, waits for its callback and prints what it reported.
     */
    private static void call(String[] words, NodeCall nodeCall) throws Exception {
        CompletableFuture<Object[]> done = new CompletableFuture<>();
        nodeCall.call((result, e) -> done.complete(new Object[] {result, e}));
        try {
            Object[] outcome = done.get(CALLBACK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            print(words[0], outcome[0], (Exception) outcome[1]);
        } catch (TimeoutException e) {
            System.out.println(words[0] + " timed out: no callback in " + CALLBACK_TIMEOUT_SECONDS + " s");
        }
    }

    private static void print(String command, Object result, Exception error) throws Exception {
        System.out.println(command + " result=" + JSON.writeValueAsString(result) + " error="
                + (error == null ? "none" : error.getClass().getSimpleName() + ": " + error.getMessage()));
    }
}
